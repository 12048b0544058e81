/*
 * Uploads locally stored document attachments to the server on a background handler thread and
 * writes each server verdict back to the stored record. Callers post a SendRunnable through
 * sendPendingAttachments or sendAttachmentsForDocument. The runnable queries the matching
 * attachments, tracks each one in inProgressAttachments and then finishedAttachments, sends it as
 * a multipart request and passes the result to handleSendResult. A success marks the stored record
 * as sent and calls DocumentManager.startSendServices for its document. When the loop ends, a
 * broadcast announces the end of the attempt and the current state is saved.
 */
package pl.melrito.railsmobile.services.document;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.NotificationCompat;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.coreprovider.api.providers.BussinesApiProvider;
import pl.melrito.railsmobile.coreprovider.bl.DocumentManager;
import pl.melrito.railsmobile.coreprovider.config.CurrentStateHelper;
import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;
import pl.melrito.railsmobile.coreprovider.dto.document.DocumentAttachment;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.helpers.NetWorkHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;

import retrofit2.Call;
import retrofit2.Response;

public class SendDocumentAttachmentsWorker {

    /**
     * Set by the constructor, so it refers to whichever worker was constructed last.
     */
    private static SendDocumentAttachmentsWorker instance;

    /**
     * Runnables posted here run one after another on the handler's looper, so two send requests
     * never process their lists at the same time.
     */
    private Handler handler;
    private HandlerThread handlerThread;
    /**
     * Synchronized wrappers shared with SendRunnable: a run adds its whole query result at once,
     * then moves each attachment from this list to finishedAttachments as its attempt ends.
     */
    List<DocumentAttachment> inProgressAttachments = Collections.synchronizedList(new ArrayList<DocumentAttachment>());
    List<DocumentAttachment> finishedAttachments = Collections.synchronizedList(new ArrayList<DocumentAttachment>());

    public SendDocumentAttachmentsWorker(Handler handler,  HandlerThread handlerThread) {
        this.handler = handler;
        this.handlerThread = handlerThread;
        instance = this;
    }

    public void sendPendingAttachments() {
        // Selects every stored attachment whose IsSend column is 0, meaning it has not been sent
        // yet.
        handler.post(new SendRunnable(this, "IsSend = ?", new String[]{"0"}));
        PsLog.debug("SendDocumentAttachmentsWorker", "post runnables to send documents");
    }

    /**
     * Queues sending of the attachments of a document
     *
     * @param documentId id of the document whose attachments are sent
     */
    public void sendAttachmentsForDocument(String documentId) {
        // Selects all attachments of the document, sent or not; for example, with document "42"
        // holding three attachments of which two are already sent, the run uploads only the third.
        handler.post(new SendRunnable(this, "DocumentId = ?", new String[]{documentId}));
        PsLog.debug("SendDocumentsWorker", "post runnables to send document id :" + documentId);
    }

    /**
     * Updates the stored attachment after a send attempt
     *
     * @param documentAttachment the attachment that was sent
     * @param isSuccess          whether the server accepted the attachment
     */
    final void handleSendResult(DocumentAttachment documentAttachment, boolean isSuccess) {
        // Null input is ignored, so nothing is stored and no send services are started.
        if (documentAttachment == null) return;

        try {
            //Fetch attachment from database
            DocumentAttachment dbDocument = ContentResolverHelper.getDocumentAttachment(documentAttachment.getAttachmentId(), documentAttachment.getDocumentId());
            //Update database attachment object
            if (dbDocument != null) {
                if (isSuccess) {
                    // A failure never clears the sent flag; it only records the message.
                    dbDocument.setSend(true);
                }
                // On failure the message comes from the runnable and carries a "Serwer: ",
                // "System: " or "Lokalnie: " prefix.
                dbDocument.setExceptionMessage(isSuccess ? null : documentAttachment.getExceptionMessage()); // cleared on success
                //Save the attachment
                ContentResolverHelper.updateDocumentAttachment(dbDocument);
            }

            if (isSuccess) {
                // Runs even when the stored record was not found, as long as the server accepted
                // the upload.
                DocumentManager.startSendServices(documentAttachment.getDocumentId(), true);
            }
        } catch (Exception ex) {
            // Any store or service error is only logged, so the calling loop goes on to the next
            // attachment.
            PsLog.debug("SendDocumentAttachmentsWorker", "onSendSuccess documents: " + ex.getMessage());
        }

    }

    /**
     * Returns true when a network is available; otherwise it shows an error notification asking to
     * turn on the internet and returns false.
     */
    final boolean checkInternetConnection() {
        if (NetWorkHelper.isNetworkAvailable(ContextHelper.getAppContext())) return true;

        NotificationManager nm = (NotificationManager) ContextHelper.getAppContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ContextHelper.getPackageContext());

        mBuilder
                .setLargeIcon(BitmapFactory.decodeResource(ContextHelper.getPackageContext().getResources(), R.drawable.logo))
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(ContextHelper.getPackageContext().getString(R.string.synch_doc_error)).setAutoCancel(false);

        mBuilder.setContentText(ContextHelper.getPackageContext().getString(R.string.synch_doc_turn_on_internet));
        // The fixed id 997 makes a repeated notification replace the earlier one instead of
        // stacking; with setAutoCancel(false) it stays when tapped.
        nm.notify(997, mBuilder.build());
        return false;
    }

    /**
     * Static nested class that reaches the worker only through the explicit worker field.
     */
    static class SendRunnable implements Runnable {

        @Override
        public void run() {
            // The query runs on the handler thread, not on the caller's thread.
            final List<DocumentAttachment> attachments = ContentResolverHelper.queryDocumentAttachments(selection, selectionArgs);
            synchronized (worker.inProgressAttachments) {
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

                            // The file part is built from the content before the content is
                            // cleared below, so the JSON sent next carries only the metadata and
                            // not the file bytes.
                            RequestBody requestBody = RequestBody.create(mimeType != null ? MediaType.parse(mimeType) : null, attachment.getContent());
                            // The file goes in the form field "picture" under the attachment's own
                            // file name.
                            MultipartBody.Part filePart = MultipartBody.Part.createFormData("picture", attachment.getFileName(), requestBody);

                            attachment.setContent(null);
                            // The create date sent to the server is the moment of this attempt.
                            attachment.setCreateDate(Calendar.getInstance().getTime());

                            String jsonDocumentAttachment = GsonHelper.getGson().toJson(attachment);
                            final RequestBody jsonBody = RequestBody.create(MultipartBody.FORM, jsonDocumentAttachment);
                            Call<GenericResponse<Boolean>> call = BussinesApiProvider.getInstance().getDocumentApi().PutDocumentAttachment(jsonBody, filePart);
                            // A synchronous call that blocks the handler thread until the server
                            // answers or the call throws.
                            Response<GenericResponse<Boolean>> response = call.execute();
                            PsLog.debug("SendDocumentAttachmentsWorker", "execute(" + call.request().url() + ") return code:" + response.code());

                            // An HTTP success still needs the body's success flag before the
                            // attachment counts as sent.
                            if (response.isSuccessful()) {
                                final GenericResponse genericResponse = response.body();
                                PsLog.debug("SendDocumentAttachmentsWorker", "Parsed body");
                                if (genericResponse.getSuccess()) { // 2xx
                                    worker.handleSendResult(attachment, true);
                                    PsLog.debug("SendDocumentAttachmentsWorker", "Send Success attachment id: {" + attachment.getAttachmentId() + "}  ");
                                } else { //the server reported an error
                                    // An unhandled server exception is stored with the "Serwer: "
                                    // prefix; any other business failure is stored with "System:
                                    // ".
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
                                // For a non-success status the HTTP reason phrase becomes the
                                // stored message.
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
                        // An attachment without content is only logged; no result is stored and no
                        // send services are started for it.
                        PsLog.debug("SendDocumentAttachmentsWorker", "Cant send document because stats is not to send or send fail. AttachmentId :" + attachment.getAttachmentId());
                    }


                } finally {
                    // Runs for every attachment, including skipped ones and ones whose attempt
                    // threw.
                    synchronized (worker.inProgressAttachments) {
                        worker.inProgressAttachments.remove(attachment);
                    }
                    synchronized (worker.finishedAttachments) {
                        worker.finishedAttachments.add(attachment);
                    }
                }

            }
            // Sent once per run after the loop, even when the query returned no attachments.
            Intent endSendIntent = new Intent();
            endSendIntent.setAction("pl.melrito.railsmobile.endTrySendDocument");
            ContextHelper.getAppContext().sendBroadcast(endSendIntent);

            CurrentStateHelper.saveCurrentState();

        }

        /**
         * Selection and arguments are passed to the attachment query as given, so each "?" in
         * selection needs a matching entry in selectionArgs.
         */
        final SendDocumentAttachmentsWorker worker;
        public String selection;
        public String[] selectionArgs;

        public SendRunnable(SendDocumentAttachmentsWorker worker, String selection, String[] selectionArgs) {
            this.worker = worker;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
        }
    }
}
