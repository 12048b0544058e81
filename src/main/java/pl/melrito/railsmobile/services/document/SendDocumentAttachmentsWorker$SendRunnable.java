package pl.melrito.railsmobile.services.document;

import android.content.Intent;
import android.webkit.MimeTypeMap;

import java.util.Calendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pl.melrito.railsmobile.coreprovider.api.providers.BussinesApiProvider;
import pl.melrito.railsmobile.coreprovider.config.CurrentStateHelper;
import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;
import pl.melrito.railsmobile.coreprovider.dto.document.DocumentAttachment;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Sends each attachment matched by the selection, one blocking request at a time. When the whole
 * batch is done, it broadcasts the end and saves the current state.
 */
class SendRunnable implements Runnable {

    @Override
    public void run() {
        final List<DocumentAttachment> attachments = ContentResolverHelper.queryDocumentAttachments(selection, selectionArgs);
        synchronized (worker.inProgressAttachments) {
            // The whole batch is marked in progress before any request, including rows that will
            // be skipped.
            worker.inProgressAttachments.addAll(attachments);
        }

        for (DocumentAttachment attachment : attachments) {
            try {
                //Skip attachments that were already sent
                if (attachment.isSend()) continue;

                //execute sending document
                if (attachment.getContent() != null) {
                    try {
                        // The file type is looked up as an extension. An unknown extension gives
                        // no MIME type, and the file part is then sent without one.
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(attachment.getFileType());

                        RequestBody requestBody = RequestBody.create(mimeType != null ? MediaType.parse(mimeType) : null, attachment.getContent());
                        MultipartBody.Part filePart = MultipartBody.Part.createFormData("picture", attachment.getFileName(), requestBody);

                        // Content is cleared only after the file part holds the bytes. This keeps
                        // the binary out of the JSON metadata part. The create date becomes the
                        // send time.
                        attachment.setContent(null);
                        attachment.setCreateDate(Calendar.getInstance().getTime());

                        String jsonDocumentAttachment = GsonHelper.getGson().toJson(attachment);
                        final RequestBody jsonBody = RequestBody.create(MultipartBody.FORM, jsonDocumentAttachment);
                        Call<GenericResponse<Boolean>> call = BussinesApiProvider.getInstance().getDocumentApi().PutDocumentAttachment(jsonBody, filePart);
                        // This is a synchronous call, so the handler thread waits for each
                        // response.
                        Response<GenericResponse<Boolean>> response = call.execute();
                        PsLog.debug("SendDocumentAttachmentsWorker", "execute(" + call.request().url() + ") return code:" + response.code());

                        if (response.isSuccessful()) {
                            final GenericResponse genericResponse = response.body();
                            PsLog.debug("SendDocumentAttachmentsWorker", "Parsed body");
                            if (genericResponse.getSuccess()) { // 2xx
                                worker.handleSendResult(attachment, true);
                                PsLog.debug("SendDocumentAttachmentsWorker", "Send Success attachment id: {" + attachment.getAttachmentId() + "}  ");
                            } else { //the server reported an error
                                // The prefixes "Serwer: ", "System: " and "Lokalnie: " record
                                // where a failure came from in the stored error message.
                                if (genericResponse.getUnhandledException()) { //server

                                    PsLog.debug("SendDocumentAttachmentsWorker", "Fail send attachment id: {" + attachment.getAttachmentId() + "}  server business error: " + genericResponse.getFailServerMessage());
                                    attachment.setExceptionMessage("Serwer: " + genericResponse.getMessage());
                                } else {//2xx
                                    PsLog.debug("SendDocumentAttachmentsWorker", "Fail send attachment id: {" + attachment.getAttachmentId() + "}  server business API error : " + genericResponse.getFailServerMessage());
                                    attachment.setExceptionMessage("System: " + genericResponse.getMessage());
                                }
                                worker.handleSendResult(attachment, false);
                            }
                        } else {//3xx 4xx 5xx
                            PsLog.debug("SendDocumentAttachmentsWorker", "Fail send attachment id: {" + attachment.getAttachmentId() + "}  server error: " + response.message());
                            attachment.setExceptionMessage("Serwer: " + response.message());
                            worker.handleSendResult(attachment, false);
                        }
                    } catch (Exception ex) {//local API error
                        PsLog.debugWithThrowable("SendDocumentAttachmentsWorker", "Fail send attachment id: {" + attachment.getAttachmentId() + "}  local error ", ex.getCause());
                        //Mark the attachment as failed only when the network is available

                        if (worker.checkInternetConnection()) {
                            attachment.setExceptionMessage("Lokalnie: " + ex.getMessage());
                            worker.handleSendResult(attachment, false);
                        }
                    }
                } else {
                    // Attachments without content are never sent, but they still move to the
                    // finished list.
                    PsLog.debug("SendDocumentAttachmentsWorker", "Cant send document because stats is not to send or send fail. AttachmentId :" + attachment.getAttachmentId());
                }


            } finally {
                // This runs for every attachment, including skipped and failed ones. The
                // in-progress list therefore drops the whole batch by the end.
                synchronized (worker.inProgressAttachments) {
                    worker.inProgressAttachments.remove(attachment);
                }
                synchronized (worker.finishedAttachments) {
                    worker.finishedAttachments.add(attachment);
                }
            }

        }
        // This is broadcast once per run, even when the query matched nothing.
        Intent newLayoutIntent = new Intent();
        newLayoutIntent.setAction("pl.melrito.railsmobile.endTrySendDocument");
        ContextHelper.getAppContext().sendBroadcast(newLayoutIntent);

        CurrentStateHelper.saveCurrentState();

    }

    final SendDocumentAttachmentsWorker worker;
    public String selection;
    public String[] selectionArgs;

    public SendRunnable(SendDocumentAttachmentsWorker worker, String selection, String[] selectionArgs) {
        this.worker = worker;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }
}
