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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows pictures full screen, one per page. Extras: "model", the Gson JSON of an
 * ArrayList<String> of picture URLs; "startPosition", the page to open on; "detailsText", a text
 * shown under the pictures (hidden when empty).
 */
public class FullscreenActivity extends AppCompatActivity {

    ViewPager viewPager;
    TextView tvDetails;

    private List<String> list = new ArrayList<>();
    private int startPosition;
    private String detailsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Common.setLocale(this, new PrefManger(this).getSettingLanguage());
        setContentView(R.layout.activity_fullscreen);
        Common.hidebars(this);

        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        List<String> urls = new Gson().fromJson(getIntent().getStringExtra("model"), type);
        if (urls != null)
            list.addAll(urls);
        startPosition = getIntent().getIntExtra("startPosition", 0);
        detailsText = getIntent().getStringExtra("detailsText");

        bind();
        init();
    }

    private void bind() {
        viewPager = findViewById(R.id.viewPager);
        tvDetails = findViewById(R.id.tvDetails);
    }

    private void init() {
        viewPager.setAdapter(new ImagesAdapter(list));
        // An out-of-range start position is clamped by the pager.
        viewPager.setCurrentItem(startPosition, false);

        tvDetails.setText(detailsText);
        tvDetails.setVisibility(detailsText == null || detailsText.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * One ImageView per URL; the view itself is the page key.
     */
    private static class ImagesAdapter extends PagerAdapter {

        private final List<String> urls;

        ImagesAdapter(List<String> urls) {
            this.urls = urls;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            PicassoClass.setImage(urls.get(position), imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
