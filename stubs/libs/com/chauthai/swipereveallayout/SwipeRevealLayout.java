package com.chauthai.swipereveallayout;

/*
 * Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout:swipe-reveal-layout), which no
 * package registry reached here serves. A small working stand-in with only the members this app
 * calls: a FrameLayout whose first child is the secondary view (beneath) and whose second child is
 * the main view (on top). A horizontal drag or fling slides the main view aside by the secondary
 * view's width to reveal it; open(boolean) and close(boolean) do the same in code.
 *
 * The secondary view is revealed on the side it is laid out on: its android:layout_gravity, or
 * FrameLayout's default, the start side (the left, or the right in a right-to-left locale). A
 * secondary view as wide as the layout counts as being on the start side.
 */

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {

    /**
     * Lets ViewBinderHelper learn each change between opened and closed.
     */
    interface DragStateChangeListener {
        void onDragStateChanged(boolean opened);
    }

    private static final int ANIMATION_DURATION = 250; // ms
    private static final int MIN_FLING_VELOCITY = 300; // dp per second

    private final int touchSlop;
    private final float minFlingVelocity;

    private boolean isOpened = false;
    private boolean isDragging = false;
    private boolean isAnimating = false;
    private float downX, downY;
    private float startTranslation;
    private VelocityTracker velocityTracker;
    private DragStateChangeListener dragStateChangeListener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minFlingVelocity = MIN_FLING_VELOCITY * getResources().getDisplayMetrics().density;
    }

    /**
     * Slides the main view aside so the secondary view shows.
     */
    public void open(boolean animation) {
        setState(true, animation);
    }

    /**
     * Slides the main view back over the secondary view.
     */
    public void close(boolean animation) {
        setState(false, animation);
    }

    public boolean isOpened() {
        return isOpened;
    }

    void setDragStateChangeListener(DragStateChangeListener listener) {
        dragStateChangeListener = listener;
    }

    private View getSecondaryView() {
        return getChildCount() >= 2 ? getChildAt(0) : null;
    }

    private View getMainView() {
        return getChildCount() >= 2 ? getChildAt(1) : null;
    }

    /**
     * True when the secondary view sits at the right, so the main view slides left to open.
     */
    private boolean isDragEdgeRight() {
        View secondary = getSecondaryView();
        if (secondary == null)
            return false;
        int secondaryCenter = secondary.getLeft() + secondary.getRight();
        int layoutCenter = getWidth();
        if (secondaryCenter == layoutCenter)
            return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        return secondaryCenter > layoutCenter;
    }

    /**
     * The main view's translation for the current state; 0 until the layout has its size.
     */
    private float targetTranslation() {
        View secondary = getSecondaryView();
        if (!isOpened || secondary == null || getWidth() == 0)
            return 0;
        return isDragEdgeRight() ? -secondary.getWidth() : secondary.getWidth();
    }

    private void setState(boolean opened, boolean animation) {
        boolean changed = isOpened != opened;
        isOpened = opened;

        View main = getMainView();
        if (main != null) {
            main.animate().cancel();
            float target = targetTranslation();
            if (animation && getWidth() > 0 && main.getTranslationX() != target) {
                isAnimating = true;
                main.animate()
                        .translationX(target)
                        .setDuration(ANIMATION_DURATION)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                isAnimating = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                isAnimating = false;
                            }
                        })
                        .start();
            } else {
                main.setTranslationX(target);
            }
        }

        if (changed && dragStateChangeListener != null)
            dragStateChangeListener.onDragStateChanged(opened);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A state set before the first layout (or kept across a size change) is applied here.
        View main = getMainView();
        if (main != null && !isDragging && !isAnimating)
            main.setTranslationX(targetTranslation());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2)
            return super.onInterceptTouchEvent(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                if (isHorizontalDrag(ev)) {
                    startDrag(ev);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopTracking();
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2)
            return super.onTouchEvent(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                if (!isDragging) {
                    if (!isHorizontalDrag(ev))
                        return true;
                    startDrag(ev);
                }
                dragTo(ev.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                trackVelocity(ev);
                if (isDragging)
                    finishDrag();
                stopTracking();
                return true;
            default:
                return true;
        }
    }

    private void startTracking(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        isDragging = false;
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        else
            velocityTracker.clear();
        velocityTracker.addMovement(ev);
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
    }

    private void stopTracking() {
        isDragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        return dx > touchSlop && dx > dy;
    }

    private void startDrag(MotionEvent ev) {
        isDragging = true;
        View main = getMainView();
        main.animate().cancel();
        startTranslation = main.getTranslationX();
        // Measured from here, so the main view does not jump by the touch slop.
        downX = ev.getX();
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
    }

    private void dragTo(float x) {
        View main = getMainView();
        float range = getSecondaryView().getWidth();
        float translation = startTranslation + (x - downX);
        if (isDragEdgeRight())
            translation = Math.max(-range, Math.min(0, translation));
        else
            translation = Math.max(0, Math.min(range, translation));
        main.setTranslationX(translation);
    }

    /**
     * A fling decides by its direction; a slow release opens the layout when it is more than half
     * open.
     */
    private void finishDrag() {
        isDragging = false;
        float range = getSecondaryView().getWidth();
        float openedFraction = range == 0 ? 0 : Math.abs(getMainView().getTranslationX()) / range;

        float velocity = 0;
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000);
            velocity = velocityTracker.getXVelocity();
        }
        // Positive when moving toward open.
        float openingVelocity = isDragEdgeRight() ? -velocity : velocity;

        boolean open;
        if (openingVelocity > minFlingVelocity)
            open = true;
        else if (openingVelocity < -minFlingVelocity)
            open = false;
        else
            open = openedFraction > 0.5f;

        if (open)
            open(true);
        else
            close(true);
    }
}
