/*
 * Stand-in for the two servers the app talks to and that can't be had here:
 *   - the app's backend: every call of network/NetworkInterfaces under "/{lang}/..." (any lang);
 *   - the SMS gateway: "/api.php?send_sms&username=..&password=..&numbers=..&message=..&sender=..".
 * It runs on 127.0.0.1 only and does the real work on data it keeps in memory (nothing is canned):
 * users and their tokens, password reset codes, orders with their uploaded files, providers' offers,
 * ratings, notifications, contact messages and the SMS sent. It prints one line per request, each SMS
 * text it "sends" and each password reset code a real backend would e-mail.
 *
 * Start:  mvn -B -q test-compile exec:java -Dexec.args=8080   (README; port 8080 when none is given)
 * Tests:  StandInServer.start(0).port()
 *
 * Replies: {"data":...}; errors {"message":"readable text"} with 401 (no valid "Authorization: Bearer <token>"
 * on a user call), 422 (invalid input) or 404 (unknown route).
 * Files uploaded (order image/video/record, profile image) and the providers' pictures are served at
 * GET /uploads/<file>; every img_path is "http://127.0.0.1:<port>/uploads/".
 *
 * Test-only routes (the stand-in's own, not the app's):
 *   GET  /api.php?last_sms&number=<n>  -> {"message":".."}: the last SMS text sent to n (404 if none);
 *                                         numbers compare by their digits, so "+966 5.." matches "9665..".
 *   GET  /standin/reset_code?email=<e> -> {"code":"1234"}: the reset code made for e and not yet used (404 if none).
 *   POST /standin/provider/offer  {"order_id":int,"provider_id":int,"price":int,"comment":".."}
 *        -> {"data":{"id":offerId}}: a provider's offer on an order (the providers' app is
 *        not this one); it also adds a notification for the order's owner.
 *
 * Data that ships with it (ids are fixed): countries 1 Saudi Arabia (+966; cities 1-4), 2 Egypt (+20; cities 5-7),
 * 3 United Arab Emirates (+971; cities 8-10); packages 1-4; jobs 1-5; providers 1-3 (accounts that can't log in).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class StandInServer {

    // ---------------------------------------------------------------- kept data

    private record Country(int id, String name, String key) {}
    private record City(int id, int countryId, String name) {}
    private static final class Account { int id, countryId, cityId; String name, username, email, phone, password, image, lang; }
    private static final class Order {
        int id, userId, cityId, packageId, jobId, status = 1, providerId;
        String title, description, image, video, record, createdAt;
    }
    private record Offer(int id, int orderId, int providerId, int price, String comment, String createdAt) {}
    private record Rating(int providerId, int userId, int rate, String comment, String createdAt) {}
    private record Note(int id, int userId, String message, String createdAt) {}
    private record Part(String filename, byte[] data) {}
    private record Form(JsonObject fields, Map<String, Part> files) {}

    private final Map<Integer, Country> countries = new LinkedHashMap<>();
    private final Map<Integer, City> cities = new LinkedHashMap<>();
    private final List<Map<String, Object>> packs = new ArrayList<>(), jobs = new ArrayList<>();
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final Map<Integer, Offer> offers = new LinkedHashMap<>();
    private final List<Rating> ratings = new ArrayList<>();
    private final Map<Integer, Note> notes = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();          // api_token -> account id
    private final Map<String, String> resetCodes = new HashMap<>();       // e-mail -> reset code not yet used
    private final Map<String, String> lastSms = new HashMap<>();          // number digits -> last text
    private final List<Map<String, Object>> contactMessages = new ArrayList<>();
    private int orderSeq, offerSeq, noteSeq;

    private static final Map<String, String[]> TEXTS = Map.of(
            "terms_and_conditions:en", new String[]{"Terms and conditions",
                    "<p>By using Arkhasamel you agree to describe each request truthfully and to deal with the"
                            + " professional whose offer you accept in good faith.</p><p>Prices are agreed between you and"
                            + " the professional. Ratings must reflect the work actually done.</p>"},
            "terms_and_conditions:ar", new String[]{"الشروط والأحكام",
                    "<p>باستخدامك تطبيق أرخص عامل فإنك توافق على وصف كل طلب بصدق والتعامل بحسن نية مع المهني"
                            + " الذي تقبل عرضه.</p><p>يتفق الطرفان على السعر، ويجب أن يعكس التقييم العمل المنجز فعلاً.</p>"},
            "about_us:en", new String[]{"About us",
                    "<p>Arkhasamel connects people who need a job done with nearby professionals: post a request,"
                            + " compare the offers, accept the best one and rate the work.</p>"},
            "about_us:ar", new String[]{"من نحن",
                    "<p>يربط أرخص عامل بين من يحتاج إنجاز عمل والمهنيين القريبين منه: أضف طلبك، قارن العروض،"
                            + " اقبل الأفضل ثم قيّم العمل.</p>"});

    // ---------------------------------------------------------------- server

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer server;

    private interface Handler { Object run(Req r); }
    private record Route(boolean auth, Handler handler) {}
    private record Resp(int code, String type, byte[] body) {}

    /** Invalid input or missing rights: answered as {"message":...} with this code. */
    private static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    /** One request: its language, the numeric id of "{lang}/name/{id}" routes, body and signed-in user. */
    private record Req(String lang, int id, byte[] body, String contentType, Account user, String token) {
        JsonObject json() { return parseJson(body); }
        Form form() { return parseMultipart(contentType, body); }
    }

    private StandInServer() {
        seed();
        routes();
    }

    public static StandInServer start(int port) {
        StandInServer s = new StandInServer();
        try {
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-worker");
            t.setDaemon(true);
            return t;
        }));
        s.server.createContext("/", s::exchange);
        s.server.start();
        System.out.println("[standin] listening on http://127.0.0.1:" + s.port() + "/");
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    private void exchange(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                resp = dispatch(ex, body);
            }
        } catch (Fail f) {
            resp = json(f.code, obj("message", f.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            resp = json(500, obj("message", "Server error: " + e));
        }
        System.out.println("[standin] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + resp.code());
        ex.getResponseHeaders().set("Content-Type", resp.type());
        ex.sendResponseHeaders(resp.code(), resp.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.body());
        }
    }

    private Resp dispatch(HttpExchange ex, byte[] body) {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        if (path.endsWith("/api.php")) return sms(query);
        if (path.startsWith("/uploads/")) {
            byte[] file = uploads.get(path.substring("/uploads/".length()));
            if (file == null) throw new Fail(404, "No such file.");
            String type = URLConnection.guessContentTypeFromName(path);
            return new Resp(200, type != null ? type : "application/octet-stream", file);
        }
        if (path.equals("/standin/reset_code")) {
            String code = resetCodes.get(query.get("email"));
            if (code == null) throw new Fail(404, "No reset code was made for this e-mail.");
            return json(200, obj("code", code));
        }
        if (path.equals("/standin/provider/offer")) return reply(providerOffer(parseJson(body)));
        String[] segs = path.substring(1).split("/");
        Route route = routes.get(ex.getRequestMethod() + " " + (segs.length == 3 ? segs[1] + "/#" : segs.length == 2 ? segs[1] : ""));
        if (route == null) throw new Fail(404, "Not found.");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        Req r = new Req(segs[0], segs.length == 3 ? Integer.parseInt(segs[2]) : 0, body,
                ex.getRequestHeaders().getFirst("Content-Type"), accounts.get(tokens.get(token)), token);
        if (route.auth() && r.user() == null) throw new Fail(401, "Unauthenticated.");
        return reply(route.handler().run(r));
    }

    private Resp reply(Object data) { return json(200, obj("data", data)); }

    private Resp json(int code, Object o) {
        return new Resp(code, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private void route(String method, String name, boolean auth, Handler h) { routes.put(method + " " + name, new Route(auth, h)); }

    // ---------------------------------------------------------------- endpoints

    private void routes() {
        // ---- open to everyone
        route("GET", "allCountries", false, r -> countries.values().stream()
                .map(c -> obj("id", c.id(), "name", c.name(), "country_key", c.key())).toList());
        route("POST", "city", false, r -> citiesOf(needInt(r.json(), "country_id")));
        route("POST", "register-mobile", false, r -> {
            if (accountByPhone(need(r.json(), "phone_number")) != null) throw new Fail(422, "The phone number has already been taken.");
            return List.of();
        });
        route("POST", "register", false, r -> {
            JsonObject b = r.json();
            Account a = new Account();
            a.name = need(b, "name");
            a.phone = need(b, "phone_number");
            a.email = need(b, "email");
            a.username = need(b, "username");
            a.countryId = needInt(b, "country_id");
            a.cityId = needInt(b, "city_id");
            a.password = confirmed(b, "password");
            if (accountByEmail(a.email) != null) throw new Fail(422, "The email has already been taken.");
            if (accountByPhone(a.phone) != null) throw new Fail(422, "The phone number has already been taken.");
            a.id = accounts.size() + 1;
            accounts.put(a.id, a);
            return List.of(userJson(a, newToken(a)));
        });
        route("POST", "login", false, r -> {
            JsonObject b = r.json();
            Account a = knownEmail(b);
            if (!need(b, "password").equals(a.password)) throw new Fail(422, "The password is wrong.");
            return List.of(userJson(a, newToken(a)));
        });
        route("POST", "forgetPassword", false, r -> {
            Account a = knownEmail(r.json());
            String code = String.format("%04d", RANDOM.nextInt(10000));
            resetCodes.put(a.email, code);
            System.out.println("[standin] password reset code for " + a.email + ": " + code);
            return List.of();
        });
        route("POST", "confirmResetCode", false, r -> {
            JsonObject b = r.json();
            Account a = knownEmail(b);
            if (!need(b, "reset_code").equals(resetCodes.get(a.email))) throw new Fail(422, "The reset code is wrong.");
            return List.of();
        });
        route("POST", "resetPassword", false, r -> {
            JsonObject b = r.json();
            Account a = knownEmail(b);
            if (!resetCodes.containsKey(a.email)) throw new Fail(422, "Ask for a reset code first.");
            a.password = confirmed(b, "password");
            resetCodes.remove(a.email);
            return List.of();
        });
        route("GET", "terms_and_conditions", false, r -> text(r, "terms_and_conditions"));
        route("GET", "about_us", false, r -> text(r, "about_us"));
        route("POST", "contact_us", false, r -> {
            JsonObject b = r.json();
            contactMessages.add(obj("name", need(b, "name"), "email", need(b, "email"),
                    "phone_number", need(b, "phone_number"), "message", need(b, "message")));
            return List.of();
        });

        // ---- the signed-in user's
        route("GET", "profile", true, r -> List.of(userJson(r.user(), r.token())));
        route("POST", "edit_profile", true, r -> {
            Form f = r.form();
            JsonObject b = f.fields();
            String name = need(b, "name"), username = need(b, "username"), email = need(b, "email");
            Account other = accountByEmail(email);
            if (other != null && other != r.user()) throw new Fail(422, "The email has already been taken.");
            r.user().name = name;
            r.user().username = username;
            r.user().email = email;
            if (f.files().containsKey("image")) r.user().image = store(f.files().get("image"));
            return List.of();
        });
        route("POST", "changePassword", true, r -> {
            JsonObject b = r.json();
            if (!need(b, "current_password").equals(r.user().password)) throw new Fail(422, "The current password is wrong.");
            r.user().password = confirmed(b, "new_password");
            return List.of();
        });
        route("POST", "logout", true, r -> {
            tokens.remove(r.token());
            return List.of();
        });
        route("GET", "getLanguage", true, r -> {
            r.user().lang = r.lang();
            return List.of();
        });
        route("GET", "list-notifications", true, r -> newestFirst(notes.values(), n -> n.userId() == r.user().id,
                n -> obj("id", n.id(), "message", n.message(), "created_at", n.createdAt())));
        route("POST", "delete_Notifications/#", true, r -> {
            Note n = notes.get(r.id());
            if (n == null || n.userId() != r.user().id) throw new Fail(422, "Unknown notification.");
            notes.remove(n.id());
            return List.of();
        });
        route("GET", "packages", true, r -> packs);
        route("POST", "jobs", true, r -> jobs);
        route("GET", "order", true, r -> citiesOf(r.user().countryId));

        // ---- orders
        route("POST", "order_post", true, r -> {
            Order o = new Order();
            o.userId = r.user().id;
            o.createdAt = now();
            fillOrder(o, r.form());
            o.id = ++orderSeq;
            orders.put(o.id, o);
            return orderJson(o);
        });
        route("POST", "edit_order/#", true, r -> {
            fillOrder(ownOrder(r), r.form());
            return List.of();
        });
        route("POST", "my_orders", true, r -> List.of(obj("orders", newestFirst(orders.values(), o -> o.userId == r.user().id,
                o -> obj("id", o.id, "status", o.status, "title", o.title, "description", o.description, "created_at", o.createdAt)))));
        route("GET", "my_order_details/#", true, r -> orderJson(ownOrder(r)));
        route("POST", "delete_order/#", true, r -> {
            Order o = ownOrder(r);
            orders.remove(o.id);
            offers.values().removeIf(f -> f.orderId() == o.id);
            return List.of();
        });

        // ---- offers
        route("POST", "professional_offers_price", true, r -> List.of(obj("offers", newestFirst(offers.values(),
                f -> orders.get(f.orderId()).userId == r.user().id, f -> offerJson(f, false)))));
        route("GET", "professional_offers_price_details/#", true, r -> List.of(offerJson(ownOffer(r), true)));
        route("POST", "accept_professional_offers_price/#", true, r -> {
            Offer f = ownOffer(r);
            Order o = orders.get(f.orderId());
            o.status = 2;
            o.providerId = f.providerId();
            return List.of();
        });
        route("POST", "delete_professional_offers_price/#", true, r -> {
            offers.remove(ownOffer(r).id());
            return List.of();
        });

        // ---- ratings
        route("POST", "rate_professional_user/#", true, r -> {
            Order o = ownOrder(r);
            JsonObject b = r.json();
            int rate = needInt(b, "rate");
            if (o.providerId == 0) throw new Fail(422, "This order has no accepted offer to rate yet.");
            String comment = str(b, "comment");
            ratings.add(new Rating(o.providerId, r.user().id, rate, comment == null ? "" : comment, now()));
            return List.of();
        });
        route("POST", "professional_user_rates/#", true, r -> {
            List<Object> rows = newestFirst(ratings, g -> g.providerId() == r.id(), g -> {
                Account u = accounts.get(g.userId());
                return obj("username", u.username, "created_at", g.createdAt(), "comment", g.comment(),
                        "rate", g.rate(), "img_path", imgPath(), "image", u.image);
            });
            return List.of(obj("rates", rows, "total_rate", Math.round(averageRate(r.id())), "count", rows.size()));
        });
    }

    private Object text(Req r, String name) {
        String[] t = TEXTS.getOrDefault(name + ":" + r.lang(), TEXTS.get(name + ":en"));
        return obj("title", t[0], "content", t[1]);
    }

    /** The test-only route by which a provider makes an offer on an order. */
    private Object providerOffer(JsonObject b) {
        Order o = orders.get(needInt(b, "order_id"));
        Account p = accounts.get(needInt(b, "provider_id"));
        if (o == null || p == null) throw new Fail(422, "Unknown order or professional.");
        Offer f = new Offer(++offerSeq, o.id, p.id, needInt(b, "price"), str(b, "comment"), now());
        offers.put(f.id(), f);
        Note n = new Note(++noteSeq, o.userId, p.name + " made an offer of " + f.price() + " on your order \"" + o.title + "\".", now());
        notes.put(n.id(), n);
        return obj("id", f.id());
    }

    // ---------------------------------------------------------------- SMS gateway

    private Resp sms(Map<String, String> q) {
        if (q.containsKey("last_sms")) {
            String text = lastSms.get(digits(q.get("number")));
            if (text == null) throw new Fail(404, "No SMS was sent to this number.");
            return json(200, obj("message", text));
        }
        String numbers = q.get("numbers"), message = q.get("message");
        if (numbers == null || message == null) throw new Fail(422, "The numbers and message are required.");
        for (String n : numbers.split(",")) {
            lastSms.put(digits(n), message);
            System.out.println("[standin] SMS to " + n.trim() + ": " + message);
        }
        return json(200, obj());
    }

    // ---------------------------------------------------------------- helpers: replies

    private String imgPath() { return "http://127.0.0.1:" + port() + "/uploads/"; }

    private Map<String, Object> userJson(Account a, String token) {
        Country country = countries.get(a.countryId);
        return obj("name", a.name, "username", a.username, "email", a.email, "phone_number", a.phone,
                "country", country == null ? null : country.name(), "city", cityName(a.cityId),
                "image", a.image, "img_path", imgPath(), "api_token", token);
    }

    private Map<String, Object> orderJson(Order o) {
        Account p = accounts.get(o.providerId);
        return obj("id", o.id, "title", o.title, "description", o.description, "created_at", o.createdAt,
                "city", cityName(o.cityId), "city_id", o.cityId, "status", o.status,
                "package_id", o.packageId, "job_id", o.jobId, "image", o.image, "video", o.video, "record", o.record,
                "img_path", imgPath(), "phone_number", p == null ? null : p.phone);
    }

    private Map<String, Object> offerJson(Offer f, boolean details) {
        Account p = accounts.get(f.providerId());
        Map<String, Object> m = obj("id", f.id(), "user_id", p.id, "order_name", orders.get(f.orderId()).title,
                "username", p.name, "created_at", f.createdAt(), "price", f.price(), "rate", averageRate(p.id),
                "img_path", imgPath(), "image", p.image);
        if (details) {
            m.put("comment", f.comment());
            m.put("phone_number", p.phone);
        }
        return m;
    }

    private String cityName(int id) {
        City c = cities.get(id);
        return c == null ? null : c.name();
    }

    private List<Map<String, Object>> citiesOf(int countryId) {
        return cities.values().stream().filter(c -> c.countryId() == countryId).map(c -> obj("id", c.id(), "name", c.name())).toList();
    }

    private float averageRate(int providerId) {
        return (float) ratings.stream().filter(g -> g.providerId() == providerId).mapToInt(Rating::rate).average().orElse(0);
    }

    /** An ordered JSON object from key, value pairs; null values are kept (written as null). */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The kept items, newest (last added) first, each as f makes it. */
    private static <T> List<Object> newestFirst(Collection<T> items, Predicate<T> keep, Function<T, Object> f) {
        List<Object> out = new ArrayList<>();
        for (T t : items) if (keep.test(t)) out.add(0, f.apply(t));
        return out;
    }

    // ---------------------------------------------------------------- helpers: state and input

    private String newToken(Account a) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, a.id);
        return token;
    }

    private Account accountByEmail(String email) {
        return accounts.values().stream().filter(a -> email.equalsIgnoreCase(a.email)).findFirst().orElse(null);
    }

    private Account accountByPhone(String phone) {
        return accounts.values().stream().filter(a -> digits(phone).equals(digits(a.phone))).findFirst().orElse(null);
    }

    private Account knownEmail(JsonObject b) {
        Account a = accountByEmail(need(b, "email"));
        if (a == null) throw new Fail(422, "No account uses this e-mail.");
        return a;
    }

    private static String confirmed(JsonObject b, String key) {
        String password = need(b, key);
        if (!password.equals(need(b, "password_confirmation"))) throw new Fail(422, "The password confirmation does not match.");
        return password;
    }

    private Order ownOrder(Req r) {
        Order o = orders.get(r.id());
        if (o == null || o.userId != r.user().id) throw new Fail(422, "Unknown order.");
        return o;
    }

    private Offer ownOffer(Req r) {
        Offer f = offers.get(r.id());
        if (f == null || orders.get(f.orderId()).userId != r.user().id) throw new Fail(422, "Unknown offer.");
        return f;
    }

    /**
     * Title, description, city, package_id and job_id are required. A new picture replaces the video and a new video
     * the picture.
     */
    private void fillOrder(Order o, Form f) {
        JsonObject b = f.fields();
        String title = need(b, "title"), description = need(b, "description");
        int cityId = needInt(b, "city_id"), packageId = needInt(b, "package_id"), jobId = needInt(b, "job_id");
        o.title = title;
        o.description = description;
        o.cityId = cityId;
        o.packageId = packageId;
        o.jobId = jobId;
        Part image = f.files().get("image"), video = f.files().get("video"), record = f.files().get("record");
        if (image != null || video != null) {
            o.image = store(image);
            o.video = store(video);
        }
        if (record != null) o.record = store(record);
    }

    private String store(Part p) {
        if (p == null) return null;
        String name = (uploads.size() + 1) + "_" + p.filename().replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(name, p.data());
        return name;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() || e.getAsString().isBlank() ? null : e.getAsString();
    }

    private static String need(JsonObject o, String key) {
        String s = str(o, key);
        if (s == null) throw new Fail(422, "The " + key.replace('_', ' ') + " field is required.");
        return s;
    }

    private static int needInt(JsonObject o, String key) { return Integer.parseInt(need(o, key)); }

    private static String now() { return LocalDateTime.now().format(TIME); }

    /** A phone number's digits, so "+966 50.." and "96650.." are the same number. */
    private static String digits(String n) { return n.replaceAll("\\D", ""); }

    /** A JSON object body; an empty body reads as an object without fields. */
    private static JsonObject parseJson(byte[] body) {
        JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** Query parameters; a key without "=" (send_sms, last_sms) maps to "". A literal '+' stays a '+'. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- multipart/form-data

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /**
     * Splits a multipart body into text fields and files (the parts with a filename). Each part's name and
     * filename come from its Content-Disposition; the app's @PartMap keys carry the filename in them.
     */
    private static Form parseMultipart(String contentType, byte[] body) {
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) throw new Fail(422, "The request must be multipart/form-data.");
        byte[] first = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        JsonObject fields = new JsonObject();
        Map<String, Part> files = new HashMap<>();
        int pos = indexOf(body, first, 0) + first.length;
        while (body[pos] == '\r') {   // "\r\n" opens a part after a delimiter, "--" ends the body
            int headersEnd = indexOf(body, blankLine, pos), end = indexOf(body, next, headersEnd);
            String headers = new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headersEnd + 4, end);
            Matcher n = NAME.matcher(headers), f = FILENAME.matcher(headers);
            if (n.find()) {
                if (f.find()) files.put(n.group(1), new Part(f.group(1), data));
                else fields.addProperty(n.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = end + next.length;
        }
        return new Form(fields, files);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- data that ships with it

    private void seed() {
        Object[][] places = {
                {"Saudi Arabia", "+966", new String[]{"Riyadh", "Jeddah", "Dammam", "Mecca"}},
                {"Egypt", "+20", new String[]{"Cairo", "Alexandria", "Giza"}},
                {"United Arab Emirates", "+971", new String[]{"Dubai", "Abu Dhabi", "Sharjah"}}};
        for (Object[] p : places) {
            Country c = new Country(countries.size() + 1, (String) p[0], (String) p[1]);
            countries.put(c.id(), c);
            for (String cityName : (String[]) p[2]) cities.put(cities.size() + 1, new City(cities.size() + 1, c.id(), cityName));
        }
        int[][] packages = {{1, 50}, {3, 120}, {5, 180}, {10, 300}};   // number of professionals, price
        for (int[] p : packages) packs.add(obj("id", packs.size() + 1, "number", p[0], "price", p[1]));
        Object[][] jobList = {{"Plumber", 14}, {"Electrician", 11}, {"Carpenter", 8}, {"Painter", 6}, {"AC technician", 5}};
        for (Object[] j : jobList) jobs.add(obj("id", jobs.size() + 1, "name", j[0], "number", j[1]));
        Object[][] providers = {
                {"Khalid Al-Harbi", "+966511111111", 0x2E7D32},
                {"Omar Saeed", "+966522222222", 0x1565C0},
                {"Mona Hassan", "+201033333333", 0xAD1457}};
        for (Object[] p : providers) {
            Account a = new Account();      // no e-mail and no password: providers don't sign in here
            a.id = accounts.size() + 1;
            a.name = (String) p[0];
            a.phone = (String) p[1];
            a.image = "provider_" + a.id + ".png";
            uploads.put(a.image, picture((Integer) p[2]));
            accounts.put(a.id, a);
        }
    }

    /** A plain square picture of one colour, made here so that nothing is downloaded. */
    private static byte[] picture(int rgb) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[96 * 96];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, 96, 96, pixels, 0, 96);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
