/*
 * Runs one print job for a document: it renders a template and its data to HTML in an off-screen
 * WebView, then, once the page has loaded, looks on background threads for a USB or Bluetooth
 * printer. If a printer is found, the page is written to a PDF file and handed to
 * BrotherComunication. Otherwise PrinterWorkerErrorActivity is started and a broadcast receiver
 * waits for the user to choose: search again, give up, or use the Android print service. A
 * notification shows progress and offers a cancel action, and the shared cancelled flag is checked
 * between stages. applyPrintArguments must run before print, because it supplies the content and
 * template and creates the notification.
 */
package pl.melrito.railsmobile.services.documentPrinter;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.print.WebViewToPdfFile;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brother.ptouch.sdk.PrinterInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.coreprovider.activities.BaseMenuActivity;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.config.PrinterConfigHelper;
import pl.melrito.railsmobile.coreprovider.dto.config.PrinterConfig;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.NotificationHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PackageHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PsEnvironmentHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;
import pl.melrito.railsmobile.coreprovider.interfaces.IDocumentPrinter;

/**
 * A worker is good for one job only: cancelled is set only by cancel() and is never cleared, so
 * once cancelled, every later print or search stops at its first checkpoint.
 */
public class PrintingWorker implements IDocumentPrinter {

    /**
     * Static, so every worker shares it. getPrintActivity prefers it as the host for the system
     * print dialog, and finishErrorActivity finishes it and sets it to null.
     */
    public static PrinterWorkerErrorActivity activeErrorActivity;

    private static final String NOTIFICATION_CHANNEL = "printing";

    /**
     * Stays null until showPrintNotification runs. cancelNotification checks for null, so a job
     * set up without a notification has nothing to remove.
     */
    private NotificationManager notificationManager;
    private Notification.Builder notificationBuilder;
    /**
     * Also used as the PendingIntent request code and as the cancel intent extra, so a cancel
     * broadcast can be matched to this job. It stays 0 until a notification is shown.
     */
    private int notificationId;

    final Context context;
    private final HtmlDocumentParser htmlParser;
    protected UsbManager usbManager;
    /**
     * Shared and changed in place: applyPrintArguments may turn the media to portrait and
     * sendPdfToBrother sets a 300 dpi resolution. The builder itself is passed on to
     * BrotherComunication.
     */
    protected PrintAttributes.Builder printAttributesBuilder;

    private String documentContent;
    private String workName;
    private String packageName;
    private String templateName;

    private Runnable endCallback;

    /**
     * Page loading drives the pipeline. Each finished load of a WebView that uses this client
     * starts a device search.
     */
    protected WebViewClient webViewClient = new WebViewClient() {
        public void onPageFinished(final WebView webView, String url) {
            searchDevicesAndPrint(webView);
        }

        // Returning false lets the WebView load any navigated URL itself instead of handing it to
        // another app.
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    };

    /**
     * Reads and writes hold this object's monitor, because cancel() can run on the main thread
     * while the search threads poll the flag.
     */
    private boolean cancelled = false;

    public boolean isCancelled() {
        synchronized (this) {
            return this.cancelled;
        }
    }

    /**
     * Only prepares the parser, the USB manager and the default A4 attributes. No notification or
     * page load starts until applyPrintArguments and print are called.
     */
    public PrintingWorker(Context context) {
        this.context = context;
        htmlParser = new HtmlDocumentParser();
        usbManager = (UsbManager) ContextHelper.getPackageContext().getSystemService(Context.USB_SERVICE);
        configurePrintAttributes();
    }

    /**
     * Returns the notification id, which is 0 until showPrintNotification has run.
     */
    @Override
    public int getCount() {
        return this.notificationId;
    }

    /**
     * Marks the job as cancelled and removes the notification. Every later checkCancelled call
     * then stops the pipeline at its next checkpoint.
     */
    @Override
    public void cancel() {
        synchronized (this) {
            cancelled = true;
        }
        cancelNotification();
    }

    private void showPrintNotification() {
        Random r = new Random();
        // nextInt(2939) yields 0 to 2938, so the id falls between 6060 and 8998. For example, a
        // draw of 100 gives id 6160.
        notificationId = r.nextInt(2939) + 6060;

        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.createChannel(notificationManager, NOTIFICATION_CHANNEL, context.getString(R.string.printing_channel_name), context.getString(R.string.printing_channel_description));
            notificationBuilder = new Notification.Builder(context, NOTIFICATION_CHANNEL);
        } else {
            notificationBuilder = new Notification.Builder(context);
        }

        Intent intent = new Intent();
        intent.setAction("pl.melrito.railsmobile.PrinterService.CancelPrint");
        intent.putExtra("notificationId", notificationId);
        // The content tap and the Cancel action share this one intent. The job's id is the request
        // code, so two jobs get separate PendingIntents. FLAG_ONE_SHOT lets the intent fire only
        // once.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

        notificationBuilder
                .setContentTitle(workName)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)
                .setPriority(Notification.PRIORITY_MAX)
                .setWhen(0)
                .addAction(R.drawable.ic_cross, ContextHelper.getAppContext().getString(R.string.btn_cancel), pendingIntent);

        // Max and progress of 0 hide the progress bar, and a progress of 0 picks the non-animated
        // sync icon, so the job first appears as simply queued.
        updateNotification(0, 0, ContextHelper.getAppContext().getString(R.string.queueing));
    }

    private void cancelNotification() {
        // A job applied without a notification has none to remove.
        if (notificationManager != null)
            notificationManager.cancel(notificationId);
    }

    /**
     * Does nothing when no builder exists, that is, when arguments were applied with
     * showNotification false. It is called from the main thread and from the search and print
     * threads alike.
     */
    final void updateNotification(int max, int progress, String text) {
        if (notificationBuilder == null)
            return;

        notificationBuilder
                .setContentText(ContextHelper.getAppContext().getString(R.string.click_to_stop_printing) + text)
                .setProgress(max, progress, false);

        // A positive progress switches to the animated sync icon. Calls with 0 revert to the
        // static one, as the error paths do.
        if (progress > 0) {
            notificationBuilder.setSmallIcon(android.R.drawable.ic_popup_sync);
        }
        else {
            notificationBuilder.setSmallIcon(android.R.drawable.stat_notify_sync_noanim);
        }

        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Starts the job. It renders the template to HTML and loads it into a new WebView. Loading
     * triggers onPageFinished, which starts the device search. If the template cannot be parsed,
     * it shows a toast and returns without calling the end callback.
     */
    @Override
    public void print() {
        if (checkCancelled())
            return;

        updateNotification(100, 10, ContextHelper.getAppContext().getString(R.string.preparing_view));
        // The handler built later in searchDevicesAndPrint uses the looper of the thread that
        // delivers onPageFinished, so the WebView is only touched again on its own thread.
        final WebView webView = new WebView(ContextHelper.getPackageContext());

        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        String htmlString = "";

        try {
            updateNotification(100, 20, ContextHelper.getAppContext().getString(R.string.filling_data));
            // A failure here shows a toast and leaves the notification at 20 percent, and no
            // device search starts.
            htmlString = htmlParser.parse(documentContent, templateName);
        } catch (Exception e) {
            ToastHelper.showToast(ContextHelper.getAppContext().getString(R.string.cannot_create_doc) + e.getMessage());
            e.printStackTrace();
            return;
        }

        updateNotification(100, 30, ContextHelper.getAppContext().getString(R.string.drawing_pages));

        // A cancel that arrives during parsing stops the job before the page load, so
        // onPageFinished never fires.
        if (checkCancelled()) return;

        // A null base URL loads the HTML with no origin for relative links. Completion calls
        // onPageFinished, which hands over to searchDevicesAndPrint.
        webView.loadDataWithBaseURL(null, htmlString, "text/HTML", "UTF-8", null);

    }

    /**
     * Renders the same HTML into a WebView the caller supplies, for example for a preview. Whether
     * printing follows depends on that view's own client. It checks no cancel flag.
     */
    public void loadDocumentIntoView(WebView webView) {
        updateNotification(100, 10, ContextHelper.getAppContext().getString(R.string.preparing_view));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        String htmlString = "";

        try {
            htmlString = htmlParser.parse(documentContent, templateName);
        } catch (Exception e) {
            ToastHelper.showToast(ContextHelper.getAppContext().getString(R.string.cannot_create_doc) + e.getMessage());
            e.printStackTrace();
            return;
        }

        webView.loadDataWithBaseURL(null, htmlString, "text/HTML", "UTF-8", null);
    }

    public void applyPrintArguments(Bundle arguments) {
        applyPrintArguments(arguments, true);
    }

    /**
     * Must run before print. DOCUMENT_CONTENT and TEMPLATE are null when absent, while the work
     * name and package fall back to defaults. PRINT_AS_PORTRAIT turns whatever media size the
     * builder holds to portrait.
     */
    public void applyPrintArguments(Bundle arguments, boolean showNotification) {
        if (arguments.getBoolean("PRINT_AS_PORTRAIT", false)) {
            PrintAttributes printAttributes = printAttributesBuilder.build();
            PrintAttributes.MediaSize mediaSize =  printAttributes.getMediaSize();
            printAttributesBuilder.setMediaSize(mediaSize.asPortrait());
        }

        documentContent = arguments.getString("DOCUMENT_CONTENT");
        templateName = arguments.getString("TEMPLATE");
        workName = arguments.getString("NAME_OF_WORK", ContextHelper.getAppContext().getString(R.string.printing));
        packageName = arguments.getString("PACKAGE", PackageHelper.getAppPackageName());
        if (showNotification)
            showPrintNotification();
    }


    public void setEndCallback(Runnable endCallback) {
        this.endCallback = endCallback;
    }

    /**
     * Builds a new builder, so any portrait or resolution change made before it is discarded. The
     * config key decides only between portrait and landscape A4 without margins.
     */
    public void configurePrintAttributes() {
        if (ConfigHelper.getConfig().checkResources("DefaultPrintOrientationAsPortrait")) {
            printAttributesBuilder = new PrintAttributes.Builder()
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4.asPortrait())
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS);
        } else {
            printAttributesBuilder = new PrintAttributes.Builder()
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4.asLandscape())
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS);
        }
    }


    final void searchDevicesAndPrint(final WebView webView) {
        try {
            // Captures the calling thread's looper so results can be posted back to the WebView's
            // thread from the background threads below.
            final Handler handler = new Handler(Looper.myLooper());
            Thread discoverDevices = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        if (checkCancelled()) return;

                        updateNotification(100, 40, ContextHelper.getAppContext().getString(R.string.looking_for_devices));
                        // Reset because restartPrint calls this method again after an earlier
                        // search.
                        devicesFound = false;

                        Thread findingDevices;
                        // Tries USB first and Bluetooth only when no USB printer is found. Either
                        // hit sets devicesFound, which the outer thread reads after the join.
                        findingDevices = new Thread(new Runnable() {
                            @Override
                            public void run() {

                                if (checkCancelled()) return;

                                UsbDevice devicePrinter = findUsbDevice();
                                if (devicePrinter == null) {

                                    if (checkCancelled()) return;

                                    BluetoothDevice bluetoothDevice = findBluetoothDevice();
                                    if (bluetoothDevice != null) {
                                        devicesFound = true;
                                    }
                                } else {
                                    devicesFound = true;
                                }
                            }
                        });
                        findingDevices.start();
                        try {
                            // Waits at most 16 s. If the USB permission loop or the 10 s Bluetooth
                            // scan is still running then, devicesFound is usually still false, so
                            // the user-action path is taken while the search thread keeps going.
                            findingDevices.join(16000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (checkCancelled()) return;

                        if (devicesFound) { /*DEFAULT PRINT PATH - send pdf to printer*/
                            // Posting back puts PDF creation on the WebView's own thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    sendPdfToBrother(webView);
                                }
                            });
                        } else {    /*USER ACTION (SYSTEM SERVICE OR CHANGE PRINTER SETTINGS)*/
                            /* keep the view for the action the user selects */
                            pendingWebView = webView;

                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    if (checkCancelled()) return;

                                    // The receiver is registered before the activity starts, so
                                    // the user's choice cannot arrive before anyone is listening.
                                    registerResultReceiver();
                                    Intent intent = new Intent(context, PrinterWorkerErrorActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            });
                        }

                    } catch (Exception ex) {
                        // Shows the error, releases the caller through the end callback, then
                        // rethrows so the exception reaches the thread's uncaught-exception
                        // handler.
                        updateNotification(0, 0, ContextHelper.getAppContext().getString(R.string.printing_error) + ex.getMessage());
                        notifyEndCallback();
                        throw ex;
                    }
                }
            });

            discoverDevices.start();

        } catch (Exception ex) {
            updateNotification(0, 0, ContextHelper.getAppContext().getString(R.string.printing_error) + ex.getMessage());
            notifyEndCallback();
            throw ex;
        }
    }

    /**
     * Set only on the path where no device was found, and read by restartPrint and
     * printWithOrientation.
     */
    WebView pendingWebView;

    /**
     * Written by the search thread and read by the outer thread. volatile and the join make the
     * write visible there.
     */
    volatile boolean devicesFound = false;

    final void registerResultReceiver() {
        IntentFilter filter = new IntentFilter("pl.melrito.railsmobile.services.documentPrinter.user_select_print_action");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the receiver is not exported, so only broadcasts from inside the app
            // reach it.
            context.registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(resultReceiver, filter);
        }
    }

    BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            String intentAction = intent.getAction();
            // Unregisters itself on the first matching broadcast, so each registration handles
            // exactly one user answer.
            if (!intentAction.equals("pl.melrito.railsmobile.services.documentPrinter.user_select_print_action"))
                return;
            context.unregisterReceiver(this);
            // A broadcast without RESULT reads as 0 and gives up the job.
            int userAction = intent.getIntExtra("RESULT", 0);
            String orientation = intent.getStringExtra("print_orientation");
            switch (userAction) {
                case -1: // search for the printer again
                    restartPrint();
                    finishErrorActivity();
                    break;

                case 0: // give up printing
                    finishPrintJob();
                    finishErrorActivity();
                    break;

                // The error activity is not finished here. PrintDocumentAdapterWrapper.onFinish
                // closes it once the system print session ends.
                case 1: // print through the system print service
                    if (orientation != null) {
                        printWithOrientation(orientation);
                    } else {
                        printWithOrientation(null);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Exceptions from finishing are ignored and leave the static reference set. A successful
     * finish clears it for every worker.
     */
    final void finishErrorActivity() {
        if (activeErrorActivity != null) {
            try {
                activeErrorActivity.finish();
                activeErrorActivity = null;
            } catch (Exception e) {
            }
        }
    }

    private void printWithOrientation(String orientation) {
        printWithSystemService(pendingWebView,orientation);
    }

    /**
     * Searches again with the page already loaded. It does not reload or re-render the document.
     */
    final void restartPrint() {
        searchDevicesAndPrint(pendingWebView);
    }

    /**
     * Removes the notification and runs the end callback. Every normal ending reaches this method,
     * whether the job printed or was abandoned.
     */
    final void finishPrintJob() {
        cancelNotification();
        notifyEndCallback();
    }

    /**
     * Has a side effect: each call on a cancelled job removes the notification again, which is
     * harmless because the id does not change.
     */
    public boolean checkCancelled() {
        if (isCancelled()) {
            cancelNotification();
            return true;
        }
        return false;
    }

    /**
     * Runs on whichever thread ends the job, which may be the main thread or a print or search
     * thread.
     */
    final void notifyEndCallback() {
        if (endCallback != null) {
            PsLog.debug("PrintingWorker", "endTryPrint");
            endCallback.run();
        }
    }

    public void sendPdfToBrother(WebView webView) {
        updateNotification(100, 60, ContextHelper.getAppContext().getString(R.string.preparing_doc_to_send));
        // Changes the shared builder, so the 300 dpi resolution stays set for any later use of
        // this worker.
        printAttributesBuilder.setResolution(new PrintAttributes.Resolution("pdf", "pdf", 300, 300));
        PrintAttributes printAttributes = printAttributesBuilder.build();
        final File directory = PsEnvironmentHelper.getOutputDirectory();
        // A millisecond timestamp gives each PDF its own name in the output directory.
        final String fileName = "output_" + System.currentTimeMillis() + ".pdf";
        PrintDocumentAdapter documentAdapter;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            documentAdapter = webView.createPrintDocumentAdapter(fileName);
        } else {
            documentAdapter = webView.createPrintDocumentAdapter();
        }
        new WebViewToPdfFile(printAttributes).printDocument(
                documentAdapter, directory, fileName, new Runnable() {
                    public void run() {
                        // Once the PDF is written, the Brother transfer runs on its own thread so
                        // the blocking send stays off the WebView's thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    updateNotification(100, 80, "Drukowanie");
                                    File inputFile = new File(directory, fileName);
                                    ArrayList<String> fileList = new ArrayList<String>();
                                    fileList.add(inputFile.getAbsolutePath());
                                    // If the PDF was not written, nothing is sent, but the code
                                    // still waits, tries the delete and ends the job.
                                    if (inputFile.exists())
                                        BrotherComunication.getInstance().printFiles(fileList, printAttributesBuilder, getBluetoothAdapter());
                                    Thread.sleep(1000);
                                    deleteFile(inputFile);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } finally {
                                    // The finally block ends the job on every outcome, including
                                    // runtime exceptions thrown by printFiles, so the end callback
                                    // always runs.
                                    finishPrintJob();
                                }
                            }
                        }).start();
                    }
                }
        );
    }

    /**
     * If the immediate delete fails, the file is marked for deletion when the process exits.
     * Exceptions are swallowed.
     */
    private void deleteFile(final File inputFile) {
        try {
            if (!inputFile.delete()) {
                inputFile.deleteOnExit();
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private void printWithSystemService(WebView webView, String orientation) {
        // PrintManager is fetched from an Activity: the error activity when one is open, otherwise
        // the current menu activity.
        PrintManager printManager = (PrintManager) getPrintActivity().getSystemService(Context.PRINT_SERVICE);
        String fileName = "output_" + System.currentTimeMillis() + ".pdf";

        PrintDocumentAdapter documentAdapter;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            documentAdapter = webView.createPrintDocumentAdapter(fileName);
        } else {
            documentAdapter = webView.createPrintDocumentAdapter();
        }
        PrintDocumentAdapterWrapper customAdapter = new PrintDocumentAdapterWrapper(documentAdapter);
        // Starts as landscape A4. A configured resolution is used for both axes.
        PrintAttributes.Builder builder = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4.asLandscape())
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS);
        if (ConfigHelper.getConfig().getPrinterResolution() != null) {
            builder.setResolution(new PrintAttributes.Resolution("id", "Printer", ConfigHelper.getConfig().getPrinterResolution(), ConfigHelper.getConfig().getPrinterResolution()));
        }

        String docName = String.format("%s Document", getPrintActivity().getApplicationContext().getString(R.string.app_name));
        // With no choice from the user, the config key decides (portrait if set). "PORTRAIT" and
        // "LANDSCAPE" override it, and any other string keeps landscape.
        if (orientation == null) {
            if (ConfigHelper.getConfig().checkResources("DefaultPrintOrientationAsPortrait")) {
                builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4.asPortrait());
            }
        } else if (orientation.equals("PORTRAIT")) {
            builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4.asPortrait());
        } else if (orientation.equals("LANDSCAPE")) {
            builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4.asLandscape());
        }

        printManager.print(docName, customAdapter, builder.build());

        // PrintManager.print returns as soon as the dialog is queued, so the end callback runs
        // before the user finishes in the system dialog.
        finishPrintJob();
    }

    /* Delegates to the web view adapter and closes the error activity when printing ends */
    public class PrintDocumentAdapterWrapper extends PrintDocumentAdapter {
        /**
         * Every callback is forwarded unchanged. Only onFinish adds a step.
         */
        private final PrintDocumentAdapter adapter;

        public PrintDocumentAdapterWrapper(PrintDocumentAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onStart() {
            adapter.onStart();
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
            adapter.onLayout(oldAttributes, newAttributes, cancellationSignal, callback, extras);
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
            adapter.onWrite(pages, destination, cancellationSignal, callback);
        }

        @Override
        public void onFinish() {
            adapter.onFinish();
            // Closes the error activity only once the system print session has ended, whether it
            // printed or was cancelled.
            finishErrorActivity();
        }
    }

    /**
     * Can return null when neither activity is available, and printWithSystemService would then
     * fail on getSystemService.
     */
    private Activity getPrintActivity() {
        if (activeErrorActivity != null)
            return activeErrorActivity;

        return BaseMenuActivity.getCurrentActivity();
    }

    public UsbDevice findUsbDevice() {
        try {
            // When this returns null, the method returns null and the caller goes on to Bluetooth.
            UsbDevice devicePrinter = BrotherComunication.getInstance().getUsbDevice(usbManager);
            /* User Permision */
            PendingIntent mPermissionIntent;
            mPermissionIntent = PendingIntent.getBroadcast(ContextHelper.getPackageContext(), 0, new Intent("com.android.example.USB_PERMISSION"), 0);
            BroadcastReceiver usbReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                }
            };

            // Registers a receiver that does nothing, once per call. Permission is instead checked
            // by polling in the loop below.
            ContextHelper.getPackageContext().registerReceiver(usbReceiver, new IntentFilter("com.android.example.USB_PERMISSION"));


            if (devicePrinter == null) {
                PsLog.debug("PrintingWorker", "getUsbDevice devicePrinter Is null");
                return null;
            }

            // Blocks this worker thread until the user grants USB access or the job is cancelled.
            // Each pass asks again and waits one second, so it must stay off the main thread. It
            // is reached from the device search thread.
            while (!usbManager.hasPermission(devicePrinter)) {
                if (checkCancelled())
                    return null;
                usbManager.requestPermission(devicePrinter, mPermissionIntent);
                try {
                    PsLog.debug("PrintingWorker", "getUsbDevice Wait for permision");
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            PsLog.debug("PrintingWorker", "getUsbDevice has permision");

            final PrinterConfig printerConfig = PrinterConfigHelper.getConfig();

            BrotherComunication.getInstance().syncBluetoothSettings();

            // Records USB as the port in the printer config before returning the device.
            if (devicePrinter != null)
                printerConfig.setBrotherPort(PrinterInfo.Port.USB.ordinal());

            return devicePrinter;

        } catch (UnsatisfiedLinkError ex) {
            ex.printStackTrace();
            return null;
        } catch (NoClassDefFoundError ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public BluetoothDevice findBluetoothDevice() {

        try {
            BluetoothDevice bluetoothDevice = null;
            BluetoothAdapter mBluetoothAdapter = getBluetoothAdapter();
            final PrinterConfig printerConfig = PrinterConfigHelper.getConfig();
            // Without a configured device name the scan is skipped, since matching is by exact
            // name.
            if (printerConfig.getBrotherBLName() == null || printerConfig.getBrotherBLName().isEmpty())
                return null;

            if (mBluetoothAdapter != null) {
                if (!mBluetoothAdapter.isEnabled()) {
                    return null;
                }
                mBluetoothAdapter.getBondedDevices();

                // Any discovery already running is stopped so that a fresh scan can start.
                if (mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.cancelDiscovery();
                }

                final List<BluetoothDevice> mDevices = Collections.synchronizedList(new ArrayList<BluetoothDevice>());
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            // Only devices whose advertised name equals the configured name are
                            // collected. The first one found is used.
                            if (printerConfig.getBrotherBLName().equals(device.getName())) {
                                mDevices.add(device);
                            }
                        }
                    }
                };

                Handler mainHandler = new Handler(Looper.getMainLooper());
                // Registration is posted to the main looper because this method runs on the search
                // thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                        ContextHelper.getAppContext().registerReceiver(receiver, filter);

                    }
                });

                mBluetoothAdapter.startDiscovery();

                // Polls once a second for up to 10 tries, so it gives up after about 10 s. A match
                // in the third second ends the loop at i = 2.
                for (int i = 0; i < 10; i++) {
                    if (!mDevices.isEmpty()) {
                        bluetoothDevice = mDevices.get(0);
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mBluetoothAdapter.cancelDiscovery();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ContextHelper.getAppContext().unregisterReceiver(receiver);
                    }
                });
            }

            // A matched device gets a bond request if it has none. The Bluetooth port and the
            // device's MAC are then saved, so later jobs use the same printer.
            if (bluetoothDevice != null) {
                if (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                    bluetoothDevice.createBond();
                }
                printerConfig.setBrotherPort(PrinterInfo.Port.BLUETOOTH.ordinal());
                printerConfig.setBrotherMacBL(bluetoothDevice.getAddress());
                PrinterConfigHelper.saveConfig();
            }

            return bluetoothDevice;
        } catch (UnsatisfiedLinkError ex) {
            ex.printStackTrace();
            return null;
        } catch (NoClassDefFoundError ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * From API 18 the adapter comes from BluetoothManager, otherwise from the deprecated default
     * adapter. It is null on hardware without Bluetooth, which findBluetoothDevice checks for.
     */
    public BluetoothAdapter getBluetoothAdapter() {
        BluetoothAdapter bluetoothAdapter = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BluetoothManager bluetoothManager = (BluetoothManager) ContextHelper.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            //noinspection deprecation
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return bluetoothAdapter;
    }

}
