/*
 * Drives the my-orders screens under Robolectric against the backend. Each test signs in at setUp,
 * creates orders and offers through StandIn, opens MyOrdersActivity and the screens it starts,
 * clicks through them, and then checks both the views and what the backend reports. The user and
 * token fields are set before every test and are read by the details helper and the tests, so they
 * only hold values after setup. Whenever a test changes orders on the backend, it opens the
 * affected screen again rather than expecting an already open one to change.
 */
package com.wellatro.arkhasamel.views;

import static com.wellatro.arkhasamel.StandIn.accept;
import static com.wellatro.arkhasamel.StandIn.next;
import static com.wellatro.arkhasamel.StandIn.offer;
import static com.wellatro.arkhasamel.StandIn.open;
import static com.wellatro.arkhasamel.StandIn.pick;
import static com.wellatro.arkhasamel.StandIn.pickFile;
import static com.wellatro.arkhasamel.StandIn.row;
import static com.wellatro.arkhasamel.StandIn.starts;
import static com.wellatro.arkhasamel.StandIn.text;
import static com.wellatro.arkhasamel.StandIn.type;
import static com.wellatro.arkhasamel.StandIn.visibility;
import static com.wellatro.arkhasamel.StandIn.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.StandIn;
import com.wellatro.arkhasamel.models.models.UserModel;
import com.willy.ratingbar.ScaleRatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The user's orders (the home screen's "my orders" row opens MyOrdersActivity: HomeTest). */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Signed-in user for the current test; its API token is kept in token so direct backend calls
     * act as the same user the app is signed in as.
     */
    private UserModel user;
    private String token;

    @Before
    public void signIn() {
        StandIn.url();
        user = StandIn.signIn();
        token = user.getApiToken();
    }

    /**
     * Each call opens a new MyOrdersActivity with no extras, so tests that change orders call it
     * again to see the changed list.
     */
    private static MyOrdersActivity list() {
        return open(MyOrdersActivity.class, null);
    }

    /**
     * Fetches an order's details as this user; tests read http_code from the result, which is 422
     * once the order has been deleted, or the data object while it exists.
     */
    private JsonObject details(int orderId) {
        return StandIn.call("GET", "en/my_order_details/" + orderId, null, token);
    }

    /**
     * Fills and submits the newest dialog, so it must run right after the click that shows the
     * rating dialog; stars goes to the ScaleRatingBar and comment to etComment.
     */
    private static void rate(int stars, String comment) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ScaleRatingBar) dialog.findViewById(R.id.ratingBar)).setRating(stars);
        ((EditText) dialog.findViewById(R.id.etComment)).setText(comment);
        dialog.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void listsNewAndDealOrdersOrTheEmptyState() {
        // With no orders yet only the empty view shows; the list is opened again below after two
        // orders exist.
        assertEquals(View.VISIBLE, visibility(list(), R.id.viewEmpty));
        // The first order gets an offer whose returned id is accepted, making it a deal, while the
        // second order stays new.
        accept(offer(StandIn.order(token, "Fix the sink"), 1), token);
        StandIn.order(token, "Paint the door");

        RecyclerView rv = list().findViewById(R.id.rvMyOrders);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Rows come newest first: the order created last sits at position 0.
        assertEquals("Paint the door", text(row(rv, 0), R.id.tvTitle));
        assertEquals(View.VISIBLE, visibility(row(rv, 0), R.id.tvNewOne));
        assertEquals("Fix the sink", text(row(rv, 1), R.id.tvTitle));
        // Only the accepted order shows the deal badge and the rate view.
        assertEquals(View.VISIBLE, visibility(row(rv, 1), R.id.tvDeal));
        assertEquals(View.VISIBLE, visibility(row(rv, 1), R.id.viewRate));
    }

    @Test
    public void deleteFromTheListAfterYes() {
        StandIn.order(token, "Keep me");
        int gone = StandIn.order(token, "Delete me");
        RecyclerView rv = list().findViewById(R.id.rvMyOrders);

        // Row 0 is "Delete me", the newer order; the delete goes through only after yes() confirms
        // the dialog.
        row(rv, 0).findViewById(R.id.btnDelete).performClick();
        yes();
        // Polls until the adapter goes from 2 rows to 1 instead of asserting right after the
        // click.
        StandIn.await(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Keep me", text(row(rv, 0), R.id.tvTitle));
        // The deleted id now gets 422 from the details call.
        assertEquals(422, details(gone).get("http_code").getAsInt());
    }

    @Test
    public void rateTheProviderOnceAnOfferIsAccepted() {
        int offer = offer(StandIn.order(token, "Fix the tap"), 1);
        // A new order's row hides the rate view; the rule behind it is the backend's, reached here directly.
        list().onRate(0);
        rate(4, "Quick");
        // The offer is not yet accepted, so the rating is refused and the message arrives as a
        // toast, which await polls for.
        StandIn.await(() -> "This order has no accepted offer to rate yet.".equals(ShadowToast.getTextOfLatestToast()));

        // After accepting, a list opened anew shows the rate view on row 0, and tapping it brings
        // up the same rating dialog.
        accept(offer, token);
        row(list().findViewById(R.id.rvMyOrders), 0).findViewById(R.id.viewRate).performClick();
        rate(4, "Quick and tidy");
        StandIn.await(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        // Reads rates[0] of the first data entry from en/professional_user_rates/1 and expects it
        // to be the rating just submitted by this user.
        JsonObject last = StandIn.call("POST", "en/professional_user_rates/1", null, token).getAsJsonArray("data")
                .get(0).getAsJsonObject().getAsJsonArray("rates").get(0).getAsJsonObject();
        assertEquals(user.getUsername(), last.get("username").getAsString());
        assertEquals("Quick and tidy", last.get("comment").getAsString());
        assertEquals(4, last.get("rate").getAsInt());
    }

    @Test
    public void orderDetailsContactPictureAndDelete() {
        int id = StandIn.order(token, "Fix the light");
        MyOrdersActivity list = list();
        // Tapping the row starts OrderDetailsActivity for result; the captured intent is reused to
        // reopen the details and to hand the result back to the list.
        row(list.findViewById(R.id.rvMyOrders), 0).performClick();
        Intent toDetails = shadowOf(list).getNextStartedActivityForResult().intent;
        OrderDetailsActivity d = open(OrderDetailsActivity.class, toDetails);
        assertEquals("Fix the light", text(d, R.id.tvTitle));
        // The order made from the title alone carries the description title + " details" and the
        // city Riyadh, as these checks expect.
        assertEquals("Fix the light details", text(d, R.id.tvDescription));
        assertEquals("Riyadh", text(d, R.id.tvCity));
        assertTrue(text(d, R.id.tvDate).length() > 0);
        assertEquals(View.VISIBLE, visibility(d, R.id.tvNewOne));
        // Contact options stay hidden while the order has no accepted offer.
        assertEquals(View.GONE, visibility(d, R.id.viewContact));

        // Accepting an offer makes the order a deal; the details are reopened with the same intent
        // to show that.
        accept(offer(id, 2), token);
        OrderDetailsActivity deal = open(OrderDetailsActivity.class, toDetails);
        assertEquals(View.VISIBLE, visibility(deal, R.id.tvDeal));
        assertEquals(View.VISIBLE, visibility(deal, R.id.viewContact));
        // Call and WhatsApp each start an activity whose data carries the same number, once as a
        // tel: URI and once as a send link.
        deal.findViewById(R.id.viewCall).performClick();
        assertEquals("tel:+966522222222", shadowOf(deal).getNextStartedActivity().getDataString());
        deal.findViewById(R.id.viewWhatsApp).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=966522222222", shadowOf(deal).getNextStartedActivity().getDataString());

        // Tapping the picture starts FullscreenActivity with a JSON array holding one URL built
        // from img_path followed by image, start position 0 and empty details text.
        deal.findViewById(R.id.ivMedia).performClick();
        Intent toFull = starts(deal, FullscreenActivity.class);
        JsonObject order = details(id).getAsJsonObject("data");
        assertEquals("[\"" + order.get("img_path").getAsString() + order.get("image").getAsString() + "\"]",
                toFull.getStringExtra("model"));
        assertEquals(0, toFull.getIntExtra("startPosition", -1));
        assertEquals("", toFull.getStringExtra("detailsText"));
        ViewPager pager = open(FullscreenActivity.class, toFull).findViewById(R.id.viewPager);
        // Waits until the pager holds one page whose ImageView has a BitmapDrawable, meaning the
        // picture actually loaded.
        StandIn.await(() -> pager.getChildCount() == 1 && ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);

        // Deleting from the details finishes the screen with position 0 in its result; feeding
        // that result to the list removes the only row and brings back the empty view.
        deal.findViewById(R.id.btnDelete).performClick();
        yes();
        StandIn.await(deal::isFinishing);
        assertEquals(0, shadowOf(deal).getResultIntent().getIntExtra("position", -1));
        shadowOf(list).receiveResult(toDetails, shadowOf(deal).getResultCode(), shadowOf(deal).getResultIntent());
        assertEquals(View.VISIBLE, visibility(list, R.id.viewEmpty));
        assertEquals(422, details(id).get("http_code").getAsInt());
    }

    @Test
    public void editOrderKeepsTheChanges() throws Exception {
        int id = StandIn.order(token, "Old title");
        MyOrdersActivity list = list();
        // The edit button opens EditOrderActivity filled with the order's title and city.
        row(list.findViewById(R.id.rvMyOrders), 0).findViewById(R.id.btnEdit).performClick();
        EditOrderActivity e = next(list, EditOrderActivity.class);
        assertEquals("Old title", text(e, R.id.etTitle));
        assertEquals("Riyadh", text(e, R.id.tvCity));

        type(e, R.id.etTitle, "New title");
        type(e, R.id.etDescription, "New details");
        e.findViewById(R.id.tvCity).performClick();
        // pick(1) chooses the second city in the chooser, which is Jeddah.
        pick(1);
        assertEquals("Jeddah", text(e, R.id.tvCity));
        // storage is granted only after the screen opened and asked for it
        shadowOf(e).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 2000-byte temp file with a .jpg name serves as the picture; only the extension of the
        // stored name is checked afterwards.
        File picture = File.createTempFile("picture", ".jpg");
        Files.write(picture.toPath(), new byte[2000]);
        pickFile(e, R.id.viewPicture, picture);
        e.findViewById(R.id.btnSubmit).performClick();
        StandIn.await(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));

        // The backend keeps the edited title, description and city, leaves package_id and job_id
        // at 1 and stores a new .jpg image name.
        JsonObject order = details(id).getAsJsonObject("data");
        assertEquals("New title", order.get("title").getAsString());
        assertEquals("New details", order.get("description").getAsString());
        assertEquals("Jeddah", order.get("city").getAsString());
        assertEquals(1, order.get("package_id").getAsInt());
        assertEquals(1, order.get("job_id").getAsInt());
        assertTrue(order.get("image").getAsString().endsWith(".jpg"));
    }
}
