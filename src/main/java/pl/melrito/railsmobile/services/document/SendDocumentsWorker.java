/*
 * Sends locally stored documents to the server one after another on a handler thread and tracks
 * each outcome in shared in-memory collections. The constructor makes the new object the static
 * instance and seeds the maps with documents already stored as failed. It also registers a
 * receiver that drops a document from both maps when a deletion broadcast arrives.
 * sendPendingDocuments and sendDocumentById post SendRunnable tasks, which query documents, PUT
 * each one through the document API, record the result or failure on the document, save it and
 * update the error map. After each batch a task broadcasts an end-of-attempt action and persists
 * whether any send error remains. ClearRunnable, posted only when the config gives a positive
 * retention, deletes successfully sent documents older than that many days together with their
 * attachments.
 */
package pl.melrito.railsmobile.services.document;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.api.models.SynchroDocumentContent;
import pl.melrito.railsmobile.api.providers.DictionaryProvider;
import pl.melrito.railsmobile.coreprovider.api.providers.BussinesApiProvider;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.config.CurrentStateHelper;
import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;
import pl.melrito.railsmobile.coreprovider.dto.document.Document;
import pl.melrito.railsmobile.coreprovider.dto.document.Document.DocumentSendStatus;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.helpers.NetWorkHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Worker for send Document
 *
 *
 * Singleton
 */
public class SendDocumentsWorker
{
    /**
     * Queue for SendRunnable and ClearRunnable. A Handler runs posted tasks one at a time in
     * posting order on its looper's thread, so batches never overlap and each task waits for the
     * one before it.
     */
    private Handler handler;

    private HandlerThread handlerThread;

    /**
     * Set by the constructor, so getInstance returns null until a worker has been constructed, and
     * the most recently constructed worker thereafter.
     */
    private static SendDocumentsWorker instance;

    /**
     * The field initializers for the four collections run before this body, so the maps are
     * already non-null when they are seeded here.
     */
    public SendDocumentsWorker(Handler handler, HandlerThread handlerThread)
    {
        this.handler = handler;
        this.handlerThread = handlerThread;
        instance = this;

        // Seeding with stored SendFail documents lets getDocuments and the error map reflect
        // failures from earlier runs before any new send is attempted.
        for (Document document : ContentResolverHelper.queryDocuments("SendStatus = ?", new String[]{String.valueOf(DocumentSendStatus.SendFail.getValue())}))
        {
            synchronized (this.documentsByLocalId)
            {
                this.documentsByLocalId.put(document.getLocalId(), document);
            }

            synchronized (this.errorDocumentsByLocalId)
            {
                this.errorDocumentsByLocalId.put(document.getLocalId(), document);
            }
        }

        // Keeps both maps in step with documents deleted from the database elsewhere, so they are
        // neither listed nor counted as errors afterwards.
        BroadcastReceiver documentDeletionBroadcast = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent.getAction().equals("pl.melrito.railsmobile.deleteDocumentFromDb") && intent.hasExtra("LocalId"))
                {
                    String documentLocalId = intent.getStringExtra("LocalId");

                    synchronized (documentsByLocalId)
                    {
                        if (documentsByLocalId.containsKey(documentLocalId))
                        {
                            documentsByLocalId.remove(documentLocalId);
                        }
                    }

                    synchronized (errorDocumentsByLocalId)
                    {
                        if (errorDocumentsByLocalId.containsKey(documentLocalId))
                        {
                            errorDocumentsByLocalId.remove(documentLocalId);
                        }

                        // Only ever clears the persisted error flag; when the last error document
                        // is deleted the flag becomes false, and the flag is set to true only at
                        // the end of a send batch.
                        if (errorDocumentsByLocalId.size() == 0)
                        {
                            CurrentStateHelper.getState().setAnySendDocumentError(false);
                            CurrentStateHelper.saveCurrentState();
                        }
                    }
                }
            }
        };

        // Registered on the application context, so the receiver is tied to the application rather
        // than to any activity.
        ContextHelper.getAppContext().registerReceiver(documentDeletionBroadcast,
                new IntentFilter("pl.melrito.railsmobile.deleteDocumentFromDb"));
    }

    public static SendDocumentsWorker getInstance()
    {
        return instance;
    }

    /**
     * Holds the documents of a running batch that are still waiting or being sent; each one is
     * added before the loop starts and removed in its own finally block.
     */
    List<Document> sendingDocuments = Collections.synchronizedList(new ArrayList<Document>());
    /**
     * Accumulates every processed document, whether it succeeded, failed or was skipped.
     */
    List<Document> sentDocuments = Collections.synchronizedList(new ArrayList<Document>());
    /**
     * Every document seen since construction, keyed by local id; a later put with the same id
     * replaces the earlier object.
     */
    Map<String, Document> documentsByLocalId = Collections.synchronizedMap(new HashMap<String, Document>());
    /**
     * Documents whose last attempt failed. The synchronized wrappers lock on themselves, so the
     * explicit synchronized(map) blocks share that lock and make check-then-act sequences atomic.
     */
    Map<String, Document> errorDocumentsByLocalId = Collections.synchronizedMap(new HashMap<String, Document>());

    /**
     * Only results of these types have their details content copied back onto the local document.
     */
    protected static final List<String> detailsTypes = Arrays.asList("WCP");

    /**
     * The failed-documents pass is posted before the ToSend pass, so it runs first and its
     * restarted documents are handled before new ones.
     */
    public void sendPendingDocuments(boolean retrySendErrorDocuments)
    {
        if (retrySendErrorDocuments)
        {
            handler.post(new SendRunnable("SendStatus = ?", new String[]{String.valueOf(DocumentSendStatus.SendFail.getValue())}));
        }

        // This pass is posted even when no retry is requested.
        handler.post(new SendRunnable("SendStatus = ?", new String[]{String.valueOf(DocumentSendStatus.ToSend.getValue())}));
        PsLog.debug("SendDocumentsWorker", "post runnables to send documents");

        // run deleting
        if (ConfigHelper.getConfig() != null &&
                ConfigHelper.getConfig().getDeleteSendedDocumentAfterDays() != null && ConfigHelper.getConfig().getDeleteSendedDocumentAfterDays() > 0)
        {
            PsLog.debug("SendDocumentsWorker", "post ClearRunnable start");
            // With a retention of 30, for example, successfully sent documents created more than
            // 30 days ago are removed; a null config, a null value or zero posts nothing.
            handler.post(new ClearRunnable(ConfigHelper.getConfig().getDeleteSendedDocumentAfterDays()));
        }
    }

    public void sendDocumentById(String localId)
    {
        // Queued behind any tasks already posted. The status checks in run still apply, so a
        // document that is not ToSend after the restart step is only saved.
        handler.post(new SendRunnable("LocalId = ?", new String[]{localId}));
        PsLog.debug("SendDocumentsWorker", "post runnables to send document id :" + localId);
    }

    /**
     * Returns a snapshot array; later changes to the map do not alter it, and its order follows
     * the map's iteration order.
     */
    public Document[] getDocuments()
    {
        // The size and the copy are taken under the map's lock, so a document added or removed
        // between them cannot leave the array short or with nulls.
        synchronized (this.documentsByLocalId)
        {
            Document[] documents = new Document[this.documentsByLocalId.values().size()];
            this.documentsByLocalId.values().toArray(documents);
            return documents;
        }
    }

    private class SendRunnable implements Runnable
    {
        public String selection;
        public String[] selectionArgs;

        public SendRunnable(String selection, String[] selectionArgs)
        {
            this.selection = selection;
            this.selectionArgs = selectionArgs;
        }

        @Override
        public void run()
        {
            // The query runs on the handler thread, not on the caller's thread.
            List<Document> documents = ContentResolverHelper.queryDocuments(this.selection, this.selectionArgs);

            synchronized (sendingDocuments)
            {
                // The whole batch is marked as sending up front, so observers see the queued
                // documents and not only the one in flight.
                sendingDocuments.addAll(documents);
            }

            for (Document document : documents)
            {
                // Set on every failure path, including local exceptions, and read in the finally
                // block to decide error-map membership.
                boolean serverError = false;
                try
                {
                    synchronized (documentsByLocalId)
                    {
                        // Registered before the status check, so skipped documents are listed too.
                        documentsByLocalId.put(document.getLocalId(), document);
                    }

                    if (document.getSendStatus() == DocumentSendStatus.SendFail)
                    {
                        // The restart step runs before the status check, so a failed document
                        // reaches the send code only if setRestartSend leaves it in ToSend.
                        document.setRestartSend();
                    }

                    // A skipped document still runs the outer finally with serverError false. It
                    // therefore moves to sentDocuments and leaves the error map.
                    if (document.getSendStatus() != DocumentSendStatus.ToSend)
                    {
                        PsLog.debug("SendDocumentsWorker", "Cant send document because stats is not to send or send fail. DocId :" + document.getUniDocID());
                        ContentResolverHelper.saveDocument2(document);
                        continue;
                    }

                    GenericResponse control;
                    Response response;
                    try
                    {
                        // The finally block resets this flag before saveDocument2 runs, so the
                        // stored document never keeps it set after an attempt, even when an
                        // exception occurs.
                        document.setStartSending(true);
                        document.fillDocumentLangeInformation();
                        Call call = BussinesApiProvider.getInstance().getDocumentApi().PutDocument(document);
                        // Synchronous call on the handler thread, which blocks every later posted
                        // task until the server answers or the call fails.
                        response = call.execute();
                        PsLog.debug("SendDocumentsWorker", "execute(" + call.request().url() + ") return code:" + response.code());
                        // An HTTP success code alone is not enough; the success flag inside the
                        // GenericResponse decides between the success and the business-failure
                        // branches.
                        if (response.isSuccessful())
                        {
                            control = (GenericResponse) response.body();

                            PsLog.debug("SendDocumentsWorker", "Parsed body");
                            if (control.getSuccess())
                            {
                                // The server's copy supplies the id, number and status. Details
                                // content is copied only when it is non-empty and the type appears
                                // in detailsTypes, so for other types the local details stay as
                                // they were.
                                Document result = (Document) control.getData();

                                if (result != null)
                                {
                                    document.setId(result.getId());
                                    document.setNo(result.getNo());
                                    document.setStatus(result.getStatus());
                                    if (result.getDetailsContent() != null && !result.getDetailsContent().isEmpty() && detailsTypes.contains(result.getType()))
                                    {
                                        document.setDetailsContent(result.getDetailsContent());
                                    }
                                }

                                document.setSendStatus(DocumentSendStatus.SendSuccess);
                                // The server message is used when it is non-null and non-empty;
                                // otherwise a fixed default text is stored.
                                document.setMessageResult(control.getMessage()!=null && !control.getMessage().isEmpty() ? control.getMessage() : "Wysłany");

                                // Runs only on business success, after the status is set.
                                refreshDictionaries(document);

                                PsLog.debug("SendDocumentsWorker", "Send Succes document id: {" + document.getUniDocID() + "}  ");
                            }
                            else
                            {
                                // Business failure with two variants chosen by the
                                // unhandled-exception flag. Each stores a prefixed message; the
                                // second also passes false to the three-argument setFailSend. If
                                // serializing the response content fails, the error is printed and
                                // null is passed instead.
                                serverError = true;
                                String gsonObject=null;
                                if(control.getUnhandledException()) {
                                    PsLog.debug("SendDocumentsWorker", "Fail send document id: {" + document.getUniDocID() + "}  server business error: " + control.getFailServerMessage());
                                    try{
                                     gsonObject= GsonHelper.getGson().toJson(new SynchroDocumentContent(control));}
                                    catch (Exception e2)
                                    {e2.printStackTrace();}
                                    document.setFailSend("Serwer: " + control.getMessage(),gsonObject);
                                }
                                else{
                                    PsLog.debug("SendDocumentsWorker", "Fail send document id: {" + document.getUniDocID() + "}  server business API error : " + control.getFailServerMessage());
                                    try{
                                    gsonObject= GsonHelper.getGson().toJson(new SynchroDocumentContent(control));}
                                    catch (Exception e1)
                                    {e1.printStackTrace();}
                                    document.setFailSend("System: " + control.getMessage(), false, gsonObject);
                                }
                            }
                        }
                        else
                        {
                            // Non-success HTTP code: the response itself is serialized into
                            // SynchroDocumentContent, and the HTTP message is stored with the
                            // server prefix.
                            serverError = true;

                            PsLog.debug("SendDocumentsWorker", "Fail send document id: {" + document.getUniDocID() + "}  server error: " + response.message());
                            String gsonObject=null;
                            try{
                            gsonObject= GsonHelper.getGson().toJson(new SynchroDocumentContent(response));}
                        catch (Exception e1)
                        {e1.printStackTrace();}

                            document.setFailSend("Serwer: " + response.message(),gsonObject);
                        }
                    }
                    catch (Exception e)
                    {
                        // Any exception thrown inside the attempt ends here, such as a network
                        // failure or an error while reading the body.
                        serverError = true;

                        PsLog.debugWithThrowable("SendDocumentsWorker", "Fail send document id: {" + document.getUniDocID() + "}  local error ", e.getCause());

                        // With no network, checkNetworkConnection posts a notification and the
                        // failure message is not written to the document. The document still
                        // enters the error map because serverError is already true.
                        if (checkNetworkConnection()==true){
                        String gsonObject=null;
                        try{
                         gsonObject= GsonHelper.getGson().toJson(new SynchroDocumentContent(e));}
                        catch (Exception e2)
                        {e2.printStackTrace();}
                        document.setFailSend("Lokalnie: " + e.getMessage(),gsonObject);}
                    }
                    finally
                    {
                        document.setStartSending(false);
                    }

                    // Saved once per attempt, after the outcome has been applied and startSending
                    // cleared.
                    ContentResolverHelper.saveDocument2(document);
                }
                finally
                {
                    // This finally also runs after continue and when saving throws, so a document
                    // never stays in sendingDocuments.
                    synchronized (sendingDocuments)
                    {
                        sendingDocuments.remove(document);
                    }
                    synchronized (sentDocuments)
                    {
                        sentDocuments.add(document);
                    }

                    if (serverError)
                    {
                        synchronized (errorDocumentsByLocalId)
                        {
                            errorDocumentsByLocalId.put(document.getLocalId(), document);
                        }
                    }
                    else
                    {
                        synchronized (errorDocumentsByLocalId)
                        {
                            if (errorDocumentsByLocalId.containsKey(document.getLocalId()))
                            {
                                errorDocumentsByLocalId.remove(document.getLocalId());
                            }
                        }
                    }
                }
            }

            // Sent after every batch, including one whose query returned no documents.
            Intent intent = new Intent();
            intent.setAction("pl.melrito.railsmobile.endTrySendDocument");
            ContextHelper.getAppContext().sendBroadcast(intent);

            synchronized (errorDocumentsByLocalId)
            {
                // Recomputed from the whole error map, so a batch with no failures still reports
                // true while other failed documents remain.
                CurrentStateHelper.getState().setAnySendDocumentError(errorDocumentsByLocalId.size() > 0);
            }

            CurrentStateHelper.saveCurrentState();

        }
    }

    private class ClearRunnable implements Runnable
    {
        /**
         * Retention in days; the caller posts this only for positive values.
         */
        private final Integer daysToKeep;

        public ClearRunnable(Integer daysToKeep)
        {

            this.daysToKeep = daysToKeep;
        }

        @Override
        public void run()
        {
            Calendar c = Calendar.getInstance();
            // Cutoff is the current time minus daysToKeep days. With 7, a run at any moment
            // compares CreateDate against the epoch milliseconds of the same moment 7 days
            // earlier.
            c.add(Calendar.DAY_OF_YEAR, -daysToKeep);

            // Fetched before deletion, so the local ids are still available for removing
            // attachments afterwards.
            List<Document> documentToDelete = ContentResolverHelper.queryDocuments("SendStatus = ? and  CreateDate <= ?",
                            new String[]{
                                    String.valueOf(DocumentSendStatus.SendSuccess.getValue()), String.valueOf(c.getTime().getTime()
                            )});

            int deletedCount = ContentResolverHelper
                            .deleteDocuments("SendStatus = ? and  CreateDate <= ?",
                                    new String[]{
                                            String.valueOf(DocumentSendStatus.SendSuccess.getValue()),String.valueOf(c.getTime().getTime())
                                    });
            PsLog.debug("SendDocumentsWorker", "deleted documents(" + deletedCount + " to date -" + c.getTime()+ " - "+ c.getTime().getTime());
            for (Document document : documentToDelete) {
                    // Attachments are matched on DocumentId equal to the document's local id.
                    ContentResolverHelper.deleteDocumentAttachments("DocumentId = ?", new String[]{document.getLocalId()});
                }
        }
    }

    // Reloads the dictionaries affected by a successfully sent document type
    private void refreshDictionaries(Document document)
    {
        // A null document does nothing.
        if (document == null)
        {
            return;
        }
        try
        {
            // Other document types reload nothing. A null type throws in a string switch and is
            // caught and logged below.
            switch (document.getType())
            {
                case "IncidentVehicle":
                case "IncidentVehicleRealized":
                    DictionaryProvider.loadLocomotives(false, null);
                    DictionaryProvider.loadTrainCars(false, null);
                    break;
                case "R7":
                case "BTC":
                    DictionaryProvider.loadTrainCars(false, null);
                    break;
            }
        }
        catch (Exception e)
        {
            // Failures are only logged, so a document already marked SendSuccess keeps that
            // status.
            PsLog.debug("SendDocumentsWorker", "onSendSuccess documents: " + e.getMessage());

        }
    }

    /**
     * Returns true at once when a network is available. Otherwise it posts a notification that
     * does not close when tapped, then returns false. The fixed id makes repeated failures replace
     * one notification instead of stacking new ones.
     */
    final boolean checkNetworkConnection()
    {
        boolean inet = NetWorkHelper.isNetworkAvailable(ContextHelper.getAppContext());
        if(inet) return true;
        NotificationManager mNM = (NotificationManager) ContextHelper.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ContextHelper.getPackageContext());
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(ContextHelper.getPackageContext().getResources(),
                R.drawable.logo));
        mBuilder.setSmallIcon(android.R.drawable.stat_notify_error);
        mBuilder.setContentTitle(ContextHelper.getPackageContext().getString(R.string.synch_doc_error));
        mBuilder.setAutoCancel(false);
        mBuilder.setContentText(ContextHelper.getPackageContext().getString(R.string.synch_doc_turn_on_internet));
        mNM.notify(997, mBuilder.build());
        return false;
    }
}
