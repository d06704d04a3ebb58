package com.wellatro.arkhasamel.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.StandIn;
import com.wellatro.arkhasamel.models.models.UserModel;
import com.willy.ratingbar.ScaleRatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: the user's orders, from the home screen's "my orders" row. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    private UserModel user;
    private String token;

    @Before
    public void signIn() {
        StandIn.url();
        user = StandIn.signIn();
        token = user.getApiToken();
    }

    @Test
    public void listsNewAndDealOrdersOrTheEmptyState() {
        assertEquals(View.VISIBLE, visibility(home(1, MyOrdersActivity.class), R.id.viewEmpty));
        accept(offer(StandIn.order(token, "Fix the sink"), 1), token);
        StandIn.order(token, "Paint the door");

        RecyclerView rv = home(1, MyOrdersActivity.class).findViewById(R.id.rvMyOrders);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Paint the door", text(row(rv, 0), R.id.tvTitle));
        assertEquals(View.VISIBLE, visibility(row(rv, 0), R.id.tvNewOne));
        assertEquals("Fix the sink", text(row(rv, 1), R.id.tvTitle));
        assertEquals(View.VISIBLE, visibility(row(rv, 1), R.id.tvDeal));
        assertEquals(View.VISIBLE, visibility(row(rv, 1), R.id.viewRate));
    }

    @Test
    public void deleteFromTheListAfterYes() {
        StandIn.order(token, "Keep me");
        int gone = StandIn.order(token, "Delete me");
        RecyclerView rv = home(1, MyOrdersActivity.class).findViewById(R.id.rvMyOrders);

        row(rv, 0).findViewById(R.id.btnDelete).performClick();
        yes();
        StandIn.await(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Keep me", text(row(rv, 0), R.id.tvTitle));
        assertEquals(422, details(gone).get("http_code").getAsInt());
    }

    @Test
    public void rateTheProviderOnceAnOfferIsAccepted() {
        int offer = offer(StandIn.order(token, "Fix the tap"), 1);
        // A new order's row hides the rate view; the rule behind it is the backend's, reached here directly.
        home(1, MyOrdersActivity.class).onRate(0);
        rate(4, "Quick");
        StandIn.await(() -> "This order has no accepted offer to rate yet.".equals(ShadowToast.getTextOfLatestToast()));

        accept(offer, token);
        RecyclerView rv = home(1, MyOrdersActivity.class).findViewById(R.id.rvMyOrders);
        row(rv, 0).findViewById(R.id.viewRate).performClick();
        rate(4, "Quick and tidy");
        StandIn.await(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject last = StandIn.call("POST", "en/professional_user_rates/1", "{}", token).getAsJsonArray("data")
                .get(0).getAsJsonObject().getAsJsonArray("rates").get(0).getAsJsonObject();
        assertEquals(user.getUsername(), last.get("username").getAsString());
        assertEquals("Quick and tidy", last.get("comment").getAsString());
        assertEquals(4, last.get("rate").getAsInt());
    }

    @Test
    public void orderDetailsContactPictureAndDelete() {
        int id = StandIn.order(token, "Fix the light");
        MyOrdersActivity list = home(1, MyOrdersActivity.class);
        row(list.findViewById(R.id.rvMyOrders), 0).performClick();
        Intent toDetails = shadowOf(list).getNextStartedActivityForResult().intent;
        OrderDetailsActivity d = load(OrderDetailsActivity.class, toDetails);
        assertEquals("Fix the light", text(d, R.id.tvTitle));
        assertEquals("Fix the light details", text(d, R.id.tvDescription));
        assertEquals("Riyadh", text(d, R.id.tvCity));
        assertTrue(text(d, R.id.tvDate).length() > 0);
        assertEquals(View.VISIBLE, visibility(d, R.id.tvNewOne));
        assertEquals(View.GONE, visibility(d, R.id.viewContact));

        accept(offer(id, 2), token);
        d = load(OrderDetailsActivity.class, toDetails);
        assertEquals(View.VISIBLE, visibility(d, R.id.tvDeal));
        assertEquals(View.VISIBLE, visibility(d, R.id.viewContact));
        d.findViewById(R.id.viewCall).performClick();
        assertEquals("tel:+966522222222", shadowOf(d).getNextStartedActivity().getDataString());
        d.findViewById(R.id.viewWhatsApp).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=966522222222", shadowOf(d).getNextStartedActivity().getDataString());

        d.findViewById(R.id.ivMedia).performClick();
        Intent toFull = shadowOf(d).getNextStartedActivity();
        String picture = details(id).getAsJsonObject("data").get("img_path").getAsString()
                + details(id).getAsJsonObject("data").get("image").getAsString();
        assertEquals("[\"" + picture + "\"]", toFull.getStringExtra("model"));
        assertEquals(0, toFull.getIntExtra("startPosition", -1));
        assertEquals("", toFull.getStringExtra("detailsText"));
        ViewPager pager = Robolectric.buildActivity(FullscreenActivity.class, toFull).setup().get().findViewById(R.id.viewPager);
        StandIn.await(() -> pager.getChildCount() == 1 && ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);

        d.findViewById(R.id.btnDelete).performClick();
        yes();
        OrderDetailsActivity shown = d;
        StandIn.await(shown::isFinishing);
        assertEquals(0, shadowOf(d).getResultIntent().getIntExtra("position", -1));
        shadowOf(list).receiveResult(toDetails, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        assertEquals(View.VISIBLE, visibility(list, R.id.viewEmpty));
        assertEquals(422, details(id).get("http_code").getAsInt());
    }

    @Test
    public void editOrderKeepsTheChanges() {
        int id = StandIn.order(token, "Old title");
        MyOrdersActivity list = home(1, MyOrdersActivity.class);
        row(list.findViewById(R.id.rvMyOrders), 0).findViewById(R.id.btnEdit).performClick();
        EditOrderActivity e = next(list, EditOrderActivity.class);
        assertEquals("Old title", text(e, R.id.etTitle));
        assertEquals("Riyadh", text(e, R.id.tvCity));

        ((EditText) e.findViewById(R.id.etTitle)).setText("New title");
        ((EditText) e.findViewById(R.id.etDescription)).setText("New details");
        e.findViewById(R.id.tvCity).performClick();
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView cities = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        cities.performItemClick(cities.getAdapter().getView(1, null, cities), 1, 1);
        assertEquals("Jeddah", text(e, R.id.tvCity));
        e.findViewById(R.id.btnSubmit).performClick();
        StandIn.await(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));

        JsonObject order = details(id).getAsJsonObject("data");
        assertEquals("New title", order.get("title").getAsString());
        assertEquals("New details", order.get("description").getAsString());
        assertEquals("Jeddah", order.get("city").getAsString());
        assertEquals(1, order.get("package_id").getAsInt());
    }

    // ---- shared with OffersTest

    /** Opens the home screen, taps its row and builds the screen that row starts, once loaded. */
    static <T extends Activity> T home(int row, Class<T> screen) {
        return load(screen, home(row, screen.getName()));
    }

    static Intent home(int row, String screen) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(home.findViewById(R.id.rvHome), row).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen, intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return load(screen, intent);
    }

    static <T extends Activity> T load(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        StandIn.await(() -> activity.findViewById(R.id.viewLoading).getVisibility() == View.GONE);
        return activity;
    }

    static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void rate(int stars, String comment) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ScaleRatingBar) dialog.findViewById(R.id.ratingBar)).setRating(stars);
        ((EditText) dialog.findViewById(R.id.etComment)).setText(comment);
        dialog.findViewById(R.id.btnSubmit).performClick();
    }

    /** A provider's offer on the order, made through the stand-in's provider side. */
    static int offer(int orderId, int providerId) {
        return StandIn.call("POST", "standin/provider/offer", "{\"order_id\":" + orderId + ",\"provider_id\":" + providerId
                + ",\"price\":150,\"comment\":\"I can come today\"}", null).getAsJsonObject("data").get("id").getAsInt();
    }

    static void accept(int offerId, String token) {
        assertEquals(200, StandIn.call("POST", "en/accept_professional_offers_price/" + offerId, null, token)
                .get("http_code").getAsInt());
    }

    private JsonObject details(int orderId) {
        return StandIn.call("GET", "en/my_order_details/" + orderId, null, token);
    }

    static String text(Object in, int id) {
        View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    static int visibility(Object in, int id) {
        return (in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id)).getVisibility();
    }
}
