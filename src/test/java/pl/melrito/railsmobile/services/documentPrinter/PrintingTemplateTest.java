/*
 * Checks how HtmlDocumentParser fills a stored template from JSON, one tag kind at a time. Each
 * test stores templates after storeConfig has set a config, then compares the exact HTML returned
 * by parse for a JSON text and a template code.
 */
package pl.melrito.railsmobile.services.documentPrinter;

import static org.junit.Assert.assertEquals;
import static pl.melrito.railsmobile.services.PrintingRig.storeConfig;
import static pl.melrito.railsmobile.services.PrintingRig.storeTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PrintingTemplateTest {

    @Test
    public void templateFieldsAreFilledByTheirTags() throws Exception {
        storeConfig();
        // Worked cases from the expected output: items joins the array with a line break; mass
        // with n$000 pads 7 to 007; vin with c$2,3 takes 3 chars from index 2, giving CDE; ok
        // false picks the second text, nie; an empty b$ gives Nie; a null field gives U+2E3A; the
        // ?urgent tag picks R7_URGENT because urgent is true and fills it from the same JSON;
        // absent gives nothing.
        storeTemplate("R7", "<p>[[[name]]]|[[[loco.no]]]|[[[items]]]|[[[mass:n$000]]]|[[[date:d$dd.MM.yyyy]]]|[[[vin:c$2,3]]]"
                + "|[[[ok:b$tak$nie]]]|[[[ok:b$]]]|[[[none]]]|[[[?urgent$R7_URGENT$R7_NORMAL]]]|[[[absent]]]</p>");
        storeTemplate("R7_URGENT", "<b>Pilne: [[[name]]]</b>");
        storeTemplate("R7_NORMAL", "zwykłe");

        String json = "{\"name\":\"Jan\",\"loco\":{\"no\":\"EU07-001\"},\"items\":[\"a\",\"b\"],\"mass\":7,"
                + "\"date\":\"2024-03-05T12:07:08.000+0100\",\"vin\":\"ABCDEFG\",\"ok\":false,\"none\":null,\"urgent\":true}";
        assertEquals("<p>Jan|EU07-001|a<br />b|007|05.03.2024|CDE|nie|Nie|\u2e3a|<b>Pilne: Jan</b>|</p>",
                new HtmlDocumentParser().parse(json, "R7"));
        // An unknown template code gives an empty string, not an error.
        assertEquals("", new HtmlDocumentParser().parse("{}", "NO_SUCH_TEMPLATE"));
    }

    @Test
    public void includesAndFieldsOfOneLevelAreAllFilled() throws Exception {
        storeConfig();
        // A bare t$ include is filled from the same object, while items with t$ repeats R7_ROW
        // once per array element, filling it from that element.
        storeTemplate("R7", "<p>[[[:t$R7_HEAD]]]|[[[name]]]|[[[:t$R7_FOOT]]]|[[[items:t$R7_ROW]]]</p>");
        storeTemplate("R7_HEAD", "Karta [[[name]]]");
        storeTemplate("R7_FOOT", "koniec");
        storeTemplate("R7_ROW", "<i>[[[no]]]</i>");

        assertEquals("<p>Karta Jan|Jan|koniec|<i>1</i><i>2</i></p>",
                new HtmlDocumentParser().parse("{\"name\":\"Jan\",\"items\":[{\"no\":1},{\"no\":2}]}", "R7"));
    }

    @Test
    public void tagsThatCannotBeFilledAreDropped() throws Exception {
        storeConfig();
        // a null flag with no texts, and a type letter the parser does not know
        storeTemplate("R7", "<p>[[[ok:b$]]]|[[[name:x$]]]|[[[name]]]</p>");

        // parsed aside, so that a parser that never ends fails the test instead of stopping the run
        FutureTask<String> parsing = new FutureTask<>(() -> new HtmlDocumentParser().parse("{\"ok\":null,\"name\":\"Jan\"}", "R7"));
        // Runs as a daemon thread, so a parse that never ends does not keep the JVM alive after
        // the timeout.
        Thread thread = new Thread(parsing);
        thread.setDaemon(true);
        thread.start();
        // The null flag with no texts and the unknown type x both come out as empty, while the
        // plain name tag is still filled.
        assertEquals("<p>||Jan</p>", parsing.get(10, TimeUnit.SECONDS));
    }
}
