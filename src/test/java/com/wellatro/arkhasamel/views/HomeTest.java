/*
 * Signs a fresh user in and opens MainActivity. It then checks the three-page slider's first text,
 * the four home rows with their titles and the screen each row opens, and that the profile icon
 * opens ProfileActivity.
 */
package com.wellatro.arkhasamel.views;

import static com.wellatro.arkhasamel.StandIn.open;
import static com.wellatro.arkhasamel.StandIn.row;
import static com.wellatro.arkhasamel.StandIn.starts;
import static com.wellatro.arkhasamel.StandIn.text;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeShowsSliderAndSectionsThatOpenTheirScreens() {
        StandIn.url();
        // signIn stores the user, English as the language and the logged-in flag before the screen
        // is built.
        StandIn.signIn();
        MainActivity main = open(MainActivity.class, null);
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // The first page's first child is read as the slide text.
        TextView slide = (TextView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        assertEquals(main.getString(R.string.slide_1_text), slide.getText().toString());

        RecyclerView rv = main.findViewById(R.id.rvHome);
        int[] titles = {R.string.askProvider, R.string.myorders, R.string.providersOffers, R.string.notifications};
        Class<?>[] screens = {RequestCountStepActivity.class, MyOrdersActivity.class, OffersActivity.class,
                NotificationActivity.class};
        assertEquals(4, rv.getAdapter().getItemCount());
        // starts consumes the next started intent, so each pass checks only the screen its own
        // click opened.
        for (int i = 0; i < 4; i++) {
            View row = row(rv, i);
            assertEquals(main.getString(titles[i]), text(row, R.id.tvTitle));
            row.performClick();
            starts(main, screens[i]);
        }

        main.findViewById(R.id.ivProfile).performClick();
        starts(main, ProfileActivity.class);
    }
}
