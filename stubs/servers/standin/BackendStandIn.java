/*
 * Stand-in for the kiosk's backend, a server that commands other machines: a small HTTP server on
 * this machine that keeps its state in memory, seeded from stubs/backend.json, and answers every
 * route of ApiService from that state and the request (code 1 with data, another code with msg).
 * The device is the header "no"; a login starts that device's session with a new token. A request
 * gets HTTP 401 when its token is no longer its user's current one: the token of its Authorization
 * header, or else, on a route that acts for the session user, the device's. score_down_result
 * takes the notes paid from the machine's banknote_num. POST /stand-in/qr_scan
 * (qrSessionId, phone) is the phone's scan of a login QR code and answers the 4-digit code.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

public class BackendStandIn implements AutoCloseable {
    /** The routes that act for the device's session user (and get_cabinet_order/{orderNo}). */
    private static final Set<String> SESSION_ROUTES = Set.of("/api/get_user_info", "/api/score_up",
            "/api/score_down", "/api/score_down_result", "/api/create_cabinet_order");

    public final JsonObject state;
    /** How long a login QR code stays valid. */
    public long qrLifetimeMillis = 120_000;
    /** Told (user id, event) when a login replaces a user's token elsewhere. */
    public BiConsumer<Integer, String> onTokenReplaced = (user, event) -> { };

    private final HttpServer server;
    private final Map<String, Integer> deviceUsers = new HashMap<>();
    private final Map<String, String> deviceTokens = new HashMap<>();
    private final Map<Integer, String> currentTokens = new HashMap<>();
    private final Map<String, JsonObject> qrSessions = new HashMap<>();
    private final Map<String, JsonObject> orders = new HashMap<>();
    private final Random random = new Random();

    public static JsonObject seed() throws IOException {
        return JsonParser.parseString(Files.readString(Path.of("stubs/backend.json"))).getAsJsonObject();
    }

    public BackendStandIn(JsonObject state) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public JsonObject user(String phone) {
        for (JsonElement u : state.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("phone").getAsString().equals(phone)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    public JsonObject cabinet(int id) {
        for (JsonElement c : state.getAsJsonArray("cabinets")) {
            if (c.getAsJsonObject().get("id").getAsInt() == id) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** The messages that score_down_result reported, in no order. */
    public synchronized java.util.List<String> orderMessages() {
        java.util.List<String> messages = new java.util.ArrayList<>();
        for (JsonObject order : orders.values()) {
            if (order.has("msg")) {
                messages.add(order.get("msg").getAsString());
            }
        }
        return messages;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String device = exchange.getRequestHeaders().getFirst("no");
        String path = exchange.getRequestURI().getPath();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        boolean sessionRoute = SESSION_ROUTES.contains(path) || path.startsWith("/api/get_cabinet_order/");
        String token = auth != null && !auth.isEmpty() ? auth.replace("Bearer ", "")
                : sessionRoute ? deviceTokens.get(device) : null;
        JsonObject answer;
        int status = 200;
        if (token != null && !token.equals(currentTokens.get(userOfToken(token)))) {
            status = 401;
            answer = fail(401, "登錄已失效");
            deviceUsers.remove(device);
            deviceTokens.remove(device);
        } else {
            answer = route(path, form, device);
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject route(String path, Map<String, String> form, String device) {
        JsonObject user = sessionUser(device);
        switch (path) {
            case "/api/machine_setting":
                return ok(state.get("machine"));
            case "/api/login": {
                JsonObject u = user(form.getOrDefault("phone", ""));
                if (u == null || !u.get("password").getAsString().equals(form.get("password"))) {
                    return fail(0, "賬號或密碼錯誤");
                }
                return ok(login(device, u));
            }
            case "/api/get_user_info":
                return user == null ? fail(0, "請先登錄") : ok(publicUser(user));
            case "/api/score_up": {
                if (user == null) {
                    return fail(0, "請先登錄");
                }
                addScore(user, Integer.parseInt(form.get("score")));
                return ok(publicUser(user));
            }
            case "/api/score_down": {
                int score = Integer.parseInt(form.get("score"));
                if (user == null || score > user.get("score").getAsInt()) {
                    return fail(0, user == null ? "請先登錄" : "餘額不足");
                }
                addScore(user, -score);
                JsonObject order = new JsonObject();
                order.addProperty("order_no", "SD" + UUID.randomUUID().toString().substring(0, 8));
                order.addProperty("score", score);
                order.addProperty("date_time", now());
                order.addProperty("user", user.get("id").getAsInt());
                orders.put(order.get("order_no").getAsString(), order);
                return ok(order);
            }
            case "/api/score_down_result": {
                JsonObject order = orders.get(form.get("order_no"));
                if (order == null) {
                    return fail(0, "訂單不存在");
                }
                order.addProperty("refund_status", form.get("refund_status"));
                order.addProperty("msg", form.get("msg"));
                int paid = Integer.parseInt(form.get("banknote_num"));
                JsonObject machine = state.getAsJsonObject("machine");
                machine.addProperty("banknote_num", machine.get("banknote_num").getAsInt() - paid);
                if ("-1".equals(form.get("refund_status"))) {
                    int unpaid = order.get("score").getAsInt() - paid * 1000;
                    addScore(userById(order.get("user").getAsInt()), unpaid);
                }
                return ok(JsonNull.INSTANCE);
            }
            case "/api/get_gift_cabinet_goods_list": {
                JsonObject data = new JsonObject();
                data.add("list", state.get("cabinets"));
                JsonObject cate = new JsonObject();
                cate.add("name", state.get("machine_cate"));
                data.add("machine_cate", cate);
                return ok(data);
            }
            case "/api/get_gift_cabinet_goods_info": {
                JsonObject cabinet = cabinet(Integer.parseInt(form.get("gift_cabinet_id")));
                return cabinet == null ? fail(0, "櫃子不存在") : ok(cabinet);
            }
            case "/api/create_cabinet_order": {
                JsonObject cabinet = cabinet(Integer.parseInt(form.get("gift_cabinet_id")));
                if (user == null || cabinet == null || cabinet.get("gift").isJsonNull()) {
                    return fail(0, user == null ? "請先登錄" : "沒有可兌換商品");
                }
                int price = cabinet.getAsJsonObject("gift").get("price").getAsInt();
                if (cabinet.get("status").getAsInt() != 0 || price > user.get("score").getAsInt()) {
                    return fail(0, cabinet.get("status").getAsInt() != 0 ? "商品已被兌換" : "積分不足");
                }
                addScore(user, -price);
                JsonObject order = new JsonObject();
                order.addProperty("order_no", "GO" + UUID.randomUUID().toString().substring(0, 8));
                order.addProperty("cabinet", cabinet.get("id").getAsInt());
                order.addProperty("created_at", now());
                orders.put(order.get("order_no").getAsString(), order);
                return ok(order);
            }
            case "/api/get_qr": {
                JsonObject qr = new JsonObject();
                String id = UUID.randomUUID().toString();
                qr.addProperty("qrSessionId", id);
                qr.addProperty("qrPayload", "recovery-login:" + id);
                qr.addProperty("expiresAt", System.currentTimeMillis() + qrLifetimeMillis);
                qr.addProperty("status", "waiting");
                qr.addProperty("device", device);
                qrSessions.put(id, qr);
                return ok(qr);
            }
            case "/api/qr_poll": {
                JsonObject qr = qrSession(form.get("qrSessionId"));
                if (qr == null) {
                    return fail(0, "二維碼不存在");
                }
                JsonObject data = new JsonObject();
                data.add("status", qr.get("status"));
                return ok(data);
            }
            case "/stand-in/qr_scan": {
                JsonObject qr = qrSession(form.get("qrSessionId"));
                JsonObject u = user(form.getOrDefault("phone", ""));
                if (qr == null || u == null || !"waiting".equals(qr.get("status").getAsString())) {
                    return fail(0, "二維碼無效");
                }
                qr.addProperty("status", "scanned");
                qr.addProperty("user", u.get("id").getAsInt());
                qr.addProperty("code", String.format("%04d", random.nextInt(10000)));
                JsonObject data = new JsonObject();
                data.add("code", qr.get("code"));
                return ok(data);
            }
            case "/api/qr_verify": {
                JsonObject qr = qrSession(form.get("qrSessionId"));
                if (qr == null || !"scanned".equals(qr.get("status").getAsString())
                        || !qr.get("code").getAsString().equals(form.get("verifyCode"))) {
                    return fail(0, "驗證碼錯誤");
                }
                qr.addProperty("status", "verified");
                return ok(login(device, userById(qr.get("user").getAsInt())));
            }
            default:
                if (path.startsWith("/api/get_cabinet_order/")) {
                    JsonObject order = orders.get(path.substring("/api/get_cabinet_order/".length()));
                    if (order == null || !order.has("cabinet")) {
                        return fail(0, "訂單不存在");
                    }
                    cabinet(order.get("cabinet").getAsInt()).addProperty("status", 1);
                    return ok(order);
                }
                return fail(404, "no route " + path);
        }
    }

    /** The QR session, marked expired once its time is up. */
    private JsonObject qrSession(String id) {
        JsonObject qr = id == null ? null : qrSessions.get(id);
        if (qr != null && "waiting".equals(qr.get("status").getAsString())
                && System.currentTimeMillis() > qr.get("expiresAt").getAsLong()) {
            qr.addProperty("status", "expired");
        }
        return qr;
    }

    private JsonObject login(String device, JsonObject user) {
        int id = user.get("id").getAsInt();
        String token = UUID.randomUUID().toString();
        boolean replaced = currentTokens.containsKey(id);
        currentTokens.put(id, token);
        deviceUsers.put(device, id);
        deviceTokens.put(device, token);
        if (replaced) {
            onTokenReplaced.accept(id, "token_invalid");
        }
        JsonObject data = new JsonObject();
        data.addProperty("access_token", token);
        data.addProperty("token_type", "Bearer");
        data.add("user", publicUser(user));
        return data;
    }

    private Integer userOfToken(String token) {
        for (Map.Entry<String, String> e : deviceTokens.entrySet()) {
            if (e.getValue().equals(token)) {
                return deviceUsers.get(e.getKey());
            }
        }
        return null;
    }

    private JsonObject sessionUser(String device) {
        Integer id = deviceUsers.get(device);
        return id == null ? null : userById(id);
    }

    private JsonObject userById(int id) {
        for (JsonElement u : state.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsInt() == id) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private static void addScore(JsonObject user, int delta) {
        user.addProperty("score", user.get("score").getAsInt() + delta);
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject u = new JsonObject();
        u.add("id", user.get("id"));
        u.add("phone", user.get("phone"));
        u.add("score", user.get("score"));
        return u;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
