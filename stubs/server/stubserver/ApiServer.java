package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * A small stand-in for the app's backend, for tests and the start command. It serves the endpoints
 * of the app's WebServiceURL under http://127.0.0.1:&lt;port&gt;/api and keeps all state in memory,
 * seeded from the classpath resource stub-seed.json (stubs/data). Every reply is computed from the
 * request and that state; nothing is canned. Requests are form-encoded POSTs (only /post is a
 * GET); every reply is JSON with "Success", and "Message" when it is false; unknown paths get 404.
 * Where a request carries both user_id and token and user_id is not 0 (a guest), the token must be
 * the one /login last issued to that user, else "Invalid token".
 */
public final class ApiServer {

    private static final Gson GSON = new Gson();
    private static final int PAGE = 10;
    private static final String[] BALANCES = {"ppoint", "tpoint", "assign_ppoint", "assign_tpoint"};

    private static HttpServer server;
    private static String base;

    private static final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private static final Map<Integer, JsonObject> packages = new LinkedHashMap<>();
    private static final Map<Integer, String> tokens = new HashMap<>();
    private static final Map<Integer, List<JsonObject>> withdrawals = new HashMap<>(); // oldest first
    private static final List<JsonObject> posts = new ArrayList<>();   // approved (normal, sponsored), id desc
    private static final List<JsonObject> pending = new ArrayList<>(); // sent for review, never listed
    private static final Set<String> liked = new HashSet<>();          // "userId:postId"
    private static final Set<String> shared = new HashSet<>();
    private static JsonArray categories, subcategories, banners, notifications;
    private static int nextPostId, nextReference;

    /** Starts the server once (later calls return the same base), sets api.base, returns it. */
    public static synchronized String start() {
        if (server == null) {
            reset();
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot start the stub server", e);
            }
            server.createContext("/", ApiServer::handle);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        }
        System.setProperty("api.base", base);
        return base;
    }

    /** Re-seeds all state (users, posts, likes, tokens, withdrawals...) from stub-seed.json. */
    public static synchronized void reset() {
        InputStream in = ApiServer.class.getClassLoader().getResourceAsStream("stub-seed.json");
        if (in == null) throw new IllegalStateException("stub-seed.json is not on the classpath");
        JsonObject seed;
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read stub-seed.json", e);
        }
        users.clear(); packages.clear(); tokens.clear(); withdrawals.clear();
        posts.clear(); pending.clear(); liked.clear(); shared.clear();
        for (JsonObject u : objs(seed.getAsJsonArray("users"))) users.put(id(u), u);
        for (JsonObject p : objs(seed.getAsJsonArray("packages"))) packages.put(id(p), p);
        posts.addAll(objs(seed.getAsJsonArray("posts")));
        posts.sort((a, b) -> id(b) - id(a)); // kept id descending: feeds and timelines list newest first
        nextPostId = posts.isEmpty() ? 1 : id(posts.get(0)) + 1;
        List<JsonObject> seededWithdrawals = objs(seed.getAsJsonArray("withdrawals")); // oldest first
        for (JsonObject w : seededWithdrawals) {
            withdrawals.computeIfAbsent(w.remove("user_id").getAsInt(), k -> new ArrayList<>()).add(w);
        }
        nextReference = seededWithdrawals.size() + 1;
        categories = seed.getAsJsonArray("categories");
        subcategories = seed.getAsJsonArray("subcategories");
        banners = seed.getAsJsonArray("banners");
        notifications = seed.getAsJsonArray("notifications");
    }

    /** The stored user record (live: a change to it is what the server sees next), or null. */
    public static synchronized JsonObject user(int id) {
        return users.get(id);
    }

    /** Posts sent for review by /post/store, oldest first; each also has user_id and images (a count). */
    public static synchronized List<JsonObject> pendingPosts() {
        return new ArrayList<>(pending);
    }

    /** The token issued to this user, issuing one (as /login would) if there is none yet. */
    public static synchronized String tokenFor(int userId) {
        return tokens.computeIfAbsent(userId, k -> newToken());
    }

    private static void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> p = form(query == null ? body : query + "&" + body);
            synchronized (ApiServer.class) {
                reply = dispatch(method, path, p);
            }
            if (reply == null) {
                status = 404;
                reply = fail("Not found: " + method + " " + path);
            }
        } catch (IllegalArgumentException e) {
            reply = fail(e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            reply = fail("Server error: " + e);
        }
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonObject dispatch(String method, String path, Map<String, String> p) {
        if (!path.startsWith("/api/")) return null;
        String route = path.substring(4);
        if (route.equals("/post")) return method.equals("GET") ? feed(0) : null;
        if (!method.equals("POST")) return null;
        // /post/user's user_id names whose timeline is shown (sent with the viewer's token): no check.
        if (!route.equals("/post/user") && p.containsKey("user_id") && p.containsKey("token")) {
            int uid = num(p, "user_id");
            if (uid != 0 && !p.get("token").equals(tokens.get(uid))) return fail("Invalid token");
        }
        switch (route) {
            case "/post/filter": return feed(num(p, "user_id"));
            case "/post/filter/new": return postPage(num(p, "user_id"), num(p, "max_id"), true, Integer.MAX_VALUE);
            case "/post/filter/load": return postPage(num(p, "user_id"), num(p, "last_post_id"), false, PAGE);
            case "/adds/get/banner": return banners(p.getOrDefault("last_updated_at", ""));
            case "/user/get/notification": return notifications(num(p, "last_id"));
            case "/user/profile": return profile(p.getOrDefault("user_code", ""));
            case "/post/like": return spend(num(p, "user_id"), num(p, "post_id"), false);
            case "/post/share": return spend(num(p, "user_id"), num(p, "post_id"), true);
            case "/post/user": return userPosts(num(p, "user_id"));
            case "/post/store": return store(p);
            case "/user/get/point": return points(num(p, "user_id"));
            case "/user/detail/update": return updateDetails(p);
            case "/user/member/points": return members(num(p, "user_id"));
            case "/user/withdrawals": return withdrawalList(num(p, "user_id"));
            case "/login": return login(p.getOrDefault("username", ""), p.getOrDefault("password", ""));
            case "/user/withdraw/bank":
                return withdraw(p, 1, "account_name", "account_number", "bank", "branch", "amount");
            case "/user/withdraw/ezcash": return withdraw(p, 2, "mobile", "amount");
            case "/user/withdraw/reload": return withdraw(p, 3, "mobile", "amount");
            default: return null;
        }
    }

    /** Sponsored posts, then the newest page of normal posts. */
    private static JsonObject feed(int uid) {
        JsonArray list = new JsonArray();
        for (JsonObject post : posts) if (post.get("type").getAsInt() == 1) list.add(asPostDAO(post, uid));
        for (JsonElement e : postPage(uid, Integer.MAX_VALUE, false, PAGE).getAsJsonArray("List")) list.add(e);
        return ok("List", list);
    }

    /** Normal posts above (or below) the given id, id descending, at most limit of them. */
    private static JsonObject postPage(int uid, int fromId, boolean above, int limit) {
        JsonArray list = new JsonArray();
        for (JsonObject post : posts) {
            int id = id(post);
            if (post.get("type").getAsInt() == 0 && (above ? id > fromId : id < fromId) && list.size() < limit) {
                list.add(asPostDAO(post, uid));
            }
        }
        return ok("List", list);
    }

    private static JsonObject banners(String lastUpdatedAt) {
        List<JsonObject> sorted = objs(banners);
        sorted.sort((a, b) -> str(b, "updated_at").compareTo(str(a, "updated_at")));
        JsonArray list = new JsonArray();
        if (sorted.isEmpty() || !str(sorted.get(0), "updated_at").equals(lastUpdatedAt)) sorted.forEach(list::add);
        return ok("List", list);
    }

    private static JsonObject notifications(int lastId) {
        JsonArray list = new JsonArray();
        for (JsonObject n : objs(notifications)) if (id(n) > lastId) list.add(n);
        return ok("List", list);
    }

    private static JsonObject profile(String code) {
        for (JsonObject u : users.values()) {
            if (!code.isEmpty() && str(u, "code").equals(code)) return ok("Detail", member(u, "bio"));
        }
        return fail("User not found");
    }

    /** A like (5 points) or share (25) moves remaining points, in BALANCES order, to earn_point. */
    private static JsonObject spend(int uid, int postId, boolean share) {
        JsonObject u = users.get(uid), post = null;
        for (JsonObject candidate : posts) if (id(candidate) == postId) post = candidate;
        if (u == null) return fail("Unknown user");
        if (post == null) return fail("Unknown post");
        Set<String> done = share ? shared : liked;
        if (done.contains(uid + ":" + postId)) return fail(share ? "Already shared" : "Already liked");
        int cost = share ? 25 : 5, sum = 0;
        for (String b : BALANCES) sum += u.get(b).getAsInt();
        if (sum < cost) return fail("Not enough points");
        int left = cost;
        for (String b : BALANCES) {
            int take = Math.min(left, u.get(b).getAsInt());
            u.addProperty(b, u.get(b).getAsInt() - take);
            left -= take;
        }
        u.addProperty("earn_point", u.get("earn_point").getAsInt() + cost);
        post.addProperty(share ? "shares" : "likes", post.get(share ? "shares" : "likes").getAsInt() + 1);
        if (share) post.addProperty("current_shares", post.get("current_shares").getAsInt() + 1);
        done.add(uid + ":" + postId);
        return copy(obj("Success", true), u, "ppoint", "tpoint", "assign_ppoint", "assign_tpoint", "earn_point");
    }

    private static JsonObject userPosts(int uid) {
        JsonObject u = users.get(uid);
        if (u == null) return fail("Unknown user");
        JsonArray list = new JsonArray();
        for (JsonObject post : posts) {
            if (!str(post, "user_code").equals(str(u, "code"))) continue;
            list.add(copy(new JsonObject(), post, "id", "title", "description", "price", "likes", "shares",
                    "location", "contact", "thumbnail", "image_1", "timestamp", "posted_by"));
        }
        return ok("List", list);
    }

    private static JsonObject store(Map<String, String> p) {
        JsonObject u = users.get(num(p, "user_id"));
        if (u == null) return fail("Unknown user");
        if (p.getOrDefault("title", "").trim().isEmpty()) return fail("Title is required");
        int subId = num(p, "subcategory_id");
        if (subId == 0) return fail("Subcategory is required");
        if (u.get("avail_post").getAsInt() <= 0) return fail("No posts left");
        int images = 0;
        for (int i = 1; i <= 5; i++) images += p.getOrDefault("image" + i, "").isEmpty() ? 0 : 1;
        String priceText = p.getOrDefault("price", "").trim();
        double price = priceText.isEmpty() ? 0 : decimal(priceText);
        if (Double.isNaN(price)) return fail("Invalid price");
        JsonObject post = obj("id", nextPostId++, "user_id", id(u), "user_code", str(u, "code"),
                "pack_id", num(p, "pack_id"), "title", p.get("title").trim(),
                "category", name(categories, num(p, "category_id")), "subcategory", name(subcategories, subId),
                "price", price, "images", images, "posted_by", str(u, "first_name") + " " + str(u, "last_name"),
                "youtube", p.getOrDefault("youtube", ""), "description", p.getOrDefault("description", ""),
                "contact", p.getOrDefault("contact", ""), "location", p.getOrDefault("location", ""));
        pending.add(post);
        u.addProperty("avail_post", u.get("avail_post").getAsInt() - 1);
        return ok("Message", "Your post was sent for review");
    }

    private static JsonObject points(int uid) {
        JsonObject u = users.get(uid);
        if (u == null) return fail("Unknown user");
        return copy(obj("Success", true), u, "activate", "package_id", "ppoint", "tpoint", "assign_ppoint",
                "assign_tpoint", "dailyMemberPoint", "post", "avail_post", "join", "level", "max_level", "earn_point",
                "introduce", "like", "share");
    }

    private static JsonObject updateDetails(Map<String, String> p) {
        JsonObject u = users.get(num(p, "user_id"));
        if (u == null) return fail("Unknown user");
        for (String k : new String[]{"first_name", "last_name", "bio", "dob", "phone"}) {
            if (p.containsKey(k)) u.addProperty(k, p.get(k));
        }
        return ok("Message", "Details updated");
    }

    private static JsonObject members(int uid) {
        JsonArray list = new JsonArray();
        for (JsonObject u : users.values()) {
            if (uid != 0 && u.get("sponsor_id").getAsInt() == uid) list.add(member(u, "status"));
        }
        return ok("List", list);
    }

    private static JsonObject withdrawalList(int uid) {
        if (!users.containsKey(uid)) return fail("Unknown user");
        List<JsonObject> mine = withdrawals.getOrDefault(uid, Collections.emptyList());
        JsonArray list = new JsonArray();
        for (int i = mine.size() - 1; i >= 0; i--) list.add(mine.get(i)); // newest first
        return ok("List", list);
    }

    private static JsonObject login(String username, String password) {
        for (JsonObject u : users.values()) {
            if (username.isEmpty() || password.isEmpty()
                    || !str(u, "username").equals(username) || !str(u, "password").equals(password)) continue;
            String token = newToken();
            tokens.put(id(u), token);
            JsonObject r = ok("Token", token);
            r.add("User", copy(new JsonObject(), u, "id", "first_name", "last_name", "bio", "phone", "profile",
                    "package_id", "dob", "registered"));
            r.add("Package", packages.get(u.get("package_id").getAsInt()));
            r.add("Categories", categories);
            r.add("SubCategories", subcategories);
            return r;
        }
        return fail("Invalid username or password");
    }

    /** Records a pending withdrawal of the given type (1 bank, 2 eZ Cash, 3 reload). */
    private static JsonObject withdraw(Map<String, String> p, int type, String... fields) {
        JsonObject u = users.get(num(p, "user_id"));
        if (u == null) return fail("Unknown user");
        for (String f : fields) if (p.getOrDefault(f, "").trim().isEmpty()) return fail(f + " is required");
        double amount = decimal(p.get("amount").trim());
        if (!(amount > 0) || Double.isInfinite(amount)) return fail("Amount must be a positive number");
        JsonObject pack = packages.get(u.get("package_id").getAsInt());
        double rate = pack == null ? 0 : pack.get("rate").getAsDouble();
        if (amount > u.get("earn_point").getAsInt() * rate) return fail("Amount exceeds your earnings");
        JsonObject w = obj("reference", String.format("WD%06d", nextReference++), "amount", amount, "status", "0",
                "type", type, "date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "date_of_payment", "",
                "tax", 0.0, "payment_reference", "", "reason", "");
        withdrawals.computeIfAbsent(id(u), k -> new ArrayList<>()).add(w);
        return ok("Message", "Your withdrawal request " + str(w, "reference") + " was sent");
    }

    private static JsonObject asPostDAO(JsonObject post, int uid) {
        JsonObject copy = post.deepCopy();
        copy.addProperty("isLike", liked.contains(uid + ":" + id(post)));
        copy.addProperty("isShared", shared.contains(uid + ":" + id(post)));
        return copy;
    }

    /** A user in the keys of the app's Member class; bioKey is "status" there, "bio" in /user/profile. */
    private static JsonObject member(JsonObject u, String bioKey) {
        int postCount = 0, memberCount = 0;
        for (JsonObject post : posts) postCount += str(post, "user_code").equals(str(u, "code")) ? 1 : 0;
        for (JsonObject other : users.values()) memberCount += other.get("sponsor_id").getAsInt() == id(u) ? 1 : 0;
        JsonObject pack = packages.get(u.get("package_id").getAsInt());
        return obj("id", id(u), "code", str(u, "code"), bioKey, str(u, "bio"), "firstName", str(u, "first_name"),
                "lastName", str(u, "last_name"), "pack_id", u.get("package_id").getAsInt(),
                "pack_name", pack == null ? "" : str(pack, "name"), "post", postCount,
                "level", u.get("level").getAsInt(), "member", memberCount, "date", str(u, "registered"),
                "profile", str(u, "profile"));
    }

    private static JsonObject copy(JsonObject to, JsonObject from, String... keys) {
        for (String k : keys) to.add(k, from.get(k));
        return to;
    }

    private static String name(JsonArray rows, int id) {
        for (JsonObject o : objs(rows)) if (id(o) == id) return str(o, "name");
        return "";
    }

    private static List<JsonObject> objs(JsonArray rows) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : rows) list.add(e.getAsJsonObject());
        return list;
    }

    private static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** An integer form field; missing or empty is 0, anything else unparsable is refused. */
    private static int num(Map<String, String> p, String key) {
        String v = p.getOrDefault(key, "").trim();
        try {
            return v.isEmpty() ? 0 : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid " + key);
        }
    }

    /** A decimal form field, or NaN when it is not a number. */
    private static double decimal(String v) {
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** A JSON object from key, value pairs. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }

    private static JsonObject ok(String key, Object value) {
        return obj("Success", true, key, value);
    }

    private static JsonObject fail(String message) {
        return obj("Success", false, "Message", message);
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Parses a=1&amp;b=2&amp; (Volley's body, trailing &amp; included), URL-decoded as UTF-8. */
    private static Map<String, String> form(String s) {
        Map<String, String> p = new HashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                throw new IllegalArgumentException("Malformed form field: " + pair);
            }
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
