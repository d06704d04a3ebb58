package com.wellatro.arkhasamel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.wellatro.arkhasamel.locadDb.PrefManger;
import com.wellatro.arkhasamel.models.models.UserModel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Test helper: starts the stand-in backend and SMS gateway once per JVM, points the app's settings at it,
 * and makes the calls that a test makes on its own (a provider's offer, the last SMS, a reset code).
 */
public final class StandIn {

    private StandIn() {
    }

    public static String url() {
        String url = System.getProperty("arkhasamel.api.url");
        if (url == null || !url.startsWith("http://127.0.0.1:")) {
            url = "http://127.0.0.1:" + StandInServer.start(0).port() + "/";
            System.setProperty("arkhasamel.api.url", url);
            System.setProperty("arkhasamel.sms.url", url);
        }
        return url;
    }

    /** Idles the main looper until the condition holds, so the screens' runOnUiThread work runs. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the stand-in");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static JsonObject call(String method, String path, String json, String token) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url() + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            JsonObject body = new Gson().fromJson(bytes.toString(StandardCharsets.UTF_8), JsonObject.class);
            body.addProperty("http_code", code);
            return body;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Posts an order (city 1, package 1, job 1, a small picture) as the user, multipart; returns its id. */
    public static int order(String token, String title) {
        try {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            String b = "----standin" + System.nanoTime();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            String[][] fields = {{"title", title}, {"description", title + " details"}, {"city_id", "1"},
                    {"package_id", "1"}, {"job_id", "1"}};
            for (String[] f : fields) {
                body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n")
                        .getBytes(StandardCharsets.UTF_8));
            }
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"p.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(png.toByteArray());
            body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
            HttpURLConnection connection = (HttpURLConnection) new URL(url() + "en/order_post").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + token);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toByteArray());
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            connection.getInputStream().transferTo(reply);
            return new Gson().fromJson(reply.toString(StandardCharsets.UTF_8), JsonObject.class)
                    .getAsJsonObject("data").get("id").getAsInt();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a new user through the backend and signs the app in as that user. */
    public static UserModel signIn() {
        // Counted JVM-wide: a test with another @Config runs in another sandbox but on the same stand-in.
        int n = Integer.getInteger("arkhasamel.test.users", 0) + 1;
        System.setProperty("arkhasamel.test.users", String.valueOf(n));
        String phone = "+96650000" + String.format("%04d", n) + System.nanoTime() % 1000;
        JsonObject body = new JsonObject();
        body.addProperty("name", "Test User " + n);
        body.addProperty("phone_number", phone);
        body.addProperty("email", "user" + n + "." + System.nanoTime() + "@example.com");
        body.addProperty("username", "user" + n);
        body.addProperty("country_id", 1);
        body.addProperty("city_id", 1);
        body.addProperty("password", "secret12");
        body.addProperty("password_confirmation", "secret12");
        body.addProperty("device_token", "sdf");
        JsonObject reply = call("POST", "en/register", body.toString(), null);
        UserModel user = new Gson().fromJson(reply.getAsJsonArray("data").get(0), UserModel.class);
        PrefManger prefManger = new PrefManger(App.getContext());
        prefManger.setSettingLanguage("en");
        prefManger.saveUserData(user);
        prefManger.setHasLogged(true);
        return user;
    }
}
