package com.wellatro.arkhasamel.layers;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.wellatro.arkhasamel.R;

public class PicassoClass {

    public static void setImage(String url, ImageView target) {
        Picasso.with(target.getContext())
                .load(url)
                .placeholder(R.drawable.placeholder_image)
                .into(target);
    }
}
