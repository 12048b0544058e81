/*
 * Drives the printing paths of two screens under Robolectric, with the PrintingRig web view
 * shadow. In the first path, PrinterActivity fills a stored template from the intent's JSON and
 * previews it, and its print menu passes the same template and content to PrinterService. In the
 * second, SystemInfoActivity's test print queues a PrinterService start, which the test then
 * builds and runs itself against a paired printer until the service stops itself. The reset then
 * clears the stored printer address and name. Both tests store a printer config and a template
 * through PrintingRig before the activity is built.
 */
package pl.melrito.railsmobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.melrito.railsmobile.services.PrintingRig.*;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.brother.ptouch.sdk.Printer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.coreprovider.config.PrinterConfigHelper;
import pl.melrito.railsmobile.coreprovider.config.UserContext;
import pl.melrito.railsmobile.coreprovider.dto.config.User;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.services.PrinterService;
import pl.melrito.railsmobile.services.PrintingRig;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PrintingRig.ChromiumWebView.class})
public class PrintingTest {

    @Test
    public void previewShowsFilledTemplateAndItsMenuPrintsIt() {
        storeConfig();
        // The template has three placeholders. The expected preview shows that loco.no is resolved
        // through the nested JSON object, driver from the top level, and missing, which has no key
        // in the content, is replaced by nothing.
        storeTemplate("R7", "<h1>Lok. [[[loco.no]]]</h1><p>[[[driver]]][[[missing]]]</p>");
        Intent intent = new Intent(app(), PrinterActivity.class)
                .putExtra("TEMPLATE", "R7")
                .putExtra("DOCUMENT_CONTENT", "{\"loco\":{\"no\":\"EU07-001\"},\"driver\":\"Jan Kowalski\"}")
                .putExtra("NAME_OF_WORK", "R7");
        PrinterActivity activity = Robolectric.buildActivity(PrinterActivity.class, intent).setup().get();

        WebView view = activity.findViewById(R.id.printer_web_view);
        assertEquals("<h1>Lok. EU07-001</h1><p>Jan Kowalski</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(app().getString(R.string.print_preview), toolbar.getTitle());

        // Choosing the print item must start PrinterService with the same template name and the
        // unchanged content string, and must finish the preview screen.
        toolbar.getMenu().performIdentifierAction(R.id.menu_print, 0);
        Intent print = startedPrinterService();
        assertEquals("R7", print.getStringExtra("TEMPLATE"));
        assertEquals(intent.getStringExtra("DOCUMENT_CONTENT"), print.getStringExtra("DOCUMENT_CONTENT"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void systemInfoPrintsTheTestPageAndResetsThePrinter() throws Exception {
        storeConfig();
        storeTemplate("TEST_PAGE", "<div class=\"page\">Strona testowa</div>");
        UserContext.saveUser(GsonHelper.getGson().fromJson("{\"Id\":1,\"Login\":\"jkowalski\",\"FullName\":\"Jan Kowalski\"}", User.class));
        SystemInfoActivity activity = Robolectric.buildActivity(SystemInfoActivity.class).setup().get();
        // The click handler is called directly with a null view. The PrinterService start it
        // queues is picked up below and run by hand.
        activity.testPrint(null);

        BluetoothDevice printer = pairedPrinter();
        // The service is started from the exact intent the activity queued, so what the activity
        // put in it is what gets printed; startCommand is given flags 0 and start id 1.
        final ServiceController<PrinterService> service = Robolectric.buildService(PrinterService.class, startedPrinterService()).create().startCommand(0, 1);
        // The printer answers discovery only after the service command has run. The test then
        // waits until the service stops itself, which marks the end of the job.
        printerAnswersDiscovery(printer);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals(1, Printer.RECEIVED.size());
        // Exactly one job must reach the printer: over Bluetooth to the paired address, in
        // portrait, with a numbered output PDF followed by #1. Passing the received string as the
        // message shows the actual value on failure.
        assertTrue(Printer.RECEIVED.get(0), Printer.RECEIVED.get(0).matches("BLUETOOTH " + PRINTER_MAC + " PORTRAIT output_\\d+\\.pdf#1"));

        // Resetting must empty both stored printer fields and stop PrinterService, which the
        // shadow application records as the next stopped service.
        activity.resetPrint(null);
        assertEquals("", PrinterConfigHelper.getConfig().getBrotherMacBL());
        assertEquals("", PrinterConfigHelper.getConfig().getBrotherBLName());
        assertEquals(PrinterService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }
}
