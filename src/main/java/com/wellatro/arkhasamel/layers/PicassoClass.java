package com.wellatro.arkhasamel.layers;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.wellatro.arkhasamel.R;

/**
 * Loads remote pictures into image views, with a placeholder while loading.
 */
public class PicassoClass {

    /**
     * A null or empty url loads nothing; the view then shows the placeholder.
     */
    public static void setImage(String url, ImageView target) {
        if (target == null)
            return;

        if (url == null || url.trim().isEmpty()) {
            Picasso.with(target.getContext()).cancelRequest(target);
            target.setImageResource(R.drawable.placeholder_image);
            return;
        }

        Picasso.with(target.getContext())
                .load(url)
                .placeholder(R.drawable.placeholder_image)
                .into(target);
    }
}
