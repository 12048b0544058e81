package pl.melrito.railsmobile.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import pl.melrito.railsmobile.services.document.SendDocumentAttachmentsWorker;

/**
 * Started by DocumentManager.startSendServices next to DocumentService. Sends the attachments on
 * its own thread through SendDocumentAttachmentsWorker: those of the document named by the LocalId
 * extra, or every attachment not sent yet.
 */
public class DocumentAttachmentService extends Service
{
    private HandlerThread handlerThread;
    private SendDocumentAttachmentsWorker worker;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Sending runs on this thread, off the main thread.
        handlerThread = new HandlerThread("DocumentAttachmentService");
        handlerThread.start();
        worker = new SendDocumentAttachmentsWorker(new Handler(handlerThread.getLooper()), handlerThread);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A missing intent or LocalId means every attachment not sent yet.
        String localId = intent != null ? intent.getStringExtra("LocalId") : null;
        if (localId != null)
        {
            worker.sendAttachmentsForDocument(localId);
        }
        else
        {
            worker.sendPendingAttachments();
        }
        // Not restarted after a kill. The next start sends what is still pending.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        // Lets messages already due finish and drops delayed ones.
        handlerThread.quitSafely();
        super.onDestroy();
    }
}
