/*
 * Stateless helpers that activities call to adjust their window, locale and toolbar, build
 * KProgressHUD indicators, switch between state views, restart into a fresh task and turn failed
 * responses into toasts. Several methods find views by fixed ids, so the calling activity's layout
 * must contain those ids.
 */
package com.wellatro.arkhasamel.layers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.models.server.ServerResponse;

import java.util.Locale;

import okhttp3.ResponseBody;

public class Common {

    public static void setLocale(Activity activity, String lang) {
        Locale locale = new Locale(lang);

        Resources resources = activity.getResources();
        // A copy of the current configuration is changed and applied, so settings other than the
        // locale carry over.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // Only resources loaded after this call use the new language; text already on screen keeps
        // its old strings.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static void hidebars(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Returned unshown; callers call show() and later dismiss(), since back cannot cancel it.
     */
    public static KProgressHUD getDialog(Activity activity) {
        return KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false);
    }

    /**
     * With a maximum of 100, setProgress takes a percentage, for example 42 of 100.
     */
    public static KProgressHUD getDialogWithProgress(Activity activity) {
        return KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.BAR_DETERMINATE)
                .setCancellable(false)
                .setMaxProgress(100);
    }

    public static void setToolBar(AppCompatActivity activity, @StringRes int title) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        // The built-in title is hidden so the title shows only through tvTitleInToolBar.
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) toolbar.findViewById(R.id.tvTitleInToolBar)).setText(title);
    }

    /**
     * 0 content, 1 empty, 2 offline, 3 error, 5 loading.
     */
    public static void controlViews(Activity activity, int state) {
        // Exactly one view is visible for states 0, 1, 2, 3 and 5; any other value, 4 for example,
        // hides all five.
        setVisible(activity, R.id.viewContent, state == 0);
        setVisible(activity, R.id.viewEmpty, state == 1);
        setVisible(activity, R.id.viewOffline, state == 2);
        setVisible(activity, R.id.viewError, state == 3);
        setVisible(activity, R.id.viewLoading, state == 5);
    }

    private static void setVisible(Activity activity, int id, boolean visible) {
        // GONE rather than INVISIBLE, so hidden state views take no layout space.
        activity.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void restart(Activity activity, Class<?> target) {
        Intent intent = new Intent(activity, target);
        // The two flags clear the old task, so back from target cannot return to screens opened
        // before it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Toasts the "message" of an error body such as {"status":false,"message":"..."}, else
     * R.string.error.
     */
    public static void handleServerError(Context context, ResponseBody errorBody) {
        // Stays null when the body cannot be read or parsed or has no message key, which leads to
        // the generic toast.
        String message = null;
        try {
            // string() reads the whole body and closes it, so the body can be consumed only once.
            message = new Gson().fromJson(errorBody.string(), ServerResponse.class).getMessage();
        } catch (Exception e) {
            // Any failure, a null errorBody included, is logged and swallowed so a toast still
            // shows.
            AppLogger.log("handleServerError", "-->" + e.getMessage());
        }

        if (message == null)
            Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * After one character in a field, focus jumps to the next field, and from the fourth to the
     * button.
     */
    public static void sequenceEditText(EditText n1, EditText n2, EditText n3, EditText n4, Button button) {
        moveOnInput(n1, n2);
        moveOnInput(n2, n3);
        moveOnInput(n3, n4);
        moveOnInput(n4, button);
    }

    private static void moveOnInput(EditText from, View next) {
        from.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checking for at least one character also advances after a paste; emptying a
                // field does not move focus back.
                if (s.length() >= 1)
                    next.requestFocus();
            }
        });
    }
}
