package pl.melrito.railsmobile.testing;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowLooper;

import pl.melrito.railsmobile.api.models.LoginResponse;
import pl.melrito.railsmobile.api.providers.BussinesCoreApiProvider;
import pl.melrito.railsmobile.coreApi.providers.CoreApiProvider;
import pl.melrito.railsmobile.coreprovider.api.providers.BussinesApiProvider;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.config.UserContext;
import pl.melrito.railsmobile.coreprovider.dto.config.Config;
import pl.melrito.railsmobile.coreprovider.dto.config.User;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.stubs.server.BusinessApiServer;
import pl.melrito.railsmobile.stubs.server.CoreApiServer;

/**
 * For tests: starts the stand-in servers (stubs/) and leaves the app in the state an earlier
 * licensed run would have left it. The core API's licence server refuses every config (402), so
 * the config is stored here, not fetched.
 */
public final class StandIns {
    private StandIns() {
    }

    /**
     * Starts both stand-ins, points the core API at its stand-in and stores the licensed config
     * (licensed-config.json) with ServiceUrl = the business stand-in; the business API providers
     * are rebuilt on it. changeConfig changes other settings.
     */
    public static Config storeConfig() {
        String businessUrl = BusinessApiServer.start();
        // Set before reinitProviders, which rebuilds the core provider on this base URL.
        System.setProperty(CoreApiProvider.BASE_URL_PROPERTY, CoreApiServer.start());
        JsonObject json;
        // Read relative to this class's package.
        try (InputStream in = StandIns.class.getResourceAsStream("licensed-config.json")) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        json.addProperty("ServiceUrl", businessUrl);
        Config config = GsonHelper.getGson().fromJson(json, Config.class);
        ConfigHelper.setConfig(config);
        reinitProviders();
        return config;
    }

    /**
     * Stores the config changed as a newer one from the core API would be: the change is made to
     * the stored config's JSON (its keys as the core API sends them).
     */
    public static Config changeConfig(Consumer<JsonObject> change) {
        JsonObject json = GsonHelper.getGson().toJsonTree(ConfigHelper.getConfig()).getAsJsonObject();
        change.accept(json);
        Config config = GsonHelper.getGson().fromJson(json, Config.class);
        // Unlike storeConfig, this does not rebuild the providers, so they keep the settings they
        // were built with.
        ConfigHelper.setConfig(config);
        return config;
    }

    /**
     * storeConfig, then logs the worker in at the business stand-in (its real Login) and keeps
     * what the app's login keeps: the token as the API key and the user. Fails the test if the
     * stand-in refuses the login.
     */
    public static User signIn(String login, String password) {
        storeConfig();
        LoginResponse response = postLogin(login, password);
        // A null success counts as refused.
        if (response.getSuccess() == null || !response.getSuccess()) {
            fail("Logowanie " + login + " odrzucone: " + response.getMessage());
        }
        User user = response.getUser();
        user.setPassedLogin(login);
        // Kept as the lowercase hex MD5 of the password (see md5).
        user.setUserMD5Password(md5(password));
        ConfigHelper.saveApiKey(response.getUserToken());
        UserContext.saveUser(user);
        // Rebuilt after the API key is saved, so the providers are built with the new token.
        reinitProviders();
        return user;
    }

    /** signIn as jkowalski (a locomotive driver). */
    public static User signIn() {
        return signIn("jkowalski", "maszynista1");
    }

    /**
     * Waits (at most 10 s) until the condition holds, running the main looper meanwhile: replies
     * of the API clients arrive on other threads, and what they post to the main thread runs here.
     */
    public static void await(String what, BooleanSupplier condition) {
        // 10 s written in nanoseconds.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("Nie doczekano się: " + what);
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One more pass, so work posted together with the change that met the condition also runs.
        ShadowLooper.idleMainLooper();
    }

    private static void reinitProviders() {
        BussinesApiProvider.getInstance().reinitApi();
        BussinesCoreApiProvider.getInstance().reinitApi();
        CoreApiProvider.getInstance().reinit();
    }

    private static LoginResponse postLogin(String login, String password) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(BusinessApiServer.start() + "Login").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Gson writes login and password as escaped JSON strings.
            String body = "{\"Login\":" + GsonHelper.getGson().toJson(login) + ",\"Password\":" + GsonHelper.getGson().toJson(password) + "}";
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // HttpURLConnection throws on an error status, so a refusal sent as an HTTP status
            // ends as IllegalStateException rather than the fail message.
            try (InputStream in = connection.getInputStream()) {
                return GsonHelper.getGson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), LoginResponse.class);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            // getBytes() uses the platform charset, so the digest of a non-ASCII password depends
            // on it.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes())) {
                // Two hex digits per byte, so the result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
