/*
 * Downloads module files from the configured service URL through one shared OkHttp client, writes
 * them under the storage directory and keeps a DownloadFile row for each. downloadDocument builds
 * a new row and redownloadFile reloads an existing one; both go through download. download runs
 * asynchronously and, on success, writes the bytes, sets the type and date, and inserts or updates
 * the row. openDownloadedFile hands the file to a viewer through the FileProvider, and
 * deleteDownloadedFile removes both the file and its row.
 */
package pl.melrito.railsmobile.coreprovider.bl;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.DownloadFile;
import pl.melrito.railsmobile.coreprovider.enums.DownloadDocumentType;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PsEnvironmentHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;

/**
 * Files the modules download from the business API (vehicle documents, vehicle books, ...): kept
 * in mRails/download/&lt;module&gt;/ on the storage and listed in the DownloadFile table, from
 * where they are opened, downloaded again or deleted.
 */
public class FileManager {
    /**
     * This authority is passed to FileProvider.getUriForFile, which throws
     * IllegalArgumentException unless it matches a provider declared by the app.
     */
    private static final String FILE_PROVIDER = "pl.melrito.railsmobile.fileprovider";
    private static OkHttpClient client;

    /**
     * The client is built lazily under the class lock, so calls racing on first use share one
     * client and its connection pool.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(40, TimeUnit.SECONDS)
                    .readTimeout(40, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * Downloads one file of a module's document (GET File?module&amp;documentType&amp;id), records
     * it in the DownloadFile table under the given type and names, and opens it.
     */
    public static void downloadDocument(String module, String documentType, String id, String fileName, DownloadDocumentType type, String documentName, String documentId) {
        // HttpUrl.get throws IllegalArgumentException for a service URL that is not http(s). The
        // builder percent-encodes the query values: for example, module RST, documentType X and id
        // 5 give .../File?module=RST&documentType=X&id=5.
        String url = HttpUrl.get(ConfigHelper.getConfig().getServiceUrl()).newBuilder()
                .addPathSegment("File")
                .addQueryParameter("module", module)
                .addQueryParameter("documentType", documentType)
                .addQueryParameter("id", id)
                .build().toString();
        // Files of one module share one folder: module RST with a.pdf gives
        // <storage>/download/RST/a.pdf, so a later file of the same name in that module replaces
        // it.
        File target = new File(PsEnvironmentHelper.getStorageDirectory() + File.separator + "download" + File.separator + module, fileName);
        // The file type starts as null; download fills it from the response's Content-Type.
        DownloadFile file = new DownloadFile(module, type.getType(), new Date(), fileName, null, target.getAbsolutePath(), url, documentName, documentId);
        download(file, true);
    }

    /**
     * Downloads the file of a DownloadFile row again from its URL, over the old copy.
     */
    public static void redownloadFile(long id, Context context) {
        DownloadFile file = DictionaryManager.getDownloadFileById(id);
        // An unknown id only shows a toast naming that id, and nothing is fetched.
        if (file == null) {
            ToastHelper.showToastSafely(context.getString(R.string.msg_file_not_found, String.valueOf(id)));
            return;
        }
        // The row's stored path and URL are reused, so the old copy is overwritten in place and
        // the file is not opened afterwards.
        download(file, false);
    }

    private static void download(final DownloadFile file, final boolean openWhenDone) {
        final Context context = ContextHelper.getAppContext();
        Request.Builder request = new Request.Builder().url(file.getFileUrl());
        String token = ConfigHelper.getApiKey();
        // The token header is sent only when a key is stored.
        if (token != null) {
            request.header("Authorization-Token", token);
        }
        // enqueue returns at once. Both callbacks run on an OkHttp worker thread, so messages go
        // through showToastSafely, and openDownloadedFile is also called from that thread.
        client().newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastHelper.showToastSafely(context.getString(R.string.msg_file_download_error, file.getFileName()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every exit, including the early return.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        ToastHelper.showToastSafely(context.getString(R.string.msg_file_download_error, file.getFileName()));
                        return;
                    }
                    File target = new File(file.getFilePath());
                    // If the folder cannot be created, FileOutputStream throws and the catch below
                    // shows the error toast.
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        // bytes() reads the whole response into memory before anything is written.
                        out.write(body.bytes());
                    }
                    MediaType type = body.contentType();
                    // Only type/subtype is kept, so "application/pdf; charset=x" is stored as
                    // "application/pdf". With no Content-Type the value stays null, and opening
                    // then falls back to the file's extension.
                    file.setFileType(type != null ? type.type() + "/" + type.subtype() : null);
                    file.setDownloadDate(new Date());
                    long id;
                    // A positive id means the row already exists (the redownload path), so it is
                    // updated. Otherwise a new row is inserted and its id is kept so that the open
                    // step can find it.
                    if (file.getId() > 0) {
                        DictionaryManager.saveDownloadFile(file);
                        id = file.getId();
                    } else {
                        id = DictionaryManager.storeDownloadFile(file);
                    }
                    ToastHelper.showToastSafely(context.getString(R.string.msg_file_downloaded, file.getFileName()));
                    if (openWhenDone) {
                        openDownloadedFile(context, file.getFilePath(), id);
                    }
                } catch (IOException e) {
                    ToastHelper.showToastSafely(context.getString(R.string.msg_file_download_error, file.getFileName()));
                }
            }
        });
    }

    /**
     * Opens a downloaded file in the app that shows its type, and notes when it was opened.
     */
    public static void openDownloadedFile(Context context, String path, Long id) {
        File file = new File(path);
        if (!file.exists()) {
            ToastHelper.showToastSafely(context.getString(R.string.msg_file_not_found, file.getName()));
            return;
        }
        DownloadFile record = id != null ? DictionaryManager.getDownloadFileById(id) : null;
        // A type stored at download time takes priority. Without a row or a stored type, the type
        // is guessed from the extension (report.pdf gives application/pdf); if that also fails,
        // the intent carries a null type.
        String mimeType = record != null && record.getFileType() != null ? record.getFileType()
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
        Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // The viewer gets read access to the content URI. FLAG_ACTIVITY_NEW_TASK is required when
        // starting an activity from a context that is not an activity, such as the application
        // context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (record != null) {
            record.setLastOpenDate((Integer) null);
            DictionaryManager.saveDownloadFile(record);
        }
        // The row is saved before the launch, so it is updated even when no app can show the file.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showToastSafely(context.getString(R.string.msg_no_app_to_open_file, file.getName()));
        }
    }

    /**
     * Deletes the file from the storage and its DownloadFile row.
     */
    public static void deleteDownloadedFile(DownloadFile file) {
        // A row without a path still has its table entry deleted.
        if (file.getFilePath() != null) {
            new File(file.getFilePath()).delete();
        }
        DictionaryManager.deleteDownloadFile(file.getId());
    }
}
