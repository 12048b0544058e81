/*
 * Sets up the shared fixtures for the printing tests under Robolectric. storeConfig writes a
 * config from hand-built JSON and resets the static records kept by the two shadows here and by
 * the SDK Printer class, so each test should call it before printing. storeTemplate puts HTML
 * templates into the dictionary content provider. pairedPrinter and printerAnswersDiscovery make a
 * bonded Bluetooth device and announce it once discovery runs. The WebView shadow finishes loads
 * at once and writes a small PDF whose page count follows the loaded HTML, and the PrintManager
 * shadow only records calls; idle and waitFor run the main looper so work posted by background
 * threads happens on the test thread.
 */
package pl.melrito.railsmobile.services;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;

import com.brother.ptouch.sdk.Printer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.config.PrinterConfigHelper;
import pl.melrito.railsmobile.coreprovider.dto.config.Config;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Dictionary;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;

/**
 * What the printing tests share: a licensed device's stored config, print templates in the
 * dictionary, a paired Brother printer in Bluetooth range, and stand-ins for the parts of the
 * system outside the app (Chromium's page rendering and PDF output, the system print dialog).
 */
public class PrintingRig {
    /**
     * MAC given to the bonded device; tests compare it with the Printer record and with the MAC
     * the app saves in the printer config.
     */
    public static final String PRINTER_MAC = "00:11:22:33:44:55";
    /**
     * Bluetooth name set on the device and also written into the printer config as the Brother
     * Bluetooth name by pairedPrinter.
     */
    public static final String PRINTER_NAME = "PJ-763";

    /** Chromium in a WebView: a loaded page finishes loading, and prints one PDF page per "class=\"page\"". */
    @Implements(WebView.class)
    public static class ChromiumWebView extends ShadowWebView {
        /**
         * When set, every onWrite reports failure before writing anything; it is static so a test
         * can set it before the adapter exists, and storeConfig puts it back to false.
         */
        public static boolean failWrite;

        /**
         * Reports a successful page load to the client callbacks at once, so code waiting for the
         * page to finish goes on without any real rendering.
         */
        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }

        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter(final String name) {
            String html = getLastLoadDataWithBaseURL().data;
            // Counts the page markers: split with limit -1 keeps trailing empty pieces, so n
            // markers give n+1 pieces; TWO_PAGES splits into 3 pieces and gives 2 pages, and HTML
            // with no marker still counts as 1 page.
            final int pages = Math.max(1, html.split("class=\"page\"", -1).length - 1);
            return new PrintDocumentAdapter() {
                @Override
                public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal signal, LayoutResultCallback callback, Bundle extras) {
                    // Layout finishes at once with the counted pages and reports the content as
                    // changed.
                    callback.onLayoutFinished(new PrintDocumentInfo.Builder(name).setPageCount(pages).build(), true);
                }

                @Override
                public void onWrite(PageRange[] range, ParcelFileDescriptor destination, CancellationSignal signal, WriteResultCallback callback) {
                    if (failWrite) {
                        callback.onWriteFailed("disk full");
                        return;
                    }
                    // Builds a minimal PDF text with one page object per page, numbered from 2,
                    // and object 1 as the page tree carrying the count; for 2 pages, objects 2 and
                    // 3 are the pages.
                    StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
                    for (int i = 0; i < pages; i++) {
                        pdf.append(i + 2).append(" 0 obj << /Type /Page /Parent 1 0 R >> endobj\n");
                    }
                    pdf.append("1 0 obj << /Type /Pages /Count ").append(pages).append(" >> endobj\n%%EOF\n");
                    try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                        // The text is plain ASCII, so ISO-8859-1 writes one byte per char.
                        out.write(pdf.toString().getBytes("ISO-8859-1"));
                    } catch (Exception e) {
                        // A write error goes to the callback as a failure, and finished is then
                        // not reported.
                        callback.onWriteFailed(e.getMessage());
                        return;
                    }
                    // Reports the requested range as written, whatever pages it names.
                    callback.onWriteFinished(range);
                }
            };
        }
    }

    /** The system print dialog: remembers what it was asked to print. */
    @Implements(PrintManager.class)
    public static class SystemPrintDialog {
        /**
         * Each entry holds job name, adapter and attributes at indexes 0, 1 and 2, as the tests
         * read them; storeConfig clears it.
         */
        public static final List<Object[]> JOBS = new ArrayList<>();

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            JOBS.add(new Object[]{printJobName, documentAdapter, attributes});
            // No PrintJob is made, so the caller gets null.
            return null;
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A config as a licensed start left it, with the given resources switched on. */
    public static void storeConfig(String... resources) {
        // PrinterResolution 300 here is what the system print test later reads back as the
        // horizontal DPI; resource names are quoted without escaping, so they must not hold quotes
        // or backslashes.
        StringBuilder json = new StringBuilder("{\"Id\":1,\"Name\":\"Test\",\"MobileDbName\":\"mrails.db\",\"PrinterResolution\":300,\"Resources\":[");
        for (int i = 0; i < resources.length; i++) {
            // A comma goes before every name but the first: ("A","B") gives ["A","B"], and no
            // names give an empty array.
            json.append(i > 0 ? "," : "").append('"').append(resources[i]).append('"');
        }
        json.append("]}");
        ConfigHelper.setConfig(GsonHelper.getGson().fromJson(json.toString(), Config.class));
        // Static records from an earlier test are cleared here, so a test sees only its own print
        // output and jobs.
        Printer.RECEIVED.clear();
        Printer.SETTINGS.clear();
        ChromiumWebView.failWrite = false;
        SystemPrintDialog.JOBS.clear();
        // Grants the Bluetooth connect and scan permissions, so permission checks on Bluetooth
        // calls pass.
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    /**
     * Stores the HTML as a dictionary row of type HTMP keyed by the code, through the app's
     * content provider; the parser finds templates by that code.
     */
    public static void storeTemplate(String code, String html) {
        Dictionary dictionary = new Dictionary();
        dictionary.setType("HTMP");
        dictionary.setKey(code);
        dictionary.setValue(html);
        app().getContentResolver().insert(ContentResolverHelper.MRailsEntityTypes.DictionariesCode.getContentUri(), dictionary.getContentValues());
    }

    public static BluetoothAdapter bluetooth() {
        return ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** The Brother printer the device was paired with, switched on; its name is in the printer config. */
    public static BluetoothDevice pairedPrinter() {
        // Turns the adapter on before the device is set up, so Bluetooth reads as enabled.
        shadowOf(bluetooth()).setEnabled(true);
        BluetoothDevice device = bluetooth().getRemoteDevice(PRINTER_MAC);
        shadowOf(device).setName(PRINTER_NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // Changes the config object returned by getConfig, then saveConfig stores that change.
        PrinterConfigHelper.getConfig().setBrotherBLName(PRINTER_NAME);
        PrinterConfigHelper.saveConfig();
        return device;
    }

    /** Once the app's Bluetooth discovery runs, the printer answers it. */
    public static void printerAnswersDiscovery(BluetoothDevice device) throws Exception {
        // Waits until discovery has started before announcing the device, then idles so work
        // queued by that start runs first.
        waitFor(() -> bluetooth().isDiscovering());
        idle();
        // Sends the standard found-device broadcast carrying the bonded device; the idle after it
        // delivers it on the main looper.
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
    }

    /** The next start of the print service, passing over the services the app starts itself. */
    public static Intent startedPrinterService() {
        Intent started;
        do {
            // Each call takes one entry off the queue of started services, so starts of other
            // services are skipped and a second call returns the next PrinterService start.
            started = shadowOf(app()).getNextStartedService();
            // An empty queue means no PrinterService start was recorded, and the test fails.
            if (started == null)
                throw new AssertionError("PrinterService not started");
        } while (!PrinterService.class.getName().equals(started.getComponent().getClassName()));
        return started;
    }

    public static void idle() {
        // Runs every task now due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the search and print threads post to it. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 30 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idles before each check so callbacks posted by other threads can change the
            // condition; a condition already true returns without waiting.
            idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // A short sleep lets the background threads move on between checks.
            Thread.sleep(20);
        }
    }
}
