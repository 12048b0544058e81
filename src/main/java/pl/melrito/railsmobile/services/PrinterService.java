/*
 * Runs one PrintingWorker per start request and keeps them in a list. A worker's end callback is
 * posted to the main thread, and a cancel broadcast also reaches the main thread, so the list is
 * only touched there. When the last job leaves the list, the service stops itself with the newest
 * start id.
 */
package pl.melrito.railsmobile.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import pl.melrito.railsmobile.coreprovider.interfaces.IDocumentPrinter;
import pl.melrito.railsmobile.services.documentPrinter.PrintingWorker;

/**
 * Prints the documents PrintingHelper sends it (extras DOCUMENT_CONTENT, TEMPLATE, NAME_OF_WORK,
 * PACKAGE, PRINT_AS_PORTRAIT) through PrintingWorker, and stops when no job is left. A job's
 * notification cancels it with the CancelPrint broadcast carrying its notificationId.
 */
public class PrinterService extends Service {
    /**
     * The cancel broadcast must use exactly this action; from API 33 on the receiver is registered
     * as not exported.
     */
    public static final String ACTION_CANCEL_PRINT = "pl.melrito.railsmobile.PrinterService.CancelPrint";

    /**
     * Read and changed only on the main thread: in onStartCommand, in the cancel receiver and in
     * handler posts.
     */
    private final List<IDocumentPrinter> jobs = new ArrayList<>();
    private Handler handler;
    /**
     * stopSelf(int) is ignored when a newer start has arrived since that id, so keeping the latest
     * id lets the last finishing job stop the service while a just-delivered start keeps it
     * running.
     */
    private int lastStartId;

    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int notificationId = intent.getIntExtra("notificationId", -1);
            // Iterates over a copy because jobEnded removes from the list, which would break
            // iteration over the list itself.
            for (IDocumentPrinter job : new ArrayList<>(jobs)) {
                if (job.getCount() == notificationId) {
                    job.cancel();
                    jobEnded(job);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Main-thread handler, so end callbacks from any thread are handled where the list lives.
        handler = new Handler(Looper.getMainLooper());
        IntentFilter filter = new IntentFilter(ACTION_CANCEL_PRINT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(cancelReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(cancelReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        // A redelivery with no intent or no extras carries no job; it stops the service only if
        // nothing is printing.
        if (intent == null || intent.getExtras() == null) {
            if (jobs.isEmpty())
                stopSelf(startId);
            return START_NOT_STICKY;
        }
        final PrintingWorker worker = new PrintingWorker(this);
        worker.applyPrintArguments(intent.getExtras());
        worker.setEndCallback(new Runnable() {
            @Override
            public void run() {
                // The end callback may run on a worker thread, so removal is posted to the main
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        jobEnded(worker);
                    }
                });
            }
        });
        // Added before print(), so the job is in the list whenever its end callback is handled.
        jobs.add(worker);
        worker.print();
        return START_NOT_STICKY;
    }

    final void jobEnded(IDocumentPrinter job) {
        // remove() is false for a job already removed, for example one cancelled and then ended,
        // so stopSelf runs only on the real last removal.
        if (jobs.remove(job) && jobs.isEmpty()) {
            stopSelf(lastStartId);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(cancelReceiver);
        // Jobs still in progress when the service is destroyed are cancelled.
        for (IDocumentPrinter job : jobs) {
            job.cancel();
        }
        jobs.clear();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
