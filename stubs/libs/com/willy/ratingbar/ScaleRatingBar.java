package com.willy.ratingbar;

/*
 * Stand-in for ScaleRatingBar of the SimpleRatingBar library (package com.willy.ratingbar), which
 * no package registry reached here serves. A small working stand-in with only the members
 * this app calls: a View that draws five stars in code, filled up to the rating (fractions are
 * drawn as part of a star). A touch or drag sets the rating in whole stars, unless the view is
 * declared with android:clickable="false" (a display-only bar) or is disabled.
 */

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ScaleRatingBar extends View {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int NUM_STARS = 5;
    private static final int STAR_SIZE_DP = 20;
    private static final int STAR_SPACING_DP = 4;

    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private final float density;

    private float rating = 0;

    public ScaleRatingBar(Context context) {
        this(context, null);
    }

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        emptyPaint.setColor(Color.parseColor("#D6D6D6"));
        emptyPaint.setStyle(Paint.Style.FILL);
        filledPaint.setColor(Color.parseColor("#FFC107"));
        filledPaint.setStyle(Paint.Style.FILL);
        // Like the library, the bar takes touches unless the layout says otherwise.
        setClickable(attrs == null || attrs.getAttributeBooleanValue(ANDROID_NS, "clickable", true));
    }

    /**
     * Clamped to 0..5.
     */
    public void setRating(float rating) {
        float clamped = Math.max(0, Math.min(NUM_STARS, rating));
        if (clamped != this.rating) {
            this.rating = clamped;
            invalidate();
        }
    }

    public float getRating() {
        return rating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int star = Math.round(STAR_SIZE_DP * density);
        int spacing = Math.round(STAR_SPACING_DP * density);
        int width = NUM_STARS * star + (NUM_STARS - 1) * spacing + getPaddingLeft() + getPaddingRight();
        int height = star + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (contentWidth <= 0 || contentHeight <= 0)
            return;

        float slot = contentWidth / NUM_STARS;
        float spacing = Math.min(STAR_SPACING_DP * density, slot / 4);
        float size = Math.min(slot - spacing, contentHeight);
        float top = getPaddingTop() + (contentHeight - size) / 2;
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;

        for (int i = 0; i < NUM_STARS; i++) {
            // In a right-to-left layout the first star is the rightmost.
            int index = rtl ? NUM_STARS - 1 - i : i;
            float left = getPaddingLeft() + index * slot + (slot - size) / 2;
            buildStar(left, top, size);

            canvas.drawPath(starPath, emptyPaint);

            float fill = Math.max(0, Math.min(1, rating - i));
            if (fill >= 1) {
                canvas.drawPath(starPath, filledPaint);
            } else if (fill > 0) {
                canvas.save();
                if (rtl)
                    canvas.clipRect(left + size * (1 - fill), top, left + size, top + size);
                else
                    canvas.clipRect(left, top, left + size * fill, top + size);
                canvas.drawPath(starPath, filledPaint);
                canvas.restore();
            }
        }
    }

    /**
     * A five-pointed star filling the square at (left, top) with the given side.
     */
    private void buildStar(float left, float top, float size) {
        starPath.reset();
        float cx = left + size / 2;
        float cy = top + size / 2 + size * 0.05f;
        float outer = size / 2;
        float inner = outer * 0.4f;
        for (int point = 0; point < 10; point++) {
            double angle = Math.PI / 5 * point - Math.PI / 2;
            float radius = point % 2 == 0 ? outer : inner;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            if (point == 0)
                starPath.moveTo(x, y);
            else
                starPath.lineTo(x, y);
        }
        starPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !isClickable())
            return super.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                setRatingFromX(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                setRatingFromX(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                setRatingFromX(event.getX());
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * A touch on a star gives that many whole stars.
     */
    private void setRatingFromX(float x) {
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (contentWidth <= 0)
            return;
        float position = x - getPaddingLeft();
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL)
            position = contentWidth - position;
        int stars = (int) Math.ceil(position / (contentWidth / NUM_STARS));
        setRating(Math.max(0, Math.min(NUM_STARS, stars)));
    }
}
