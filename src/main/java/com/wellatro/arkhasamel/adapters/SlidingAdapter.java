/*
 * Pages through an array of layout resource ids, inflating one view per page when the pager asks
 * for it and removing it when that page is destroyed.
 */
package com.wellatro.arkhasamel.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SlidingAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private int[] layouts;

    public SlidingAdapter(Context context, int[] layouts) {
        this.context = context;
        this.layouts = layouts;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The inflater is fetched on every page request and kept in the field.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(layouts[position], container, false);
        // The view is added by hand because inflate was called with attachToRoot false. It is
        // returned as the page key that isViewFromObject compares.
        container.addView(v);
        return v;
    }

    @Override
    public int getCount() {
        return layouts.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added and returned as this page's key.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches only when the key is the very view that was added.
        return view == object;
    }
}
