package com.telmevia.xiaozhitiao.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend (and for the SMS gateway and the WeChat login service behind it):
 * serves {@code /api/v1/...}, the agreement pages under {@code /protocols/} and uploaded files under
 * {@code /uploads/}, with its state in memory, seeded from {@code stubs/server/data.json} and the
 * placeholder pictures in {@code stubs/server/uploads}.
 * Every answer is {@code {"status":"ok",...}} or a non-ok status with a {@code message}.
 */
public final class StubServer {
    private static final String DATA = "stubs/server/data.json", SEED_UPLOADS = "stubs/server/uploads";
    private static final byte[] JWT_KEY = "xiaozhitiao-stub-server".getBytes(StandardCharsets.UTF_8);
    private static final Map<String, String> PROTOCOLS = Map.of(
            "platform", "用户协议", "new_platform", "用户服务协议", "privacy", "隐私政策",
            "user", "用户协议", "merchant", "商家入驻协议", "consumer_price", "消费价说明", "integral", "积分规则");

    interface Handler {
        JsonObject handle(Req r) throws Exception;
    }

    /** A refused request: answered as {@code {"status": status, "message": message}}. */
    static final class Fail extends RuntimeException {
        final String status;

        Fail(String status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer http;
    private final Path uploads;
    private final String url;
    private final Map<String, Handler> routes = new HashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final SecureRandom random = new SecureRandom();

    // State (data: the seed file, for the routes of each area to take their part from)
    final JsonObject data;
    final JsonArray users, merchants, customers, regions;
    final JsonArray feedbacks = new JsonArray(), attentions = new JsonArray();
    final Map<Integer, JsonObject> qualifications = new HashMap<>(), services = new HashMap<>(), banks = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(), lastCodes = new HashMap<>(), wxCodes = new HashMap<>();
    private final Map<String, JsonArray> tables = new HashMap<>();
    private int nextId = 1000;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        // the seed's pictures are "/uploads/<file>" of SEED_UPLOADS, served at this server's address
        data = JsonParser.parseString(Files.readString(Path.of(DATA)).replace("\"/uploads/", "\"" + url + "/uploads/")).getAsJsonObject();
        users = data.getAsJsonArray("users");
        merchants = data.getAsJsonArray("merchants");
        customers = data.getAsJsonArray("customers");
        regions = data.getAsJsonArray("regions");
        seed(data, "qualifications", qualifications);
        seed(data, "customer_services", services);
        seed(data, "banks", banks);
        if (data.has("attentions")) attentions.addAll(data.getAsJsonArray("attentions"));
        uploads = Files.createTempDirectory("stub-server-uploads");
        Routes.install(this);
        RoutesShop.install(this);
        RoutesMoments.install(this);
        RoutesCustomers.install(this);
        RoutesCards.install(this);
        RoutesPackages.install(this);
        RoutesChat.install(this);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on a free loopback port. */
    public static StubServer start() throws IOException {
        return new StubServer(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 3000);
        System.out.println("stub server at " + s.url());
    }

    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code made for this phone and type, or null. */
    public synchronized String smsCode(String phone, String type) {
        return lastCodes.get(phone + "|" + type);
    }

    /**
     * An auth code as the WeChat app hands it over after the user with this phone agreed: it stands
     * for the WeChat account bound to that user, or for a new WeChat account bound to nobody when the
     * user has none. Null for an unknown phone.
     */
    public synchronized String wxAuthCode(String phone) {
        JsonObject u = find(users, "phone", phone);
        if (u == null) return null;
        String unionid = isSet(u, "unionid") ? u.get("unionid").getAsString() : "wx_union_" + randomDigits(8);
        String code = "wxcode" + randomDigits(10);
        wxCodes.put(code, unionid);
        return code;
    }

    void route(String method, String path, Handler h) {
        routes.put(method + " " + path, h);
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/protocols/") && path.endsWith(".html")) {
                String title = PROTOCOLS.get(path.substring(11, path.length() - 5));
                if (title != null) {
                    send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                            + title + "</title></head><body><h2>《" + title + "》</h2><p>本页为《" + title
                            + "》的正文。</p></body></html>").getBytes(StandardCharsets.UTF_8));
                    return;
                }
            } else if (path.startsWith("/uploads/") && !path.contains("..")) {
                Path f = uploads.resolve(path.substring(9));
                if (!Files.isRegularFile(f)) f = Path.of(SEED_UPLOADS).resolve(path.substring(9));
                if (Files.isRegularFile(f)) {
                    String type = Files.probeContentType(f);
                    send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
                    return;
                }
            } else if (path.startsWith("/api/v1/")) {
                Req r = new Req(ex, uploads, url);
                String rel = path.substring(8);
                Handler h = routes.get(r.method + " " + rel);
                int slash = rel.lastIndexOf('/');
                if (h == null && slash > 0) {
                    h = routes.get(r.method + " " + rel.substring(0, slash) + "/:id");
                    r.id = rel.substring(slash + 1);
                }
                if (h != null) {
                    JsonObject answer;
                    try {
                        synchronized (this) {
                            answer = h.handle(r);
                        }
                    } catch (Fail f) {
                        answer = new JsonObject();
                        answer.addProperty("status", f.status);
                        answer.addProperty("message", f.getMessage());
                    }
                    send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            send(ex, 404, "application/json; charset=utf-8",
                    "{\"status\":\"not_found\",\"message\":\"接口不存在\"}".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "error");
            answer.addProperty("message", "服务器错误：" + e);
            send(ex, 500, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- helpers for the handlers ----

    static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        o.addProperty("message", message);
        return o;
    }

    static Fail fail(String message) {
        return new Fail("error", message);
    }

    /** Copies every field of {@code from} into {@code to}; returns {@code to}. */
    static JsonObject merge(JsonObject to, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) to.add(e.getKey(), e.getValue().deepCopy());
        return to;
    }

    static boolean isSet(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull();
    }

    static JsonObject find(JsonArray list, String key, Object value) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (isSet(o, key) && o.get(key).getAsString().equals(String.valueOf(value))) return o;
        }
        return null;
    }

    /** A table of the state by name: the data file's array of that name, else a new empty one. */
    public JsonArray table(String name) {
        return tables.computeIfAbsent(name, n -> data.has(n) ? data.getAsJsonArray(n) : new JsonArray());
    }

    int newId() {
        return ++nextId;
    }

    String randomDigits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    // SMS codes

    String genCode(String phone, String type) {
        String code = randomDigits(6);
        codes.put(phone + "|" + type, code);
        lastCodes.put(phone + "|" + type, code);
        System.out.println("[stub-server] 短信验证码 " + phone + " (" + type + "): " + code);
        return code;
    }

    /** Uses up the code if it is the one sent to this phone for this type; refuses otherwise. */
    void useCode(String phone, String type, String code) {
        String key = phone + "|" + type;
        if (code == null || code.isEmpty() || !code.equals(codes.get(key))) throw fail("验证码错误");
        codes.remove(key);
    }

    String wxUnionid(String code) {
        return code == null ? null : wxCodes.remove(code);
    }

    // Tokens: HS256 JWTs carrying the user id

    String jwt(JsonObject user) {
        JsonObject payload = new JsonObject();
        payload.addProperty("user_id", user.get("id").getAsInt());
        payload.addProperty("iat", System.currentTimeMillis() / 1000);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String head = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        return head + "." + b64.encodeToString(hmac(head));
    }

    private static byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(JWT_KEY, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user the request's token names; refuses a missing, forged or unknown token. */
    JsonObject me(Req r) {
        String[] parts = r.token.split("\\.");
        if (parts.length == 3 && Base64.getUrlEncoder().withoutPadding()
                .encodeToString(hmac(parts[0] + "." + parts[1])).equals(parts[2])) {
            JsonObject payload = JsonParser.parseString(
                    new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject u = find(users, "id", payload.get("user_id").getAsInt());
            if (u != null) return u;
        }
        throw new Fail("unauthorized", r.token.isEmpty() ? "请先登录" : "登录已失效，请重新登录");
    }

    /** The shop of the request's user. */
    JsonObject shop(Req r) {
        JsonObject m = find(merchants, "user_id", me(r).get("id").getAsInt());
        if (m == null) throw fail("您还未开通店铺");
        return m;
    }

    /** "省 市 区" of an area id, or "". */
    String regionName(int areaId) {
        for (JsonElement p : regions)
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("cities"))
                for (JsonElement a : c.getAsJsonObject().getAsJsonArray("areas"))
                    if (a.getAsJsonObject().get("area_id").getAsInt() == areaId)
                        return p.getAsJsonObject().get("province_name").getAsString() + " "
                                + c.getAsJsonObject().get("city_name").getAsString() + " "
                                + a.getAsJsonObject().get("area_name").getAsString();
        return "";
    }

    /** Per-merchant records from the data file: each entry's merchant_id is its key. */
    private static void seed(JsonObject data, String key, Map<Integer, JsonObject> store) {
        if (!data.has(key)) return;
        for (JsonElement e : data.getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            store.put(o.remove("merchant_id").getAsInt(), o);
        }
    }

    /** A merchant's per-topic record (qualification, customer service, bank); absent fields are "". */
    static JsonObject record(Map<Integer, JsonObject> store, JsonObject merchant, String... fields) {
        JsonObject o = store.computeIfAbsent(merchant.get("id").getAsInt(), id -> new JsonObject());
        for (String f : fields) if (!isSet(o, f)) o.addProperty(f, "");
        return o;
    }
}
