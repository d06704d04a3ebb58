package com.wellatro.arkhasamel.layers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.wellatro.arkhasamel.R;

import java.util.Locale;

import okhttp3.ResponseBody;

/**
 * Small helpers shared by every screen: language, bars, progress HUDs, the toolbar, the state
 * views, restarting, server error messages and the PIN boxes.
 */
public class Common {

    /**
     * Applies the language to the activity's resources. Call it before setContentView so the
     * layout inflates in that language. A null or empty language leaves the configuration as is.
     * Locale.getDefault() is left alone, so number and date formatting keep the device's locale.
     */
    public static void setLocale(Activity activity, String lang) {
        if (lang == null || lang.isEmpty())
            return;

        Locale locale = new Locale(lang);

        Resources resources = activity.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Hides the action bar, when there is one, and the status bar.
     */
    public static void hidebars(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null)
                actionBar.hide();
        }
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * An indeterminate HUD the user cannot cancel. Callers show and dismiss it.
     */
    public static KProgressHUD getDialog(Activity activity) {
        return KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false);
    }

    /**
     * A determinate HUD going from 0 to 100. Callers feed it with setProgress(0..100).
     */
    public static KProgressHUD getDialogWithProgress(Activity activity) {
        return KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.BAR_DETERMINATE)
                .setCancellable(false)
                .setMaxProgress(100);
    }

    /**
     * Sets the layout's R.id.toolbar as the support action bar and writes the title into its
     * R.id.tvTitleInToolBar instead of the default title.
     */
    public static void setToolBar(AppCompatActivity activity, @StringRes int title) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        if (toolbar == null)
            return;

        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null)
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView tvTitleInToolBar = toolbar.findViewById(R.id.tvTitleInToolBar);
        if (tvTitleInToolBar != null)
            tvTitleInToolBar.setText(title);
    }

    /**
     * Switches the screen between its content and its state views:
     * 0 content, 1 empty, 2 offline, 3 error, 5 loading. Views missing from the layout are
     * skipped.
     */
    public static void controlViews(Activity activity, int state) {
        View viewContent = activity.findViewById(R.id.viewContent);
        View viewEmpty = activity.findViewById(R.id.viewEmpty);
        View viewOffline = activity.findViewById(R.id.viewOffline);
        View viewError = activity.findViewById(R.id.viewError);
        View viewLoading = activity.findViewById(R.id.viewLoading);

        setVisible(viewContent, state == 0);
        setVisible(viewEmpty, state == 1);
        setVisible(viewOffline, state == 2);
        setVisible(viewError, state == 3);
        setVisible(viewLoading, state == 5);
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null)
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts the target as the only screen of a new task and finishes the activity.
     */
    public static void restart(Activity activity, Class<?> target) {
        Intent intent = new Intent(activity, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Toasts the "message" of an error body such as {"status":false,"message":"..."}. A missing
     * body, a body that is not JSON or one without a message toasts R.string.error.
     */
    public static void handleServerError(Context context, ResponseBody errorBody) {
        String message = null;

        if (errorBody != null) {
            try {
                JsonObject jsonObject = new Gson().fromJson(errorBody.string(), JsonObject.class);
                if (jsonObject != null) {
                    JsonElement element = jsonObject.get("message");
                    if (element != null && element.isJsonPrimitive())
                        message = element.getAsString();
                }
            } catch (Exception e) {
                AppLogger.log("handleServerError", "-->" + e.getMessage());
            }
        }

        if (message == null || message.trim().isEmpty())
            Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Once a box holds a character, focus moves on to the next box, and from the last one to the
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
                if (s.length() >= 1) {
                    // A button takes focus only outside touch mode, so the keyboard is closed as
                    // well when the last box is filled.
                    if (next instanceof Button) {
                        InputMethodManager imm = (InputMethodManager) from.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                            imm.hideSoftInputFromWindow(from.getWindowToken(), 0);
                    }
                    next.requestFocus();
                }
            }
        });
    }
}
