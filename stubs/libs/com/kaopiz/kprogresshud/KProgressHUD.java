package com.kaopiz.kprogresshud;

/*
 * Stand-in for KProgressHUD (com.kaopiz:kprogresshud), which no package registry reached here
 * serves. A small working stand-in with only the members this app calls: a real android.app.Dialog
 * holding a ProgressBar built in code (no layout), either spinning (SPIN_INDETERMINATE) or a bar
 * that fills up to the maximum (BAR_DETERMINATE). Like the library, a determinate HUD dismisses
 * itself once its progress reaches the maximum.
 */

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE, BAR_DETERMINATE
    }

    private final Context context;
    private Style style = Style.SPIN_INDETERMINATE;
    private boolean cancellable = true;
    private int maxProgress = 100;
    private int progress;

    private Dialog dialog;
    private ProgressBar progressBar;
    /**
     * The style the current dialog was built with.
     */
    private Style builtStyle;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    /**
     * Nothing is shown until show() is called.
     */
    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        // A dialog built with another style is rebuilt the next time the HUD is shown.
        this.style = style;
        return this;
    }

    /**
     * Whether the back key and a touch outside dismiss the HUD.
     */
    public KProgressHUD setCancellable(boolean isCancellable) {
        cancellable = isCancellable;
        if (dialog != null) {
            dialog.setCancelable(isCancellable);
        }
        return this;
    }

    /**
     * Only used by BAR_DETERMINATE.
     */
    public KProgressHUD setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        if (progressBar != null && builtStyle == Style.BAR_DETERMINATE) {
            progressBar.setMax(maxProgress);
        }
        return this;
    }

    /**
     * Only used by BAR_DETERMINATE. Reaching the maximum dismisses the HUD.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (progressBar != null && builtStyle == Style.BAR_DETERMINATE) {
            progressBar.setProgress(progress);
        }
        if (style == Style.BAR_DETERMINATE && progress >= maxProgress) {
            dismiss();
        }
    }

    public KProgressHUD show() {
        if (!isShowing()) {
            if (dialog == null || builtStyle != style) {
                build();
            }
            // Each showing of a determinate HUD starts from an empty bar.
            progress = 0;
            if (builtStyle == Style.BAR_DETERMINATE) {
                progressBar.setMax(maxProgress);
                progressBar.setProgress(0);
            }
            dialog.setCancelable(cancellable);
            dialog.show();
        }
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Safe to call when the HUD is not showing.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void build() {
        builtStyle = style;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = dp(20);
        FrameLayout container = new FrameLayout(context);
        container.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#B0000000"));
        background.setCornerRadius(dp(10));
        container.setBackground(background);

        FrameLayout.LayoutParams params;
        if (builtStyle == Style.BAR_DETERMINATE) {
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setIndeterminate(false);
            progressBar.setMax(maxProgress);
            progressBar.setProgress(progress);
            params = new FrameLayout.LayoutParams(dp(160), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        } else {
            progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            params = new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.CENTER);
        }
        container.addView(progressBar, params);

        dialog.setContentView(container);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
