// Stands in for the app's backend, which can't be had: a small working server on the JDK's
// com.sun.net.httpserver. It serves the API host at "/" and the dispatch host at "/dispatch/",
// keeps the drivers, loads and offers of stubs/server/seed.json in memory and answers from them.
package proj.dray.com.dray.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class DrayServer {

    /** Seed file, relative to the working directory (the project root); -Ddray.seed overrides. */
    public static final String SEED_PATH = "stubs/server/seed.json";

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Pattern SEED_DAY = Pattern.compile("\\$\\{DAY([+-]\\d+)\\}");

    private final Gson mGson = new GsonBuilder().serializeNulls().create();
    private final HttpServer mHttp;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);
    private final Path mFiles;
    private final SecureRandom mRandom = new SecureRandom();
    private final AtomicInteger mRequests = new AtomicInteger();

    private final Map<Integer, JsonObject> mDrivers = new LinkedHashMap<>();
    private final Map<String, Integer> mTokens = new HashMap<>();
    private final Map<String, JsonObject> mLoads = new LinkedHashMap<>();
    private final Map<String, Integer> mLoadDriver = new HashMap<>();
    private final Map<String, JsonObject> mOffers = new LinkedHashMap<>();
    private final Map<String, String> mPins = new HashMap<>();
    private final Map<String, List<String>> mBols = new HashMap<>();
    private final Map<Integer, List<String>> mPushTokens = new HashMap<>();
    private final List<JsonObject> mPings = new ArrayList<>();
    private final List<JsonObject> mDelayChecks = new ArrayList<>();
    private final List<JsonObject> mOsdReports = new ArrayList<>();
    private String mMinVersion = "2.0.0";
    private int mNextId = 1;
    private int mNextFile = 1;
    private boolean mFlakyBols;
    private int mBolPosts;
    private boolean mRefuseCompletions;

    private DrayServer(int port, String seed) throws IOException {
        mFiles = Files.createTempDirectory("dray-server");
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttp.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mHttp.setExecutor(mExecutor);
        loadSeed(seed);
    }

    // ----- starting, stopping and the state that tests look at -----------------------------------

    /** Starts on the given port (0 = a free one) with the default seed file. */
    public static DrayServer start(int port) throws IOException {
        return start(port, defaultSeed());
    }

    public static DrayServer start(int port, Path seed) throws IOException {
        DrayServer server = new DrayServer(port, new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        server.mHttp.start();
        return server;
    }

    public static Path defaultSeed() {
        return Paths.get(System.getProperty("dray.seed", SEED_PATH));
    }

    public void stop() {
        mHttp.stop(0);
        mExecutor.shutdownNow();
    }

    public int port() {
        return mHttp.getAddress().getPort();
    }

    /** The app's BASE_URL; its API sits under "api/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The app's DISPATCH_BASE_URL. */
    public String dispatchUrl() {
        return baseUrl() + "dispatch/";
    }

    public int requestCount() {
        return mRequests.get();
    }

    public synchronized String lastPin(String phoneNumber) {
        return mPins.get(phoneKey(phoneNumber));
    }

    public synchronized String tokenOf(int driverId) {
        for (Map.Entry<String, Integer> entry : mTokens.entrySet()) {
            if (entry.getValue() == driverId) {
                return entry.getKey();
            }
        }
        return null;
    }

    public synchronized JsonObject driver(int driverId) {
        return mDrivers.containsKey(driverId) ? mDrivers.get(driverId).deepCopy() : null;
    }

    /** The load as the API shows it, or null. */
    public synchronized JsonObject load(String loadId) {
        return mLoads.containsKey(loadId) ? render(loadId) : null;
    }

    public synchronized JsonObject offer(String uuid) {
        return mOffers.containsKey(uuid) ? mOffers.get(uuid).deepCopy() : null;
    }

    /** Names of the documents stored for a load, in upload order. */
    public synchronized List<String> bols(String loadId) {
        return new ArrayList<>(list(mBols, loadId));
    }

    public synchronized List<JsonObject> pings() {
        return new ArrayList<>(mPings);
    }

    public synchronized List<JsonObject> delayChecks() {
        return new ArrayList<>(mDelayChecks);
    }

    public synchronized List<JsonObject> osdReports() {
        return new ArrayList<>(mOsdReports);
    }

    public synchronized List<String> pushTokens(int driverId) {
        return new ArrayList<>(list(mPushTokens, driverId));
    }

    public synchronized void setMinVersion(String minVersion) {
        mMinVersion = minVersion;
    }

    /** From now on every other document upload (the first, third, ...) is answered 503, as a flaky network would. */
    public synchronized void failEveryOtherBol() {
        mFlakyBols = true;
    }

    /** From now on every completion of a load is answered 503. */
    public synchronized void refuseCompletions() {
        mRefuseCompletions = true;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        DrayServer server = start(port, args.length > 1 ? Paths.get(args[1]) : defaultSeed());
        System.out.println("Dray server: base " + server.baseUrl() + " dispatch " + server.dispatchUrl());
        System.out.println("Point the app at it with -Ddray.base_url=" + server.baseUrl()
                + " -Ddray.dispatch_url=" + server.dispatchUrl());
        for (JsonObject driver : server.mDrivers.values()) {
            int id = driver.get("id").getAsInt();
            System.out.println("  driver " + id + " phone " + str(driver, "mobile_phone") + " token " + server.tokenOf(id));
        }
    }

    // ----- seed ----------------------------------------------------------------------------------

    private void loadSeed(String text) {
        // "${DAY+n}" in the seed stands for the date n days from today (UTC), so loads stay
        // upcoming or past whenever the server runs.
        Matcher day = SEED_DAY.matcher(text);
        StringBuffer dated = new StringBuffer();
        while (day.find()) {
            day.appendReplacement(dated, LocalDate.now(ZoneOffset.UTC).plusDays(Integer.parseInt(day.group(1))).toString());
        }
        day.appendTail(dated);
        JsonObject seed = JsonParser.parseString(dated.toString()).getAsJsonObject();
        if (seed.has("min_version")) {
            mMinVersion = seed.get("min_version").getAsString();
        }
        for (JsonElement element : seed.getAsJsonArray("drivers")) {
            JsonObject driver = element.getAsJsonObject();
            mTokens.put(driver.remove("token").getAsString(), driver.get("id").getAsInt());
            mDrivers.put(driver.get("id").getAsInt(), driver);
        }
        for (JsonElement element : seed.getAsJsonArray("loads")) {
            JsonObject load = element.getAsJsonObject();
            String id = load.get("id").getAsString();
            mLoadDriver.put(id, load.remove("driver").getAsInt());
            load.remove("next_load_action");
            mLoads.put(id, load);
            mNextId = Math.max(mNextId, Integer.parseInt(id) + 1);
        }
        for (JsonElement element : seed.getAsJsonArray("offers")) {
            mOffers.put(element.getAsJsonObject().get("uuid").getAsString(), element.getAsJsonObject());
        }
    }

    // ----- HTTP ----------------------------------------------------------------------------------

    /** One answer: status, body and its content type. */
    private static final class Reply {
        final int status;
        final byte[] body;
        final String type;
        final Map<String, String> headers = new HashMap<>();

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    /** A multipart part. */
    private static final class Part {
        String name;
        String filename;
        byte[] data;

        String text() {
            String value = new String(data, StandardCharsets.UTF_8).trim();
            // Parts labelled application/json may carry a quoted JSON string.
            return value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")
                    ? JsonParser.parseString(value).getAsString() : value;
        }
    }

    /** A request body: JSON or urlencoded fields, or multipart parts. */
    private static final class Body {
        final JsonObject fields = new JsonObject();
        final Map<String, Part> parts = new HashMap<>();
    }

    private void serve(HttpExchange exchange) throws IOException {
        mRequests.incrementAndGet();
        Reply reply;
        try {
            byte[] raw = readAll(exchange.getRequestBody());
            synchronized (this) {
                reply = route(exchange, raw);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, "detail", e.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply route(HttpExchange exchange, byte[] raw) {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        Body body = parseBody(exchange.getRequestHeaders().getFirst("Content-Type"), raw);
        Matcher m;

        // Open to all: dispatch, sign-in, the version check and the stored files.
        if (path.equals("/dispatch/ping")) {
            return method.equals("POST") ? ping(body) : notAllowed();
        }
        if (path.equals("/api-token-auth/ocp/request/")) {
            return method.equals("POST") ? requestPin(body) : notAllowed();
        }
        if (path.equals("/api-token-auth/ocp/verify/")) {
            return method.equals("POST") ? verifyPin(body) : notAllowed();
        }
        if (path.equals("/app-version/andrea/")) {
            JsonObject version = new JsonObject();
            version.addProperty("min", mMinVersion);
            return method.equals("GET") ? json(200, version) : notAllowed();
        }
        if ((m = match("/media/([A-Za-z0-9_.-]+)", path)) != null) {
            return method.equals("GET") ? file(m.group(1)) : notAllowed();
        }

        // Everything else needs "Authorization: Token <t>".
        if (!path.startsWith("/api/") && !path.startsWith("/map/mapbox/route/")) {
            return error(404, "detail", "Not found.");
        }
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Integer driver = header != null && header.startsWith("Token ") ? mTokens.get(header.substring(6).trim()) : null;
        if (driver == null) {
            return error(401, "detail", "Invalid token.");
        }

        if ((m = match("/map/mapbox/route/(.*)", path)) != null) {
            return method.equals("GET") ? route(m.group(1)) : notAllowed();
        }
        if (path.equals("/api/loads/")) {
            if (method.equals("POST")) {
                return tender(driver, body);
            }
            return method.equals("GET") ? loadList(driver, query != null && query.contains("upcoming=true") ? "upcoming" : "all") : notAllowed();
        }
        if ((m = match("/api/loads/(current|previous)/", path)) != null) {
            if (!method.equals("GET")) {
                return notAllowed();
            }
            if (m.group(1).equals("previous")) {
                return loadList(driver, "previous");
            }
            String current = currentLoad(driver);
            return current == null ? error(404, "detail", "No current load.") : json(200, render(current));
        }
        if ((m = match("/api/offers/([^/]+)/", path)) != null) {
            if (!method.equals("GET")) {
                return notAllowed();
            }
            return mOffers.containsKey(m.group(1)) ? json(200, mOffers.get(m.group(1))) : error(404, "detail", "Not found.");
        }
        if ((m = match("/api/loads/([^/]+)/(.*)", path)) != null) {
            String loadId = m.group(1);
            if (!mLoads.containsKey(loadId) || mLoadDriver.get(loadId) != driver.intValue()) {
                return error(404, "detail", "Not found.");
            }
            return loadCall(method, loadId, m.group(2), body);
        }
        if ((m = match("/api/drivers/([^/]+)/(.*)", path)) != null) {
            if (!m.group(1).equals(String.valueOf(driver))) {
                return error(404, "detail", "Not found.");
            }
            return driverCall(method, driver, m.group(2), body);
        }
        return error(404, "detail", "Not found.");
    }

    private Reply loadCall(String method, String loadId, String rest, Body body) {
        Matcher m;
        if (rest.isEmpty()) {
            return method.equals("GET") ? json(200, render(loadId)) : notAllowed();
        }
        if (rest.equals("arrival") || rest.equals("departure")) {
            return method.equals("POST") ? stamp(loadId, rest, body) : notAllowed();
        }
        if (rest.equals("bols/")) {
            if (method.equals("POST")) {
                return addBol(loadId, body);
            }
            JsonArray documents = new JsonArray();
            for (String name : list(mBols, loadId)) {
                JsonObject document = new JsonObject();
                document.addProperty("document", baseUrl() + "media/" + name);
                documents.add(document);
            }
            return method.equals("GET") ? json(200, documents) : notAllowed();
        }
        if (rest.equals("complete")) {
            if (!method.equals("POST")) {
                return notAllowed();
            }
            if (mRefuseCompletions) {
                return error(503, "detail", "Service unavailable.");
            }
            mLoads.get(loadId).addProperty("status", 4);
            return json(200, render(loadId));
        }
        if (rest.equals("delay-checks/")) {
            if (!method.equals("POST")) {
                return notAllowed();
            }
            for (String field : new String[] {"has_delay", "minutes", "reason"}) {
                if (!body.fields.has(field)) {
                    return error(400, field, "This field is required.");
                }
            }
            return json(201, keep(mDelayChecks, body.fields, "load", loadId));
        }
        if ((m = match("load-actions/([^/]+)/osd-reports/", rest)) != null) {
            if (!method.equals("POST")) {
                return notAllowed();
            }
            if (action(loadId, m.group(1)) == null) {
                return error(404, "detail", "Not found.");
            }
            if (str(body.fields, "description") == null) {
                return error(400, "description", "This field is required.");
            }
            JsonObject report = keep(mOsdReports, body.fields, "load", loadId);
            report.addProperty("load_action", Integer.parseInt(m.group(1)));
            return json(201, report);
        }
        return error(404, "detail", "Not found.");
    }

    private Reply driverCall(String method, int driverId, String rest, Body body) {
        JsonObject driver = mDrivers.get(driverId);
        if (rest.isEmpty()) {
            return method.equals("GET") ? json(200, driver) : notAllowed();
        }
        if (rest.equals("profile/avatar")) {
            if (!method.equals("POST")) {
                return notAllowed();
            }
            Part avatar = body.parts.get("avatar");
            if (avatar == null || avatar.filename == null) {
                return error(400, "avatar", "No file was submitted.");
            }
            String name = store("avatar_" + driverId, avatar);
            JsonObject profile = driver.has("driverprofile") && driver.get("driverprofile").isJsonObject()
                    ? driver.getAsJsonObject("driverprofile") : new JsonObject();
            profile.addProperty("avatar", baseUrl() + "media/" + name);
            driver.add("driverprofile", profile);
            return json(201, driver);
        }
        if (rest.equals("push-settings/gcm")) {
            String token = str(body.fields, "gcm_registration_id");
            List<String> tokens = list(mPushTokens, driverId);
            JsonObject setting = new JsonObject();
            setting.addProperty("driver", driverId);
            setting.addProperty("gcm_registration_id", token);
            if (method.equals("POST")) {
                if (token == null) {
                    return error(400, "gcm_registration_id", "This field is required.");
                }
                if (!tokens.contains(token)) {
                    tokens.add(token);
                }
                return json(201, setting);
            }
            if (method.equals("DELETE")) {
                // Without a registration id every one of the driver's is removed.
                if (token == null) {
                    tokens.clear();
                    return json(200, setting);
                }
                return tokens.remove(token) ? json(200, setting) : error(404, "detail", "Not found.");
            }
            return notAllowed();
        }
        return error(404, "detail", "Not found.");
    }

    // ----- sign-in -------------------------------------------------------------------------------

    private Reply requestPin(Body body) {
        String phone = str(body.fields, "phone_number");
        if (phone == null || phone.trim().isEmpty()) {
            return error(400, "phone_number", "This field is required.");
        }
        if (driverByPhone(phone) == null) {
            return error(400, "phone_number", "No driver is registered with this phone number.");
        }
        String pin = String.format("%04d", mRandom.nextInt(10000));
        mPins.put(phoneKey(phone), pin);
        // The console stands for the text message.
        System.out.println("Dray server: PIN for " + phone + " is " + pin);
        JsonObject answer = new JsonObject();
        answer.addProperty("details", "A PIN was sent to " + phone + ".");
        return json(200, answer);
    }

    private Reply verifyPin(Body body) {
        String phone = str(body.fields, "phone_number");
        String pin = str(body.fields, "pin");
        if (pin == null || pin.trim().isEmpty()) {
            return error(400, "pin", "This field is required.");
        }
        String key = null;
        for (Map.Entry<String, String> entry : mPins.entrySet()) {
            if (entry.getValue().equals(pin.trim()) && (phone == null || entry.getKey().equals(phoneKey(phone)))) {
                key = entry.getKey();
            }
        }
        JsonObject driver = key == null ? null : driverByPhone(key);
        if (driver == null) {
            return error(400, "detail", "The PIN is not valid for this phone number.");
        }
        mPins.remove(key);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", tokenOf(driver.get("id").getAsInt()));
        answer.add("driver", driver);
        return json(200, answer);
    }

    private JsonObject driverByPhone(String phone) {
        for (JsonObject driver : mDrivers.values()) {
            String own = str(driver, "mobile_phone");
            if (own != null && phoneKey(own).equals(phoneKey(phone))) {
                return driver;
            }
        }
        return null;
    }

    /** Phone numbers compare by their last ten digits, so "+1(555) 123-4567" matches "+15551234567". */
    private static String phoneKey(String phone) {
        String digits = phone.replaceAll("\\D", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    // ----- loads ---------------------------------------------------------------------------------

    /** The load in progress (status 2), else the first accepted one (status 1), else null. */
    private String currentLoad(int driver) {
        String accepted = null;
        for (String id : mLoads.keySet()) {
            int status = mLoads.get(id).get("status").getAsInt();
            if (mLoadDriver.get(id) == driver && status == 2) {
                return id;
            }
            if (mLoadDriver.get(id) == driver && status == 1 && accepted == null) {
                accepted = id;
            }
        }
        return accepted;
    }

    /** "upcoming": accepted loads other than the current one, soonest first; "previous":
     *  finished, cancelled or failed loads, latest first; "all": every load of the driver. */
    private Reply loadList(int driver, String which) {
        String current = currentLoad(driver);
        List<JsonObject> loads = new ArrayList<>();
        for (String id : mLoads.keySet()) {
            int status = mLoads.get(id).get("status").getAsInt();
            boolean upcoming = status == 1 && !id.equals(current);
            boolean previous = status >= 3 || status == -1;
            if (mLoadDriver.get(id) == driver && (which.equals("all") || which.equals("upcoming") && upcoming
                    || which.equals("previous") && previous)) {
                loads.add(render(id));
            }
        }
        Collections.sort(loads, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return String.valueOf(firstTime(a)).compareTo(String.valueOf(firstTime(b)));
            }
        });
        if (which.equals("previous")) {
            Collections.reverse(loads);
        }
        JsonArray array = new JsonArray();
        for (JsonObject load : loads) {
            array.add(load);
        }
        return json(200, array);
    }

    private static String firstTime(JsonObject load) {
        JsonArray actions = load.getAsJsonObject("offer").getAsJsonArray("loadaction_set");
        return actions.size() == 0 ? "" : str(actions.get(0).getAsJsonObject(), "datetime_utc");
    }

    /** The load as the API shows it: next_load_action is its first action not yet departed. */
    private JsonObject render(String loadId) {
        JsonObject load = mLoads.get(loadId).deepCopy();
        JsonObject next = nextAction(load);
        load.add("next_load_action", next == null ? JsonNull.INSTANCE : next);
        return load;
    }

    private static JsonObject nextAction(JsonObject load) {
        for (JsonElement action : load.getAsJsonObject("offer").getAsJsonArray("loadaction_set")) {
            if (str(action.getAsJsonObject(), "departure_at") == null) {
                return action.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject action(String loadId, String actionId) {
        for (JsonElement action : mLoads.get(loadId).getAsJsonObject("offer").getAsJsonArray("loadaction_set")) {
            if (action.getAsJsonObject().get("id").getAsString().equals(actionId)) {
                return action.getAsJsonObject();
            }
        }
        return null;
    }

    /** Arrival or departure at the load's next stop: the stop gets the time and the place. */
    private Reply stamp(String loadId, String kind, Body body) {
        for (String field : new String[] {"latitude", "longitude"}) {
            Part part = body.parts.get(field);
            String value = part != null ? part.text() : str(body.fields, field);
            try {
                Double.parseDouble(value);
            } catch (RuntimeException e) {
                return error(400, field, "A valid number is required.");
            }
        }
        JsonObject load = mLoads.get(loadId);
        JsonObject next = nextAction(load);
        if (next == null) {
            return error(400, "detail", "Every stop of this load is done.");
        }
        String now = LocalDateTime.now(ZoneOffset.UTC).format(STAMP);
        next.addProperty(kind + "_at", now);
        if (kind.equals("arrival") && load.get("status").getAsInt() == 1) {
            load.addProperty("status", 2);
        }
        if (kind.equals("departure") && nextAction(load) == null) {
            // The last stop is done; the load now waits for its documents.
            load.addProperty("status", 3);
        }
        return json(201, render(loadId));
    }

    private Reply addBol(String loadId, Body body) {
        if (mFlakyBols && mBolPosts++ % 2 == 0) {
            return error(503, "detail", "Service unavailable.");
        }
        Part document = body.parts.get("document");
        if (document == null || document.filename == null) {
            return error(400, "document", "No file was submitted.");
        }
        String name = store("bol_" + loadId, document);
        list(mBols, loadId).add(name);
        try {
            Files.write(mFiles.resolve(name.substring(0, name.lastIndexOf('.')) + "_thumb.png"), thumbnail(document.data));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("load", Integer.parseInt(loadId));
        answer.addProperty("document", baseUrl() + "media/" + name);
        return json(201, answer);
    }

    /** POST loads/ with {offer, driver, token}: the offer becomes an accepted load of the driver. */
    private Reply tender(int driver, Body body) {
        String uuid = str(body.fields, "offer");
        String driverField = str(body.fields, "driver");
        if (uuid == null || !mOffers.containsKey(uuid)) {
            return error(400, "offer", "This offer is no longer available.");
        }
        if (driverField != null && !driverField.isEmpty() && !driverField.equals(String.valueOf(driver))) {
            return error(400, "driver", "An offer can be accepted only by the signed-in driver.");
        }
        JsonObject offer = mOffers.remove(uuid);
        String id = String.valueOf(mNextId++);
        JsonObject load = new JsonObject();
        load.addProperty("id", Integer.parseInt(id));
        load.addProperty("status", 1);
        load.addProperty("external_load_id", "EXT-" + id);
        load.addProperty("external_load_name", (offer.has("company") && offer.get("company").isJsonObject()
                ? str(offer.getAsJsonObject("company"), "company_name") + " " : "") + "load " + id);
        load.add("offer", offer);
        mLoads.put(id, load);
        mLoadDriver.put(id, driver);
        return json(201, render(id));
    }

    // ----- the rest: ping, route, files ----------------------------------------------------------

    private Reply ping(Body body) {
        for (String field : new String[] {"did", "lat", "lon"}) {
            if (!body.fields.has(field)) {
                return error(400, field, "This field is required.");
            }
        }
        JsonObject ping = body.fields.deepCopy();
        mPings.add(ping);
        return json(201, ping);
    }

    /** A route through "lon,lat;lon,lat;..." with four steps on each leg; every number is a double. */
    private Reply route(String points) {
        List<double[]> stops = new ArrayList<>();
        try {
            for (String point : points.isEmpty() ? new String[0] : points.split(";")) {
                String[] lonLat = point.split(",");
                stops.add(new double[] {Double.parseDouble(lonLat[0]), Double.parseDouble(lonLat[1])});
            }
        } catch (RuntimeException e) {
            return error(400, "detail", "Coordinates must read lon,lat;lon,lat.");
        }
        JsonArray coordinates = new JsonArray();
        for (int i = 0; i < stops.size(); i++) {
            for (int step = 0; step < (i == stops.size() - 1 ? 1 : 4); step++) {
                double[] a = stops.get(i);
                double[] b = i == stops.size() - 1 ? a : stops.get(i + 1);
                JsonArray point = new JsonArray();
                point.add(Math.round((a[0] + (b[0] - a[0]) * step / 4) * 1e6) / 1e6);
                point.add(Math.round((a[1] + (b[1] - a[1]) * step / 4) * 1e6) / 1e6);
                coordinates.add(point);
            }
        }
        JsonObject geometry = new JsonObject();
        geometry.add("coordinates", coordinates);
        JsonObject route = new JsonObject();
        route.add("geometry", geometry);
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject answer = new JsonObject();
        answer.add("routes", routes);
        Reply reply = json(200, answer);
        reply.headers.put("Cache-Control", "max-age=3600");
        return reply;
    }

    private Reply file(String name) {
        Path file = mFiles.resolve(name);
        if (!Files.isRegularFile(file)) {
            return error(404, "detail", "Not found.");
        }
        try {
            return new Reply(200, Files.readAllBytes(file), name.endsWith(".png") ? "image/png"
                    : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Stores an uploaded file as prefix_n.ext and returns that name. */
    private String store(String prefix, Part part) {
        String ext = part.filename.matches(".*\\.[A-Za-z0-9]{1,5}") ? part.filename.substring(part.filename.lastIndexOf('.')).toLowerCase() : ".jpg";
        String name = prefix + "_" + (mNextFile++) + ext;
        try {
            Files.write(mFiles.resolve(name), part.data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return name;
    }

    /** A 160-pixel-wide PNG of the image, or a grey tile when the file is no image. */
    private static byte[] thumbnail(byte[] data) throws IOException {
        BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(data));
        int width = 160;
        int height = image == null ? 160 : Math.max(1, image.getHeight() * width / image.getWidth());
        BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = thumb.createGraphics();
        graphics.setColor(Color.GRAY);
        graphics.fillRect(0, 0, width, height);
        if (image != null) {
            graphics.drawImage(image, 0, 0, width, height, null);
        }
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "png", out);
        return out.toByteArray();
    }

    // ----- helpers -------------------------------------------------------------------------------

    private JsonObject keep(List<JsonObject> store, JsonObject fields, String key, String loadId) {
        JsonObject kept = fields.deepCopy();
        kept.addProperty("id", store.size() + 1);
        kept.addProperty(key, Integer.parseInt(loadId));
        store.add(kept);
        return kept;
    }

    private static <K> List<String> list(Map<K, List<String>> map, K key) {
        if (!map.containsKey(key)) {
            map.put(key, new ArrayList<String>());
        }
        return map.get(key);
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private Reply json(int status, JsonElement body) {
        return new Reply(status, mGson.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /** Errors as the app reads them: {field: [message]}. */
    private Reply error(int status, String field, String message) {
        JsonObject body = new JsonObject();
        JsonArray messages = new JsonArray();
        messages.add(message);
        body.add(field, messages);
        return json(status, body);
    }

    private Reply notAllowed() {
        return error(405, "detail", "Method not allowed.");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Reads a JSON, urlencoded or multipart/form-data body. */
    private static Body parseBody(String contentType, byte[] raw) {
        Body body = new Body();
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("multipart/form-data")) {
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
            if (boundary.find()) {
                for (Part part : multipart(raw, boundary.group(1))) {
                    body.parts.put(part.name, part);
                    if (part.filename == null) {
                        body.fields.addProperty(part.name, part.text());
                    }
                }
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(raw, StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (!kv[0].isEmpty()) {
                    body.fields.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
        } else if (raw.length > 0) {
            try {
                JsonElement parsed = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                if (parsed.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> entry : parsed.getAsJsonObject().entrySet()) {
                        body.fields.add(entry.getKey(), entry.getValue());
                    }
                }
            } catch (RuntimeException e) {
                // Not JSON: no fields.
            }
        }
        return body;
    }

    private static List<Part> multipart(byte[] raw, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int at = indexOf(raw, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int next = indexOf(raw, delimiter, start);
            if (next < 0 || raw.length > start + 1 && raw[start] == '-' && raw[start + 1] == '-') {
                break;
            }
            String section = new String(raw, start, next - start, StandardCharsets.ISO_8859_1);
            int headerEnd = section.indexOf("\r\n\r\n");
            int gap = 4;
            if (headerEnd < 0) {
                headerEnd = section.indexOf("\n\n");
                gap = 2;
            }
            if (headerEnd >= 0) {
                String headers = section.substring(0, headerEnd);
                int dataStart = start + headerEnd + gap;
                int dataEnd = next;
                if (dataEnd - 1 >= dataStart && raw[dataEnd - 1] == '\n') {
                    dataEnd -= dataEnd - 2 >= dataStart && raw[dataEnd - 2] == '\r' ? 2 : 1;
                }
                Part part = new Part();
                Matcher name = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(headers);
                Matcher filename = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
                part.name = name.find() ? name.group(1) : "";
                part.filename = filename.find() ? filename.group(1) : null;
                byte[] data = new byte[dataEnd - dataStart];
                System.arraycopy(raw, dataStart, data, 0, data.length);
                part.data = data;
                parts.add(part);
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = from; i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
