package com.kaopiz.kprogresshud;

/*
 * Stand-in for KProgressHUD (com.kaopiz:kprogresshud), which no package registry reached here
 * serves. A small working stand-in with only the members this app calls: a real android.app.Dialog
 * holding a ProgressBar, either spinning (SPIN_INDETERMINATE) or a bar that fills up to the maximum
 * (BAR_DETERMINATE). Like the library, a determinate HUD dismisses itself once its progress reaches
 * the maximum.
 */

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE, BAR_DETERMINATE
    }

    private final Dialog dialog;
    private ProgressBar progressBar;

    private KProgressHUD(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        Context context = dialog.getContext();
        if (style == Style.BAR_DETERMINATE)
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        else
            progressBar = new ProgressBar(context);
        dialog.setContentView(progressBar);
        return this;
    }

    public KProgressHUD setCancellable(boolean isCancellable) {
        dialog.setCancelable(isCancellable);
        return this;
    }

    public KProgressHUD setMaxProgress(int maxProgress) {
        progressBar.setMax(maxProgress);
        return this;
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        if (progress >= progressBar.getMax())
            dismiss();
    }

    public KProgressHUD show() {
        dialog.show();
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
