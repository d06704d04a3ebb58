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
import java.util.Iterator;
import java.util.Map;

public class ViewBinderHelper {

    private static final String BUNDLE_MAP_KEY = "ViewBinderHelper_Bundle_Map_Key";

    /**
     * Key to opened (true) or closed (false).
     */
    private final Map<String, Boolean> openStates = new HashMap<>();
    /**
     * Key to the layout it is currently bound to.
     */
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();

    public ViewBinderHelper() {

    }

    /**
     * Shows the key's saved state on the layout (closed when the key has none) and records the
     * layout's later changes under that key.
     */
    public void bind(SwipeRevealLayout swipeLayout, String id) {
        // A recycled layout no longer belongs to the key it was bound to before.
        Iterator<Map.Entry<String, SwipeRevealLayout>> iterator = layouts.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue() == swipeLayout)
                iterator.remove();
        }
        layouts.put(id, swipeLayout);

        swipeLayout.setDragStateChangeListener(opened -> openStates.put(id, opened));
        applyState(swipeLayout, id);
    }

    /**
     * Call from the host's onSaveInstanceState.
     */
    public void saveStates(Bundle outState) {
        if (outState == null)
            return;

        Bundle states = new Bundle();
        for (Map.Entry<String, Boolean> entry : openStates.entrySet())
            states.putBoolean(entry.getKey(), entry.getValue());

        outState.putBundle(BUNDLE_MAP_KEY, states);
    }

    /**
     * Call with the bundle that saveStates filled. Layouts already bound take their key's state.
     */
    public void restoreStates(Bundle inState) {
        if (inState == null)
            return;

        Bundle states = inState.getBundle(BUNDLE_MAP_KEY);
        if (states == null)
            return;

        openStates.clear();
        for (String key : states.keySet())
            openStates.put(key, states.getBoolean(key));

        for (Map.Entry<String, SwipeRevealLayout> entry : layouts.entrySet())
            applyState(entry.getValue(), entry.getKey());
    }

    private void applyState(SwipeRevealLayout swipeLayout, String id) {
        Boolean opened = openStates.get(id);
        if (opened != null && opened)
            swipeLayout.open(false);
        else
            swipeLayout.close(false);
    }
}
