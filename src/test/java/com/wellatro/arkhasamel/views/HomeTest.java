package com.wellatro.arkhasamel.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HomeTest {

    @Before
    public void setUp() {
        StandIn.url();
        StandIn.signIn();
    }

    @Test
    public void homeShowsSliderAndSectionsThatOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        TextView slide = (TextView) ((android.view.ViewGroup) pager.getChildAt(0)).getChildAt(0);
        assertEquals(main.getString(R.string.slide_1_text), slide.getText().toString());

        RecyclerView rv = main.findViewById(R.id.rvHome);
        int[] titles = {R.string.askProvider, R.string.myorders, R.string.providersOffers, R.string.notifications};
        Class<?>[] screens = {RequestCountStepActivity.class, MyOrdersActivity.class, OffersActivity.class,
                NotificationActivity.class};
        assertEquals(4, rv.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            android.view.View row = rv.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(main.getString(titles[i]), ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
            row.performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        main.findViewById(R.id.ivProfile).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
