package com.willy.ratingbar;

/*
 * Stand-in for ScaleRatingBar of the SimpleRatingBar library (package com.willy.ratingbar), which
 * no package registry reached here serves. A small working stand-in with only the members this app
 * calls: the platform RatingBar with five small stars, which shows a rating and takes one in whole
 * stars by touch.
 */

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class ScaleRatingBar extends RatingBar {

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
        setIsIndicator(false);
        setStepSize(1);
    }
}
