package pl.melrito.railsmobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.melrito.railsmobile.services.PrintingRig.app;
import static pl.melrito.railsmobile.services.PrintingRig.storeConfig;
import static pl.melrito.railsmobile.services.PrintingRig.storeTemplate;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.services.PrinterService;
import pl.melrito.railsmobile.services.PrintingRig;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PrintingRig.ChromiumWebView.class})
public class PrintingPreviewTest {

    @Test
    public void previewShowsFilledTemplateAndItsMenuPrintsIt() {
        storeConfig();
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

        toolbar.getMenu().performIdentifierAction(R.id.menu_print, 0);
        Intent print = shadowOf(app()).getNextStartedService();
        assertEquals(PrinterService.class.getName(), print.getComponent().getClassName());
        assertEquals("R7", print.getStringExtra("TEMPLATE"));
        assertEquals(intent.getStringExtra("DOCUMENT_CONTENT"), print.getStringExtra("DOCUMENT_CONTENT"));
        assertTrue(activity.isFinishing());
    }
}
