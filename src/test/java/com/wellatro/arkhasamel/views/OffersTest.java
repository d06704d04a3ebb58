/*
 * Drives the offer screens against the local backend. Each test signs in a new user, creates
 * orders and provider offers through StandIn's direct HTTP calls, opens a screen, and then checks
 * both what it shows and what the backend holds afterward. Every outcome waits on StandIn.await,
 * which idles the main looper so the screens' callbacks run.
 */
package com.wellatro.arkhasamel.views;

import static com.wellatro.arkhasamel.StandIn.accept;
import static com.wellatro.arkhasamel.StandIn.offer;
import static com.wellatro.arkhasamel.StandIn.open;
import static com.wellatro.arkhasamel.StandIn.row;
import static com.wellatro.arkhasamel.StandIn.starts;
import static com.wellatro.arkhasamel.StandIn.text;
import static com.wellatro.arkhasamel.StandIn.visibility;
import static com.wellatro.arkhasamel.StandIn.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.google.gson.JsonArray;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Providers' offers, their rates and the notifications (opened from the home screen: HomeTest). */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    /**
     * Both are set anew for each test, so earlier tests' orders and offers never show up and the
     * empty-state checks hold.
     */
    private UserModel user;
    private String token;

    @Before
    public void signIn() {
        StandIn.url();
        user = StandIn.signIn();
        token = user.getApiToken();
    }

    /** OfferDetailsActivity as the offers list opens it. */
    private static OfferDetailsActivity details(int offerId) {
        return open(OfferDetailsActivity.class, new Intent().putExtra("offerId", offerId));
    }

    /**
     * Lays the list out and reads whether that row's swipe layout is open.
     */
    private static boolean opened(RecyclerView rv, int position) {
        return ((SwipeRevealLayout) row(rv, position).findViewById(R.id.swipeRevealLayout)).isOpened();
    }

    @Test
    public void offersListRejectRatesAndDetails() {
        // The new user has no offers yet, so the empty view must show.
        assertEquals(View.VISIBLE, visibility(open(OffersActivity.class, null), R.id.viewEmpty));
        int order = StandIn.order(token, "Fix the roof");
        // Providers 1 and 2 each offer 150 with the same comment. The list shows the later offer
        // first, which is why the top row is provider 2, named "Omar Saeed", and opens offer
        // second.
        int first = offer(order, 1), second = offer(order, 2);
        OffersActivity offers = open(OffersActivity.class, null);
        RecyclerView rv = offers.findViewById(R.id.rvOffers);
        assertEquals(2, rv.getAdapter().getItemCount());
        View top = row(rv, 0);
        assertEquals("Fix the roof", text(top, R.id.tvTitle));
        assertEquals("Omar Saeed", text(top, R.id.tvUserName));
        assertEquals("150 SAR", text(top, R.id.tvPrice));

        top.findViewById(R.id.viewRates).performClick();
        // The rates link passes the row's provider id as userId, 2 for the top row.
        assertEquals(2, starts(offers, ProfessionRatesActivity.class).getIntExtra("userId", -1));
        top.findViewById(R.id.btnDetails).performClick();
        assertEquals(second, starts(offers, OfferDetailsActivity.class).getIntExtra("offerId", -1));

        // Reject asks for confirmation first; after yes the screen finishes and starts
        // MainActivity.
        top.findViewById(R.id.btnReject).performClick();
        yes();
        StandIn.await(offers::isFinishing);
        starts(offers, MainActivity.class);
        // The user's first order carries its remaining offers under data[0].offers; only the first
        // offer should be left.
        JsonArray left = StandIn.call("POST", "en/professional_offers_price", null, token).getAsJsonArray("data")
                .get(0).getAsJsonObject().getAsJsonArray("offers");
        assertEquals(1, left.size());
        assertEquals(first, left.get(0).getAsJsonObject().get("id").getAsInt());
    }

    @Test
    public void offerDetailsAcceptCallAndReject() {
        int order = StandIn.order(token, "Fix the fence");
        OfferDetailsActivity d = details(offer(order, 1));
        assertEquals("Khalid Al-Harbi", text(d, R.id.tvUserName));
        assertEquals("Fix the fence", text(d, R.id.tvTitle));
        assertEquals("I can come today", text(d, R.id.tvDescription));
        assertEquals("150 SAR", text(d, R.id.tvPrice));
        d.findViewById(R.id.viewCall).performClick();
        // The call view starts an intent whose data is provider 1's number as a tel: URI.
        assertEquals("tel:+966511111111", shadowOf(d).getNextStartedActivity().getDataString());

        d.findViewById(R.id.btnAccept).performClick();
        // Accepting shows a "Done" toast, then opens a WhatsApp link with the same number without
        // "+" and finishes the screen.
        StandIn.await(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("https://api.whatsapp.com/send?phone=966511111111", shadowOf(d).getNextStartedActivity().getDataString());
        assertTrue(d.isFinishing());
        JsonObject deal = StandIn.call("GET", "en/my_order_details/" + order, null, token).getAsJsonObject("data");
        // After acceptance the order reports status 2 and exposes the provider's phone number.
        assertEquals(2, deal.get("status").getAsInt());
        assertEquals("+966511111111", deal.get("phone_number").getAsString());

        int other = offer(StandIn.order(token, "Fix the gate"), 2);
        OfferDetailsActivity r = details(other);
        r.findViewById(R.id.btnReject).performClick();
        yes();
        StandIn.await(r::isFinishing);
        // A rejected offer's details are no longer served: the endpoint answers 422.
        assertEquals(422, StandIn.call("GET", "en/professional_offers_price_details/" + other, null, token)
                .get("http_code").getAsInt());
    }

    @Test
    public void providerRatesOrTheEmptyState() {
        // Provider 3 is shared: compare with what the backend held before this test rated it.
        String path = "en/professional_user_rates/3";
        // The count is read before this test adds a rating, because other tests also rate provider
        // 3.
        int before = StandIn.call("POST", path, null, token).getAsJsonArray("data").get(0).getAsJsonObject().get("count").getAsInt();
        Intent intent = new Intent().putExtra("userId", 3);
        // The empty view shows only if provider 3 had no ratings yet.
        assertEquals(before == 0 ? View.VISIBLE : View.GONE, visibility(open(ProfessionRatesActivity.class, intent), R.id.viewEmpty));

        int order = StandIn.order(token, "Fix the wall");
        // The order is accepted with provider 3's offer before it is rated through
        // rate_professional_user.
        accept(offer(order, 3), token);
        assertEquals(200, StandIn.call("POST", "en/rate_professional_user/" + order,
                "{\"rate\":3,\"comment\":\"Fine work\"}", token).get("http_code").getAsInt());
        ProfessionRatesActivity rates = open(ProfessionRatesActivity.class, intent);
        JsonObject after = StandIn.call("POST", path, null, token).getAsJsonArray("data").get(0).getAsJsonObject();
        // The header bar must show the backend's total_rate exactly, with a delta of 0.
        assertEquals(after.get("total_rate").getAsFloat(), ((ScaleRatingBar) rates.findViewById(R.id.rtbProductRating)).getRating(), 0);
        RecyclerView rv = rates.findViewById(R.id.rvRates);
        // There is one more row than before, and the newest row, this user's rating, comes first.
        assertEquals(before + 1, rv.getAdapter().getItemCount());
        View top = row(rv, 0);
        assertEquals(user.getUsername(), text(top, R.id.tvUserName));
        assertEquals("Fine work", text(top, R.id.tvTitle));
        assertEquals(3f, ((ScaleRatingBar) top.findViewById(R.id.rtbProductRating)).getRating(), 0);
    }

    @Test
    public void notificationsSwipeOpenSurvivesRecreateAndDelete() {
        assertEquals(View.VISIBLE, visibility(open(NotificationActivity.class, null), R.id.viewEmpty));
        int order = StandIn.order(token, "Fix the pipe");
        offer(order, 1);
        offer(order, 2);
        // The controller is kept so the same screen can be recreated later; open() would return
        // only the activity.
        ActivityController<NotificationActivity> screen = Robolectric.buildActivity(NotificationActivity.class).setup();
        StandIn.await(() -> visibility(screen.get(), R.id.viewLoading) == View.GONE);
        RecyclerView rv = screen.get().findViewById(R.id.rvNotifications);
        assertEquals(2, rv.getAdapter().getItemCount());
        // The later offer, from provider 2, is listed first; row 0 is then swiped open.
        assertEquals("Omar Saeed made an offer of 150 on your order \"Fix the pipe\".", text(row(rv, 0), R.id.tvMessage));
        ((SwipeRevealLayout) row(rv, 0).findViewById(R.id.swipeRevealLayout)).open(true);

        // Recreation builds a new activity and list, so the lookups below go through screen.get()
        // again.
        screen.recreate();
        RecyclerView again = screen.get().findViewById(R.id.rvNotifications);
        StandIn.await(() -> again.getAdapter().getItemCount() == 2);
        // Only the row that was open before recreation comes back open.
        assertTrue(opened(again, 0));
        assertFalse(opened(again, 1));

        // Deleting the open row leaves one row on screen and one notification on the backend, the
        // one from provider 1.
        row(again, 0).findViewById(R.id.ivDelete).performClick();
        StandIn.await(() -> again.getAdapter().getItemCount() == 1);
        JsonArray notes = StandIn.call("GET", "en/list-notifications", null, token).getAsJsonArray("data");
        assertEquals(1, notes.size());
        assertTrue(notes.get(0).getAsJsonObject().get("message").getAsString().startsWith("Khalid Al-Harbi"));
    }
}
