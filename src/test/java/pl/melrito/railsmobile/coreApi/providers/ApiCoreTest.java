/*
 * Checks CoreApiProvider from outside. One test writes a small file to the cache directory, sends
 * it through sendDb and waits for the callback. It then compares the file's bytes with the last
 * upload CoreApiServer recorded. The other test builds a provider for a long upload and reads both
 * timeouts back off its OkHttp client.
 */
package pl.melrito.railsmobile.coreApi.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import okhttp3.OkHttpClient;

import pl.melrito.railsmobile.coreprovider.callback.RailsGenericCallback;
import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;
import pl.melrito.railsmobile.stubs.server.CoreApiServer;
import pl.melrito.railsmobile.stubs.server.StandInServer;
import pl.melrito.railsmobile.testing.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ApiCoreTest {

    @Test
    public void theDatabaseIsSentToTheCoreApi() throws Exception {
        StandIns.signIn();
        File db = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kopia.db");
        Files.write(db.toPath(), new byte[]{1, 2, 3, 4});
        // A one-slot array lets the anonymous callback hand back its data or its error response,
        // and StandIns.await polls until the slot is filled.
        Object[] sent = new Object[1];
        CoreApiProvider.getInstance().sendDb(db, new RailsGenericCallback<Object>() {
            @Override
            public void onData(Object data) {
                sent[0] = data;
            }

            @Override
            public void onGenericError(GenericResponse<Object> response) {
                sent[0] = response;
            }
        });
        StandIns.await("wysłanie bazy", () -> sent[0] != null);

        // On success the callback is expected to receive the file name as data, so an error
        // response in the slot fails here instead of hanging.
        assertEquals("kopia.db", sent[0]);
        List<StandInServer.Part> uploads = CoreApiServer.instance().uploads();
        assertArrayEquals(new byte[]{1, 2, 3, 4}, uploads.get(uploads.size() - 1).content);
    }

    @Test
    public void aProviderMadeForALongUploadKeepsItsTimeout() {
        StandIns.storeConfig();
        // create takes seconds: 6 * 60 = 360 s, which the client must report as 360000 ms for both
        // the write and the read timeout.
        OkHttpClient client = (OkHttpClient) CoreApiProvider.create(6 * 60).retrofit.callFactory();
        assertEquals(6 * 60 * 1000, client.writeTimeoutMillis());
        assertEquals(6 * 60 * 1000, client.readTimeoutMillis());
    }
}
