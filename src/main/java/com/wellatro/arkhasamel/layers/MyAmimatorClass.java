/*
 * Shakes a view sideways by 8 dp, converted to pixels for the screen density, over 400 ms.
 */
package com.wellatro.arkhasamel.layers;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;

public class MyAmimatorClass {

    public static void ShakeAnimator(Context context, View view) {
        float d = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());

        // Keyframes swing twice at full distance, once at half, then return to 0, spaced evenly
        // over the duration.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX",
                0, d, -d, d, -d, d / 2, -d / 2, 0);
        animator.setDuration(400);
        animator.start();
    }
}
