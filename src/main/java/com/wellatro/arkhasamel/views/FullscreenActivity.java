/*
 * Parses a JSON list of image URLs from the intent and pages through them with a ViewPager,
 * starting at the requested index. ImagesAdapter builds one ImageView per page on demand and
 * removes it when the pager discards that page.
 */
package com.wellatro.arkhasamel.views;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.layers.Common;
import com.wellatro.arkhasamel.layers.PicassoClass;
import com.wellatro.arkhasamel.locadDb.PrefManger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Shows the pictures of "model" (a JSON list of URLs) one a page from "startPosition", with
 * "detailsText" under them.
 */
public class FullscreenActivity extends AppCompatActivity {

    ViewPager viewPager;
    TextView tvDetails;

    private List<String> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Common.setLocale(this, new PrefManger(this).getSettingLanguage());
        setContentView(R.layout.activity_fullscreen);
        Common.hidebars(this);
        list = new Gson().fromJson(getIntent().getStringExtra("model"), new TypeToken<List<String>>() {
        }.getType());
        bind();
        init();
    }

    private void bind() {
        viewPager = findViewById(R.id.viewPager);
        tvDetails = findViewById(R.id.tvDetails);
    }

    private void init() {
        viewPager.setAdapter(new ImagesAdapter());
        // false jumps straight to the start page without a scroll animation. With no extra, the
        // pager opens at the first image.
        viewPager.setCurrentItem(getIntent().getIntExtra("startPosition", 0), false);
        tvDetails.setText(getIntent().getStringExtra("detailsText"));
    }

    private class ImagesAdapter extends PagerAdapter {

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A fresh ImageView is made for each page the pager asks for, and the view itself is
            // returned as the page key.
            ImageView imageView = new ImageView(container.getContext());
            PicassoClass.setImage(list.get(position), imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removing the view here balances the addView in instantiateItem when the pager lets a
            // page go.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Page keys are the views themselves, so an identity comparison is enough.
            return view == object;
        }
    }
}
