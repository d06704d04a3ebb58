/*
 * Loads the image at a URL into the ImageView asynchronously with Picasso, using the view's own
 * context.
 */
package com.wellatro.arkhasamel.layers;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class PicassoClass {

    public static void setImage(String url, ImageView target) {
        Picasso.with(target.getContext())
                .load(url)
                .into(target);
    }
}
