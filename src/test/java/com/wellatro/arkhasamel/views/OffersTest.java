package com.wellatro.arkhasamel.views;

import static com.wellatro.arkhasamel.views.OrdersTest.accept;
import static com.wellatro.arkhasamel.views.OrdersTest.home;
import static com.wellatro.arkhasamel.views.OrdersTest.load;
import static com.wellatro.arkhasamel.views.OrdersTest.next;
import static com.wellatro.arkhasamel.views.OrdersTest.offer;
import static com.wellatro.arkhasamel.views.OrdersTest.row;
import static com.wellatro.arkhasamel.views.OrdersTest.text;
import static com.wellatro.arkhasamel.views.OrdersTest.visibility;
import static com.wellatro.arkhasamel.views.OrdersTest.yes;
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

/** Issue 9: providers' offers, their rates and the notifications, from the home screen's rows. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    private UserModel user;
    private String token;

    @Before
    public void signIn() {
        StandIn.url();
        user = StandIn.signIn();
        token = user.getApiToken();
    }

    @Test
    public void offersListRejectRatesAndDetails() {
        assertEquals(View.VISIBLE, visibility(home(2, OffersActivity.class), R.id.viewEmpty));
        int order = StandIn.order(token, "Fix the roof");
        int first = offer(order, 1), second = offer(order, 2);
        OffersActivity offers = home(2, OffersActivity.class);
        RecyclerView rv = offers.findViewById(R.id.rvOffers);
        assertEquals(2, rv.getAdapter().getItemCount());
        View top = row(rv, 0);
        assertEquals("Fix the roof", text(top, R.id.tvTitle));
        assertEquals("Omar Saeed", text(top, R.id.tvUserName));
        assertEquals("150 SAR", text(top, R.id.tvPrice));

        top.findViewById(R.id.viewRates).performClick();
        Intent rates = shadowOf(offers).getNextStartedActivity();
        assertEquals(ProfessionRatesActivity.class.getName(), rates.getComponent().getClassName());
        assertEquals(2, rates.getIntExtra("userId", -1));
        top.findViewById(R.id.btnDetails).performClick();
        Intent details = shadowOf(offers).getNextStartedActivity();
        assertEquals(OfferDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(second, details.getIntExtra("offerId", -1));

        top.findViewById(R.id.btnReject).performClick();
        yes();
        StandIn.await(offers::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(offers).getNextStartedActivity().getComponent().getClassName());
        JsonArray left = offers().getAsJsonArray("offers");
        assertEquals(1, left.size());
        assertEquals(first, left.get(0).getAsJsonObject().get("id").getAsInt());
    }

    @Test
    public void offerDetailsAcceptCallAndReject() {
        int order = StandIn.order(token, "Fix the fence");
        offer(order, 1);
        OfferDetailsActivity d = details();
        assertEquals("Khalid Al-Harbi", text(d, R.id.tvUserName));
        assertEquals("Fix the fence", text(d, R.id.tvTitle));
        assertEquals("I can come today", text(d, R.id.tvDescription));
        assertEquals("150 SAR", text(d, R.id.tvPrice));
        d.findViewById(R.id.viewCall).performClick();
        assertEquals("tel:+966511111111", shadowOf(d).getNextStartedActivity().getDataString());

        d.findViewById(R.id.btnAccept).performClick();
        StandIn.await(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("https://api.whatsapp.com/send?phone=966511111111", shadowOf(d).getNextStartedActivity().getDataString());
        assertTrue(d.isFinishing());
        JsonObject deal = StandIn.call("GET", "en/my_order_details/" + order, null, token).getAsJsonObject("data");
        assertEquals(2, deal.get("status").getAsInt());
        assertEquals("+966511111111", deal.get("phone_number").getAsString());

        int other = offer(StandIn.order(token, "Fix the gate"), 2);
        OfferDetailsActivity r = details();
        r.findViewById(R.id.btnReject).performClick();
        yes();
        StandIn.await(r::isFinishing);
        assertEquals(422, StandIn.call("GET", "en/professional_offers_price_details/" + other, null, token)
                .get("http_code").getAsInt());
    }

    @Test
    public void providerRatesOrTheEmptyState() {
        // Provider 3 is rated by no other test: its rates start empty.
        int order = StandIn.order(token, "Fix the wall");
        int offer = offer(order, 3);
        OffersActivity offers = home(2, OffersActivity.class);
        row(offers.findViewById(R.id.rvOffers), 0).findViewById(R.id.viewRates).performClick();
        ProfessionRatesActivity rates = next(offers, ProfessionRatesActivity.class);
        assertEquals(View.VISIBLE, visibility(rates, R.id.viewEmpty));

        accept(offer, token);
        assertEquals(200, StandIn.call("POST", "en/rate_professional_user/" + order,
                "{\"rate\":3,\"comment\":\"Fine work\"}", token).get("http_code").getAsInt());
        rates = load(ProfessionRatesActivity.class, rates.getIntent());
        assertEquals(3f, ((ScaleRatingBar) rates.findViewById(R.id.rtbProductRating)).getRating(), 0);
        RecyclerView rv = rates.findViewById(R.id.rvRates);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(user.getUsername(), text(row(rv, 0), R.id.tvUserName));
        assertEquals("Fine work", text(row(rv, 0), R.id.tvTitle));
        assertEquals(3f, ((ScaleRatingBar) row(rv, 0).findViewById(R.id.rtbProductRating)).getRating(), 0);
    }

    @Test
    public void notificationsSwipeOpenSurvivesRecreateAndDelete() {
        assertEquals(View.VISIBLE, visibility(home(3, NotificationActivity.class), R.id.viewEmpty));
        int order = StandIn.order(token, "Fix the pipe");
        offer(order, 1);
        offer(order, 2);
        ActivityController<NotificationActivity> screen = Robolectric.buildActivity(NotificationActivity.class,
                home(3, NotificationActivity.class.getName())).setup();
        StandIn.await(() -> screen.get().findViewById(R.id.viewLoading).getVisibility() == View.GONE);
        RecyclerView rv = screen.get().findViewById(R.id.rvNotifications);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Omar Saeed made an offer of 150 on your order \"Fix the pipe\".", text(row(rv, 0), R.id.tvMessage));
        ((SwipeRevealLayout) row(rv, 0).findViewById(R.id.swipeRevealLayout)).open(true);

        screen.recreate();
        RecyclerView again = screen.get().findViewById(R.id.rvNotifications);
        StandIn.await(() -> again.getAdapter().getItemCount() == 2);
        assertTrue(((SwipeRevealLayout) row(again, 0).findViewById(R.id.swipeRevealLayout)).isOpened());
        assertFalse(((SwipeRevealLayout) row(again, 1).findViewById(R.id.swipeRevealLayout)).isOpened());

        row(again, 0).findViewById(R.id.ivDelete).performClick();
        StandIn.await(() -> again.getAdapter().getItemCount() == 1);
        JsonArray notes = StandIn.call("GET", "en/list-notifications", null, token).getAsJsonArray("data");
        assertEquals(1, notes.size());
        assertTrue(notes.get(0).getAsJsonObject().get("message").getAsString().startsWith("Khalid Al-Harbi"));
    }

    /** The newest offer's details, opened from the offers list. */
    private OfferDetailsActivity details() {
        OffersActivity offers = home(2, OffersActivity.class);
        row(offers.findViewById(R.id.rvOffers), 0).findViewById(R.id.btnDetails).performClick();
        return next(offers, OfferDetailsActivity.class);
    }

    private JsonObject offers() {
        return StandIn.call("POST", "en/professional_offers_price", "1", token).getAsJsonArray("data").get(0).getAsJsonObject();
    }
}
