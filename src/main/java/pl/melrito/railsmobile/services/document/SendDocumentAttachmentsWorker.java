package pl.melrito.railsmobile.services.document;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.coreprovider.bl.DocumentManager;
import pl.melrito.railsmobile.coreprovider.dto.document.DocumentAttachment;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.NetWorkHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;

/**
 * Queues attachment sends on the given handler. Posted jobs run one after another in the order
 * posted. The two lists let callers see which attachments are still being sent and which are done.
 */
public class SendDocumentAttachmentsWorker {

    private static SendDocumentAttachmentsWorker instance;

    private Handler handler;
    private HandlerThread handlerThread;
    List<DocumentAttachment> inProgressAttachments = Collections.synchronizedList(new ArrayList<DocumentAttachment>());
    List<DocumentAttachment> finishedAttachments = Collections.synchronizedList(new ArrayList<DocumentAttachment>());

    public SendDocumentAttachmentsWorker(Handler handler,  HandlerThread handlerThread) {
        this.handler = handler;
        this.handlerThread = handlerThread;
        // Each new worker replaces the static instance.
        instance = this;
    }

    public void sendPendingAttachments() {
        // Picks every stored attachment whose IsSend flag is still 0.
        handler.post(new SendRunnable(this, "IsSend = ?", new String[]{"0"}));
        PsLog.debug("SendDocumentAttachmentsWorker", "post runnables to send documents");
    }

    /**
     * Queues sending of the attachments of a document
     *
     * @param documentId id of the document whose attachments are sent
     */
    public void sendAttachmentsForDocument(String documentId) {
        // Picks all attachments of the document. Ones already sent are skipped when the job runs.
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
        if (documentAttachment == null) return;

        // Reloads the stored row so that only the send flag and error message change. The
        // runnable's in-memory copy has its content cleared and a new create date, and neither is
        // written back.
        try {
            //Fetch attachment from database
            DocumentAttachment dbDocument = ContentResolverHelper.getDocumentAttachment(documentAttachment.getAttachmentId(), documentAttachment.getDocumentId());
            //Update database attachment object
            if (dbDocument != null) {
                if (isSuccess) {
                    dbDocument.setSend(true);
                }
                // On failure the send flag stays as it was, so the attachment is retried by the
                // next pending run.
                dbDocument.setExceptionMessage(isSuccess ? null : documentAttachment.getExceptionMessage()); // cleared on success
                //Save the attachment
                ContentResolverHelper.updateDocumentAttachment(dbDocument);
            }

            if (isSuccess) {
                DocumentManager.startSendServices(documentAttachment.getDocumentId(), true);
            }
        } catch (Exception ex) {
            PsLog.debug("SendDocumentAttachmentsWorker", "onSendSuccess documents: " + ex.getMessage());
        }

    }

    /**
     * Returns true when online. Otherwise it shows a notification asking to turn on internet and
     * returns false.
     */
    final boolean checkInternetConnection() {
        if (NetWorkHelper.isNetworkAvailable(ContextHelper.getAppContext())) return true;

        NotificationManager nm = (NotificationManager) ContextHelper.getAppContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ContextHelper.getPackageContext());

        mBuilder
                .setLargeIcon(BitmapFactory.decodeResource(ContextHelper.getPackageContext().getResources(), R.drawable.logo))
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle((CharSequence) ContextHelper.getPackageContext().getString(R.string.synch_doc_error)).setAutoCancel(false);

        mBuilder.setContentText(ContextHelper.getPackageContext().getString(R.string.synch_doc_turn_on_internet));
        // The fixed id makes a repeated notification replace the earlier one instead of stacking.
        nm.notify(997, mBuilder.build());
        return false;
    }


}
