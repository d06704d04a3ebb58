/*
 * Builds the home screen: a three-slide pager from fixed layouts and a list of four section cards,
 * each with an icon, title, description and color. HomeAdapter is given this activity as its
 * OnRecyclerClicked, and onRecyclerItemClicked maps a position to that section's activity. For
 * that reason, the constants and the list order must stay in step. The profile icon opens
 * ProfileActivity.
 */
package com.wellatro.arkhasamel.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.adapters.HomeAdapter;
import com.wellatro.arkhasamel.adapters.SlidingAdapter;
import com.wellatro.arkhasamel.interfaces.OnRecyclerClicked;
import com.wellatro.arkhasamel.layers.Common;
import com.wellatro.arkhasamel.locadDb.PrefManger;
import com.wellatro.arkhasamel.models.HomeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: the slider, the sections (in the order of onRecyclerItemClicked) and the profile.
 */
public class MainActivity extends AppCompatActivity implements OnRecyclerClicked {

    /**
     * Each constant equals the index of its card in the list built in init. Reordering the cards
     * without changing these sends taps to the wrong screen.
     */
    private static final int ASK_PROVIDER = 0, MY_ORDERS = 1, OFFERS = 2, NOTIFICATIONS = 3;

    ViewPager viewPager;
    RecyclerView rvHome;
    ImageView ivProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Common.setLocale(this, new PrefManger(this).getSettingLanguage());
        setContentView(R.layout.activity_main);

        bind();
        init();
        onClicks();
    }

    private void bind() {
        viewPager = findViewById(R.id.viewPager);
        rvHome = findViewById(R.id.rvHome);
        ivProfile = findViewById(R.id.ivProfile);
    }

    private void init() {
        viewPager.setAdapter(new SlidingAdapter(this, new int[]{R.layout.slide_1, R.layout.slide_2, R.layout.slide_3}));

        // Cards are added in the order ASK_PROVIDER, MY_ORDERS, OFFERS, NOTIFICATIONS, which are
        // positions 0 to 3. For example, position 2 is the third card and opens OffersActivity.
        List<HomeModel> list = new ArrayList<>();
        list.add(new HomeModel(R.drawable.home_ask_provider, getString(R.string.askProvider),
                getString(R.string.home_ask_provider_description), ContextCompat.getColor(this, R.color.colorPrimary)));
        list.add(new HomeModel(R.drawable.home_my_orders, getString(R.string.myorders),
                getString(R.string.home_my_orders_description), ContextCompat.getColor(this, R.color.newOrder)));
        list.add(new HomeModel(R.drawable.home_offers, getString(R.string.providersOffers),
                getString(R.string.home_offers_description), ContextCompat.getColor(this, R.color.dealOrder)));
        list.add(new HomeModel(R.drawable.home_notifications, getString(R.string.notifications),
                getString(R.string.home_notifications_description), ContextCompat.getColor(this, R.color.colorAccent)));

        rvHome.setLayoutManager(new LinearLayoutManager(this));
        rvHome.setAdapter(new HomeAdapter(this, list, this));
    }

    private void onClicks() {
        ivProfile.setOnClickListener(view -> startActivity(new Intent(this, ProfileActivity.class)));
    }

    @Override
    public void onRecyclerItemClicked(int position) {
        // Positions outside 0 to 3 match no case and are ignored.
        switch (position) {
            case ASK_PROVIDER:
                startActivity(new Intent(this, RequestCountStepActivity.class));
                break;
            case MY_ORDERS:
                startActivity(new Intent(this, MyOrdersActivity.class));
                break;
            case OFFERS:
                startActivity(new Intent(this, OffersActivity.class));
                break;
            case NOTIFICATIONS:
                startActivity(new Intent(this, NotificationActivity.class));
                break;
        }
    }
}
