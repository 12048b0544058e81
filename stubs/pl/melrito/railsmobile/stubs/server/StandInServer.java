/*
 * Stand-in for: nothing on its own. Shared plumbing of the two stand-in servers
 * (BusinessApiServer for the organisation's business API, CoreApiServer for the vendor's core API):
 * an HTTP server on 127.0.0.1 on a port it picks, request parsing (query, JSON, multipart), JSON
 * answers (gzipped when the client asks for it) and the data set each server loads from stubs/.
 */
package pl.melrito.railsmobile.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public abstract class StandInServer {
    /** Path under which both servers answer, as the real ones do under /api/. */
    static final String BASE_PATH = "/api/";
    /** The date form the app's Retrofit Gson reads and writes. */
    static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final String url;
    /** What each endpoint received, in order: the stand-in keeps what it gets. */
    private final Map<String, List<Request>> received = new LinkedHashMap<>();

    protected StandInServer(String name) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext(BASE_PATH, this::exchange);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    /** Base URL, ending in /api/. */
    public String url() {
        return url;
    }

    /** Requests received on one endpoint (path after /api/, e.g. "Document"), oldest first. */
    public synchronized List<Request> received(String endpoint) {
        List<Request> list = received.get(endpoint.toLowerCase(Locale.ROOT));
        return list == null ? Collections.<Request>emptyList() : new ArrayList<>(list);
    }

    protected abstract Reply serve(Request request) throws Exception;

    private void exchange(HttpExchange exchange) throws IOException {
        Reply reply;
        Request request = null;
        try {
            request = new Request(exchange);
            synchronized (this) {
                received.computeIfAbsent(request.endpoint.toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(request);
            }
            reply = serve(request);
            if (reply == null) {
                reply = Reply.status(404, "Nie ma takiego adresu: " + request.endpoint);
            }
        } catch (Exception e) {
            // An unhandled fault is answered the way the real service does: HTTP 200 with the
            // exception in the envelope.
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            JsonObject body = envelope(false, "Błąd serwera", null);
            body.addProperty("UnhandledException", true);
            body.addProperty("ExceptionMessage", String.valueOf(e.getMessage()));
            body.addProperty("ExceptionStackTrace", trace.toString());
            reply = Reply.json(body);
        }
        byte[] bytes = reply.body;
        String acceptEncoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (reply.gzipAllowed && bytes.length > 0 && acceptEncoding != null && acceptEncoding.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(bytes);
            }
            bytes = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    // ---------------------------------------------------------------- envelope and data helpers

    /** The business API's answer envelope (the app's GenericResponse). */
    static JsonObject envelope(boolean success, String message, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("Success", success);
        body.addProperty("UnhandledException", false);
        body.addProperty("Message", message);
        body.add("Data", data == null ? JsonNull.INSTANCE : data);
        return body;
    }

    static Reply ok(JsonElement data) {
        return Reply.json(envelope(true, null, data));
    }

    static Reply fail(String message) {
        return Reply.json(envelope(false, message, null));
    }

    /** Loads a JSON data set kept beside this class in stubs/. */
    static JsonObject loadData(String resource) {
        InputStream in = StandInServer.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException("Brak danych serwera zastępczego: " + resource);
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String format(Date date) {
        SimpleDateFormat f = new SimpleDateFormat(DATE_PATTERN, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    /** Reads a date in any of the forms the app sends (with or without millis or zone). */
    static Date parseDate(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        String[] patterns = {DATE_PATTERN, "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssZ",
                "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
            f.setLenient(false);
            try {
                java.text.ParsePosition position = new java.text.ParsePosition(0);
                Date date = f.parse(text, position);
                if (date != null && position.getIndex() == text.length()) {
                    return date;
                }
            } catch (RuntimeException ignored) {
                // next form
            }
        }
        throw new IllegalArgumentException("Nieprawidłowa data: " + text);
    }

    static Date dateOf(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() ? null : parseDate(e.getAsString());
    }

    static String string(JsonObject row, String key) {
        JsonElement e = row == null ? null : row.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonArray array(JsonObject data, String key) {
        JsonElement e = data.get(key);
        return e == null || e.isJsonNull() ? new JsonArray() : e.getAsJsonArray();
    }

    static JsonObject copy(JsonObject row) {
        return row.deepCopy();
    }

    // ---------------------------------------------------------------- request and reply

    /** One HTTP request as the dispatch logic sees it. */
    public static final class Request {
        public final String method;
        /** Path after /api/, e.g. "Info" or "crashReport/SendReport". */
        public final String endpoint;
        public final Map<String, String> query = new HashMap<>();
        public final byte[] body;
        public final String contentType;
        public final String token;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            endpoint = path.startsWith(BASE_PATH) ? path.substring(BASE_PATH.length()) : path;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    query.put(key, value);
                }
            }
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            token = exchange.getRequestHeaders().getFirst("Authorization-Token");
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /**
         * The body as JSON. A body that is a JSON string holding JSON (as Retrofit sends a
         * {@code @Body String}) is unwrapped once.
         */
        public JsonElement json() {
            if (body.length == 0) {
                return JsonNull.INSTANCE;
            }
            JsonElement element = JsonParser.parseString(text());
            if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                String inner = element.getAsString();
                try {
                    return JsonParser.parseString(inner);
                } catch (RuntimeException notJson) {
                    return element;
                }
            }
            return element;
        }

        public JsonObject jsonObject() {
            JsonElement e = json();
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** Parts of a multipart/form-data body by their name. */
        public Map<String, Part> parts() {
            Map<String, Part> parts = new LinkedHashMap<>();
            if (contentType == null || !contentType.startsWith("multipart/")) {
                return parts;
            }
            String boundary = null;
            for (String p : contentType.split(";")) {
                p = p.trim();
                if (p.startsWith("boundary=")) {
                    boundary = p.substring("boundary=".length()).replace("\"", "");
                }
            }
            if (boundary == null) {
                return parts;
            }
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break; // closing delimiter
                }
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int contentStart = headerEnd + 4;
                int contentEnd = next - 2; // CRLF before the next delimiter
                byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
                System.arraycopy(body, contentStart, content, 0, content.length);
                Part part = new Part(headers, content);
                parts.put(part.name, part);
                pos = next;
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    /** One part of a multipart body. */
    public static final class Part {
        public final String name;
        public final String fileName;
        public final byte[] content;

        Part(String headers, byte[] content) {
            String n = null, f = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    n = attribute(line, "name");
                    f = attribute(line, "filename");
                }
            }
            this.name = n;
            this.fileName = f;
            this.content = content;
        }

        private static String attribute(String line, String key) {
            for (String p : line.split(";")) {
                p = p.trim();
                if (p.startsWith(key + "=")) {
                    return p.substring(key.length() + 1).replace("\"", "");
                }
            }
            return null;
        }

        public String text() {
            return new String(content, StandardCharsets.UTF_8);
        }
    }

    /** One HTTP answer. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final boolean gzipAllowed;

        Reply(int status, String contentType, byte[] body, boolean gzipAllowed) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.gzipAllowed = gzipAllowed;
        }

        static Reply json(JsonElement element) {
            return new Reply(200, "application/json; charset=utf-8", GSON.toJson(element).getBytes(StandardCharsets.UTF_8), true);
        }

        static Reply status(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8), false);
        }

        static Reply bytes(String contentType, byte[] bytes) {
            return new Reply(200, contentType, bytes, false);
        }
    }
}
