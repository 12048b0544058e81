/*
 * Drives whole print jobs through PrintingHelper.printDocument and the PrinterService start it
 * causes, with the rig's shadows in place of WebView and the system print manager. setUp gives
 * every test a config and two templates; a test then either pairs the printer and answers
 * discovery, so pages reach the SDK Printer record, or leaves no printer, so the job shows the
 * error activity and can go to system printing. Results are read from the Printer and dialog
 * records, the saved printer config, the output directory and the notification manager. The last
 * two tests call PrintingWorker and WebViewToPdfFile directly.
 */
package pl.melrito.railsmobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.melrito.railsmobile.services.PrintingRig.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.WebViewToPdfFile;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.brother.ptouch.sdk.Printer;
import com.brother.ptouch.sdk.PrinterInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.coreprovider.config.PrinterConfigHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PrintingHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PsEnvironmentHelper;
import pl.melrito.railsmobile.services.documentPrinter.PrinterWorkerErrorActivity;
import pl.melrito.railsmobile.services.documentPrinter.PrintingWorker;

/**
 * Both rig shadows replace WebView and PrintManager for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PrintingRig.ChromiumWebView.class, PrintingRig.SystemPrintDialog.class})
public class PrintingTest {
    // Two page markers, so the WebView shadow lays this out as 2 pages; the bracketed tags are
    // filled from the job's JSON.
    private static final String TWO_PAGES = "<div class=\"page\">Lok. [[[loco.no]]]</div><div class=\"page\">[[[driver]]]</div>";

    @Before
    public void setUp() {
        // Also resets the rig's static records, so it must come before any printing.
        storeConfig("PrintOrientationQuestion");
        storeTemplate("R7", TWO_PAGES);
        storeTemplate("TEST_PAGE", "<div class=\"page\">Strona testowa</div>");
    }

    private ServiceController<PrinterService> print(String template, String json, String name, boolean portrait) {
        PrintingHelper.printDocument(template, json, name, portrait);
        // Takes the next PrinterService intent recorded for printDocument and runs create and then
        // a start command with start id 1 on one service instance.
        return Robolectric.buildService(PrinterService.class, startedPrinterService()).create().startCommand(0, 1);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void documentPrintsOnPairedBluetoothPrinter() throws Exception {
        BluetoothDevice printer = pairedPrinter();
        // The last argument false asks for landscape, which shows as LANDSCAPE in the received
        // record below.
        final ServiceController<PrinterService> service = print("R7", "{\"loco\":{\"no\":\"EU07-001\"},\"driver\":\"Jan Kowalski\"}", "R7", false);
        // While the printer is being searched for, a notification titled with the job name is
        // shown.
        assertEquals("R7", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        printerAnswersDiscovery(printer);
        // The job has ended once the service has stopped itself.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

        // One record per PDF page: the 2-page template gives 2 entries, ending #1 and #2.
        assertEquals(2, Printer.RECEIVED.size());
        // A record names the port, the MAC, the orientation, the PDF under output_ plus digits,
        // and the page number.
        assertTrue(Printer.RECEIVED.get(0), Printer.RECEIVED.get(0).matches("BLUETOOTH " + PRINTER_MAC + " LANDSCAPE output_\\d+\\.pdf#1"));
        assertTrue(Printer.RECEIVED.get(1).endsWith("#2"));
        // After the device is found, its MAC and the Bluetooth port are saved in the printer
        // config.
        assertEquals(PRINTER_MAC, PrinterConfigHelper.getConfig().getBrotherMacBL());
        assertEquals(PrinterInfo.Port.BLUETOOTH.ordinal(), PrinterConfigHelper.getConfig().getBrotherPort());
        // The PDF written for printing is gone afterwards, leaving the output directory empty.
        assertEquals(0, PsEnvironmentHelper.getOutputDirectory().list().length);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void pdfThatCannotBeWrittenEndsTheJob() throws Exception {
        BluetoothDevice printer = pairedPrinter();
        // Set after setUp, whose storeConfig would reset it.
        ChromiumWebView.failWrite = true;
        final ServiceController<PrinterService> service = print("R7", "{}", "R7", false);
        printerAnswersDiscovery(printer);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        // A failed PDF write sends nothing to the printer, yet the service still stops itself and
        // the notification is gone.
        assertTrue(Printer.RECEIVED.isEmpty());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void noPrinterFoundThenSystemPrint() throws Exception {
        // No printer is paired, so the job ends up starting the error activity.
        final ServiceController<PrinterService> service = print("R7", "{\"driver\":\"Jan Kowalski\"}", "R7", false);
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent prompt = shadowOf(app()).getNextStartedActivity();
        assertEquals(PrinterWorkerErrorActivity.class.getName(), prompt.getComponent().getClassName());

        // Builds the prompt from the captured intent; clicking the other-printer button opens a
        // list dialog.
        PrinterWorkerErrorActivity activity = Robolectric.buildActivity(PrinterWorkerErrorActivity.class, prompt).setup().get();
        ((Button) activity.findViewById(R.id.btn_other_printer)).performClick();
        idle();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing item 0 leads to the portrait A4 checked below, though the job asked for
        // landscape.
        question.getListView().performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

        // Exactly one job reaches the system print manager, under a fixed name and with the 300
        // DPI from the stored config.
        assertEquals(1, SystemPrintDialog.JOBS.size());
        Object[] job = SystemPrintDialog.JOBS.get(0);
        assertEquals("Rails Mobile Document", job[0]);
        PrintAttributes attributes = (PrintAttributes) job[2];
        assertEquals(PrintAttributes.MediaSize.ISO_A4.asPortrait(), attributes.getMediaSize());
        assertEquals(300, attributes.getResolution().getHorizontalDpi());
        // On this path, nothing goes to the Brother printer.
        assertTrue(Printer.RECEIVED.isEmpty());

        // The system dialog ends its job and the prompt closes.
        ((PrintDocumentAdapter) job[1]).onFinish();
        // Calling onFinish on the recorded adapter is what finishes the prompt activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelFromTheNotificationStopsOnlyThatJob() throws Exception {
        // Two jobs share one service: the second printDocument start is delivered as start id 2 to
        // the same instance.
        final ServiceController<PrinterService> service = print("R7", "{}", "first", false);
        PrintingHelper.printDocument("TEST_PAGE", "{}", "second", true);
        service.withIntent(startedPrinterService()).startCommand(0, 2);
        // With no printer around, both jobs wait for the user.
        waitFor(() -> shadowOf(app()).getNextStartedActivity() != null);
        // Each wait takes one started activity off the queue, one prompt per job.
        waitFor(() -> shadowOf(app()).getNextStartedActivity() != null);

        Notification second = null;
        // The second job's notification is found by title, so the order of the list does not
        // matter.
        for (Notification n : notifications())
            if ("second".equals(n.extras.getString(Notification.EXTRA_TITLE)))
                second = n;
        // Sending its content intent cancels that job alone, leaving the first notification in
        // place.
        second.contentIntent.send();
        idle();
        assertEquals(1, notifications().size());
        assertEquals("first", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // The service keeps running while the first job is still pending.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        // Cancelling the last pending job clears every notification and lets the service stop
        // itself.
        notifications().get(0).contentIntent.send();
        idle();
        assertTrue(notifications().isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void jobShownWithoutNotificationCanBeCancelled() {
        PrintingWorker worker = new PrintingWorker(app());
        // With an empty argument bundle, cancel still makes checkCancelled return true.
        worker.applyPrintArguments(new Bundle(), false);
        worker.cancel();
        assertTrue(worker.checkCancelled());
    }

    @Test
    public void pdfIsWrittenWithTheLaidOutPagesOnly() {
        // A one-element array lets the anonymous adapter hand back the range it was asked to
        // write.
        final PageRange[] asked = new PageRange[1];
        // Layout reports 3 pages; onWrite only records the range and never calls back, which is
        // enough to check the request.
        new WebViewToPdfFile(new PrintAttributes.Builder().build()).printDocument(new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal signal, LayoutResultCallback callback, Bundle extras) {
                callback.onLayoutFinished(new PrintDocumentInfo.Builder("R7").setPageCount(3).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal signal, WriteResultCallback callback) {
                asked[0] = pages[0];
            }
        }, PsEnvironmentHelper.getOutputDirectory(), "R7.pdf", null);
        // ranges count from page 0 and include their end
        assertEquals(new PageRange(0, 2), asked[0]);
    }
}
