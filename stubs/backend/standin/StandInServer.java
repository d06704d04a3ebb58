/*
 * Stand-in for the two servers the app talks to and that can't be had here:
 *   - the app's backend: every call of network/NetworkInterfaces under "/{lang}/..." (any lang);
 *   - the SMS gateway: "/api.php?send_sms&username=..&password=..&numbers=..&message=..&sender=..".
 * It runs on 127.0.0.1 only and does the real work on data it keeps in memory (nothing is canned):
 * users and their tokens, password reset codes, orders with their uploaded files, providers' offers,
 * ratings, notifications, contact messages and the SMS sent. It prints one line per request, each SMS
 * text it "sends" and each password reset code a real backend would e-mail.
 *
 * Start:  java -cp <gson-2.10.1.jar>:<classes> standin.StandInServer [port]     (port 8080 when none)
 * Tests:  StandInServer s = StandInServer.start(0); ... s.port() ... s.stop();
 *
 * Replies: {"status":true,"message":"..","data":...}; errors {"status":false,"message":"readable text"}
 * with 401 (no valid "Authorization: Bearer <token>" on a user call), 422 (invalid input) or 404 (unknown route).
 * Files uploaded (order image/video/record, profile image) and the providers' pictures are served at
 * GET /uploads/<file>; every img_path is "http://127.0.0.1:<port>/uploads/".
 *
 * Test-only routes (the stand-in's own, not the app's):
 *   GET  /api.php?last_sms&number=<n>  -> {"number":"<n>","message":".."}: the last SMS text sent to n (404 if none);
 *                                         numbers compare by their digits, so "+966 5.." matches "9665..".
 *   GET  /standin/reset_code?email=<e> -> {"code":"1234"}: the last reset code made for e (404 if none).
 *   POST /standin/provider/offer  {"order_id":int,"provider_id":int,"price":int,"comment":".."}
 *        -> {"status":true,"message":"..","data":{"id":offerId}}: a provider's offer on a new order (the
 *        providers' app is not this one); it also adds a notification for the order's owner.
 *
 * Data that ships with it (ids are fixed): countries 1 Saudi Arabia (+966; cities 1-4), 2 Egypt (+20; cities 5-7),
 * 3 United Arab Emirates (+971; cities 8-10); packages 1-4; jobs 1-5; providers 1-3 (accounts that can't log in).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public final class StandInServer {

    // ---------------------------------------------------------------- kept data

    private static final class Country { int id; String name, key; }
    private static final class City { int id, countryId; String name; }
    private static final class Pack { int id, number, price; }
    private static final class Job { int id, number; String name; }
    private static final class Account {
        int id, countryId, cityId; boolean provider;
        String name, username, email, phone, password, image, lang = "en", deviceToken;
    }
    private static final class Order {
        int id, userId, cityId, packageId, jobId, status = 1, providerId, acceptedOfferId;
        String title, description, image, video, record, createdAt;
    }
    private static final class Offer { int id, orderId, providerId, price; String comment, createdAt; }
    private static final class Rating { int id, orderId, providerId, userId, rate; String comment, createdAt; }
    private static final class Note { int id, userId; String message, createdAt; }
    private record Upload(byte[] data, String type) {}
    private record Part(String name, String filename, String type, byte[] data) {}
    private record Form(JsonObject fields, Map<String, Part> files) {}

    private final Map<Integer, Country> countries = new LinkedHashMap<>();
    private final Map<Integer, City> cities = new LinkedHashMap<>();
    private final Map<Integer, Pack> packs = new LinkedHashMap<>();
    private final Map<Integer, Job> jobs = new LinkedHashMap<>();
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final Map<Integer, Offer> offers = new LinkedHashMap<>();
    private final Map<Integer, Rating> ratings = new LinkedHashMap<>();
    private final Map<Integer, Note> notes = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();          // api_token -> account id
    private final Map<String, String> pendingCodes = new HashMap<>();     // e-mail -> reset code not yet used
    private final Map<String, String> lastCodes = new HashMap<>();        // e-mail -> last reset code made
    private final Map<String, String> lastSms = new HashMap<>();          // number digits -> last text
    private final List<Map<String, Object>> smsSent = new ArrayList<>();
    private final List<Map<String, Object>> contactMessages = new ArrayList<>();
    private int accountSeq, orderSeq, offerSeq, ratingSeq, noteSeq, uploadSeq;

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
    private ExecutorService pool;

    private interface Handler { Ok run(Req r); }
    private record Route(boolean auth, Handler handler) {}
    private record Ok(String message, Object data) {}
    private record Resp(int code, String type, byte[] body) {}

    /** Invalid input or missing rights: answered as {"status":false,"message":...} with this code. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    /** One request: its language, the numeric id of "{lang}/name/{id}" routes, body and signed-in user. */
    private final class Req {
        final String lang, contentType; final int id; final byte[] body; Account user; String token;
        Req(String lang, int id, byte[] body, String contentType) {
            this.lang = lang; this.id = id; this.body = body; this.contentType = contentType;
        }
        JsonObject json() {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            if (s.isEmpty()) return new JsonObject();
            try {
                JsonElement e = JsonParser.parseString(s);
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject(); // a bare number: the user is the token's
            } catch (JsonParseException ex) {
                throw new Fail(422, "The request body is not valid JSON.");
            }
        }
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
        s.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-worker");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.pool);
        s.server.createContext("/", s::exchange);
        s.server.start();
        System.out.println("[standin] listening on http://127.0.0.1:" + s.port() + "/");
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    private void exchange(HttpExchange ex) {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        Resp resp;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                resp = dispatch(ex, method, path, body);
            }
        } catch (Fail f) {
            resp = json(f.code, error(f.getMessage()));
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            resp = json(500, error("Server error: " + e));
        }
        System.out.println("[standin] " + method + " " + ex.getRequestURI() + " -> " + resp.code());
        try (OutputStream out = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", resp.type());
            ex.sendResponseHeaders(resp.code(), resp.body().length == 0 ? -1 : resp.body().length);
            out.write(resp.body());
        } catch (IOException e) {
            System.out.println("[standin] could not answer: " + e);
        }
    }

    private Resp dispatch(HttpExchange ex, String method, String path, byte[] body) {
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        if (path.endsWith("/api.php")) return sms(query);
        if (method.equals("GET") && path.startsWith("/uploads/")) {
            Upload u = uploads.get(path.substring("/uploads/".length()));
            if (u == null) throw new Fail(404, "No such file.");
            return new Resp(200, u.type(), u.data());
        }
        if (method.equals("GET") && path.equals("/standin/reset_code")) {
            String code = lastCodes.get(lower(query.get("email")));
            if (code == null) throw new Fail(404, "No reset code was made for this e-mail.");
            return json(200, obj("code", code));
        }
        if (method.equals("POST") && path.equals("/standin/provider/offer")) {
            return reply(providerOffer(new Req("en", 0, body, null).json()));
        }
        String[] segs = path.substring(1).split("/");
        if (segs.length < 2 || segs.length > 3 || segs[0].isEmpty()) throw new Fail(404, "Not found.");
        int id = 0;
        if (segs.length == 3) {
            try { id = Integer.parseInt(segs[2]); } catch (NumberFormatException e) { throw new Fail(404, "Not found."); }
        }
        Route route = routes.get(method + " " + segs[1] + (segs.length == 3 ? "/#" : ""));
        if (route == null) throw new Fail(404, "Not found.");
        Req r = new Req(segs[0], id, body, ex.getRequestHeaders().getFirst("Content-Type"));
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            r.token = auth.substring(7).trim();
            Integer uid = tokens.get(r.token);
            r.user = uid == null ? null : accounts.get(uid);
        }
        if (route.auth() && r.user == null) throw new Fail(401, "Unauthenticated.");
        return reply(route.handler().run(r));
    }

    private Resp reply(Ok ok) { return json(200, obj("status", true, "message", ok.message(), "data", ok.data())); }

    private Resp json(int code, Object o) {
        return new Resp(code, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private void route(String method, String name, boolean auth, Handler h) { routes.put(method + " " + name, new Route(auth, h)); }

    // ---------------------------------------------------------------- endpoints

    private void routes() {
        // ---- open to everyone
        route("GET", "allCountries", false, r -> new Ok("Countries.",
                each(countries.values(), c -> obj("id", c.id, "name", c.name, "country_key", c.key))));
        route("POST", "city", false, r -> {
            int countryId = needInt(r.json(), "country_id");
            if (!countries.containsKey(countryId)) throw new Fail(422, "The selected country is invalid.");
            return new Ok("Cities.", citiesOf(countryId));
        });
        route("POST", "register-mobile", false, r -> {
            String phone = need(r.json(), "phone_number");
            if (accountByPhone(phone) != null) throw new Fail(422, "The phone number has already been taken.");
            return new Ok("The phone number is free.", List.of());
        });
        route("POST", "register", false, this::register);
        route("POST", "login", false, r -> {
            JsonObject b = r.json();
            Account a = accountByEmail(need(b, "email"));
            String password = need(b, "password");
            if (a == null) throw new Fail(422, "No account uses this e-mail.");
            if (!password.equals(a.password)) throw new Fail(422, "The password is wrong.");
            if (str(b, "device_token") != null) a.deviceToken = str(b, "device_token");
            return new Ok("Logged in.", List.of(userJson(a, newToken(a))));
        });
        route("POST", "forgetPassword", false, r -> {
            Account a = accountByEmail(need(r.json(), "email"));
            if (a == null) throw new Fail(422, "No account uses this e-mail.");
            String code = String.format("%04d", RANDOM.nextInt(10000));
            pendingCodes.put(lower(a.email), code);
            lastCodes.put(lower(a.email), code);
            System.out.println("[standin] password reset code for " + a.email + ": " + code);
            return new Ok("A reset code was sent to your e-mail.", List.of());
        });
        route("POST", "confirmResetCode", false, r -> {
            JsonObject b = r.json();
            Account a = accountByEmail(need(b, "email"));
            String code = need(b, "reset_code");
            if (a == null) throw new Fail(422, "No account uses this e-mail.");
            if (!code.equals(pendingCodes.get(lower(a.email)))) throw new Fail(422, "The reset code is wrong.");
            return new Ok("The reset code is right.", List.of());
        });
        route("POST", "resetPassword", false, r -> {
            JsonObject b = r.json();
            Account a = accountByEmail(need(b, "email"));
            String password = need(b, "password"), confirmation = need(b, "password_confirmation");
            if (a == null) throw new Fail(422, "No account uses this e-mail.");
            if (!pendingCodes.containsKey(lower(a.email))) throw new Fail(422, "Ask for a reset code first.");
            if (!password.equals(confirmation)) throw new Fail(422, "The password confirmation does not match.");
            a.password = password;
            pendingCodes.remove(lower(a.email));
            return new Ok("The password was reset.", List.of());
        });
        route("GET", "terms_and_conditions", false, r -> text(r, "terms_and_conditions"));
        route("GET", "about_us", false, r -> text(r, "about_us"));
        route("POST", "contact_us", false, r -> {
            JsonObject b = r.json();
            String email = need(b, "email");
            checkEmail(email);
            contactMessages.add(obj("name", need(b, "name"), "email", email, "phone_number", need(b, "phone_number"),
                    "message", need(b, "message"), "created_at", now()));
            return new Ok("Your message was received.", List.of());
        });

        // ---- the signed-in user's
        route("GET", "profile", true, r -> new Ok("Profile.", List.of(userJson(r.user, r.token))));
        route("POST", "edit_profile", true, this::editProfile);
        route("POST", "changePassword", true, r -> {
            JsonObject b = r.json();
            String current = need(b, "current_password"), password = need(b, "new_password");
            String confirmation = need(b, "password_confirmation");
            if (!current.equals(r.user.password)) throw new Fail(422, "The current password is wrong.");
            if (!password.equals(confirmation)) throw new Fail(422, "The password confirmation does not match.");
            r.user.password = password;
            return new Ok("The password was changed.", List.of());
        });
        route("POST", "logout", true, r -> {
            tokens.remove(r.token);
            return new Ok("Logged out.", List.of());
        });
        route("GET", "getLanguage", true, r -> {
            r.user.lang = r.lang;
            return new Ok("The language is now " + r.lang + ".", List.of());
        });
        route("GET", "list-notifications", true, r -> new Ok("Notifications.", each(newestFirst(notes.values(),
                n -> n.userId == r.user.id, n -> n.id), n -> obj("id", n.id, "message", n.message, "created_at", n.createdAt))));
        route("POST", "delete_Notifications/#", true, r -> {
            Note n = notes.get(r.id);
            if (n == null || n.userId != r.user.id) throw new Fail(422, "Unknown notification.");
            notes.remove(n.id);
            return new Ok("The notification was deleted.", List.of());
        });
        route("GET", "packages", true, r -> new Ok("Packages.",
                each(packs.values(), p -> obj("id", p.id, "number", p.number, "price", p.price))));
        route("POST", "jobs", true, r -> new Ok("Jobs.",
                each(jobs.values(), j -> obj("id", j.id, "name", j.name, "number", j.number))));
        route("GET", "order", true, r -> new Ok("Cities.", citiesOf(r.user.countryId)));

        // ---- orders
        route("POST", "order_post", true, r -> {
            Form f = r.form();
            Order o = new Order();
            o.userId = r.user.id;
            o.createdAt = now();
            fillOrder(r.user, o, f.fields(), true);
            applyMedia(o, f.files());
            o.id = ++orderSeq;
            orders.put(o.id, o);
            return new Ok("Your order was added.", orderJson(o));
        });
        route("POST", "edit_order/#", true, r -> {
            Order o = ownOrder(r);
            Form f = r.form();
            fillOrder(r.user, o, f.fields(), false);
            applyMedia(o, f.files());
            return new Ok("Your order was updated.", orderJson(o));
        });
        route("POST", "my_orders", true, r -> new Ok("Orders.", List.of(obj("orders", each(newestFirst(orders.values(),
                o -> o.userId == r.user.id, o -> o.id), o -> obj("id", o.id, "status", o.status, "title", o.title,
                "description", o.description, "created_at", o.createdAt))))));
        route("GET", "my_order_details/#", true, r -> new Ok("Order.", orderJson(ownOrder(r))));
        route("POST", "delete_order/#", true, r -> {
            Order o = ownOrder(r);
            orders.remove(o.id);
            offers.values().removeIf(f -> f.orderId == o.id);
            return new Ok("The order was deleted.", List.of());
        });

        // ---- offers
        route("POST", "professional_offers_price", true, r -> new Ok("Offers.", List.of(obj("offers",
                each(newestFirst(offers.values(), f -> orders.get(f.orderId).userId == r.user.id, f -> f.id),
                        f -> offerJson(f, false))))));
        route("GET", "professional_offers_price_details/#", true, r -> new Ok("Offer.", List.of(offerJson(ownOffer(r), true))));
        route("POST", "accept_professional_offers_price/#", true, r -> {
            Offer f = ownOffer(r);
            Order o = orders.get(f.orderId);
            if (o.status != 1) throw new Fail(422, "This order already has an accepted offer.");
            o.status = 2;
            o.providerId = f.providerId;
            o.acceptedOfferId = f.id;
            return new Ok("The offer was accepted.", orderJson(o));
        });
        route("POST", "delete_professional_offers_price/#", true, r -> {
            Offer f = ownOffer(r);
            if (orders.get(f.orderId).acceptedOfferId == f.id) throw new Fail(422, "An accepted offer can't be refused.");
            offers.remove(f.id);
            return new Ok("The offer was refused.", List.of());
        });

        // ---- ratings
        route("POST", "rate_professional_user/#", true, r -> {
            Order o = ownOrder(r);
            JsonObject b = r.json();
            int rate = needInt(b, "rate");
            if (rate < 1 || rate > 5) throw new Fail(422, "The rate must be between 1 and 5.");
            if (o.acceptedOfferId == 0) throw new Fail(422, "This order has no accepted offer to rate yet.");
            Rating g = ratings.values().stream().filter(x -> x.orderId == o.id).findFirst().orElse(null);
            if (g == null) {
                g = new Rating();
                g.id = ++ratingSeq;
                g.orderId = o.id;
                g.userId = r.user.id;
                ratings.put(g.id, g);
            }
            g.providerId = o.providerId;
            g.rate = rate;
            g.comment = str(b, "comment") == null ? "" : str(b, "comment");
            g.createdAt = now();
            return new Ok("Thank you for your rating.", List.of());
        });
        route("POST", "professional_user_rates/#", true, r -> {
            Account p = accounts.get(r.id);
            if (p == null || !p.provider) throw new Fail(422, "Unknown professional.");
            List<Object> rows = each(newestFirst(ratings.values(), g -> g.providerId == p.id, g -> g.id), g -> {
                Account u = accounts.get(g.userId);
                return obj("username", u == null ? "" : u.username, "created_at", g.createdAt, "comment", g.comment,
                        "rate", g.rate, "img_path", imgPath(), "image", u == null ? null : u.image);
            });
            return new Ok("Ratings.", List.of(obj("rates", rows, "total_rate", Math.round(averageRate(p.id)), "count", rows.size())));
        });
    }

    private Ok register(Req r) {
        JsonObject b = r.json();
        Account a = new Account();
        a.name = need(b, "name");
        a.phone = need(b, "phone_number");
        a.email = need(b, "email");
        a.username = need(b, "username");
        a.countryId = needInt(b, "country_id");
        a.cityId = needInt(b, "city_id");
        a.password = need(b, "password");
        String confirmation = need(b, "password_confirmation");
        a.deviceToken = str(b, "device_token");
        a.lang = r.lang;
        checkEmail(a.email);
        checkPlace(a.countryId, a.cityId);
        checkUnique(a);
        if (!a.password.equals(confirmation)) throw new Fail(422, "The password confirmation does not match.");
        a.id = ++accountSeq;
        accounts.put(a.id, a);
        return new Ok("Your account was created.", List.of(userJson(a, newToken(a))));
    }

    private Ok editProfile(Req r) {
        Form f = r.form();
        JsonObject b = f.fields();
        Account a = r.user, c = new Account();   // c: the edited copy, checked before it is kept
        c.id = a.id;
        c.name = or(str(b, "name"), a.name);
        c.username = or(str(b, "username"), a.username);
        c.email = or(str(b, "email"), a.email);
        c.phone = or(str(b, "phone_number"), a.phone);
        c.countryId = str(b, "country_id") == null ? a.countryId : needInt(b, "country_id");
        c.cityId = str(b, "city_id") == null ? a.cityId : needInt(b, "city_id");
        checkEmail(c.email);
        checkPlace(c.countryId, c.cityId);
        checkUnique(c);
        a.name = c.name; a.username = c.username; a.email = c.email; a.phone = c.phone;
        a.countryId = c.countryId; a.cityId = c.cityId;
        Part image = f.files().get("image");
        if (image != null) a.image = store(image);
        return new Ok("Your profile was updated.", List.of());
    }

    private Ok text(Req r, String name) {
        String[] t = TEXTS.getOrDefault(name + ":" + r.lang, TEXTS.get(name + ":en"));
        return new Ok(t[0], obj("title", t[0], "content", t[1]));
    }

    /** The test-only route by which a provider makes an offer on an order. */
    private Ok providerOffer(JsonObject b) {
        Order o = orders.get(needInt(b, "order_id"));
        Account p = accounts.get(needInt(b, "provider_id"));
        int price = needInt(b, "price");
        if (o == null) throw new Fail(422, "Unknown order.");
        if (p == null || !p.provider) throw new Fail(422, "Unknown professional.");
        if (price <= 0) throw new Fail(422, "The price must be more than 0.");
        if (o.status != 1) throw new Fail(422, "This order already has an accepted offer.");
        if (offers.values().stream().anyMatch(f -> f.orderId == o.id && f.providerId == p.id))
            throw new Fail(422, "This professional already made an offer on this order.");
        Offer f = new Offer();
        f.id = ++offerSeq;
        f.orderId = o.id;
        f.providerId = p.id;
        f.price = price;
        f.comment = str(b, "comment") == null ? "" : str(b, "comment");
        f.createdAt = now();
        offers.put(f.id, f);
        addNote(o.userId, p.name + " made an offer of " + price + " on your order \"" + o.title + "\".");
        return new Ok("The offer was made.", obj("id", f.id));
    }

    // ---------------------------------------------------------------- SMS gateway

    private Resp sms(Map<String, String> q) {
        if (q.containsKey("last_sms")) {
            String text = lastSms.get(digits(q.get("number")));
            if (text == null) throw new Fail(404, "No SMS was sent to this number.");
            return json(200, obj("number", q.get("number"), "message", text));
        }
        if (!q.containsKey("send_sms")) throw new Fail(422, "Unknown command: only send_sms is served.");
        String numbers = q.get("numbers"), message = q.get("message");
        if (blank(q.get("username")) || blank(q.get("password"))) throw new Fail(422, "The username and password are required.");
        if (blank(numbers) || blank(message)) throw new Fail(422, "The numbers and message are required.");
        List<String> to = new ArrayList<>();
        for (String n : numbers.split(",")) {
            if (blank(n)) continue;
            to.add(n.trim());
            lastSms.put(digits(n), message);
            System.out.println("[standin] SMS from " + q.get("sender") + " to " + n.trim() + ": " + message);
        }
        smsSent.add(obj("username", q.get("username"), "password", q.get("password"), "numbers", to,
                "message", message, "sender", q.get("sender"), "sent_at", now()));
        return json(200, obj("status", true, "message", "Sent.", "data", obj("numbers", to, "sender", q.get("sender"))));
    }

    // ---------------------------------------------------------------- helpers: replies

    private String imgPath() { return "http://127.0.0.1:" + port() + "/uploads/"; }

    private Map<String, Object> userJson(Account a, String token) {
        City city = cities.get(a.cityId);
        Country country = countries.get(a.countryId);
        return obj("id", a.id, "name", a.name, "username", a.username, "email", a.email, "phone_number", a.phone,
                "country_id", a.countryId, "country", country == null ? null : country.name,
                "city_id", a.cityId, "city", city == null ? null : city.name,
                "image", a.image, "img_path", imgPath(), "api_token", token);
    }

    private Map<String, Object> orderJson(Order o) {
        City city = cities.get(o.cityId);
        Account p = accounts.get(o.providerId);
        return obj("id", o.id, "title", o.title, "description", o.description, "created_at", o.createdAt,
                "city", city == null ? null : city.name, "city_id", o.cityId, "status", o.status,
                "package_id", o.packageId, "job_id", o.jobId, "image", o.image, "video", o.video, "record", o.record,
                "img_path", imgPath(), "phone_number", p == null ? null : p.phone);
    }

    private Map<String, Object> offerJson(Offer f, boolean details) {
        Account p = accounts.get(f.providerId);
        Order o = orders.get(f.orderId);
        Map<String, Object> m = obj("id", f.id, "user_id", p.id, "order_id", o.id, "order_name", o.title,
                "username", p.name, "created_at", f.createdAt, "price", f.price, "rate", averageRate(p.id),
                "img_path", imgPath(), "image", p.image);
        if (details) {
            m.put("comment", f.comment);
            m.put("phone_number", p.phone);
        }
        return m;
    }

    private List<Object> citiesOf(int countryId) {
        return each(cities.values().stream().filter(c -> c.countryId == countryId).collect(Collectors.toList()),
                c -> obj("id", c.id, "name", c.name));
    }

    private float averageRate(int providerId) {
        double avg = ratings.values().stream().filter(g -> g.providerId == providerId).mapToInt(g -> g.rate).average().orElse(0);
        return Math.round(avg * 10) / 10f;
    }

    private static Map<String, Object> error(String message) { return obj("status", false, "message", message); }

    /** An ordered JSON object from key, value pairs; null values are kept (written as null). */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static <T> List<Object> each(Collection<T> items, Function<T, Object> f) {
        List<Object> out = new ArrayList<>();
        for (T t : items) out.add(f.apply(t));
        return out;
    }

    private static <T> List<T> newestFirst(Collection<T> items, java.util.function.Predicate<T> keep, Function<T, Integer> id) {
        return items.stream().filter(keep).sorted(Comparator.comparing(id).reversed()).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- helpers: state and input

    private String newToken(Account a) {
        byte[] b = new byte[30];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        tokens.put(s.toString(), a.id);
        return s.toString();
    }

    private Account accountByEmail(String email) {
        return accounts.values().stream().filter(a -> a.email != null && a.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private Account accountByPhone(String phone) {
        return accounts.values().stream().filter(a -> digits(phone).equals(digits(a.phone))).findFirst().orElse(null);
    }

    private void checkUnique(Account self) {
        for (Account a : accounts.values()) {
            if (a.id == self.id) continue;
            if (self.email.equalsIgnoreCase(a.email)) throw new Fail(422, "The email has already been taken.");
            if (digits(self.phone).equals(digits(a.phone))) throw new Fail(422, "The phone number has already been taken.");
            if (self.username.equalsIgnoreCase(a.username)) throw new Fail(422, "The username has already been taken.");
        }
    }

    private static void checkEmail(String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(422, "The email must be a valid email address.");
    }

    private void checkPlace(int countryId, int cityId) {
        if (!countries.containsKey(countryId)) throw new Fail(422, "The selected country is invalid.");
        City c = cities.get(cityId);
        if (c == null || c.countryId != countryId) throw new Fail(422, "The selected city is invalid.");
    }

    private Order ownOrder(Req r) {
        Order o = orders.get(r.id);
        if (o == null || o.userId != r.user.id) throw new Fail(422, "Unknown order.");
        return o;
    }

    private Offer ownOffer(Req r) {
        Offer f = offers.get(r.id);
        if (f == null || orders.get(f.orderId).userId != r.user.id) throw new Fail(422, "Unknown offer.");
        return f;
    }

    /** Title, description and city are required; package_id and job_id too on a new order ("0" on an edit keeps them). */
    private void fillOrder(Account user, Order o, JsonObject b, boolean isNew) {
        String title = need(b, "title"), description = need(b, "description");
        int cityId = needInt(b, "city_id");
        int packageId = isNew ? needInt(b, "package_id") : str(b, "package_id") == null ? 0 : needInt(b, "package_id");
        int jobId = isNew ? needInt(b, "job_id") : str(b, "job_id") == null ? 0 : needInt(b, "job_id");
        City city = cities.get(cityId);
        if (city == null || city.countryId != user.countryId) throw new Fail(422, "The selected city is invalid.");
        if ((isNew || packageId != 0) && !packs.containsKey(packageId)) throw new Fail(422, "The selected package is invalid.");
        if ((isNew || jobId != 0) && !jobs.containsKey(jobId)) throw new Fail(422, "The selected job is invalid.");
        o.title = title;
        o.description = description;
        o.cityId = cityId;
        if (packageId != 0) o.packageId = packageId;
        if (jobId != 0) o.jobId = jobId;
    }

    /** A new picture replaces the video and a new video the picture; a new record replaces the old one. */
    private void applyMedia(Order o, Map<String, Part> files) {
        Part image = files.get("image"), video = files.get("video"), record = files.get("record");
        if (image != null) { o.image = store(image); o.video = null; }
        if (video != null) { o.video = store(video); if (image == null) o.image = null; }
        if (record != null) o.record = store(record);
    }

    private String store(Part p) {
        String base = (p.filename() == null || p.filename().isBlank() ? p.name() : p.filename()).replaceAll("[^A-Za-z0-9._-]", "_");
        String name = (++uploadSeq) + "_" + base;
        String type = URLConnection.guessContentTypeFromName(name);
        uploads.put(name, new Upload(p.data(), type != null ? type : p.type() != null ? p.type() : "application/octet-stream"));
        return name;
    }

    private void addNote(int userId, String message) {
        Note n = new Note();
        n.id = ++noteSeq;
        n.userId = userId;
        n.message = message;
        n.createdAt = now();
        notes.put(n.id, n);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive()) return null;
        String s = e.getAsString().trim();
        return s.isEmpty() ? null : s;
    }

    private static String need(JsonObject o, String key) {
        String s = str(o, key);
        if (s == null) throw new Fail(422, "The " + key.replace('_', ' ') + " field is required.");
        return s;
    }

    private static int needInt(JsonObject o, String key) {
        String s = need(o, key);
        try {
            double d = Double.parseDouble(s);
            if (d == Math.rint(d) && Math.abs(d) < Integer.MAX_VALUE) return (int) d;
        } catch (NumberFormatException ignored) {
            // answered below
        }
        throw new Fail(422, "The " + key.replace('_', ' ') + " must be a whole number.");
    }

    private static String or(String value, String fallback) { return value != null ? value : fallback; }
    private static boolean blank(String s) { return s == null || s.isBlank(); }
    private static String lower(String s) { return s == null ? null : s.trim().toLowerCase(); }
    private static String now() { return LocalDateTime.now().format(TIME); }

    /** A phone number's digits, so "+966 50.." and "96650.." are the same number. */
    private static String digits(String n) {
        if (n == null) return "";
        String d = n.replaceAll("\\D", "");
        return d.isEmpty() ? n.trim() : d;
    }

    /** Query parameters; a key without "=" (send_sms, last_sms) maps to "". A literal '+' stays a '+'. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- multipart/form-data

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))");
    private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /**
     * Splits a multipart body into text fields and files. Each part's name and filename come from its
     * Content-Disposition, e.g. form-data; name="image"; filename="x.jpg" (Retrofit's @PartMap writes
     * name="<key>", and the app's keys carry the filename in them). A part is a file when it has a filename
     * or is named image, video or record.
     */
    private static Form parseMultipart(String contentType, byte[] body) {
        Matcher m = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data") || !m.find())
            throw new Fail(422, "The request must be multipart/form-data.");
        String boundary = m.group(1) != null ? m.group(1) : m.group(2);
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        JsonObject fields = new JsonObject();
        Map<String, Part> files = new HashMap<>();
        int pos = indexOf(body, first, 0);
        while (pos >= 0) {
            int start = pos + first.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;   // closing delimiter
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int end = indexOf(body, next, start);
            if (end < 0) throw new Fail(422, "The multipart body is cut short.");
            int headersEnd = indexOf(body, blankLine, start);
            String headers = headersEnd < 0 || headersEnd > end ? ""
                    : new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int dataStart = headersEnd < 0 || headersEnd > end ? start : headersEnd + 4;
            String name = null, filename = null, type = null;
            for (String line : headers.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String header = line.substring(0, colon).trim().toLowerCase(), value = line.substring(colon + 1).trim();
                if (header.equals("content-type")) type = value;
                if (header.equals("content-disposition")) {
                    Matcher n = NAME.matcher(value), f = FILENAME.matcher(value);
                    if (n.find()) name = n.group(1);
                    if (f.find()) filename = f.group(1);
                }
            }
            byte[] data = Arrays.copyOfRange(body, dataStart, end);
            if (name != null) {
                if (filename != null || name.equals("image") || name.equals("video") || name.equals("record"))
                    files.put(name, new Part(name, filename, type, data));
                else fields.addProperty(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
        return new Form(fields, files);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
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
            Country c = new Country();
            c.id = countries.size() + 1;
            c.name = (String) p[0];
            c.key = (String) p[1];
            countries.put(c.id, c);
            for (String cityName : (String[]) p[2]) {
                City city = new City();
                city.id = cities.size() + 1;
                city.countryId = c.id;
                city.name = cityName;
                cities.put(city.id, city);
            }
        }
        int[][] packages = {{1, 50}, {3, 120}, {5, 180}, {10, 300}};   // number of professionals, price
        for (int[] p : packages) {
            Pack k = new Pack();
            k.id = packs.size() + 1;
            k.number = p[0];
            k.price = p[1];
            packs.put(k.id, k);
        }
        Object[][] jobList = {{"Plumber", 14}, {"Electrician", 11}, {"Carpenter", 8}, {"Painter", 6}, {"AC technician", 5}};
        for (Object[] j : jobList) {
            Job job = new Job();
            job.id = jobs.size() + 1;
            job.name = (String) j[0];
            job.number = (Integer) j[1];
            jobs.put(job.id, job);
        }
        Object[][] providers = {
                {"Khalid Al-Harbi", "+966511111111", 1, 1, 0x2E7D32},
                {"Omar Saeed", "+966522222222", 1, 2, 0x1565C0},
                {"Mona Hassan", "+201033333333", 2, 5, 0xAD1457}};
        for (Object[] p : providers) {
            Account a = new Account();
            a.id = ++accountSeq;
            a.provider = true;
            a.name = (String) p[0];
            a.username = "provider" + a.id;
            a.phone = (String) p[1];
            a.countryId = (Integer) p[2];
            a.cityId = (Integer) p[3];
            a.image = "provider_" + a.id + ".png";      // no e-mail and no password: providers don't sign in here
            uploads.put(a.image, new Upload(picture((Integer) p[4]), "image/png"));
            accounts.put(a.id, a);
        }
    }

    /** A plain square picture of one colour with a lighter frame, made here so that nothing is downloaded. */
    private static byte[] picture(int rgb) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++)
            for (int y = 0; y < 96; y++)
                image.setRGB(x, y, x < 6 || y < 6 || x > 89 || y > 89 ? 0xEEEEEE : rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
