package pl.melrito.railsmobile.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import pl.melrito.railsmobile.services.document.SendDocumentsWorker;

/**
 * Started by DocumentManager.startSendServices (by class name, also from module apps). Sends the
 * documents on its own thread through SendDocumentsWorker: the one named by the LocalId extra, or
 * every pending one (and the failed ones too when withFails is set).
 */
public class DocumentService extends Service
{
    private HandlerThread handlerThread;
    private SendDocumentsWorker worker;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Sending runs on this thread, off the main thread.
        handlerThread = new HandlerThread("DocumentService");
        handlerThread.start();
        worker = new SendDocumentsWorker(new Handler(handlerThread.getLooper()), handlerThread);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A missing intent or LocalId means all pending documents.
        String localId = intent != null ? intent.getStringExtra("LocalId") : null;
        if (localId != null)
        {
            worker.sendDocumentById(localId);
        }
        else
        {
            // Failed documents are retried only when withFails is true. It defaults to false.
            worker.sendPendingDocuments(intent != null && intent.getBooleanExtra("withFails", false));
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
