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
import okhttp3.ResponseBody;
import pl.melrito.railsmobile.coreApi.models.DeviceInfoModel;
import pl.melrito.railsmobile.coreprovider.callback.RailsGenericCallback;
import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;
import pl.melrito.railsmobile.coreprovider.dto.config.App;
import pl.melrito.railsmobile.coreprovider.dto.config.Config;
import pl.melrito.railsmobile.stubs.server.CoreApiServer;
import pl.melrito.railsmobile.stubs.server.StandInServer;
import pl.melrito.railsmobile.testing.StandIns;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ApiCoreTest {

    @Test
    public void theLicenceServerRefusesEveryConfig() throws Exception {
        StandIns.storeConfig();
        int[] code = new int[1];
        CoreApiProvider.getInstance().getConfig(new Callback<Config>() {
            @Override
            public void onResponse(Call<Config> call, Response<Config> response) {
                code[0] = response.code();
            }

            @Override
            public void onFailure(Call<Config> call, Throwable t) {
                code[0] = -1;
            }
        });
        StandIns.await("odpowiedź config", () -> code[0] != 0);
        assertEquals(402, code[0]);
        assertEquals(402, CoreApiProvider.getInstance().getApi().sendTokenFromQRToChangeConfiguration("imei", "7", "klucz").execute().code());
    }

    @Test
    public void deviceInfoIsAnsweredWithTheCoreApp() throws Exception {
        StandIns.storeConfig();
        App app = CoreApiProvider.getInstance().getApi().putMyInfo(new DeviceInfoModel()).execute().body();
        assertEquals("pl.melrito.railsmobile", app.getPackageName());
        assertEquals(1, app.getLastVersionCode());
        try (ResponseBody icon = CoreApiProvider.getInstance().getApi().getFile(2).execute().body()) {
            assertEquals("image/png", icon.contentType().toString());
        }
    }

    @Test
    public void theDatabaseIsSentOnAClientWithItsOwnLongTimeout() throws Exception {
        StandIns.signIn();
        File db = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kopia.db");
        Files.write(db.toPath(), new byte[]{1, 2, 3, 4});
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

        assertEquals("kopia.db", sent[0]);
        List<StandInServer.Part> uploads = CoreApiServer.instance().uploads();
        assertArrayEquals(new byte[]{1, 2, 3, 4}, uploads.get(uploads.size() - 1).content);
        assertEquals(360_000, ((OkHttpClient) CoreApiProvider.create(360).retrofit.callFactory()).readTimeoutMillis());
    }
}
