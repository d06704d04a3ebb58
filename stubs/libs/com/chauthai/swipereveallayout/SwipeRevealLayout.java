package com.chauthai.swipereveallayout;

/*
 * Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout:swipe-reveal-layout), which no
 * package registry reached here serves. A small working stand-in with only the members this app
 * calls: a FrameLayout whose first child is the secondary view (beneath) and whose second child is
 * the main view (on top). A horizontal drag slides the main view aside by the secondary view's
 * width to reveal it, on the side the secondary view is laid out on; open(boolean) and
 * close(boolean) do the same in code.
 */

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.Map;

public class SwipeRevealLayout extends FrameLayout {

    private final int touchSlop;
    private boolean isOpened;
    private boolean isDragging;
    private float downX, downY, startTranslation;
    // Set by ViewBinderHelper.bind: where this layout records its row's state.
    Map<String, Boolean> openStates;
    String key;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void open(boolean animation) {
        setState(true, animation);
    }

    public void close(boolean animation) {
        setState(false, animation);
    }

    public boolean isOpened() {
        return isOpened;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Taps on the main view must not reach the secondary view beneath it.
        getChildAt(1).setClickable(true);
    }

    private float openTranslation() {
        View secondary = getChildAt(0);
        return secondary.getLeft() > 0 ? -secondary.getWidth() : secondary.getWidth();
    }

    private void setState(boolean opened, boolean animation) {
        isOpened = opened;
        if (openStates != null)
            openStates.put(key, opened);

        View main = getChildAt(1);
        float target = opened ? openTranslation() : 0;
        main.animate().cancel();
        if (animation)
            main.animate().translationX(target).setDuration(250).start();
        else
            main.setTranslationX(target);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A state set before the layout had its size takes effect here.
        if (!isDragging)
            getChildAt(1).setTranslationX(isOpened ? openTranslation() : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        if (isDragging) {
            View main = getChildAt(1);
            float range = getChildAt(0).getWidth();
            float translation = startTranslation + ev.getX() - downX;
            if (openTranslation() < 0)
                translation = Math.max(-range, Math.min(0, translation));
            else
                translation = Math.max(0, Math.min(range, translation));
            main.setTranslationX(translation);

            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                isDragging = false;
                // Released more than half open, it opens; otherwise it closes.
                setState(Math.abs(translation) > range / 2, true);
            }
        }
        return true;
    }

    private void track(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            isDragging = false;
        } else if (!isDragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - downX);
            if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                isDragging = true;
                startTranslation = getChildAt(1).getTranslationX();
                downX = ev.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }
}
