/*
 * Prepares the device state that the multimodule screen tests start from. licensedDevice signs in
 * through StandIns and replaces the Resources list in the stored config with the given names. It
 * then parses business-data.json and writes its Workers, Stations, Locomotives, TrainCars and
 * Products arrays into the content provider. store does the writing for one array: Gson turns the
 * rows into DTOs, each DTO gives its ContentValues, and all of them go in one bulkInsert. Tests
 * call licensedDevice before building an activity, so the screens find this config and these
 * dictionaries when they start.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.activities;

import android.content.ContentValues;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import pl.melrito.railsmobile.coreprovider.dto.dictionary.Locomotive;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Product;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Station;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.TrainCar;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Worker;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.interfaces.DictionarySynch;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper.MRailsEntityTypes;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.stubs.server.BusinessApiServer;
import pl.melrito.railsmobile.testing.StandIns;

/**
 * What the multimodule screens find on a device after a licensed start, a login at the business
 * API stand-in and a dictionary synchronisation: the stored config with the given resources, the
 * logged-in worker, and the stand-in's dictionaries in the local provider as the synchronisation
 * stores them.
 */
final class MultimoduleTestData {
    private MultimoduleTestData() {
    }

    /**
     * Sign-in comes first, so the config change and the inserts act on the session that sign-in
     * set up.
     */
    static void licensedDevice(String login, String password, String... resources) throws Exception {
        StandIns.signIn(login, password);
        // JsonObject.add replaces any Resources member already present, so only the given names
        // stay. Called with no names, it stores an empty array and every resource-gated part of a
        // screen is off.
        StandIns.changeConfig(config -> config.add("Resources", GsonHelper.getGson().toJsonTree(resources)));

        JsonObject data = standInData();
        store(MRailsEntityTypes.WorkersCode, data.getAsJsonArray("Workers"), Worker[].class);
        store(MRailsEntityTypes.StationsCode, data.getAsJsonArray("Stations"), Station[].class);
        store(MRailsEntityTypes.LocomotivesCode, data.getAsJsonArray("Locomotives"), Locomotive[].class);
        store(MRailsEntityTypes.TrainCarsCode, data.getAsJsonArray("TrainCars"), TrainCar[].class);
        store(MRailsEntityTypes.ProductsCode, data.getAsJsonArray("Products"), Product[].class);
    }

    /** The stand-in's data set (business-data.json). */
    static JsonObject standInData() throws Exception {
        // getResourceAsStream is relative to BusinessApiServer's package, so the JSON file lies
        // beside that class on the test classpath. The try-with-resources closes the reader, which
        // also closes the stream.
        try (Reader reader = new InputStreamReader(BusinessApiServer.class.getResourceAsStream("business-data.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    static <T extends DictionarySynch> void store(MRailsEntityTypes type, JsonArray rows, Class<T[]> cls) {
        // cls must be the array type of T, for example Worker[].class, so that Gson builds typed
        // DTOs that have getContentValues.
        T[] items = GsonHelper.getGson().fromJson(rows, cls);
        ContentValues[] values = new ContentValues[items.length];
        for (int i = 0; i < items.length; i++)
            values[i] = items[i].getContentValues();
        // One bulkInsert per dictionary, at the content URI of the given entity type. An empty
        // JSON array gives a zero-length values array.
        RuntimeEnvironment.getApplication().getContentResolver().bulkInsert(type.getContentUri(), values);
    }
}
