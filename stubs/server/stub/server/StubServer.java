// Stand-in for the app's backend and its outside services: one local HTTP server on in-memory state seeded from stubs/server/seed.json.
package stub.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import static java.nio.charset.StandardCharsets.*;

public class StubServer {
    static final String API = "/suixingou/rest/sxg_blu/";
    static final Gson GSON = new Gson();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final SecureRandom RND = new SecureRandom();
    static final Map<String, Route> routes = new HashMap<>();
    static final Map<String, String> codes = new HashMap<>(), tokens = new HashMap<>();
    static final Map<String, byte[]> files = new HashMap<>();
    static JsonObject db;
    static int seq;
    private static String base;

    interface Route { Object handle(Req r) throws Exception; }
    interface Handler { Object handle(Req r, JsonObject user) throws Exception; }
    static class Fail extends RuntimeException { final String code; Fail(String code, String msg) { super(msg); this.code = code; } }
    static class Raw { final int status; final byte[] body; final String type;
        Raw(int status, byte[] body, String type) { this.status = status; this.body = body; this.type = type; } }

    static {
        reset();
        on("util/getVersion", false, (r, u) -> db.get("version"));
        on("util/getCheckCode", false, (r, u) -> { sendCode(r.s("phone")); return null; });
        on("clerk/appLogin", false, (r, u) -> login(r));
        on("clerk/appLogout", true, (r, u) -> { tokens.remove(r.header("token")); return null; });
        on("clerk/getUserInfo", true, (r, u) -> userInfo(u));
        on("store/getNotice", true, (r, u) -> notices(u));
        on("app/order/checkPermission", true, (r, u) -> { canOrder(u); return null; });
        on("clerk/verificationClerk", true, (r, u) -> verify(r, u));
        on("clerk/sign", true, (r, u) -> {
            if (s(u, "faceppUrl").isEmpty()) throw fail("identity not verified yet");
            u.addProperty("signStatus", "true");
            return null;
        });
        Orders.register();
        Stores.register();
        Vision.register();
    }

    public static synchronized String start() {
        if (base == null) base = "http://127.0.0.1:" + listen(0, true) + "/";
        return base;
    }

    public static void main(String[] a) throws InterruptedException {
        int port = listen(a.length > 0 ? Integer.parseInt(a[0]) : 8899, false);
        System.out.println("stub server on http://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }

    /** Reloads the seed (system property sxg.seed, default stubs/server/seed.json): codes, files and tokens but the seed's go. */
    public static synchronized void reset() {
        try {
            byte[] b = Files.readAllBytes(Paths.get(System.getProperty("sxg.seed", "stubs/server/seed.json")));
            db = new JsonParser().parse(new String(b, UTF_8)).getAsJsonObject();
        } catch (IOException e) { throw new UncheckedIOException(e); }
        codes.clear(); tokens.clear(); files.clear(); seq = 1000;
        for (JsonObject u : all("users")) if (u.has("token")) tokens.put(s(u, "token"), s(u, "clerkCode"));
        for (JsonObject o : all("orders")) for (String k : new String[]{"createTime", "auditTime"})
            if (o.has(k + "DaysAgo")) o.addProperty(k, LocalDateTime.now().minusDays(o.remove(k + "DaysAgo").getAsInt()).format(TIME));
    }

    public static synchronized String lastSmsCode(String phone) { return codes.get(phone); }

    /** The live state (seed plus changes); tests may adjust it. */
    public static JsonObject data() { return db; }

    static int listen(int port, boolean daemon) {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(daemon); return t; }));
            s.createContext("/", StubServer::exchange);
            Thread t = new Thread(s::start);
            t.setDaemon(daemon);
            t.start();
            t.join();
            return s.getAddress().getPort();
        } catch (IOException | InterruptedException e) { throw new IllegalStateException(e); }
    }

    static void exchange(HttpExchange x) throws IOException {
        Object out;
        try {
            Req r = new Req(x);
            String p = x.getRequestURI().getPath();
            Route h = routes.get(p);
            synchronized (StubServer.class) { out = h != null ? h.handle(r) : file(p); }
        } catch (Exception e) {
            e.printStackTrace();
            out = new Raw(500, GSON.toJson(obj("error_message", String.valueOf(e))).getBytes(UTF_8), null);
        }
        Raw raw = out instanceof Raw ? (Raw) out : new Raw(200, GSON.toJson(out).getBytes(UTF_8), null);
        x.getResponseHeaders().set("Content-Type", raw.type != null ? raw.type : "application/json;charset=UTF-8");
        x.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
        x.getResponseBody().write(raw.body);
        x.close();
    }

    /** Stored files come back under the backend prefix and the file/image paths the app names. */
    static Raw file(String p) {
        for (String pre : new String[]{API, "/app/rest/files/", "/rest/files/", "/rest/images/"}) {
            byte[] b = p.startsWith(pre) ? files.get(p.substring(pre.length())) : null;
            if (b != null) return new Raw(200, b, b.length > 3 && b[1] == 'P' ? "image/png" : "image/jpeg");
        }
        return new Raw(404, GSON.toJson(obj("code", "404", "message", "not found: " + p)).getBytes(UTF_8), null);
    }

    /** A backend endpoint: answers BaseResponse JSON; with auth it needs the "token" header issued at login. */
    static void on(String endpoint, boolean auth, Handler h) {
        routes.put(API + endpoint, r -> {
            JsonObject user = auth ? find("users", "clerkCode", tokens.getOrDefault(r.header("token"), "-")) : null;
            if (auth && (user == null || "0".equals(s(user, "status")))) return obj("code", "0003", "message", "Login expired, please log in again");
            try {
                JsonObject res = obj("code", "0000", "message", "success");
                res.add("result", GSON.toJsonTree(h.handle(r, user)));
                return res;
            } catch (Fail f) {
                return obj("code", f.code, "message", f.getMessage());
            } catch (RuntimeException e) {
                return obj("code", "0001", "message", String.valueOf(e));
            }
        });
    }

    /**
     * The six-digit code is only printed to standard output and stored in codes, where lastSmsCode
     * returns it to tests. No text message is sent, unlike a real SMS service. A later call for
     * the same phone replaces the earlier code.
     */
    static void sendCode(String phone) {
        if (!phone.matches("1\\d{10}")) throw fail("Invalid phone number");
        String c = String.format("%06d", RND.nextInt(1000000));
        codes.put(phone, c);
        System.out.println("SMS to " + phone + ": " + c);
    }

    static void checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) throw fail("Wrong SMS code");
        codes.remove(phone);
    }

    static Object login(Req r) {
        String phone = r.s("phone");
        checkCode(phone, r.s("checkCode"));
        JsonObject u = find("users", "phone", phone);
        if (u == null) arr("users").add(u = obj("clerkCode", next("C"), "phone", phone, "role", "10", "status", "1", "signStatus", "false"));
        if ("0".equals(s(u, "status"))) throw fail("This account is disabled");
        merge(r, u, "phone", "checkCode");
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, s(u, "clerkCode"));
        JsonObject g = userInfo(u);
        g.addProperty("token", t);
        return g;
    }

    /** The user as both GlobalUserInfo (login) and UserInfo (clerk/getUserInfo) read it. */
    static JsonObject userInfo(JsonObject u) {
        JsonObject o = obj("clerkName", s(u, "name")), st = find("stores", "storeCode", s(u, "storeCode"));
        for (String k : new String[]{"clerkCode", "name", "phone", "certNo", "role", "signStatus", "clerkSyncStatus", "clerkCreditAmount", "storeCode"})
            o.addProperty(k, s(u, k));
        String[] m = {"storeName", "name", "storeProvince", "province", "storeCity", "city", "storeCreditAmount", "storeCreditAmount", "storeSyncStatus", "storeSyncStatus"};
        for (int i = 0; st != null && i < m.length; i += 2) o.addProperty(m[i], s(st, m[i + 1]));
        return o;
    }

    static List<JsonObject> notices(JsonObject u) {
        JsonObject st = find("stores", "storeCode", s(u, "storeCode"));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject n : all("notices"))
            if ("1".equals(s(n, "status")) && (s(n, "province").isEmpty() || st != null && s(n, "province").equals(s(st, "province")))
                    && (s(n, "city").isEmpty() || st != null && s(n, "city").equals(s(st, "city")))) l.add(n);
        return l;
    }

    /** May this user take orders: a store that passed audit and a signed clerk ("0004" when not signed). */
    static JsonObject canOrder(JsonObject u) {
        JsonObject st = find("stores", "storeCode", s(u, "storeCode"));
        if (st == null) throw fail("No store is bound to this account");
        if (!"true".equals(s(u, "signStatus"))) throw new Fail("0004", "Clerk has not signed");
        if (!"2".equals(s(st, "storeSyncStatus"))) throw fail("The store has not passed audit");
        return st;
    }

    static Object verify(Req r, JsonObject u) {
        require(r.p, "name", "certNo");
        if (!r.files.containsKey("facepp")) throw fail("Face image missing");
        if (find("stores", "storeCode", s(u, "storeCode")) == null) throw fail("No store is bound to this account");
        if (!s(u, "certNo").isEmpty() && !s(u, "certNo").equalsIgnoreCase(r.s("certNo")) || !s(u, "name").isEmpty() && !s(u, "name").equals(r.s("name")))
            throw fail("ID card does not match this clerk");
        merge(r, u);
        u.addProperty("faceppUrl", save(r.files.get("facepp")));
        return null;
    }

    // ---- JSON and state helpers ----
    static Fail fail(String msg) { return new Fail("0001", msg); }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject set(JsonObject o, String... kv) {
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    static JsonArray arr(String k) { return db.getAsJsonArray(k); }

    static List<JsonObject> all(String k) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(k)) l.add(e.getAsJsonObject());
        return l;
    }

    static JsonObject find(String k, String field, String v) {
        for (JsonObject o : all(k)) if (s(o, field).equals(v)) return o;
        return null;
    }

    static String next(String prefix) { return prefix + (++seq); }

    static String now() { return LocalDateTime.now().format(TIME); }

    static void require(JsonObject o, String... keys) {
        for (String k : keys) if (s(o, k).trim().isEmpty()) throw fail("Missing " + k);
    }

    static String save(byte[] b) { String id = next("F"); files.put(id, b); return id; }

    /** Copies the request's non-blank text fields into o, all but the given keys. */
    static void merge(Req r, JsonObject o, String... except) {
        for (String k : r.p.keySet())
            if (!r.s(k).isEmpty() && !Arrays.asList(except).contains(k)) o.addProperty(k, r.s(k));
    }

    /** Stores each uploaded file and records its id under the part name + "Url". */
    static void saveFiles(Req r, JsonObject o) { r.files.forEach((k, b) -> o.addProperty(k + "Url", save(b))); }

    /** One request: query, JSON body, url-encoded form and multipart text land in p; file parts in files. */
    static class Req {
        final HttpExchange x;
        final JsonObject p = new JsonObject();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        JsonElement json;

        Req(HttpExchange x) throws IOException {
            this.x = x;
            byte[] b = x.getRequestBody().readAllBytes();
            form(x.getRequestURI().getRawQuery());
            String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/")) multipart(b, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            else if (ct.contains("x-www-form-urlencoded")) form(new String(b, UTF_8));
            else if (b.length > 0) {
                json = new JsonParser().parse(new String(b, UTF_8));
                if (json.isJsonObject()) json.getAsJsonObject().entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
            }
        }

        String header(String k) { return String.valueOf(x.getRequestHeaders().getFirst(k)); }

        String s(String k) { return StubServer.s(p, k); }

        int i(String k, int def) { return s(k).isEmpty() ? def : (int) Double.parseDouble(s(k)); }

        void form(String q) throws UnsupportedEncodingException {
            if (q != null) for (String kv : q.split("&")) if (!kv.isEmpty()) {
                int e = kv.indexOf('=');
                p.addProperty(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8"), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
            }
        }

        void multipart(byte[] b, String boundary) {
            byte[] d = ("--" + boundary).getBytes(ISO_8859_1);
            for (int i = indexOf(b, d, 0), n; i >= 0 && i + d.length + 1 < b.length && b[i + d.length] != '-'; i = n) {
                int start = i + d.length + 2, head = indexOf(b, "\r\n\r\n".getBytes(ISO_8859_1), start);
                n = indexOf(b, d, head);
                if (head < 0 || n < 0) break;
                String h = new String(b, start, head - start, UTF_8);
                byte[] v = Arrays.copyOfRange(b, head + 4, n - 2);
                Matcher m = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h);
                if (!m.find()) continue;
                if (h.contains("filename=")) files.put(m.group(1), v);
                else p.addProperty(m.group(1), new String(v, UTF_8));
            }
        }
    }

    static int indexOf(byte[] b, byte[] d, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - d.length; i++) {
            for (int j = 0; j < d.length; j++) if (b[i + j] != d[j]) continue outer;
            return i;
        }
        return -1;
    }
}
