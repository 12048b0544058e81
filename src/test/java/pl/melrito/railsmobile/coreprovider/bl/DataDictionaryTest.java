/*
 * Checks the dictionary lookups on Robolectric. Each test parses server-style JSON arrays into
 * dictionary objects, bulk-inserts them through the content resolver with synchronise, then
 * queries through DictionaryManager and compares sorted ids, so query order never matters. The
 * @Before method installs a config holding the SearchDEStations resource, which the station search
 * depends on; that test removes the resource part way through to show the difference. Other tests
 * cover templates stored as dictionary entries, compositions inserted row by row, a WOS document
 * save, and stored records whose empty or "null" text fields must still read back.
 */
package pl.melrito.railsmobile.coreprovider.bl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pl.melrito.railsmobile.api.providers.DictionaryProvider;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.dto.composition.Composition;
import pl.melrito.railsmobile.coreprovider.dto.config.Config;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Defect;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Dictionary;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Locomotive;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Product;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Station;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.TrainCar;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Worker;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.WosDocument;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.interfaces.DictionarySynch;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper.MRailsEntityTypes;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.testing.StandIns;

/**
 * Dictionaries go in as the synchronisation stores them (the server's JSON, bulk-inserted into
 * the provider) and are looked up through DictionaryManager.
 */
@RunWith(RobolectricTestRunner.class)
public class DataDictionaryTest {

    /**
     * Runs before every test, so each one starts with SearchDEStations in the Resources list;
     * without it the German-code match expected in stationsByNameAndGermanCode would fail.
     */
    @Before
    public void licensedConfig() {
        ConfigHelper.setConfig(GsonHelper.getGson().fromJson("{\"Id\":7,\"Name\":\"PKP LTC\",\"MobileDbName\":\"ltc.db\","
                + "\"Resources\":[\"SearchDEStations\"]}", Config.class));
    }

    /**
     * Stores a dictionary the way synchronisation does: the JSON array becomes objects of the
     * given array class, each object supplies its own ContentValues, and all of them go in with
     * one bulkInsert on the type's content URI. The assertion makes a test fail at the insert if
     * the provider stores fewer rows than were parsed, instead of failing later at a lookup.
     */
    private static <T extends DictionarySynch> void synchronise(MRailsEntityTypes type, String json, Class<T[]> cls) {
        T[] items = GsonHelper.getGson().fromJson(json, cls);
        ContentValues[] values = new ContentValues[items.length];
        for (int i = 0; i < items.length; i++)
            values[i] = items[i].getContentValues();
        // Robolectric's application context reaches the app's registered content provider.
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(items.length, context.getContentResolver().bulkInsert(type.getContentUri(), values));
    }

    /**
     * Reduces query results of any of the six dictionary types to their id strings, sorted, so
     * assertions are independent of query order. An object of any other type adds nothing, so a
     * result of the wrong type shows up as a missing id.
     */
    private static List<String> ids(List<?> items) {
        List<String> result = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof Station) result.add(((Station) item).getId());
            if (item instanceof Worker) result.add(((Worker) item).getId());
            if (item instanceof Locomotive) result.add(((Locomotive) item).getId());
            if (item instanceof TrainCar) result.add(((TrainCar) item).getId());
            if (item instanceof Product) result.add(((Product) item).getId());
            if (item instanceof Defect) result.add(((Defect) item).getId());
        }
        Collections.sort(result);
        return result;
    }

    @Test
    public void stationsByNameAndGermanCode() {
        // Station 3 is flagged IsDeleted, and station 2 has a DeCode starting with "War" although
        // its name does not.
        synchronise(MRailsEntityTypes.StationsCode, "[{\"Id\":\"1\",\"Name\":\"Warszawa Centralna\",\"UicCode\":\"5100065\",\"IsDeleted\":false},"
                + "{\"Id\":\"2\",\"Name\":\"Frankfurt (Oder)\",\"DeCode\":\"Warsow\",\"UicCode\":\"8010113\",\"IsDeleted\":false},"
                + "{\"Id\":\"3\",\"Name\":\"Warszawa Gdańska\",\"IsDeleted\":true}]", Station[].class);

        // Station 1 matches by name and station 2 only through its DeCode, which the
        // SearchDEStations resource enables; deleted station 3 is left out although the count
        // below shows it is stored.
        assertEquals(Arrays.asList("1", "2"), ids(DictionaryManager.findStations("War%", null, null, true)));
        // With the UIC code field chosen, "80%" matches 8010113 of station 2 but not 5100065 of
        // station 1.
        assertEquals(Arrays.asList("2"), ids(DictionaryManager.findStations("%", DictionaryManager.StationCode.UicCode, "80%", true)));
        // Deleted entries stay in the table, so all three rows are counted.
        assertEquals(3, ContentResolverHelper.countEntities(MRailsEntityTypes.StationsCode, null, null));

        // the German code is searched only when the config says so
        StandIns.changeConfig(config -> config.remove("Resources"));
        // With the resource gone, station 2 loses its only match.
        assertEquals(Arrays.asList("1"), ids(DictionaryManager.findStations("War%", null, null, true)));
    }

    @Test
    public void workersByNameAndFunction() {
        // Worker 101 has Function 3, worker 102 has Function 2, and the deleted worker 103 has
        // Function 1.
        synchronise(MRailsEntityTypes.WorkersCode, "[{\"Id\":\"101\",\"FirstName\":\"Jan\",\"LastName\":\"Kowalski\",\"Function\":3,\"Password\":\"5f4dcc3b\",\"IsDeleted\":false},"
                + "{\"Id\":\"102\",\"FirstName\":\"Anna\",\"LastName\":\"Nowak\",\"Function\":2,\"IsDeleted\":false},"
                + "{\"Id\":\"103\",\"FirstName\":\"Jan\",\"LastName\":\"Zieliński\",\"Function\":1,\"IsDeleted\":true}]", Worker[].class);

        // The search text is the first and last name joined by a space, and the function list [1]
        // still finds Function 3, so the expectations treat functions as bits: 3 holds both 1 and
        // 2.
        assertEquals(Arrays.asList("101"), ids(DictionaryManager.findWorkers("Jan Kowalski", Arrays.asList(1), true)));
        // Function 2 is part of both 3 and 2, which gives 101 and 102; 103 would match "%" but is
        // deleted.
        assertEquals(Arrays.asList("101", "102"), ids(DictionaryManager.findWorkers("%", Arrays.asList(2), true)));
        Worker worker = DictionaryManager.getWorkerById("101");
        assertTrue(worker.isDriver());
        // The Password field from the JSON is what toUser returns as the MD5 password.
        assertEquals("5f4dcc3b", worker.toUser().getUserMD5Password());
        // A deleted worker is not returned even when asked for by its id.
        assertNull(DictionaryManager.getWorkerById("103"));
    }

    @Test
    public void locomotivesAndTrainCars() {
        // Only L1 has an IdentificationNo and a ModifyDate, and only L1 is Own.
        synchronise(MRailsEntityTypes.LocomotivesCode, "[{\"Id\":\"L1\",\"No\":\"EU07-303\",\"Series\":\"EU07\",\"IdentificationNo\":\"915140070303\",\"Own\":true,\"IsDeleted\":false,\"ModifyDate\":\"2024-03-05T06:07:08\"},"
                + "{\"Id\":\"L2\",\"No\":\"ET22-1001\",\"Series\":\"ET22\",\"Own\":false,\"IsDeleted\":false}]", Locomotive[].class);
        // A series entry is stored in the general dictionary table under the LocomotiveSeries
        // type.
        synchronise(MRailsEntityTypes.DictionariesCode, "[{\"Type\":\"LocomotiveSeries\",\"Key\":\"EU07\",\"Value\":\"Elektrowóz EU07\",\"IsDeleted\":false}]", Dictionary[].class);

        // "%303%" matches inside L1's number.
        assertEquals(Arrays.asList("L1"), ids(DictionaryManager.findLocomotives("%303%", null, true)));
        // The first pattern is met by L1's IdentificationNo and "EU%" by its series; L2 has
        // neither.
        assertEquals(Arrays.asList("L1"), ids(DictionaryManager.findLocomotives("91514%", "EU%", true)));
        // With no text and no series, only L1 comes back when the fourth flag is set, and L1 is
        // the one row with Own true.
        assertEquals(Arrays.asList("L1"), ids(DictionaryManager.findLocomotives(null, null, true, true)));
        assertEquals("ET22-1001", DictionaryManager.getLocomotiveById("L2").getNo());
        // getLocomotive looks up by number, while getLocomotiveById looks up by id.
        assertEquals("L1", DictionaryManager.getLocomotive("EU07-303").getId());
        // the next synchronisation starts from the newest locomotive
        assertEquals(DictionaryManager.getLocomotiveById("L1").getModifyDate(), DictionaryProvider.queryLastModifyDate(MRailsEntityTypes.LocomotivesCode, true));

        // T2 carries no Series field.
        synchronise(MRailsEntityTypes.TrainCarsCode, "[{\"Id\":\"T1\",\"No\":\"31515375001-2\",\"Series\":\"Eaos\",\"Own\":true,\"IsDeleted\":false},"
                + "{\"Id\":\"T2\",\"No\":\"31515375002-0\",\"Own\":false,\"IsDeleted\":false}]", TrainCar[].class);
        // a car without a series is found while no series is asked for
        assertEquals(Arrays.asList("T1", "T2"), ids(DictionaryManager.findTrainCars("315153750%", null, true)));
        // Asking for a series drops T2, which has none.
        assertEquals(Arrays.asList("T1"), ids(DictionaryManager.findTrainCars("%", "Eaos", true)));
        // Both ids come back from one call.
        assertEquals(2, DictionaryManager.getTrainCarsByIds(new String[]{"T1", "T2"}).size());
        assertEquals("T2", DictionaryManager.getTrainCarByNo("31515375002-0").getId());
    }

    @Test
    public void productsDefectsTemplatesAndCompositions() {
        // Two product names begin with "Węgiel" and the third does not.
        synchronise(MRailsEntityTypes.ProductsCode, "[{\"Id\":\"P1\",\"Name\":\"Węgiel kamienny\",\"Nhm\":\"270111\",\"IsDeleted\":false},"
                + "{\"Id\":\"P2\",\"Name\":\"Węgiel brunatny\",\"Nhm\":\"270210\",\"IsDeleted\":false},"
                + "{\"Id\":\"P3\",\"Name\":\"Koks\",\"Nhm\":\"270400\",\"IsDeleted\":false}]", Product[].class);
        // The prefix pattern keeps P1 and P2 and leaves out Koks.
        assertEquals(Arrays.asList("P1", "P2"), ids(DictionaryManager.findProducts("Węgiel%", true)));
        // With the catch-all name pattern, only the listed ids P1 and P3 remain.
        assertEquals(Arrays.asList("P1", "P3"), ids(DictionaryManager.findProductsByIds("%", new String[]{"P1", "P3"})));
        assertEquals("Koks", DictionaryManager.getProductById("P3").getName());

        // All four defects share TypeId 1; D3 is inactive, D4 is not a locomotive defect, and D2
        // and D3 share the location Hamulec.
        synchronise(MRailsEntityTypes.DefectsCode, "[{\"Id\":\"D1\",\"TypeId\":1,\"Name\":\"Pęknięta obręcz\",\"IsLocomotive\":true,\"LocationName\":\"Zestaw kołowy\",\"IsActive\":true},"
                + "{\"Id\":\"D2\",\"TypeId\":1,\"Name\":\"Zużyty klocek\",\"IsLocomotive\":true,\"LocationName\":\"Hamulec\",\"IsActive\":true},"
                + "{\"Id\":\"D3\",\"TypeId\":1,\"Name\":\"Wyciek\",\"IsLocomotive\":true,\"LocationName\":\"Hamulec\",\"IsActive\":false},"
                + "{\"Id\":\"D4\",\"TypeId\":1,\"Name\":\"Wagonowa\",\"IsLocomotive\":false,\"LocationName\":\"Pudło\",\"IsActive\":true}]", Defect[].class);
        // Asking for active locomotive defects leaves D1 and D2, because D3 fails on IsActive and
        // D4 fails on IsLocomotive.
        assertEquals(Arrays.asList("D1", "D2"), ids(DictionaryManager.findDefects(1, true, true, null)));
        // A null activity flag drops that filter, so inactive D3 is found with D2 by location.
        assertEquals(Arrays.asList("D2", "D3"), ids(DictionaryManager.findDefects(1, true, null, "Hamulec")));
        // Gives the location names of type-1 locomotive defects: Hamulec appears once although D2
        // and D3 both use it, and Pudło is absent because only the car defect D4 uses it.
        String[] locations = DictionaryManager.getTypeCodes(1, true);
        // Sorted so the assertion does not depend on query order.
        Arrays.sort(locations);
        assertArrayEquals(new String[]{"Hamulec", "Zestaw kołowy"}, locations);

        // A template is a dictionary entry of type HTMP keyed R7, whose value is HTML with a
        // [[[No]]] placeholder.
        synchronise(MRailsEntityTypes.DictionariesCode, "[{\"Type\":\"HTMP\",\"Key\":\"R7\",\"Value\":\"<html>[[[No]]]</html>\",\"IsDeleted\":false}]", Dictionary[].class);
        // The value comes back verbatim, with the placeholder unfilled.
        assertEquals("<html>[[[No]]]</html>", DictionaryManager.getDictionary("HTMP", "R7").getValue());

        Context context = RuntimeEnvironment.getApplication();
        // Compositions are inserted row by row as plain ContentValues; the second one gets a
        // CreateDate one millisecond after the first.
        for (int i = 1; i <= 2; i++) {
            ContentValues values = new ContentValues();
            values.put("Name", "Skład R7 " + i);
            values.put("CreateDate", 1_700_000_000_000L + i);
            context.getContentResolver().insert(MRailsEntityTypes.CompositionsCode.getContentUri(), values);
        }
        // The search text R7 is only part of each name.
        Composition[] found = CompositionManager.findCompositionsByName("R7");
        assertEquals(2, found.length);
        // The row with the later CreateDate comes first, so results are ordered newest first.
        assertEquals("Skład R7 2", found[0].getName());
    }

    @Test
    public void storedRecordsWithEmptyFieldsReadBack() {
        // an unconfirmed WOS document, as WOS/GetWosChanges sends it
        DictionaryManager.saveWosDocument(GsonHelper.getGson().fromJson("{\"Id\":1,\"DocumentId\":5,\"DocumentNumber\":\"WOS/5/2024\","
                + "\"FileName\":\"wos5.pdf\",\"FileType\":\"application/pdf\",\"FileSize\":10,\"ConfirmedBy\":\"\"}", WosDocument.class));
        // ConfirmedBy is an empty string, and two reads of the same stored row must still compare
        // as equal.
        assertTrue(DictionaryManager.getWosDocumentByDocumentId(5).compareDocuments(DictionaryManager.getWosDocumentByDocumentId(5)));

        // Content holds the four-letter text null rather than a JSON null.
        synchronise(MRailsEntityTypes.TrainCarsCode, "[{\"Id\":\"T3\",\"No\":\"31515375003-8\",\"Content\":\"null\",\"IsDeleted\":false}]", TrainCar[].class);
        // Such content must give an empty incident vehicle list instead of failing.
        assertTrue(DictionaryManager.getTrainCarById("T3").getIncidentVehicleListFromContent().isEmpty());
    }
}
