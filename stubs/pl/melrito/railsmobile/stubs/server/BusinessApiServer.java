/*
 * Stand-in for: the organisation's business API (the server at the stored config's serviceUrl),
 * which the app reaches through BussinesApiProvider, BussinesCoreApiProvider and
 * DictionaryProvider. The real server cannot be had here. This one listens on 127.0.0.1 on a port
 * it picks and serves every endpoint of ApiInterface, ApiDictionaryInterface,
 * ApiDocumentInterface and ApiInfoInterface, plus the file downloads of FileManager, from its own
 * small data set (business-data.json beside this file).
 *
 * Start: BusinessApiServer.start() returns the base URL (http://127.0.0.1:PORT/api/), or run
 * this class's main, which prints it.
 */
package pl.melrito.railsmobile.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class BusinessApiServer extends StandInServer {
    private static BusinessApiServer running;

    /** Dictionary endpoint -> key of its rows in the data set. */
    private static final Map<String, String> DICTIONARIES = new LinkedHashMap<>();
    /** Fields of a worker that belong to the account, not to the Worker dictionary. */
    private static final String[] ACCOUNT_FIELDS = {"LastPasswordChangeDate", "PasswordChangeForced"};

    static {
        DICTIONARIES.put("Worker", "Workers");
        DICTIONARIES.put("Station", "Stations");
        DICTIONARIES.put("Dictionary", "Dictionaries");
        DICTIONARIES.put("Locomotive", "Locomotives");
        DICTIONARIES.put("TrainCar", "TrainCars");
        DICTIONARIES.put("Defect", "Defects");
        DICTIONARIES.put("Track", "Tracks");
        DICTIONARIES.put("Product", "Products");
        DICTIONARIES.put("WorkDevices", "WorkDevices");
    }

    private final JsonObject data;
    /** Session token -> login, handed out by Login. */
    private final Map<String, String> sessions = new HashMap<>();
    /** Stored documents by Id, and by the device's LocalId so that a resend updates the same one. */
    private final Map<String, JsonObject> documents = new LinkedHashMap<>();
    private final Map<String, String> documentIdsByLocalId = new HashMap<>();
    private final List<JsonObject> attachments = new ArrayList<>();
    private int nextDocumentId = 1;
    private int nextAttachmentId = 1;

    public BusinessApiServer() throws IOException {
        super("business-api-stand-in");
        data = loadData("business-data.json");
    }

    /**
     * Starts the stand-in once (later calls return the same server) and returns its base URL,
     * ending in /api/.
     */
    public static synchronized String start() {
        return instance().url();
    }

    /** The running stand-in, started on first use. */
    public static synchronized BusinessApiServer instance() {
        if (running == null) {
            try {
                running = new BusinessApiServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        System.out.println("BusinessApiServer: " + start());
        Thread.currentThread().join();
    }

    /** Documents stored so far, oldest first. */
    public synchronized List<JsonObject> documents() {
        return new ArrayList<>(documents.values());
    }

    /** Attachment descriptors stored so far (with their Size in bytes), oldest first. */
    public synchronized List<JsonObject> attachments() {
        return new ArrayList<>(attachments);
    }

    @Override
    protected synchronized Reply serve(Request r) throws Exception {
        String endpoint = r.endpoint;
        if (endpoint.equals("Login")) {
            if (r.method.equals("POST")) {
                return login(r.jsonObject());
            }
            if (r.method.equals("PUT")) {
                String login = sessions.get(r.token);
                if (login == null) {
                    return Reply.status(401, "Brak autoryzacji");
                }
                return changePasswordOrPin(login, r.jsonObject());
            }
            return Reply.status(405, "Metoda niedozwolona");
        }
        // Everything but Login needs the token that Login handed out.
        String login = r.token == null ? null : sessions.get(r.token);
        if (login == null) {
            return Reply.status(401, "Brak autoryzacji");
        }
        if (r.method.equals("GET") && DICTIONARIES.containsKey(endpoint)) {
            return dictionary(endpoint, r.query.get("LastSyncDate"), r.query.get("Limit"));
        }
        switch (endpoint) {
            case "AppSettings":
                return ok(array(data, "Settings"));
            case "Document":
                return r.method.equals("POST") ? putDocument(r.jsonObject()) : getDocument(r.query.get("id"), r.query.get("type"));
            case "DocumentAttachment":
                return putAttachment(r);
            case "Info":
                return info(login, r.query.get("module"), r.query.get("infoType"), r.jsonObject());
            case "File":
                return file(r.query.get("module"), r.query.get("documentType"), r.query.get("id"));
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- login

    private JsonObject worker(String login) {
        for (JsonElement e : array(data, "Workers")) {
            JsonObject w = e.getAsJsonObject();
            if (w.get("Id").getAsString().equalsIgnoreCase(login == null ? "" : login.trim())) {
                return w;
            }
        }
        return null;
    }

    private Reply login(JsonObject model) {
        String login = string(model, "Login");
        String password = string(model, "Password");
        JsonObject worker = worker(login);
        if (worker == null || worker.get("IsDeleted").getAsBoolean() || password == null
                || !md5(password).equals(string(worker, "Password"))) {
            return fail("Nieprawidłowy login lub hasło");
        }
        JsonObject user = new JsonObject();
        user.addProperty("Id", worker.get("Id").getAsString());
        user.addProperty("Login", worker.get("Id").getAsString());
        user.addProperty("FirstName", string(worker, "FirstName"));
        user.addProperty("LastName", string(worker, "LastName"));
        user.addProperty("FullName", string(worker, "FirstName") + " " + string(worker, "LastName"));
        user.addProperty("Position", string(worker, "Position"));
        user.add("Function", worker.get("Function"));
        user.add("LastPasswordChangeDate", worker.get("LastPasswordChangeDate"));
        user.add("IsPasswordChangeForced", worker.get("PasswordChangeForced"));
        String token = UUID.randomUUID().toString();
        sessions.put(token, worker.get("Id").getAsString());
        JsonObject body = envelope(true, null, user);
        body.addProperty("UserToken", token);
        return Reply.json(body);
    }

    private Reply changePasswordOrPin(String login, JsonObject model) {
        JsonObject worker = worker(login);
        boolean password = !model.has("IsPassword") || model.get("IsPassword").getAsBoolean();
        String field = password ? "Password" : "PIN";
        String oldValue = string(model, "OldValue");
        String newValue = string(model, "NewValue");
        if (oldValue == null || !md5(oldValue).equals(string(worker, field))) {
            return fail(password ? "Obecne hasło jest nieprawidłowe" : "Obecny PIN jest nieprawidłowy");
        }
        if (newValue == null || newValue.length() < (password ? 6 : 4)) {
            return fail(password ? "Nowe hasło musi mieć co najmniej 6 znaków" : "Nowy PIN musi mieć co najmniej 4 znaki");
        }
        worker.addProperty(field, md5(newValue));
        String now = format(new Date());
        if (password) {
            worker.addProperty("LastPasswordChangeDate", now);
            worker.addProperty("PasswordChangeForced", false);
        }
        // The worker row changed, so the next Worker sync carries the new password hash.
        worker.addProperty("ModifyDate", now);
        return ok(new JsonPrimitive(true));
    }

    // ---------------------------------------------------------------- dictionaries

    /**
     * Rows modified at or after LastSyncDate, oldest first, at most Limit of them: the app asks for
     * the next page from the newest date it got, so the rows that share that date come again.
     */
    private Reply dictionary(String endpoint, String lastSyncDate, String limitText) {
        Date from = parseDate(lastSyncDate);
        int limit = limitText == null ? Integer.MAX_VALUE : Integer.parseInt(limitText);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : array(data, DICTIONARIES.get(endpoint))) {
            JsonObject row = e.getAsJsonObject();
            Date modified = dateOf(row, "ModifyDate");
            if (from == null || (modified != null && !modified.before(from))) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing(row -> dateOf(row, "ModifyDate")));
        JsonArray page = new JsonArray();
        for (JsonObject row : rows.subList(0, Math.min(limit, rows.size()))) {
            JsonObject out = copy(row);
            if (endpoint.equals("Worker")) {
                for (String f : ACCOUNT_FIELDS) {
                    out.remove(f);
                }
            }
            page.add(out);
        }
        return ok(page);
    }

    // ---------------------------------------------------------------- documents

    private Reply putDocument(JsonObject document) {
        String localId = string(document, "LocalId");
        String type = string(document, "Type");
        if (type == null || type.isEmpty()) {
            return fail("Dokument nie ma typu");
        }
        String id = localId == null ? null : documentIdsByLocalId.get(localId);
        JsonObject stored;
        if (id != null) {
            // A resend of a document already stored keeps its id and number.
            stored = documents.get(id);
            String no = string(stored, "No");
            for (Map.Entry<String, JsonElement> field : document.entrySet()) {
                stored.add(field.getKey(), field.getValue());
            }
            stored.addProperty("Id", id);
            stored.addProperty("No", no);
        } else {
            id = String.valueOf(nextDocumentId++);
            stored = copy(document);
            stored.addProperty("Id", id);
            Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            stored.addProperty("No", type + "/" + id + "/" + now.get(Calendar.YEAR));
            documents.put(id, stored);
            if (localId != null) {
                documentIdsByLocalId.put(localId, id);
            }
        }
        stored.addProperty("Status", 1);
        stored.addProperty("ServerLastModifiyDate", format(new Date()));
        return ok(copy(stored));
    }

    private Reply getDocument(String id, String type) {
        JsonObject stored = id == null ? null : documents.get(id);
        if (stored == null || (type != null && !type.equals(string(stored, "Type")))) {
            return fail("Nie znaleziono dokumentu " + id);
        }
        return ok(copy(stored));
    }

    private Reply putAttachment(Request r) {
        Map<String, Part> parts = r.parts();
        Part descriptorPart = parts.get("documentAttachment");
        if (descriptorPart == null) {
            return fail("Brak opisu załącznika");
        }
        JsonObject descriptor = parseObject(descriptorPart.text());
        Part file = null;
        for (Part p : parts.values()) {
            if (p.fileName != null) {
                file = p;
            }
        }
        if (file == null) {
            return fail("Brak pliku załącznika");
        }
        JsonObject stored = copy(descriptor);
        stored.remove("Content");
        stored.addProperty("ServerId", nextAttachmentId++);
        stored.addProperty("PartName", file.name);
        stored.addProperty("PartFileName", file.fileName);
        stored.addProperty("Size", file.content.length);
        attachments.add(stored);
        return ok(new JsonPrimitive(true));
    }

    private static JsonObject parseObject(String text) {
        JsonElement e = com.google.gson.JsonParser.parseString(text);
        if (e.isJsonPrimitive()) {
            e = com.google.gson.JsonParser.parseString(e.getAsString());
        }
        return e.getAsJsonObject();
    }

    // ---------------------------------------------------------------- info

    private Reply info(String login, String module, String infoType, JsonObject params) {
        String kind = module + "/" + infoType;
        switch (kind) {
            case "RST/GetVehicleInfo": {
                JsonObject vehicle = vehicle(params);
                if (vehicle == null) {
                    return fail("Nie znaleziono pojazdu " + string(params, "VehicleId"));
                }
                JsonObject info = copy(vehicle);
                info.remove("Defects");
                JsonArray permitted = info.remove("PermittedDrivers").getAsJsonArray();
                String driver = string(params, "LocDriverId");
                boolean hasPermission = driver != null && permitted.contains(new JsonPrimitive(driver));
                info.addProperty("RequestedLocDriverHasPermission", hasPermission);
                info.addProperty("RequestedLocDriverHasPermissionColor", hasPermission ? "#2E7D32" : "#C62828");
                return ok(info);
            }
            case "RST/GetVehicleDefectInfo": {
                JsonObject vehicle = vehicle(params);
                if (vehicle == null) {
                    return fail("Nie znaleziono pojazdu " + string(params, "VehicleId"));
                }
                return ok(vehicle.get("Defects").deepCopy());
            }
            case "RUT/TrainSchedules":
                return ok(trainSchedules(params));
            case "WOS/GetWosChanges":
                return ok(wosChanges(params));
            case "R7/FindConsignmentNotes":
                return ok(consignmentNotes(params));
            default:
                return fail("Nieobsługiwany rodzaj informacji: " + kind);
        }
    }

    private JsonObject vehicle(JsonObject params) {
        String id = string(params, "VehicleId");
        JsonElement kind = params.get("VehicleKind");
        for (JsonElement e : array(data, "Vehicles")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("VehicleId").getAsString().equals(id)
                    && (kind == null || kind.isJsonNull() || kindMatches(v.get("VehicleKind").getAsInt(), kind))) {
                return v;
            }
        }
        return null;
    }

    /** The app sends VehicleKind as its enum: TrainCar(0), Locomotive(1), or a plural of them. */
    private static boolean kindMatches(int vehicleKind, JsonElement asked) {
        int k;
        if (asked.isJsonPrimitive() && asked.getAsJsonPrimitive().isNumber()) {
            k = asked.getAsInt();
        } else {
            String name = asked.getAsString();
            k = name.startsWith("Locomotive") ? 1 : name.startsWith("TrainCar") ? 0 : Integer.parseInt(name);
        }
        return k % 2 == vehicleKind;
    }

    private JsonArray trainSchedules(JsonObject params) {
        String worker = string(params, "WorkerId");
        boolean onlyForWorker = params.has("OnlyForWorker") && params.get("OnlyForWorker").getAsBoolean();
        Date forDate = dateOf(params, "ForDate");
        String forTrain = string(params, "ForTrainNumber");
        JsonArray result = new JsonArray();
        for (JsonElement e : array(data, "TrainSchedules")) {
            JsonObject s = e.getAsJsonObject();
            if (onlyForWorker && (worker == null || !s.get("WorkerIds").getAsJsonArray().contains(new JsonPrimitive(worker)))) {
                continue;
            }
            if (forTrain != null && !forTrain.equals(string(s, "TrainNo"))) {
                continue;
            }
            if (forDate != null && !sameDay(forDate, dateOf(s, "Date"))) {
                continue;
            }
            JsonObject out = copy(s);
            out.remove("WorkerIds");
            result.add(out);
        }
        return result;
    }

    private static boolean sameDay(Date a, Date b) {
        if (b == null) {
            return false;
        }
        Calendar x = Calendar.getInstance();
        x.setTime(a);
        Calendar y = Calendar.getInstance();
        y.setTime(b);
        return x.get(Calendar.YEAR) == y.get(Calendar.YEAR) && x.get(Calendar.DAY_OF_YEAR) == y.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * WOS documents the device lacks, or holds in an older version than the server's. The device
     * names each document it holds by the record's Id (sent as DocumentId).
     */
    private JsonArray wosChanges(JsonObject params) {
        Map<Integer, Date> held = new HashMap<>();
        for (JsonElement e : array(params, "WosDocuments")) {
            JsonObject d = e.getAsJsonObject();
            held.put(d.get("DocumentId").getAsInt(), dateOf(d, "DocumentLatestDate"));
        }
        JsonArray result = new JsonArray();
        for (JsonElement e : array(data, "WosDocuments")) {
            JsonObject d = e.getAsJsonObject();
            int id = d.get("Id").getAsInt();
            Date latest = dateOf(d, "ModifiedDate") != null ? dateOf(d, "ModifiedDate") : dateOf(d, "CreatedDate");
            if (!held.containsKey(id) || (held.get(id) != null && latest.after(held.get(id)))) {
                result.add(copy(d));
            }
        }
        return result;
    }

    /**
     * Consignment notes for an R7 panel: those created on the panel asked for or created elsewhere
     * (PanelId null), not those of another panel (PanelId 0 asks for no panel: all of them); then,
     * when sent, No as a part of the number (any case), JunctionStationId, the note's Date within
     * DateFrom..DateTo and ConsignmentNotesNo as the numbers wanted. WorkerId only names who asks.
     */
    private JsonArray consignmentNotes(JsonObject params) {
        int panel = params.has("PanelId") ? params.get("PanelId").getAsInt() : 0;
        String no = string(params, "No");
        String junction = string(params, "JunctionStationId");
        Date from = dateOf(params, "DateFrom");
        Date to = dateOf(params, "DateTo");
        JsonArray nos = array(params, "ConsignmentNotesNo");
        JsonArray result = new JsonArray();
        for (JsonElement e : array(data, "ConsignmentNotes")) {
            JsonObject n = e.getAsJsonObject();
            JsonElement notePanel = n.get("PanelId");
            if (panel != 0 && !notePanel.isJsonNull() && notePanel.getAsInt() != panel) {
                continue;
            }
            if (no != null && !string(n, "No").toLowerCase(Locale.ROOT).contains(no.trim().toLowerCase(Locale.ROOT))) {
                continue;
            }
            if (junction != null && !junction.equals(string(n, "JunctionStationId"))) {
                continue;
            }
            Date date = dateOf(n, "Date");
            if ((from != null && date.before(from)) || (to != null && date.after(to))) {
                continue;
            }
            if (nos.size() > 0 && !nos.contains(new JsonPrimitive(string(n, "No")))) {
                continue;
            }
            result.add(copy(n));
        }
        return result;
    }

    // ---------------------------------------------------------------- files

    private Reply file(String module, String documentType, String id) {
        for (JsonElement e : array(data, "Files")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("Module").getAsString().equals(module) && f.get("DocumentType").getAsString().equals(documentType)
                    && f.get("Id").getAsString().equals(id)) {
                return Reply.bytes(f.get("ContentType").getAsString(), f.get("Text").getAsString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return Reply.status(404, "Nie znaleziono pliku");
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
