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
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Test helper: starts the stand-in backend and SMS gateway once per JVM, points the app's settings at it,
 * and makes the calls that a test makes on its own (a provider's offer, the last SMS, a reset code).
 */
public final class StandIn {

    private static final AtomicInteger USERS = new AtomicInteger();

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

    /** Registers a new user through the backend and signs the app in as that user. */
    public static UserModel signIn() {
        int n = USERS.incrementAndGet();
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
