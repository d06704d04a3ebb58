package com.wellatro.arkhasamel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.wellatro.arkhasamel.locadDb.PrefManger;
import com.wellatro.arkhasamel.models.models.UserModel;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.StandInServer;

/**
 * Test helper: starts the stand-in backend and SMS gateway once per JVM, points the app's settings at it,
 * and makes the calls that a test makes on its own (a provider's offer, the last SMS, a reset code);
 * also the screen steps that several test classes take.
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
        RequestBody body = json != null ? RequestBody.create(MediaType.parse("application/json"), json)
                : method.equals("POST") ? RequestBody.create(null, new byte[0]) : null;
        return send(method, path, body, token);
    }

    private static JsonObject send(String method, String path, RequestBody body, String token) {
        Request.Builder request = new Request.Builder().url(url() + path).method(method, body)
                .header("Accept", "application/json");
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            JsonObject reply = new Gson().fromJson(response.body().string(), JsonObject.class);
            reply.addProperty("http_code", response.code());
            return reply;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Posts an order (city 1, package 1, job 1, a small picture) as the user; returns its id. */
    public static int order(String token, String title) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("title", title).addFormDataPart("description", title + " details")
                .addFormDataPart("city_id", "1").addFormDataPart("package_id", "1").addFormDataPart("job_id", "1")
                .addFormDataPart("image", "p.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray()))
                .build();
        return send("POST", "en/order_post", body, token).getAsJsonObject("data").get("id").getAsInt();
    }

    /** A provider's offer on the order, made through the stand-in's provider side; returns its id. */
    public static int offer(int orderId, int providerId) {
        return call("POST", "standin/provider/offer", "{\"order_id\":" + orderId + ",\"provider_id\":" + providerId
                + ",\"price\":150,\"comment\":\"I can come today\"}", null).getAsJsonObject("data").get("id").getAsInt();
    }

    public static void accept(int offerId, String token) {
        assertEquals(200, call("POST", "en/accept_professional_offers_price/" + offerId, null, token)
                .get("http_code").getAsInt());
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

    // ---- screen steps

    /** Builds the screen and waits until its loading view, if it has one, is gone. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        await(() -> a.findViewById(R.id.viewLoading) == null || visibility(a, R.id.viewLoading) == View.GONE);
        return a;
    }

    /** Waits for from to start a screen, checks that it is screen, and returns its intent. */
    public static Intent starts(Activity from, Class<?> screen) {
        Intent[] intent = new Intent[1];
        await(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        return open(screen, starts(from, screen));
    }

    private static View view(Object in, int id) {
        return in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
    }

    public static String text(Object in, int id) {
        return ((TextView) view(in, id)).getText().toString();
    }

    public static void type(Object in, int id, String text) {
        ((EditText) view(in, id)).setText(text);
    }

    public static int visibility(Object in, int id) {
        return view(in, id).getVisibility();
    }

    /** Types a 4-digit code into the code screen's four boxes. */
    public static void typeCode(Activity a, String code) {
        int[] ids = {R.id.n1, R.id.n2, R.id.n3, R.id.n4};
        for (int i = 0; i < 4; i++) {
            type(a, ids[i], code.substring(i, i + 1));
        }
    }

    /** Lays the list out and returns the row at position. */
    public static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the single-select dialog and taps its row at position. */
    public static void pick(int position) {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps yes on the open confirmation dialog. */
    public static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the view that opens the picker and hands the file back as the picker's result. */
    public static void pickFile(Activity a, int viewId, File file) {
        a.findViewById(viewId).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }
}
