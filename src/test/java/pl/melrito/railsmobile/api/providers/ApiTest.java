package pl.melrito.railsmobile.api.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper.MRailsEntityTypes;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.DateFormatProvider;
import pl.melrito.railsmobile.stubs.server.BusinessApiServer;
import pl.melrito.railsmobile.stubs.server.StandInServer;
import pl.melrito.railsmobile.testing.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    /** Collects how one dictionary load ended. */
    static class Outcome implements DictionaryProvider.LoadDictionaryEnd {
        /**
         * Volatile because the provider's callbacks may set these on a different thread from the
         * one polling in await. A null complete means onComplete has not run; otherwise it holds
         * the globalSynch flag, which the paging tests expect FALSE when a sync stops early.
         */
        volatile Boolean complete;
        volatile String failure;

        @Override
        public void onComplete(boolean globalSynch) {
            complete = globalSynch;
        }

        @Override
        public void onFailure(String errorMessage) {
            failure = errorMessage;
        }

        /**
         * A load has ended once either callback has stored something.
         */
        boolean ended() {
            return complete != null || failure != null;
        }
    }

    /** Rows of a data set table of the business stand-in. */
    static int serverRows(String key) {
        // Parses business-data.json afresh from BusinessApiServer's resources on every call; the
        // key names a top-level array in that file.
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                BusinessApiServer.class.getResourceAsStream("business-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        return data.getAsJsonArray(key).size();
    }

    static int localRows(MRailsEntityTypes type) {
        // Asks the provider for count(1) over the whole entity URI; try-with-resources closes the
        // cursor.
        try (Cursor c = ContextHelper.getAppContext().getContentResolver().query(type.getContentUri(), new String[]{"count(1)"}, null, null, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * Lets each test pass a provider call that reports to a given Outcome.
     */
    interface Load {
        void run(Outcome outcome);
    }

    /**
     * Starts the load, then waits until it has ended, using the label what for the wait.
     */
    static Outcome sync(String what, Load load) {
        Outcome outcome = new Outcome();
        load.run(outcome);
        StandIns.await(what, outcome::ended);
        return outcome;
    }

    @Test
    public void everyDictionaryIsSynchronisedIntoTheLocalDatabase() {
        StandIns.signIn();
        // A LinkedHashMap keeps insertion order, so the i-th entry matches serverKeys[i];
        // reordering one list without the other breaks the count comparison.
        Map<MRailsEntityTypes, Load> loads = new LinkedHashMap<>();
        loads.put(MRailsEntityTypes.WorkersCode, o -> DictionaryProvider.loadWorkers(true, o));
        loads.put(MRailsEntityTypes.StationsCode, o -> DictionaryProvider.loadStations(true, o));
        loads.put(MRailsEntityTypes.DictionariesCode, o -> DictionaryProvider.loadDictionaries(true, o));
        loads.put(MRailsEntityTypes.LocomotivesCode, o -> DictionaryProvider.loadLocomotives(true, o));
        loads.put(MRailsEntityTypes.TrainCarsCode, o -> DictionaryProvider.loadTrainCars(true, o));
        loads.put(MRailsEntityTypes.DefectsCode, o -> DictionaryProvider.loadDefects(true, o));
        loads.put(MRailsEntityTypes.TracksCode, o -> DictionaryProvider.loadTracks(true, o));
        loads.put(MRailsEntityTypes.ProductsCode, o -> DictionaryProvider.loadProducts(true, o));
        loads.put(MRailsEntityTypes.WorkDevicesCode, o -> DictionaryProvider.loadWorkDevices(true, o));
        // loadSettings takes no full-load flag, unlike the other loads.
        loads.put(MRailsEntityTypes.SettingsCode, o -> DictionaryProvider.loadSettings(o));
        String[] serverKeys = {"Workers", "Stations", "Dictionaries", "Locomotives", "TrainCars", "Defects", "Tracks", "Products", "WorkDevices", "Settings"};

        int i = 0;
        for (Map.Entry<MRailsEntityTypes, Load> load : loads.entrySet()) {
            Outcome outcome = sync(load.getKey().name(), load.getValue());
            // Each assert is labelled with the entity name, so a failure shows which dictionary it
            // was.
            assertNull(load.getKey().name(), outcome.failure);
            assertEquals(load.getKey().name(), Boolean.TRUE, outcome.complete);
            assertEquals(load.getKey().name(), serverRows(serverKeys[i++]), localRows(load.getKey()));
        }

        // the worker rows carry what the offline login and the PIN check compare against
        try (Cursor c = ContextHelper.getAppContext().getContentResolver().query(MRailsEntityTypes.WorkersCode.getContentUri(),
                new String[]{"Password", "LastName"}, "Id = ?", new String[]{"jkowalski"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("226f767c4a870ed91699e1827a38d640", c.getString(0));
            assertEquals("Kowalski", c.getString(1));
        }
    }

    @Test
    public void aDictionaryLargerThanAPageIsFetchedPageByPageToTheEnd() {
        StandIns.signIn();
        // The original values are kept here and restored in finally, even when the load fails.
        int pageSize = DictionaryProvider.pageSize;
        int maxRetries = DictionaryProvider.maxRetries;
        int asked = BusinessApiServer.instance().received("Station").size();
        // A page of 5 forces the 13 stations over several requests.
        DictionaryProvider.pageSize = 5;
        // no page may be asked again: every full page must move the sync date on
        DictionaryProvider.maxRetries = 0;
        try {
            Outcome outcome = sync("stacje", o -> DictionaryProvider.loadStations(true, o));
            assertEquals(Boolean.TRUE, outcome.complete);
        } finally {
            DictionaryProvider.pageSize = pageSize;
            DictionaryProvider.maxRetries = maxRetries;
        }
        // 13 stations, two of them on the date that ends the first page
        assertEquals(13, localRows(MRailsEntityTypes.StationsCode));
        List<StandInServer.Request> requests = BusinessApiServer.instance().received("Station");
        requests = requests.subList(asked, requests.size());
        // Only the requests sent by this load are counted, cut from the list at the baseline taken
        // before it.
        assertEquals(4, requests.size());
        for (StandInServer.Request r : requests) {
            // The query value is a String, so the limit is compared as "5".
            assertEquals("5", r.query.get("Limit"));
        }
    }

    @Test
    public void theNextSyncAsksFromTheNewestDateReceived() throws Exception {
        StandIns.signIn();
        sync("stacje", o -> DictionaryProvider.loadStations(true, o));
        // The second load passes false, so it is not a full load, and it must still end complete.
        assertEquals(Boolean.TRUE, sync("stacje znowu", o -> DictionaryProvider.loadStations(false, o)).complete);
        // not from the device's clock, which would pass over rows the server dates before it
        List<StandInServer.Request> requests = BusinessApiServer.instance().received("Station");
        // Both dates are parsed before comparing, so the compared instant does not depend on how
        // the query text writes it.
        assertEquals(DateFormatProvider.datetimeFormat.parse("2024-01-07T15:15:00.000+0000"),
                DateFormatProvider.datetimeFormat.parse(requests.get(requests.size() - 1).query.get("LastSyncDate")));
    }

    @Test
    public void aSyncStoppedAtRowsSharingADateGoesOnPastThemNextTime() {
        StandIns.signIn();
        int pageSize = DictionaryProvider.pageSize;
        int maxRetries = DictionaryProvider.maxRetries;
        // With pages of 2 and no retries, the first full load stops at 6 rows and reports FALSE.
        DictionaryProvider.pageSize = 2;
        DictionaryProvider.maxRetries = 0;
        try {
            // the 5th and 6th stations share a date, which a page of two cannot get past
            assertEquals(Boolean.FALSE, sync("stacje", o -> DictionaryProvider.loadStations(true, o)).complete);
            assertEquals(6, localRows(MRailsEntityTypes.StationsCode));
            // A load that is not full then starts from where the first one stopped and goes on to
            // the end.
            assertEquals(Boolean.TRUE, sync("stacje dalej", o -> DictionaryProvider.loadStations(false, o)).complete);
        } finally {
            DictionaryProvider.pageSize = pageSize;
            DictionaryProvider.maxRetries = maxRetries;
        }
        assertEquals(13, localRows(MRailsEntityTypes.StationsCode));
    }

    @Test
    public void withoutALoginTheServerRefusesAndNothingIsStored() {
        StandIns.storeConfig();
        // With the API key cleared and the provider reinitialised, the request goes out without a
        // login.
        ConfigHelper.saveApiKey(null);
        BussinesCoreApiProvider.getInstance().reinitApi();

        Outcome outcome = sync("pracownicy", o -> DictionaryProvider.loadWorkers(true, o));

        assertNull(outcome.complete);
        // The failure text is the assert's message, so a failed check shows what the provider
        // reported; it must contain the server's 401.
        assertTrue(outcome.failure, outcome.failure.contains("401"));
        // The refused load stored no worker rows.
        assertEquals(0, localRows(MRailsEntityTypes.WorkersCode));
    }
}
