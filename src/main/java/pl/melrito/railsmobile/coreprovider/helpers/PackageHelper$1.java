package pl.melrito.railsmobile.coreprovider.helpers;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import java.io.File;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.dto.config.App;

final class PackageHelper$1 extends BroadcastReceiver {
    final long jobId;
    final App app;
    final DownloadManager downloadManager;
    final Uri uri;
    final Context context;
    final boolean collectForBatch;
    final File apkFile;

    PackageHelper$1(long jobId, App app, DownloadManager downloadManager, Uri uri, Context context, boolean collectForPostponed, File apkFile) {
        this.jobId = jobId;
        this.app = app;
        this.downloadManager = downloadManager;
        this.uri = uri;
        this.context = context;
        this.collectForBatch = collectForPostponed;
        this.apkFile = apkFile;
    }

    @Override
    public void onReceive(final Context ctx, final Intent intent) {
        if (intent.getAction().equals("android.intent.action.DOWNLOAD_COMPLETE")) {
            long longExtra = intent.getLongExtra("extra_download_id", -1);
            if (this.jobId != (longExtra)) {
                return;
            }
            PsLog.debug("PackageHelper", "Complete download application - " + this.app.getPackageName());
            Cursor cursor = this.downloadManager.query(new DownloadManager.Query().setFilterById(longExtra));
            Uri uri = this.uri;
            try {
                if (cursor.moveToFirst()) {
                    uri = Uri.parse(cursor.getString(cursor.getColumnIndex("local_uri")));
                    if (Build.VERSION.SDK_INT >= 24) {
                        uri = FileProvider.getUriForFile(ContextHelper.getAppContext(), "pl.melrito.railsmobile.fileprovider", new File(uri.getPath()));
                    } else {
                        uri = Uri.parse("file://" + uri.getPath());
                    }
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
                PsLog.error("PackageHelper", "OnCownloadComplete - Uri parse: " + ex.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            Intent installIntent;
            if (Build.VERSION.SDK_INT >= 24) {
                installIntent = new Intent("android.intent.action.INSTALL_PACKAGE");
                installIntent.setData(uri);
            } else {
                installIntent = new Intent("android.intent.action.VIEW");
                installIntent.setDataAndType(uri, this.downloadManager.getMimeTypeForDownloadedFile(longExtra));
            }
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PsLog.debug("PackageHelper", "Download application intent - " + this.app.getPackageName() + " uri: " + uri);

            PackageManager packageManager = this.context.getPackageManager();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!packageManager.canRequestPackageInstalls()) {
                    ToastHelper.showToast(R.string.allow_installment_from_unknown_sources_to_update_app);
                    if (this.context instanceof Activity) {
                        ((Activity) this.context).startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                                .setData(Uri.parse(String.format("package:%s", this.context.getPackageName()))), 1234);
                    }
                }
            }
            if(this.collectForBatch) {
                installIntent.putExtra("APK_PATH", this.apkFile.getAbsolutePath());
                PackageHelper.pendingInstalls.add(installIntent);
            } else {
                this.context.startActivity(installIntent);
            }
            PsLog.debug("PackageHelper", "UnregisterReceiver " + this.app.getName());
            this.context.unregisterReceiver(this);

            if(PackageHelper.pendingInstalls.size() == PackageHelper.pendingInstallCount) {
                PackageHelper.installPendingApps(this.context);
            }

            if (this.context instanceof Activity) {
                ((Activity) this.context).finish();
            }
        }
    }
}
