package com.wellatro.arkhasamel.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.StandIn;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void policyLoads() {
        StandIn.url();
        PolicyActivity activity = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.tvTitle);
        StandIn.await(() -> title.getText().length() > 0);
        System.out.println("TITLE " + title.getText());
    }
}
