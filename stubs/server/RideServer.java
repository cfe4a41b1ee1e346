// Stand-in for the ride-service server: an in-memory HTTP server on 127.0.0.1 (port picked at start), seeded
// from /server/seed.json, with the driver's side of a ride as Java calls. Also serves Google's map web services (Geo).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class RideServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final double NEAR_KM = 10;
    private static final List<String> ACTIVE = Arrays.asList("accepted", "ready to pickup", "running");

    /** Verifies a Paystack transaction reference; the harness sets it (default: every reference is declined). */
    public volatile Predicate<String> cardCheck = reference -> false;
    /** A test's own reply body for a path (e.g. "users/login"), in place of the service's: a broken or failed reply. */
    public final Map<String, String> replies = new ConcurrentHashMap<>();

    private final HttpServer http;
    private final ServerSocket front;
    private final ExecutorService pool;
    private final JsonObject seed, app, city;
    private final Geo geo;
    private final Map<String, JsonObject> types = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Driver> drivers = new LinkedHashMap<>();
    private final Map<String, Ride> rides = new LinkedHashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, String[]> otps = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Map<String, String>> pushes = new ArrayList<>();
    private final List<Map<String, String>> helpNotes = new ArrayList<>();
    private final Random random = new Random();
    private int nextUser = 1001, nextRide = 3001, nextRequest = 7001, nextOtp = 1, nextCoupon = 1;

    private static class User {
        String id, first = "", middle = "", last = "", email = "", password, cc = "", mobile = "", address = "",
                suburb = "", postCode = "", type = "rider", pay = "", deviceId = "", image = "img/users/default.png",
                terms = "", rating = "5.0", referral;
        boolean verified, active = true, card, cardPending;
        int uploads;
        final List<String> uids = new ArrayList<>();
        final List<UserCoupon> coupons = new ArrayList<>();

        int status() {
            return mobile.isEmpty() || email.isEmpty() ? 0 : !verified ? 1 : cardPending ? 2 : pay.isEmpty() ? 3 : 4;
        }

        String name() {
            return (first + " " + last).trim();
        }

        String payment() {
            return pay.equals("credit_card") ? "credit_card" : "cash";
        }
    }

    private static class UserCoupon {
        String id;
        JsonObject coupon;
        int left;
    }

    private static class Driver {
        String id, first, last, cc, mobile, photo, typeId, heading;
        double lat, lng, rateSum;
        int rates = 10;
        JsonObject taxiInfo;
        Ride ride;
    }

    private static class Ride {
        String id, requestId, userId, typeId, payment, pickup, pLat, pLng, dest, dLat, dLng, persons, booked,
                status = "pending", cancelledBy = "", reason = "", total = "", created, review = "";
        Driver driver;
        UserCoupon coupon;
        Integer rate;
        boolean destChanged, routeChanged, couponUsed;
        long arrivedAt, startedAt, endedAt;
        double subTotal, discount;
        final List<Object> acceptedRoute = new ArrayList<>(), runningRoute = new ArrayList<>();
    }

    private static class Fail extends RuntimeException {
        final String wrapper;

        Fail(String wrapper, String msg) {
            super(msg);
            this.wrapper = wrapper;
        }
    }

    public static RideServer start() {
        try {
            return new RideServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private RideServer() throws IOException {
        try (InputStream in = RideServer.class.getResourceAsStream("/server/seed.json")) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        app = seed.getAsJsonObject("app");
        city = seed.getAsJsonObject("city");
        geo = new Geo(seed.getAsJsonArray("places"), city);
        for (JsonElement e : seed.getAsJsonArray("taxi_types")) {
            types.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(s(o, "first_name"), s(o, "last_name"), s(o, "email"));
            u.password = s(o, "password");
            u.cc = s(o, "country_code");
            u.mobile = s(o, "mobile");
            u.address = s(o, "address");
            u.suburb = s(o, "suburb");
            u.postCode = s(o, "post_code");
            u.pay = s(o, "payment");
            u.rating = s(o, "rating");
            u.verified = true;
        }
        for (JsonElement e : seed.getAsJsonArray("drivers")) {
            JsonObject o = e.getAsJsonObject();
            Driver d = new Driver();
            d.id = s(o, "id");
            d.first = s(o, "first_name");
            d.last = s(o, "last_name");
            d.cc = s(o, "country_code");
            d.mobile = s(o, "mobile");
            d.photo = "img/drivers/" + d.id + ".png";
            d.typeId = s(o, "taxi_type_id");
            d.heading = s(o, "heading");
            d.lat = o.get("lat").getAsDouble();
            d.lng = o.get("lng").getAsDouble();
            d.rateSum = o.get("avg_rate").getAsDouble() * d.rates;
            d.taxiInfo = o.getAsJsonObject("taxi_info");
            drivers.put(d.id, d);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ride-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
        front = new ServerSocket(0, 50, http.getAddress().getAddress());
        Thread accept = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    pool.execute(() -> relay(client));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "ride-server-front");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return front.getLocalPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public String googleUrl() {
        return baseUrl() + "maps/api/";
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- reads and hooks for tests ----

    /** The last phone code sent to a user (by user id, mobile number, or country code + mobile). */
    public synchronized String lastCode(String userIdOrMobile) {
        String[] c = codes.get(userIdOrMobile);
        for (String[] v : codes.values()) {
            if (c == null && (v[1].equals(userIdOrMobile) || (v[0] + v[1]).equals(userIdOrMobile))) {
                c = v;
            }
        }
        return c == null ? null : c[2];
    }

    public synchronized String userId(String email) {
        User u = byEmail(email);
        return u == null ? null : u.id;
    }

    public synchronized String lastRideId(String userId) {
        String last = null;
        for (Ride r : rides.values()) {
            if (r.userId.equals(userId)) {
                last = r.id;
            }
        }
        return last;
    }

    public synchronized String rideStatus(String rideId) {
        return ride(rideId).status;
    }

    public synchronized String rideFare(String rideId) {
        return ride(rideId).total;
    }

    /** Pushes the messaging server would deliver to passengers' devices, oldest first; the queue is emptied. */
    public synchronized List<Map<String, String>> takePushes() {
        List<Map<String, String>> out = new ArrayList<>(pushes);
        pushes.clear();
        return out;
    }

    public synchronized List<Map<String, String>> helpNotes() {
        return new ArrayList<>(helpNotes);
    }

    /** Adds an account that signs in with the given login status (0-3, or 4 = complete, paying cash). */
    public synchronized String addAccount(String email, String password, int status) {
        User u = newUser("Test", "Rider", email);
        u.password = password;
        if (status > 0) {
            u.cc = "+234";
            u.mobile = String.valueOf(8100000000L + Long.parseLong(u.id));
            sendCode(u, u.cc, u.mobile);
        }
        u.verified = status > 1;
        u.cardPending = status == 2;
        u.pay = status > 3 ? "cash" : "";
        return u.id;
    }

    public synchronized void setAccountActive(String email, boolean active) {
        User u = byEmail(email);
        u.active = active;
        if (!active) {
            push(u.id, "rider_account_deactivated", "Your account has been deactivated. Please contact admin.");
        }
    }

    public synchronized void requireUpdate(String version) {
        app.addProperty("rider_android_update", "1");
        app.addProperty("rider_android_version", version);
    }

    public synchronized void setTermsRequired(String userId, boolean required) {
        users.get(userId).terms = required ? "" : s(app, "rider_terms_version");
    }

    // ---- the driver's side of a ride ----

    public synchronized void acceptRide(String rideId) {
        Ride r = ride(rideId, "pending");
        r.status = "accepted";
        r.acceptedRoute.add(point(r.driver.lat, r.driver.lng));
        push(r.userId, "ride_accepted", r.driver.first + " " + r.driver.last + " has accepted your ride.");
    }

    public synchronized void arrive(String rideId) {
        Ride r = ride(rideId, "accepted");
        r.status = "ready to pickup";
        r.arrivedAt = System.currentTimeMillis();
        push(r.userId, "driver_arriving", r.driver.first + " has arrived at your pickup location.");
    }

    public synchronized void startTrip(String rideId) {
        Ride r = ride(rideId, "accepted", "ready to pickup");
        moveTo(r.driver, num(r.pLat), num(r.pLng));
        r.status = "running";
        r.startedAt = System.currentTimeMillis();
        r.runningRoute.add(point(r.driver.lat, r.driver.lng));
    }

    public synchronized void moveDriver(String rideId, double lat, double lng) {
        Ride r = ride(rideId, ACTIVE.toArray(new String[0]));
        moveTo(r.driver, lat, lng);
        (r.status.equals("running") ? r.runningRoute : r.acceptedRoute).add(point(lat, lng));
    }

    public synchronized void changeDestination(String rideId, String name, double lat, double lng) {
        Ride r = ride(rideId, ACTIVE.toArray(new String[0]));
        r.dest = name;
        r.dLat = String.valueOf(lat);
        r.dLng = String.valueOf(lng);
        r.destChanged = true;
        r.routeChanged = true;
        push(r.userId, "destination_changed", "Driver has changed the drop location to " + name);
    }

    public synchronized void finishTrip(String rideId) {
        Ride r = ride(rideId, "running");
        r.endedAt = System.currentTimeMillis();
        fare(r);
        r.total = money(r.subTotal - r.discount);
        if (r.coupon != null && r.discount > 0) {
            r.coupon.left--;
            r.couponUsed = true;
        }
        r.status = "Completed";
        moveTo(r.driver, num(r.dLat), num(r.dLng));
        r.runningRoute.add(point(r.driver.lat, r.driver.lng));
        r.driver.ride = null;
        push(r.userId, "ride_stop", "Your trip has ended. Fare: \u20a6" + r.total);
    }

    public synchronized void driverCancel(String rideId) {
        Ride r = ride(rideId, "pending", "accepted", "ready to pickup");
        cancel(r, "Driver", "", 0);
    }

    // ---- HTTP ----

    /**
     * The JDK server rejects request paths starting with "//" (the app asks "/" + "/user_coupons/..."), so the public
     * port is a relay that joins leading slashes and sends one request per connection on to the JDK server.
     */
    private void relay(Socket client) {
        try (Socket c = client; Socket back = new Socket(http.getAddress().getAddress(), http.getAddress().getPort())) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int b, last = 0; last != 0x0d0a0d0a && (b = in.read()) >= 0; last = last << 8 | b) {
                head.write(b);
            }
            String h = head.toString("ISO-8859-1").replaceFirst("^(\\S+ )/+", "$1/").replaceAll("(?im)^connection:.*\r\n", "");
            OutputStream out = back.getOutputStream();
            out.write((h.substring(0, Math.max(0, h.length() - 2)) + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            pool.execute(() -> copy(in, out));
            copy(back.getInputStream(), c.getOutputStream());
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // connection closed
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Object out;
        try {
            String uri = ex.getRequestURI().toString();
            int q = uri.indexOf('?');
            String path = decode(q < 0 ? uri : uri.substring(0, q)).trim();
            while (path.startsWith("/")) {
                path = path.substring(1).trim();
            }
            Map<String, String> p = new HashMap<>();
            if (q >= 0) {
                form(uri.substring(q + 1), p);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) {
                out = upload(p.get("id"), body.toByteArray(), type);
            } else {
                form(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
                String own = replies.get(path.replaceFirst("\\.json$", ""));
                out = own != null ? own : path.startsWith("maps/api/") ? geo.answer(path.substring(9), p)
                        : path.endsWith(".json") ? api(path.substring(0, path.length() - 5), p) : file(path);
            }
        } catch (RuntimeException e) {
            out = m("return_arr", m("success", "0", "msg", String.valueOf(e)));
        }
        byte[] bytes;
        String contentType;
        if (out instanceof byte[]) {
            bytes = (byte[]) out;
            contentType = "image/png";
        } else if (out instanceof String) {
            bytes = ((String) out).getBytes(StandardCharsets.UTF_8);
            contentType = "text/html; charset=utf-8";
        } else {
            bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
            contentType = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private static void form(String s, Map<String, String> p) {
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) {
                p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
            }
        }
    }

    private synchronized Object file(String path) {
        if (path.equals("users/terms/rider")) {
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Rider terms</title></head><body>"
                    + "<p>Version " + s(app, "rider_terms_version") + "</p>" + s(seed, "terms") + "</body></html>";
        }
        byte[] b = files.get(path);
        return b != null ? b : Geo.png(path.hashCode() & 0x7f7f7f | 0x404040);
    }

    private synchronized Object upload(String id, byte[] body, String type) {
        User u = users.get(String.valueOf(id));
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        int part = text.indexOf("name=\"profile_image\"");
        int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
        int end = text.lastIndexOf("\r\n--" + boundary);
        if (u == null || start < 0 || end < start + 4) {
            return m("success", 0, "msg", "No picture received");
        }
        u.image = "img/users/" + u.id + "_" + (++u.uploads) + ".png";
        files.put(u.image, Arrays.copyOfRange(body, start + 4, end));
        return m("success", 1, "msg", "Profile picture updated");
    }

    private synchronized Object api(String path, Map<String, String> p) {
        String[] s = path.split("/");
        String route = s.length > 1 ? s[0] + "/" + s[1] : s[0];
        String arg = s.length > 2 ? s[2] : "";
        try {
            return route(route, arg, s, p);
        } catch (Fail f) {
            Map<String, Object> r = m("success", "0", "msg", f.getMessage());
            return f.wrapper == null ? r : m(f.wrapper, r);
        }
    }

    private Object route(String route, String arg, String[] s, Map<String, String> p) {
        User u;
        Ride r;
        switch (route) {
            case "users/get_appinfo": {
                u = users.get(p.getOrDefault("user_id", ""));
                if (u != null && p.containsKey("android_device_id")) {
                    u.deviceId = p.get("android_device_id");
                }
                List<Object> list = new ArrayList<>();
                for (JsonObject t : types.values()) {
                    String img = "img/taxi/" + s(t, "image");
                    list.add(m("id", s(t, "id"), "name", s(t, "name"), "capacity", s(t, "capacity"),
                            "unselect_image", img + "_off.png",
                            "images", m("android", m("select_image", img + "_on.png", "unselect_image", img + "_off.png"))));
                }
                return m("return_arr", m("success", "1", "rider_android_update", s(app, "rider_android_update"),
                        "rider_android_version", s(app, "rider_android_version"),
                        "rider_terms_version", s(app, "rider_terms_version"),
                        "initial_amount", app.get("initial_amount").getAsInt(), "taxi_types", list));
            }
            case "users/login":
                u = byEmail(p.getOrDefault("email", "").trim());
                if (u == null || u.password == null || !u.password.equals(p.get("password"))) {
                    throw new Fail("return_arr", "Invalid email or password");
                }
                if (!u.active) {
                    // an account the admin made inactive: the app shows its "inactive" dialog
                    return m("return_arr", m("success", "0", "active", false, "msg", "Your account is inactive"));
                }
                return signIn(u, p);
            case "users/fb_callback":
            case "users/google_callback": {
                String uid = s[1].charAt(0) + ":" + p.getOrDefault("uid", "");
                String email = p.getOrDefault("email", "").trim();
                if (uid.length() < 3) {
                    throw new Fail("return_arr", "Sign-in failed");
                }
                u = null;
                for (User x : users.values()) {
                    if (x.uids.contains(uid) || (u == null && !email.isEmpty() && x.email.equalsIgnoreCase(email))) {
                        u = x;
                    }
                }
                if (u == null) {
                    u = newUser(p.getOrDefault("first_name", p.getOrDefault("name", "")), p.getOrDefault("last_name", ""), email);
                    u.middle = p.getOrDefault("middle_name", "");
                }
                if (!u.uids.contains(uid)) {
                    u.uids.add(uid);
                }
                return signIn(u, p);
            }
            case "users/logout":
                need(p.get("user_id"), "return").deviceId = "";
                return m("return", m("msg", "You have been signed out", "success", "1"));
            case "users/forgot_password":
                // Only checks that some account uses the email. Nothing is mailed, although the
                // success reply says a reset link was sent.
                if (byEmail(p.getOrDefault("email", "").trim()) == null) {
                    throw new Fail("return_arr", "No account uses this email");
                }
                return m("return_arr", m("msg", "We have sent a password reset link to your email", "success", "1"));
            case "users/change_password": {
                u = need(p.get("id"), "return_arr");
                String pw = p.getOrDefault("new_password", "");
                String msg = !String.valueOf(u.password).equals(p.get("current_password")) ? "Current password is incorrect"
                        : pw.length() < 6 ? "The new password must have at least 6 characters"
                        : !pw.equals(p.get("confirm_password")) ? "The passwords do not match" : null;
                if (msg != null) {
                    return m("return_arr", m("success", 0, "msg", msg));
                }
                u.password = pw;
                return m("return_arr", m("success", 1, "msg", "Your password has been changed"));
            }
            case "users/add": {
                String email = p.getOrDefault("email", "").trim();
                for (String k : new String[]{"first_name", "last_name", "email", "password", "country_code", "mobile"}) {
                    if (p.getOrDefault(k, "").trim().isEmpty()) {
                        throw new Fail("return_arr", "Please fill in all the fields");
                    }
                }
                if (byEmail(email) != null) {
                    throw new Fail("return_arr", "This email is already registered");
                }
                takenMobile(null, p.get("country_code"), p.get("mobile").trim(), "return_arr");
                u = newUser(p.get("first_name").trim(), p.get("last_name").trim(), email);
                u.password = p.get("password");
                u.type = p.getOrDefault("type", u.type);
                u.deviceId = p.getOrDefault("android_device_id", "");
                sendCode(u, p.get("country_code"), p.get("mobile").trim());
                return m("return_arr", m("success", "1", "msg", "Your account has been created. Enter the code sent to "
                        + u.cc + u.mobile, "user_id", u.id, "mobile", u.mobile));
            }
            case "users/edit_profile": {
                u = need(p.get("id"), "return_arr");
                String email = p.getOrDefault("email", u.email).trim();
                User other = byEmail(email);
                if (other != null && other != u) {
                    throw new Fail("return_arr", "This email is already registered");
                }
                u.email = email;
                u.first = p.getOrDefault("first_name", u.first).trim();
                u.middle = p.getOrDefault("middle_name", u.middle).trim();
                u.last = p.getOrDefault("last_name", u.last).trim();
                u.address = p.getOrDefault("address", u.address).trim();
                u.suburb = p.getOrDefault("suburb", u.suburb).trim();
                u.postCode = p.getOrDefault("post_code", u.postCode).trim();
                return m("return_arr", m("success", "1", "msg", "Your profile has been updated"));
            }
            case "countries/country_codes":
                return m("return_arr", m("success", "1", "country_codes", seed.get("country_codes")));
            case "users/add_phone": {
                u = need(p.get("user_id"), "return_arr");
                String mobile = p.getOrDefault("mobile", "").trim(), cc = p.getOrDefault("country_code", "");
                String email = p.getOrDefault("email", u.email).trim();
                User other = byEmail(email);
                String msg = mobile.isEmpty() ? "Please enter your mobile number"
                        : email.isEmpty() ? "Please enter your email"
                        : other != null && other != u ? "This email is already registered"
                        : byMobile(cc, mobile) != null && byMobile(cc, mobile) != u ? "This mobile number is already registered" : null;
                if (msg == null) {
                    u.email = email;
                    u.verified = false;
                    sendCode(u, cc, mobile);
                    return m("return_arr", m("message", "A verification code has been sent to " + cc + mobile, "success", 1));
                }
                return m("return_arr", m("message", msg, "success", 0));
            }
            case "users/phone_activate": {
                u = need(p.get("id"), "return_arr");
                String[] c = codes.get(u.id);
                boolean ok = c != null && c[2].equals(p.getOrDefault("phone_activation_code", "").trim());
                u.verified |= ok;
                return m("return_arr", m("msg", ok ? "Your mobile number has been verified" : "The code is not correct",
                        "success", ok ? "1" : "0", "initial_amount", app.get("initial_amount").getAsInt()));
            }
            case "users/resend_code":
                u = need(arg, "return_arr");
                sendCode(u, u.cc, u.mobile);
                return m("return_arr", m("msg", "A new code has been sent to " + u.cc + u.mobile));
            case "users/change_number": {
                u = need(arg, "return_arr");
                String mobile = p.getOrDefault("mobile", "").trim(), cc = p.getOrDefault("country_code", u.cc);
                if (mobile.isEmpty()) {
                    throw new Fail("return_arr", "Please enter your mobile number");
                }
                takenMobile(u, cc, mobile, "return_arr");
                u.verified = false;
                sendCode(u, cc, mobile);
                return m("return_arr", m("msg", "A verification code has been sent to " + cc + mobile, "success", "1"));
            }
            case "users/change_mobile": {
                u = need(arg, "return_arr");
                if (p.containsKey("otp_id")) {
                    String[] o = otps.get(p.get("otp_id"));
                    if (o == null || !o[0].equals(u.id) || !o[3].equals(p.getOrDefault("otp", "").trim())) {
                        return m("return_arr", m("message", "The code is not correct", "success", 0));
                    }
                    otps.remove(p.get("otp_id"));
                    u.cc = o[1];
                    u.mobile = o[2];
                    return m("return_arr", m("message", "Your mobile number has been changed", "success", 1));
                }
                String mobile = p.getOrDefault("mobile", "").trim(), cc = p.getOrDefault("country_code", u.cc);
                User other = byMobile(cc, mobile);
                if (mobile.isEmpty() || other != null) {
                    return m("return_arr", m("success", 0, "otp_id", "", "message",
                            mobile.isEmpty() ? "Please enter your mobile number" : "This mobile number is already registered"));
                }
                String otpId = String.valueOf(nextOtp++);
                // The one-time code is only kept in otps with the user, country code and number it
                // belongs to. Nothing is sent to the new number, although the reply says a code
                // was.
                otps.put(otpId, new String[]{u.id, cc, mobile, code(u.id, cc, mobile)});
                return m("return_arr", m("success", 1, "otp_id", otpId, "message", "A verification code has been sent to " + cc + mobile));
            }
            case "users/add_payment_method": {
                u = need(arg, "return_arr");
                String type = s.length > 3 ? s[3].trim() : "", ref = p.get("reference");
                if (ref == null && !type.equals("cash")) {
                    throw new Fail("return_arr", "No card payment was received");
                } else if (ref != null && !cardCheck.test(ref)) {
                    u.cardPending |= u.pay.isEmpty();
                    throw new Fail("return_arr", "Your card payment could not be verified");
                }
                u.card |= ref != null;
                u.pay = ref == null || type.equals("cash") ? "cash" : "credit_card";
                u.cardPending = false;
                Map<String, Object> out = userInfo(u);
                out.put("msg", "Your payment method has been saved");
                out.put("success", "1");
                return m("return_arr", out);
            }
            case "users/skip_payment": {
                u = need(p.get("user_id"), "return_arr");
                if (u.pay.isEmpty()) {
                    u.pay = "skipped";
                }
                u.cardPending = false;
                Map<String, Object> out = userInfo(u);
                out.put("success", 1);
                out.put("initial_amount", app.get("initial_amount").getAsInt());
                out.put("msg", "You can add a payment method later");
                return m("return_arr", out);
            }
            case "users/get_payment_methods":
                u = need(arg, "return_arr");
                return m("return_arr", m("success", "1", "default", u.payment(), "pramotion_count", String.valueOf(activeCoupons(u).size())));
            case "users/change_payment_method": {
                u = need(arg, "return_arr");
                String method = p.getOrDefault("payment_method", "").trim();
                if (!method.equals("cash") && !(method.equals("credit_card") && u.card)) {
                    throw new Fail("return_arr", "Please add a card first");
                }
                u.pay = method;
                return m("return_arr", m("msg", method.equals("cash") ? "You will pay by cash" : "You will pay by card", "success", "1"));
            }
            case "rides/rider_status": {
                u = need(p.get("user_id"), null);
                String terms = u.terms.equals(s(app, "rider_terms_version")) ? "0" : "1";
                r = null;
                for (Ride x : rides.values()) {
                    if (x.userId.equals(u.id) && ACTIVE.contains(x.status)) {
                        r = x;
                    }
                }
                return r == null ? m("success", "0", "terms_required", terms)
                        : m("success", "1", "terms_required", terms, "requests", requestJson(r));
            }
            case "users/add_user_term":
                need(p.get("user_id"), "return").terms = s(app, "rider_terms_version");
                return m("return", m("msg", "Thank you for accepting the terms", "success", "1"));
            case "rides/nearby_drivers": {
                List<Driver> near = nearDrivers(num(p.get("lat")), num(p.get("log")), p.getOrDefault("taxy_type_id", ""));
                List<Object> list = new ArrayList<>();
                for (Driver d : near) {
                    list.add(m("id", d.id, "current_latitude", d.lat, "current_longitude", d.lng, "heading", d.heading));
                }
                return m("return", m("success", "1", "drivers", list));
            }
            case "cities/taxi_type_info": {
                JsonObject t = types.get(p.getOrDefault("taxy_type_id", ""));
                if (t == null) {
                    throw new Fail("return", "Unknown taxi type");
                }
                u = users.get(p.getOrDefault("user_id", ""));
                List<UserCoupon> active = u == null ? Collections.<UserCoupon>emptyList() : activeCoupons(u);
                Map<String, Object> out = m("success", "1", "city_id", s(city, "id"), "payment_type", u == null ? "cash" : u.payment(),
                        "active_coupon", active.isEmpty() ? m("status", false)
                                : m("status", true, "id", active.get(0).id, "coupon", couponJson(active.get(0))));
                for (String k : new String[]{"base_fare", "time_rate", "distance_rate", "minimum_rate", "cancellation_rate", "capacity"}) {
                    out.put(k, s(t, k));
                }
                return m("return", out);
            }
            case "rides/add": {
                u = need(p.get("user_id"), "return_arr");
                for (Ride x : rides.values()) {
                    if (x.userId.equals(u.id) && (x.status.equals("pending") || ACTIVE.contains(x.status))) {
                        throw new Fail("return_arr", "You already have a ride in progress");
                    }
                }
                String typeId = p.getOrDefault("taxi_type_id", "");
                if (!types.containsKey(typeId)) {
                    throw new Fail("return_arr", "Unknown taxi type");
                }
                List<Driver> near = nearDrivers(num(p.get("pickup_location_latitude")), num(p.get("pickup_location_longitude")), typeId);
                if (near.isEmpty()) {
                    throw new Fail("return_arr", "No driver available");
                }
                r = new Ride();
                r.id = String.valueOf(nextRide++);
                r.requestId = String.valueOf(nextRequest++);
                r.userId = u.id;
                r.typeId = typeId;
                r.payment = p.getOrDefault("payment_type", u.payment()).trim();
                r.pickup = p.getOrDefault("pickup_location", "");
                r.pLat = p.get("pickup_location_latitude");
                r.pLng = p.get("pickup_location_longitude");
                r.dest = p.getOrDefault("destination_location", "");
                r.dLat = p.getOrDefault("destination_location_latitude", r.pLat);
                r.dLng = p.getOrDefault("destination_location_longitude", r.pLng);
                r.persons = p.getOrDefault("number_of_persons", "1");
                r.booked = p.getOrDefault("booked_distance", "");
                r.created = now();
                for (UserCoupon c : activeCoupons(u)) {
                    if (c.id.equals(p.get("coupon_id"))) {
                        r.coupon = c;
                    }
                }
                r.driver = near.get(0);
                r.driver.ride = r;
                rides.put(r.id, r);
                return m("return_arr", m("success", "1", "msg", "Looking for your driver", "ride_id", r.id, "request_id", r.requestId));
            }
            case "rides/ride_view": {
                r = null;
                for (Ride x : rides.values()) {
                    if (x.requestId.equals(arg)) {
                        r = x;
                    }
                }
                if (r == null) {
                    throw new Fail("return", "Ride not found");
                }
                double km = Geo.km(r.driver.lat, r.driver.lng, num(r.pLat), num(r.pLng));
                Map<String, Object> duration = Geo.duration(km);
                duration.put("value", String.valueOf(duration.get("value")));
                return m("return", m("success", "1", "requests", requestJson(r), "estimate_pickup_duration", duration,
                        "estimate_pickup_distance", Geo.distance(km)));
            }
            case "rides/get_ride_status": {
                r = rides.get(p.getOrDefault("id", ""));
                if (r == null) {
                    throw new Fail("return", "Ride not found");
                }
                boolean changed = r.routeChanged;
                r.routeChanged = false;
                if (r.status.equals("running")) {
                    fare(r);
                }
                return m("return", m("success", "1", "booking_status", r.status, "is_route_changed", changed,
                        "total_billing_amount", r.status.equals("running") ? money(r.subTotal - r.discount) : r.total,
                        "driver_lat", String.valueOf(r.driver.lat), "driver_log", String.valueOf(r.driver.lng),
                        "destination_location", r.dest, "destination_location_latitude", r.dLat,
                        "destination_location_longitude", r.dLng, "running_time", clock(r.startedAt, r.endedAt),
                        "waiting_time", clock(r.arrivedAt, r.startedAt)));
            }
            case "rides/change_destination":
                r = rides.get(arg);
                if (r == null || !r.userId.equals(p.get("user_id")) || !ACTIVE.contains(r.status)
                        || Geo.latLng(p.get("new_destination_location_latitude") + "," + p.get("new_destination_location_longitude")) == null) {
                    throw new Fail(null, "The destination of this ride cannot be changed");
                }
                r.dest = p.getOrDefault("new_destination_location", "");
                r.dLat = p.get("new_destination_location_latitude");
                r.dLng = p.get("new_destination_location_longitude");
                r.destChanged = true;
                return m("success", "1", "msg", "Your destination has been changed");
            case "ratings/add": {
                r = rides.get(p.getOrDefault("ride_id", ""));
                int rate = (int) num(p.get("rate"));
                if (r == null || !r.userId.equals(p.get("user_id")) || !r.status.equals("Completed") || r.rate != null
                        || rate < 0 || rate > 5) {
                    throw new Fail("return", "This ride cannot be rated");
                }
                r.rate = rate;
                r.review = p.getOrDefault("review_note", "").trim();
                if (rate > 0) {
                    r.driver.rateSum += rate;
                    r.driver.rates++;
                }
                return m("return", m("success", "1", "msg", "Thank you for rating your driver"));
            }
            case "rides/cancel_ride_reason": {
                List<Object> list = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("cancel_reasons")) {
                    list.add(m("name", e.getAsString()));
                }
                return m("return_arr", m("success", "1", "reasons", list));
            }
            case "rides/cancel_ride": {
                r = rides.get(arg);
                if (r == null || s.length < 5 || !r.requestId.equals(s[3]) || !r.userId.equals(s[4])
                        || !(r.status.equals("pending") || r.status.equals("accepted") || r.status.equals("ready to pickup"))) {
                    throw new Fail("return", "This ride can no longer be cancelled");
                }
                cancel(r, "Passenger", p.getOrDefault("reason", ""),
                        r.status.equals("ready to pickup") ? num(s(types.get(r.typeId), "cancellation_rate")) : 0);
                return m("return", m("msg", "Your ride has been cancelled", "success", "1"));
            }
            case "rides/index": {
                u = need(p.get("user_id"), "return_arr");
                List<Ride> done = new ArrayList<>();
                for (Ride x : rides.values()) {
                    if (x.userId.equals(u.id) && (x.status.equals("Completed") || x.status.equals("cancelled"))) {
                        done.add(0, x);
                    }
                }
                int limit = Math.max(1, (int) num(p.getOrDefault("limit", "5"))), from = (int) num(p.get("page")) * limit;
                List<Object> list = new ArrayList<>();
                for (Ride x : done.subList(Math.min(from, done.size()), Math.min(from + limit, done.size()))) {
                    list.add(historyJson(x));
                }
                return m("return_arr", m("success", "1", "rides", list));
            }
            case "helps/add": {
                u = need(p.get("user_id"), "return");
                String reason = p.getOrDefault("reason", "");
                boolean known = reason.isEmpty();
                for (JsonElement e : seed.getAsJsonArray("help_reasons")) {
                    known |= e.getAsString().equals(reason);
                }
                if (!known || p.getOrDefault("description", "").trim().isEmpty()) {
                    throw new Fail("return", known ? "Please describe your problem" : "Please pick a topic");
                }
                Map<String, String> note = new LinkedHashMap<>();
                note.put("user_id", u.id);
                note.put("reason", reason);
                note.put("description", p.get("description"));
                note.put("created", now());
                helpNotes.add(note);
                return m("return", m("success", "1", "msg", "Thank you. Our support team will contact you soon."));
            }
            case "pages/about_app": {
                JsonObject a = seed.getAsJsonObject("about_app");
                return m("return_arr", m("success", "1", "title", s(a, "title"), "description", s(a, "description")));
            }
            case "rides/advertisements":
                return seed.get("advertisements");
            case "coupons/apply": {
                u = need(p.get("id"), "return");
                String code = p.getOrDefault("coupon_code", "").trim();
                JsonObject coupon = null;
                for (JsonElement e : seed.getAsJsonArray("coupons")) {
                    if (!code.isEmpty() && s(e.getAsJsonObject(), "code").equalsIgnoreCase(code)) {
                        coupon = e.getAsJsonObject();
                    }
                }
                for (UserCoupon c : u.coupons) {
                    if (c.coupon == coupon) {
                        throw new Fail("return", "You have already used this promo code");
                    }
                }
                if (coupon == null || s(coupon, "expiry").compareTo(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())) < 0) {
                    throw new Fail("return", coupon == null ? "This promo code is not valid" : "This promo code has expired");
                }
                UserCoupon c = new UserCoupon();
                c.id = String.valueOf(nextCoupon++);
                c.coupon = coupon;
                c.left = coupon.get("number_of_rides").getAsInt();
                u.coupons.add(c);
                return m("return", m("msg", "Promo code applied: " + s(coupon, "description"), "success", "1"));
            }
            case "user_coupons/active_coupons":
            case "user_coupons/promotions": {
                u = need(arg, "return_arr");
                List<Object> list = new ArrayList<>();
                for (UserCoupon c : activeCoupons(u)) {
                    list.add(m("id", c.id, "expiry", s(c.coupon, "expiry"), "coupon", couponJson(c)));
                }
                return m("return_arr", route.endsWith("active_coupons") ? list : m("success", "1", "coupons", list));
            }
            case "users/get_referral_code": {
                u = need(p.get("id"), "return");
                JsonObject ref = seed.getAsJsonObject("referral");
                return m("return", m("success", "1", "referral_code", u.referral,
                        "referral_message", s(ref, "message").replace("{code}", u.referral),
                        "referral_description", s(ref, "description")));
            }
            case "users/my_profile":
                u = need(p.get("id"), "return_arr");
                return m("return_arr", m("success", "1", "Ratings", u.rating, "user", m("id", u.id, "type", u.type,
                        "full_name", u.name(), "first_name", u.first, "middle_name", u.middle, "last_name", u.last,
                        "email", u.email, "country_code", u.cc, "mobile", u.mobile, "address", u.address, "suburb", u.suburb,
                        "post_code", u.postCode, "timthumb_image", u.image, "rating", u.rating)));
            default:
                throw new Fail("return_arr", "Unknown request " + route);
        }
    }

    // ---- helpers ----

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static String s(JsonObject o, String k) {
        return o.get(k).getAsString();
    }

    private static double num(String v) {
        try {
            return Double.parseDouble(String.valueOf(v).trim().replaceAll("[^0-9.+-].*$", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String clock(long from, long to) {
        long sec = from == 0 ? 0 : ((to == 0 ? System.currentTimeMillis() : to) - from) / 1000;
        return String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60);
    }

    private static Map<String, Object> point(double lat, double lng) {
        return m("lat", String.valueOf(lat), "log", String.valueOf(lng));
    }

    private User newUser(String first, String last, String email) {
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.first = first;
        u.last = last;
        u.email = email;
        u.terms = s(app, "rider_terms_version");
        String letters = (first + last + "RIDER").replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT);
        u.referral = letters.substring(0, 4) + u.id;
        users.put(u.id, u);
        return u;
    }

    private User need(String id, String wrapper) {
        User u = users.get(String.valueOf(id));
        if (u == null) {
            throw new Fail(wrapper, "Unknown user");
        }
        return u;
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private User byMobile(String cc, String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile) && u.cc.equals(cc)) {
                return u;
            }
        }
        return null;
    }

    private void takenMobile(User self, String cc, String mobile, String wrapper) {
        User other = byMobile(cc, mobile);
        if (other != null && other != self) {
            throw new Fail(wrapper, "This mobile number is already registered");
        }
    }

    private String code(String userId, String cc, String mobile) {
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        codes.put(userId, new String[]{cc, mobile, code});
        return code;
    }

    /**
     * The code is only stored in codes, where lastCode can read it back. No text message goes out,
     * although every reply that calls this tells the user a code was sent.
     */
    private void sendCode(User u, String cc, String mobile) {
        u.cc = cc;
        u.mobile = mobile;
        code(u.id, cc, mobile);
    }

    private Map<String, Object> signIn(User u, Map<String, String> p) {
        u.deviceId = p.getOrDefault("android_device_id", u.deviceId);
        int status = u.status();
        boolean paid = u.pay.equals("cash") || u.pay.equals("credit_card");
        String[] msgs = {"Please complete your profile", "Please verify your mobile number", "Please complete your card payment",
                "Please choose a payment method", u.active ? "Welcome back, " + u.first : "Your account is deactivated"};
        Map<String, Object> out = m("success", "1", "status", String.valueOf(status), "active", u.active, "msg", msgs[status],
                "user_id", u.id, "mobile", u.mobile, "email", u.email, "payment_authentication_status", paid);
        if (status == 0) {
            out.put("required_fields", m("mobile", !u.mobile.isEmpty(), "email", !u.email.isEmpty()));
        }
        out.putAll(userInfo(u));
        return m("return_arr", out);
    }

    private Map<String, Object> userInfo(User u) {
        return m("user_name", u.name(), "profile_image", u.image, "average_rating", u.rating, "user_id", u.id);
    }

    private List<UserCoupon> activeCoupons(User u) {
        List<UserCoupon> list = new ArrayList<>();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        for (UserCoupon c : u.coupons) {
            if (c.left > 0 && s(c.coupon, "expiry").compareTo(today) >= 0) {
                list.add(c);
            }
        }
        return list;
    }

    private Map<String, Object> couponJson(UserCoupon c) {
        return m("name", s(c.coupon, "name"), "code", s(c.coupon, "code"), "number_of_rides", String.valueOf(c.left),
                "description", s(c.coupon, "description"));
    }

    private List<Driver> nearDrivers(final double lat, final double lng, String typeId) {
        List<Driver> list = new ArrayList<>();
        for (Driver d : drivers.values()) {
            if (d.ride == null && d.typeId.equals(typeId) && Geo.km(lat, lng, d.lat, d.lng) <= NEAR_KM) {
                list.add(d);
            }
        }
        list.sort((a, b) -> Double.compare(Geo.km(lat, lng, a.lat, a.lng), Geo.km(lat, lng, b.lat, b.lng)));
        return list;
    }

    private void moveTo(Driver d, double lat, double lng) {
        if (lat != d.lat || lng != d.lng) {
            d.heading = String.valueOf(Math.round(Geo.bearing(d.lat, d.lng, lat, lng)));
        }
        d.lat = lat;
        d.lng = lng;
    }

    private Ride ride(String rideId, String... states) {
        Ride r = rides.get(rideId);
        if (r == null) {
            throw new IllegalArgumentException("No ride " + rideId);
        }
        if (states.length > 0 && !Arrays.asList(states).contains(r.status)) {
            throw new IllegalStateException("Ride " + rideId + " is " + r.status);
        }
        return r;
    }

    private void push(String userId, String action, String message) {
        Map<String, String> msg = new LinkedHashMap<>();
        msg.put("action", action);
        msg.put("user_id", userId);
        msg.put("message", message);
        pushes.add(msg);
    }

    private void fare(Ride r) {
        JsonObject t = types.get(r.typeId);
        double km = r.destChanged || num(r.booked) <= 0 ? Geo.km(num(r.pLat), num(r.pLng), num(r.dLat), num(r.dLng)) : num(r.booked);
        double min = r.startedAt == 0 ? 0 : ((r.endedAt == 0 ? System.currentTimeMillis() : r.endedAt) - r.startedAt) / 60000.0;
        r.subTotal = Math.round(100 * Math.max(num(s(t, "minimum_rate")),
                num(s(t, "base_fare")) + num(s(t, "distance_rate")) * km + num(s(t, "time_rate")) * min)) / 100.0;
        r.discount = r.coupon == null || r.coupon.left < 1 ? 0
                : Math.round(r.subTotal * r.coupon.coupon.get("discount_percent").getAsDouble()) / 100.0;
    }

    private void cancel(Ride r, String by, String reason, double fee) {
        r.status = "cancelled";
        r.cancelledBy = by;
        r.reason = reason;
        r.subTotal = fee;
        r.total = money(fee);
        r.endedAt = System.currentTimeMillis();
        r.driver.ride = null;
    }

    private Map<String, Object> requestJson(Ride r) {
        Driver d = r.driver;
        Map<String, Object> driver = m("id", d.id, "full_name", d.first + " " + d.last, "first_name", d.first, "last_name", d.last,
                "country_code", d.cc, "mobile", d.mobile, "full_path_image", d.photo,
                "avg_rate", String.format(Locale.US, "%.1f", d.rateSum / d.rates),
                "current_latitude", String.valueOf(d.lat), "current_longitude", String.valueOf(d.lng), "taxi_info", d.taxiInfo);
        Map<String, Object> ride = m("id", r.id, "pickup_location", r.pickup, "pickup_location_latitude", r.pLat,
                "pickup_location_longitude", r.pLng, "destination_location", r.dest, "destination_location_latitude", r.dLat,
                "destination_location_longitude", r.dLng, "number_of_persons", r.persons, "booked_distance", r.booked,
                "taxi_type_id", r.typeId, "taxi_name", s(types.get(r.typeId), "name"), "payment_type", r.payment,
                "booking_status", r.status, "user", driver);
        return m("ride_id", r.id, "id", r.requestId, "user_id", d.id, "status", r.status, "created", r.created,
                "running_time", clock(r.startedAt, r.endedAt), "waiting_time", clock(r.arrivedAt, r.startedAt),
                "ride", ride, "user", driver);
    }

    private Map<String, Object> historyJson(Ride r) {
        String code = r.couponUsed ? s(r.coupon.coupon, "code") : null;
        return m("id", r.id, "created", r.created, "taxi_name", s(types.get(r.typeId), "name"),
                "total_billing_amount", r.total, "booking_status", r.status, "cancelled_by", r.cancelledBy,
                "pickup_location", r.pickup, "destination_location", r.dest, "pickup", r.pickup, "destination", r.dest,
                "pickup_location_latitude", r.pLat, "pickup_location_longitude", r.pLng,
                "destination_location_latitude", r.dLat, "destination_location_longitude", r.dLng,
                "driver_id", r.driver.id, "driver_profile_image", r.driver.photo, "payment_type", r.payment,
                "ride_summaries", list(m("coupon_code", code,
                        "coupon_message", code == null ? "" : s(r.coupon.coupon, "description"),
                        "coupon_status", code == null ? "0" : "1", "discount_amount", money(r.discount),
                        "sub_total", money(r.subTotal))),
                "passenger_rating", m("is_edit", r.status.equals("Completed") && r.rate == null ? "1" : "0",
                        "rate", r.rate == null ? "0" : String.valueOf(r.rate), "review_note", r.review),
                "trackings", m("accepted", m("route", r.acceptedRoute), "running", m("route", r.runningRoute)));
    }
}
