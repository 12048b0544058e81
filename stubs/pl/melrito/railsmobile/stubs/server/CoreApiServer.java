/*
 * Stand-in for: the vendor's core API (CoreApiProvider's fixed base URL, AppsApiInterface), which
 * cannot be had here. It listens on 127.0.0.1 on a port it picks. Its config, ConfigToken and
 * requestDemo endpoints are a licence server and always refuse (HTTP 402): no licence is given out
 * here. deviceinfo answers the core app's App from its own data (core-data.json beside this file),
 * file serves the files of that data set by id, and crashReport/SendReport, database and
 * TranslateSuggestions keep what they get.
 *
 * Start: CoreApiServer.start() returns the base URL (http://127.0.0.1:PORT/api/); the app is
 * pointed at it with the system property railsmobile.coreApiUrl. Or run this class's main, which
 * prints it.
 */
package pl.melrito.railsmobile.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CoreApiServer extends StandInServer {
    private static CoreApiServer running;

    private final JsonObject data;
    /** Files uploaded through database, oldest first. */
    private final List<Part> uploads = new ArrayList<>();

    public CoreApiServer() throws IOException {
        super("core-api-stand-in");
        data = loadData("core-data.json");
    }

    /**
     * Starts the stand-in once (later calls return the same server) and returns its base URL,
     * ending in /api/.
     */
    public static synchronized String start() {
        return instance().url();
    }

    /** The running stand-in, started on first use. */
    public static synchronized CoreApiServer instance() {
        if (running == null) {
            try {
                running = new CoreApiServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        System.out.println("CoreApiServer: " + start());
        Thread.currentThread().join();
    }

    /** Files received through the database endpoint, oldest first. */
    public synchronized List<Part> uploads() {
        return new ArrayList<>(uploads);
    }

    @Override
    protected synchronized Reply serve(Request r) throws Exception {
        switch (r.endpoint) {
            case "config":
            case "ConfigToken":
            case "requestDemo":
                // The licence server: no licence is given out here.
                return Reply.status(402, "Brak licencji dla tego urządzenia");
            case "deviceinfo":
                if (!r.json().isJsonObject()) {
                    return Reply.status(400, "Brak danych urządzenia");
                }
                return Reply.json(data.get("CoreApplication").deepCopy());
            case "file":
                return file(r.query.get("id"));
            case "crashReport/SendReport":
                if (r.query.get("imei") == null || r.body.length == 0) {
                    return Reply.status(400, "Brak raportu");
                }
                return Reply.status(200, "OK");
            case "database":
                return database(r);
            case "TranslateSuggestions":
                if (!r.json().isJsonObject()) {
                    return Reply.status(400, "Brak propozycji tłumaczeń");
                }
                return Reply.status(200, "OK");
            default:
                return null;
        }
    }

    private Reply file(String id) throws IOException {
        for (JsonElement e : array(data, "Files")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("Id").getAsString().equals(id)) {
                try (InputStream in = CoreApiServer.class.getResourceAsStream("files/" + f.get("FileName").getAsString())) {
                    return Reply.bytes(f.get("ContentType").getAsString(), in.readAllBytes());
                }
            }
        }
        return Reply.status(404, "Nie znaleziono pliku " + id);
    }

    private Reply database(Request r) {
        Map<String, Part> parts = r.parts();
        Part file = null;
        for (Part p : parts.values()) {
            if (p.fileName != null) {
                file = p;
            }
        }
        if (file == null) {
            return fail("Brak pliku");
        }
        uploads.add(file);
        return ok(new JsonPrimitive(file.fileName));
    }
}
