/*
 * Exercises Info requests. InfoManager.fetchInfo and sendRequest send a module, a method name and
 * JSON parameters, and the answer is parsed into the class given to the callback.
 * MultiModuleManager.requestWosChanges compares the WOS documents saved on the device with the
 * server's. One test captures OkHttp's request log. Outcome keeps either the parsed object or the
 * error, and its await() blocks until one of them arrives. vehicle() builds the parameter JSON
 * each vehicle request sends.
 */
package pl.melrito.railsmobile.coreprovider.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

import pl.melrito.railsmobile.coreprovider.callback.RailsGenericInfoCallback;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.WosDocument;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.GetVehicleInfoParams;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.VehicleDefectInfoList;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.VehicleInfo;
import pl.melrito.railsmobile.coreprovider.multimodule.enums.VehicleKind;
import pl.melrito.railsmobile.coreprovider.multimodule.managers.MultiModuleManager;
import pl.melrito.railsmobile.testing.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ApiInfoTest {

    /** Collects what an Info request ended with. */
    static class Outcome<T> extends RailsGenericInfoCallback<T> {
        /**
         * volatile because the callback may run on a thread other than the one polling in await().
         */
        volatile Object parsed;
        volatile GenericResponse<Object> error;

        /**
         * The class passed in, not T, tells the base callback which type to parse the answer into,
         * as the casts of parsed in the tests show.
         */
        Outcome(Class responseClass) {
            super(responseClass);
        }

        @Override
        public void onSuccess(Object data) {
            parsed = data;
        }

        @Override
        public void onGenericError(GenericResponse<Object> response) {
            error = response;
        }

        /**
         * Ends on either outcome and returns this, so a call can chain straight to parsed; tests
         * then check which of the two fields is set.
         */
        Outcome<T> await() {
            StandIns.await("odpowiedź Info", () -> parsed != null || error != null);
            return this;
        }
    }

    static String vehicle(String id, VehicleKind kind) {
        GetVehicleInfoParams params = new GetVehicleInfoParams();
        params.setVehicleId(id);
        params.setVehicleKind(kind);
        params.setLocDriverId("jkowalski");
        // The type is passed to toJson explicitly, so the object is serialized as
        // GetVehicleInfoParams.
        return GsonHelper.getGson().toJson(params, GetVehicleInfoParams.class);
    }

    @Test
    public void vehicleInfoAndDefectsAreParsedIntoTheirDtos() {
        StandIns.signIn();

        Outcome<VehicleInfo> info = new Outcome<>(VehicleInfo.class);
        InfoManager.fetchInfo("RST", "GetVehicleInfo", vehicle("EU07-001", VehicleKind.Locomotive), info);
        VehicleInfo vehicle = (VehicleInfo) info.await().parsed;
        assertEquals("EU07-001", vehicle.getVehicleId());
        assertEquals(VehicleKind.Locomotive, vehicle.getVehicleKind());
        assertEquals("W eksploatacji", vehicle.getStatusName());
        assertTrue(vehicle.getRequestedLocDriverHasPermission());
        // The date is read in UTC so the year and month checks do not depend on the JVM's default
        // time zone.
        Calendar review = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        review.setTime(vehicle.getNextReviewDate());
        assertEquals(2024, review.get(Calendar.YEAR));
        assertEquals(Calendar.JUNE, review.get(Calendar.MONTH));
        assertEquals(Integer.valueOf(701), vehicle.getVehicleDocuments().get(0).getAttachmentId());
        assertEquals("swiadectwo_EU07-001.pdf", vehicle.getVehicleDocuments().get(0).getFileName());

        Outcome<VehicleDefectInfoList> defects = new Outcome<>(VehicleDefectInfoList.class);
        // sendRequest is checked alongside fetchInfo. It too must parse into the callback's class,
        // here a list of defect reports.
        InfoManager.sendRequest("RST", "GetVehicleDefectInfo", vehicle("EU07-001", VehicleKind.Locomotive), defects);
        VehicleDefectInfoList list = (VehicleDefectInfoList) defects.await().parsed;
        assertEquals(2, list.size());
        assertEquals("ZG/1/2024", list.get(0).getRequestNo());
        assertEquals("Nieszczelny przewód hamulcowy", list.get(0).getDefects().get(0).getDefectName());
        assertTrue(list.get(1).getIsInspection());
    }

    @Test
    public void anUnknownVehicleEndsInTheErrorWithTheServersMessage() {
        StandIns.signIn();
        Outcome<VehicleInfo> info = new Outcome<>(VehicleInfo.class);
        // a train car number asked for as a locomotive
        InfoManager.fetchInfo("RST", "GetVehicleInfo", vehicle("31 51 5358 001-1", VehicleKind.Locomotive), info);
        info.await();
        assertNull(info.parsed);
        // The error must carry the server's message text unchanged, and nothing is parsed.
        assertEquals("Nie znaleziono pojazdu 31 51 5358 001-1", info.error.getMessage());
    }

    /**
     * Of the two stored documents, 9101 is current and 9102 is out of date. The answer must hold
     * 9102 and a new 9103, in that order, with 9101 left out.
     */
    @Test
    public void wosChangesAreTheDocumentsTheDeviceLacksOrHoldsOutOfDate() {
        StandIns.signIn();
        WosDocument current = GsonHelper.getGson().fromJson("{\"Id\":1,\"DocumentId\":9101,\"DocumentNumber\":\"WOS/1/2024\","
                + "\"CreatedDate\":\"2024-02-02T08:00:00.000+0000\"}", WosDocument.class);
        WosDocument outdated = GsonHelper.getGson().fromJson("{\"Id\":2,\"DocumentId\":9102,\"DocumentNumber\":\"WOS/2/2024\","
                + "\"CreatedDate\":\"2024-02-03T08:00:00.000+0000\"}", WosDocument.class);
        DictionaryManager.saveWosDocument(current);
        DictionaryManager.saveWosDocument(outdated);

        Outcome<WosDocument[]> changes = new Outcome<>(WosDocument[].class);
        MultiModuleManager.requestWosChanges(changes);
        WosDocument[] documents = (WosDocument[]) changes.await().parsed;

        assertEquals(2, documents.length);
        assertEquals(9102, documents[0].getDocumentId());
        assertEquals(9103, documents[1].getDocumentId());
        assertEquals("WOS/3/2024", documents[1].getDocumentNumber());
    }

    @Test
    public void theRequestLogShowsTheTokenHeaderWithoutTheToken() {
        StandIns.signIn();
        // okhttp's log, which off Android goes to java.util.logging
        List<String> log = new CopyOnWriteArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                log.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The handler is attached to the logger named after OkHttpClient and removed in finally,
        // so a failed request does not leave it attached for later tests.
        Logger.getLogger(OkHttpClient.class.getName()).addHandler(handler);
        try {
            Outcome<VehicleInfo> info = new Outcome<>(VehicleInfo.class);
            InfoManager.fetchInfo("RST", "GetVehicleInfo", vehicle("EU07-001", VehicleKind.Locomotive), info);
            // Waiting for a parsed answer makes sure the request has finished, and so has been
            // logged, before the handler is removed.
            assertTrue(info.await().parsed != null);
        } finally {
            Logger.getLogger(OkHttpClient.class.getName()).removeHandler(handler);
        }
        // The header name must appear with the fixed placeholder in place of its value, and the
        // configured API key must appear nowhere in the log.
        assertTrue(log.toString(), log.contains("Authorization-Token: \u2588\u2588"));
        assertFalse(log.toString(), log.toString().contains(ConfigHelper.getApiKey()));
    }
}
