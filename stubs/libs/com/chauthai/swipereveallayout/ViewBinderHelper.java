package com.chauthai.swipereveallayout;

/*
 * Stand-in for ViewBinderHelper (com.chauthai.swipereveallayout:swipe-reveal-layout), which no
 * package registry reached here serves. A small working stand-in with only the members this app
 * calls: it keeps the open or closed state of each key, so a recycled SwipeRevealLayout shows the
 * state of the row it is bound to, and saves and restores those states in a Bundle so that open
 * rows stay open when the screen is recreated.
 */

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class ViewBinderHelper {

    private static final String BUNDLE_MAP_KEY = "ViewBinderHelper_Bundle_Map_Key";

    private final Map<String, Boolean> openStates = new HashMap<>();

    public void bind(SwipeRevealLayout swipeLayout, String id) {
        swipeLayout.openStates = openStates;
        swipeLayout.key = id;
        if (Boolean.TRUE.equals(openStates.get(id)))
            swipeLayout.open(false);
        else
            swipeLayout.close(false);
    }

    public void saveStates(Bundle outState) {
        Bundle states = new Bundle();
        for (Map.Entry<String, Boolean> entry : openStates.entrySet())
            states.putBoolean(entry.getKey(), entry.getValue());
        outState.putBundle(BUNDLE_MAP_KEY, states);
    }

    public void restoreStates(Bundle inState) {
        Bundle states = inState.getBundle(BUNDLE_MAP_KEY);
        for (String key : states.keySet())
            openStates.put(key, states.getBoolean(key));
    }
}
