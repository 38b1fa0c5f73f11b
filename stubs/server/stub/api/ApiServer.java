// A stand-in for the app's backend HTTP API, used by the start command and by the tests.
// It is not the real service: every answer is computed from the seed file (seed.json) and
// from state kept in memory (users, login codes, tokens, subscriptions, used promo keys).
package stub.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX").withZone(ZoneOffset.UTC);
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Thrown by the handlers; becomes {"code": status, "message": text}. */
    private static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        ApiError(int status, String message) { super(message); this.status = status; }
    }

    private record Sub(long id, long packetId, Instant endAt) { }

    private static class User {
        long id, providerId;
        String phone, parentalCode;
        boolean guest;
        final List<Sub> subs = new ArrayList<>();
        final List<Long> favorites = new ArrayList<>();
        final Set<String> usedKeys = new HashSet<>(); // promo keys this user has activated
    }

    private final SecureRandom random = new SecureRandom();
    private final JsonObject seed;
    private final Map<Long, JsonObject> packets = new LinkedHashMap<>();
    private final Map<Long, JsonObject> channels = new LinkedHashMap<>();
    private final Map<Long, JsonObject> programs = new LinkedHashMap<>();
    private final Map<Long, JsonObject> videos = new LinkedHashMap<>();
    private final Map<String, JsonObject> promoKeys = new HashMap<>();
    private final List<JsonObject> schedules = new ArrayList<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(); // phone -> code waiting for login
    private final Map<String, String> sent = new HashMap<>();  // phone -> latest code printed
    private long nextUserId = 1;
    private long nextSubId = 1;
    private String network;
    private HttpServer http;
    private ExecutorService pool;

    private ApiServer(JsonObject seed) {
        this.seed = seed;
        this.network = seed.get("default_network").getAsString();
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        for (JsonElement e : seed.getAsJsonArray("packets")) index(packets, e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("channels")) index(channels, e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("programs")) index(programs, e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("videos")) index(videos, e.getAsJsonObject());
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("promo_keys").entrySet())
            promoKeys.put(e.getKey().toUpperCase(Locale.ROOT), e.getValue().getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsLong();
            u.phone = o.get("phone").getAsString();
            u.parentalCode = o.get("parental_code").getAsString();
            u.providerId = o.get("provider").getAsLong();
            for (JsonElement s : o.getAsJsonArray("subscriptions")) {
                JsonObject so = s.getAsJsonObject();
                u.subs.add(new Sub(nextSubId++, so.get("packet").getAsLong(),
                        now.plus(so.get("days").getAsLong(), ChronoUnit.DAYS)));
            }
            for (JsonElement f : o.getAsJsonArray("favorites")) u.favorites.add(f.getAsLong());
            users.put(u.id, u);
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        for (JsonElement e : seed.getAsJsonArray("schedules")) {
            JsonObject o = e.getAsJsonObject();
            LocalDateTime at = LocalDateTime.of(today.plusDays(o.get("day").getAsLong()),
                    LocalTime.parse(o.get("time").getAsString()));
            long start = at.toEpochSecond(ZoneOffset.UTC);
            JsonObject s = obj("id", o.get("id"), "channel_id", o.get("channel"), "start", start,
                    "end", start + 60 * o.get("minutes").getAsLong(), "program", programs.get(o.get("program").getAsLong()));
            // The seed gives only the series number; the schedule entry's id doubles as the episode id.
            if (o.has("series")) s.add("episode", obj("id", o.get("id"), "series", o.get("series")));
            schedules.add(s);
        }
        schedules.sort(Comparator.comparingLong(s -> s.get("start").getAsLong()));
    }

    private static void index(Map<Long, JsonObject> map, JsonObject o) { map.put(o.get("id").getAsLong(), o); }

    /** A JSON object from name/value pairs; null values are left out. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            String name = (String) pairs[i];
            Object v = pairs[i + 1];
            if (v instanceof JsonElement e) o.add(name, e);
            else if (v instanceof Number n) o.addProperty(name, n);
            else if (v instanceof Boolean b) o.addProperty(name, b);
            else if (v != null) o.addProperty(name, v.toString());
        }
        return o;
    }

    /** A copy of the named fields of a seed object (seed-only fields such as "packet" stay out). */
    private static JsonObject pick(JsonObject src, String... names) {
        JsonObject o = new JsonObject();
        for (String n : names) o.add(n, src.get(n));
        return o;
    }

    // ---- lifecycle ----

    public static ApiServer start(int port, String seedPath) {
        try {
            JsonObject seed = JsonParser.parseString(Files.readString(Path.of(seedPath), UTF_8)).getAsJsonObject();
            ApiServer server = new ApiServer(seed);
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.pool = Executors.newFixedThreadPool(4);
            server.http.setExecutor(server.pool);
            server.http.createContext("/", server::handle);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** Puts the device in the named network (the seed's default_network until then). */
    public synchronized void setNetwork(String name) { network = name; }

    /** The latest login code printed ("SMS <phone>: <code>") for the phone, or null. */
    public synchronized String lastCode(String phone) { return sent.get(phone); }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8024;
        String seedPath = args.length > 1 ? args[1] : "stubs/server/seed.json";
        ApiServer server = start(port, seedPath);
        if (args.length > 2) server.setNetwork(args[2]);
        System.out.println("API stand-in listening on " + server.baseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try (InputStream in = ex.getRequestBody()) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String text = new String(in.readAllBytes(), UTF_8);
            Object result = route(method, path, query, text, ex.getRequestHeaders().getFirst("Authorization"));
            if (result instanceof byte[] bytes) {
                body = bytes;
                type = "application/octet-stream";
            } else body = GSON.toJson((JsonElement) result).getBytes(UTF_8);
        } catch (ApiError e) {
            status = e.status;
            body = GSON.toJson(error(e.status, e.getMessage())).getBytes(UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = GSON.toJson(error(500, "Внутренняя ошибка сервера")).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject error(int code, String message) { return obj("code", code, "message", message); }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        // The server hands unescaped UTF-8 bytes over as Latin-1 chars; turn them back into text.
        if (raw.chars().allMatch(ch -> ch < 256)) raw = new String(raw.getBytes(ISO_8859_1), UTF_8);
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return q;
    }

    private static JsonObject parseBody(String text) {
        if (text.isBlank()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // falls through to the 400 below
        }
        throw new ApiError(400, "Неверный формат запроса");
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static void expect(String method, String wanted) {
        if (!method.equals(wanted)) throw new ApiError(405, "Метод не поддерживается");
    }

    // ---- routing ----

    private synchronized Object route(String method, String path, Map<String, String> q, String text, String auth) {
        switch (path) {
            case "/network": expect(method, "GET"); return network(q.get("provider"));
            case "/auth/check": expect(method, "POST"); return authCheck(parseBody(text));
            case "/auth/code": expect(method, "POST"); return authCode(parseBody(text));
            case "/auth/login": expect(method, "POST"); return authLogin(parseBody(text));
            case "/auth/guest": expect(method, "POST"); return token(newUser("", true));
            case "/users/self": expect(method, "GET"); return userJson(user(auth));
            case "/users/self/subscriptions": expect(method, "GET"); return subscriptions(user(auth));
            case "/users/self/promo_keys": expect(method, "POST"); return promoKey(user(auth), parseBody(text));
            case "/users/self/sources": expect(method, "GET"); return sources(user(auth));
            case "/users/self/favorites": expect(method, "GET"); return favorites(user(auth));
            case "/packets": expect(method, "GET"); return packetList();
            case "/programs/filters": expect(method, "GET"); return seed.get("program_filters");
            case "/videos/filters": expect(method, "GET"); return seed.get("video_filters");
            case "/videos/sources": expect(method, "GET"); return sources(null);
            case "/channels/categories": expect(method, "GET"); return categories(optionalUser(auth));
            case "/channels": expect(method, "GET"); return channelArray(channels.keySet(), accessibleChannels(optionalUser(auth)));
            case "/search": expect(method, "GET"); return search(q.get("q"));
            case "/version": expect(method, "GET"); return seed.get("version");
            default: break;
        }
        if (path.matches("/channels/\\d{1,18}/schedule")) {
            expect(method, "GET");
            return schedule(Long.parseLong(path.split("/")[2]), q.get("date"));
        }
        if (path.matches("/videos/\\d{1,18}")) {
            expect(method, "GET");
            JsonObject video = videos.get(Long.parseLong(path.substring("/videos/".length())));
            if (video == null) throw new ApiError(404, "Видео не найдено");
            return video;
        }
        if (path.startsWith("/files/")) {
            expect(method, "GET");
            JsonElement file = seed.getAsJsonObject("files").get(path.substring("/files/".length()));
            if (file == null) throw new ApiError(404, "Файл не найден");
            return file.getAsString().getBytes(UTF_8);
        }
        throw new ApiError(404, "Не найдено");
    }

    // ---- auth and users ----

    private User user(String auth) {
        User u = optionalUser(auth);
        if (u == null) throw new ApiError(401, "Требуется авторизация");
        return u;
    }

    private User optionalUser(String auth) {
        if (auth == null || !auth.startsWith("Bearer ")) return null;
        Long id = tokens.get(auth.substring("Bearer ".length()).trim());
        return id == null ? null : users.get(id);
    }

    private User userByPhone(String phone) {
        for (User u : users.values())
            if (!u.guest && u.phone.equals(phone)) return u;
        return null;
    }

    private void sendCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        sent.put(phone, code);
        System.out.println("SMS " + phone + ": " + code);
    }

    private JsonObject authCheck(JsonObject body) {
        String phone = str(body, "phone");
        User u = phone == null ? null : userByPhone(phone);
        if (u == null) throw new ApiError(400, "Номер телефона не зарегистрирован");
        return obj("id", u.id);
    }

    private JsonObject authCode(JsonObject body) {
        String phone = str(body, "phone");
        if (phone == null || !phone.matches("\\d{10,15}")) throw new ApiError(400, "Неверный номер телефона");
        sendCode(phone);
        return error(200, "Код отправлен");
    }

    private JsonObject authLogin(JsonObject body) {
        String phone = str(body, "phone");
        String code = str(body, "code");
        if (phone == null || code == null || !code.equals(codes.get(phone)))
            throw new ApiError(400, "Неверный код");
        codes.remove(phone);
        User u = userByPhone(phone);
        return token(u != null ? u : newUser(phone, false));
    }

    private User newUser(String phone, boolean guest) {
        JsonObject net = defaultNetwork();
        User u = new User();
        u.id = nextUserId++;
        u.phone = phone;
        u.guest = guest;
        u.parentalCode = "0000";
        u.providerId = net.getAsJsonObject("provider").get("id").getAsLong();
        addSub(u, seed.get("new_user_packet").getAsLong(), net.get("promo_days").getAsLong());
        users.put(u.id, u);
        return u;
    }

    private Sub addSub(User u, long packetId, long days) {
        Sub s = new Sub(nextSubId++, packetId, Instant.now().truncatedTo(ChronoUnit.SECONDS).plus(days, ChronoUnit.DAYS));
        u.subs.add(s);
        return s;
    }

    private JsonObject token(User u) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        tokens.put(sb.toString(), u.id);
        return obj("id", u.id, "access_token", sb.toString());
    }

    private JsonObject userJson(User u) {
        JsonObject o = obj("id", u.id, "phone", u.phone, "is_guest", u.guest, "parental_code", u.parentalCode);
        for (JsonElement n : seed.getAsJsonArray("networks")) {
            JsonObject p = n.getAsJsonObject().getAsJsonObject("provider");
            if (p.get("id").getAsLong() == u.providerId) o.add("provider", p);
        }
        return o;
    }

    // ---- networks, packets, subscriptions, promo keys ----

    private JsonObject defaultNetwork() { return findNetwork(network); }

    /** The network whose provider name is the given one, else the default network. */
    private JsonObject network(String provider) {
        JsonObject net = findNetwork(provider);
        return net != null ? net : defaultNetwork();
    }

    private JsonObject findNetwork(String provider) {
        for (JsonElement n : seed.getAsJsonArray("networks")) {
            JsonObject net = n.getAsJsonObject();
            if (net.getAsJsonObject("provider").get("name").getAsString().equals(provider)) return net;
        }
        return null;
    }

    private JsonArray packetList() {
        JsonArray a = new JsonArray();
        for (long id : packets.keySet()) a.add(packetJson(id));
        return a;
    }

    private JsonObject packetJson(long id) { return pick(packets.get(id), "id", "name", "base", "price"); }

    private JsonArray subscriptions(User u) {
        JsonArray a = new JsonArray();
        for (Sub s : u.subs) a.add(obj("id", s.id(), "packet", packetJson(s.packetId()), "endAt", DATE.format(s.endAt())));
        return a;
    }

    private JsonObject promoKey(User u, JsonObject body) {
        String key = str(body, "key");
        key = key == null ? "" : key.trim().toUpperCase(Locale.ROOT);
        JsonObject promo = promoKeys.get(key);
        if (promo == null) throw new ApiError(404, "Промокод не найден");
        if (!u.usedKeys.add(key)) throw new ApiError(400, "Промокод уже активирован");
        Sub s = addSub(u, promo.get("packet").getAsLong(), promo.get("days").getAsLong());
        return obj("id", s.id(), "key", key, "packet", packetJson(s.packetId()), "endAt", DATE.format(s.endAt()));
    }

    /** Packet ids of the user's subscriptions that have not ended yet. */
    private Set<Long> runningPackets(User u) {
        Set<Long> ids = new HashSet<>();
        if (u == null) return ids;
        Instant now = Instant.now();
        for (Sub s : u.subs)
            if (s.endAt().isAfter(now)) ids.add(s.packetId());
        return ids;
    }

    private JsonArray sources(User u) {
        Set<Long> running = runningPackets(u);
        JsonArray a = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("sources")) {
            JsonObject s = e.getAsJsonObject();
            if (u == null || !s.has("packet") || running.contains(s.get("packet").getAsLong())) a.add(pick(s, "id", "name"));
        }
        return a;
    }

    // ---- channels, schedule, videos, search ----

    private Set<Long> accessibleChannels(User u) {
        Set<Long> ids = new HashSet<>();
        for (long packetId : runningPackets(u))
            for (JsonElement c : packets.get(packetId).getAsJsonArray("channels")) ids.add(c.getAsLong());
        return ids;
    }

    private JsonObject channelJson(long id, Set<Long> access) {
        JsonObject o = pick(channels.get(id), "id", "name", "archived_days", "age");
        o.addProperty("is_access", access.contains(id));
        return o;
    }

    private JsonArray favorites(User u) { return channelArray(u.favorites, accessibleChannels(u)); }

    private JsonArray channelArray(Iterable<Long> ids, Set<Long> access) {
        JsonArray a = new JsonArray();
        for (long id : ids)
            if (channels.containsKey(id)) a.add(channelJson(id, access));
        return a;
    }

    private JsonArray categories(User u) {
        Set<Long> access = accessibleChannels(u);
        JsonArray a = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            List<Long> ids = new ArrayList<>();
            for (JsonElement id : c.getAsJsonArray("channels")) ids.add(id.getAsLong());
            JsonObject o = pick(c, "id", "name");
            o.add("channels", channelArray(ids, access));
            a.add(o);
        }
        return a;
    }

    private JsonArray schedule(long channelId, String date) {
        if (!channels.containsKey(channelId)) throw new ApiError(404, "Канал не найден");
        LocalDate day;
        try {
            day = date == null || date.isEmpty() ? LocalDate.now(ZoneOffset.UTC) : LocalDate.parse(date);
        } catch (DateTimeParseException e) {
            throw new ApiError(400, "Неверная дата");
        }
        long from = day.atStartOfDay().toEpochSecond(ZoneOffset.UTC);
        JsonArray a = new JsonArray();
        for (JsonObject s : schedules) {
            long start = s.get("start").getAsLong();
            if (s.get("channel_id").getAsLong() == channelId && start >= from && start < from + 86400) a.add(s);
        }
        return a;
    }

    private JsonArray search(String text) {
        JsonArray a = new JsonArray();
        if (text == null || text.isBlank()) return a;
        String needle = text.trim().toLowerCase(Locale.ROOT);
        for (JsonObject p : programs.values()) if (nameHas(p, needle)) a.add(obj("program", p));
        for (JsonObject v : videos.values()) if (nameHas(v, needle)) a.add(obj("video", v));
        return a;
    }

    private static boolean nameHas(JsonObject item, String needle) {
        return item.get("name").getAsString().toLowerCase(Locale.ROOT).contains(needle);
    }
}
