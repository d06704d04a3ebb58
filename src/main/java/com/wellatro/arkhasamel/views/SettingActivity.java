/*
 * Shows a five-row settings list and acts on a tapped row by its adapter position: it switches the
 * app language, opens the password, policy or customer-service screen, or signs out. The language
 * switch and sign-out work the same way. Each shows the shared progress HUD, enqueues a Repository
 * call and handles every MyCallback outcome on the UI thread, dismissing the HUD before anything
 * else. onCreate needs a fixed order: preferences, then locale, then layout, then bind before
 * init.
 */
package com.wellatro.arkhasamel.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.adapters.SettingsAdapter;
import com.wellatro.arkhasamel.interfaces.OnRecyclerClicked;
import com.wellatro.arkhasamel.layers.Common;
import com.wellatro.arkhasamel.locadDb.PrefManger;
import com.wellatro.arkhasamel.models.HomeModel;
import com.wellatro.arkhasamel.models.server.ServerResponse;
import com.wellatro.arkhasamel.network.Repository;
import com.wellatro.arkhasamel.network.ServerHandler;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Settings list, its rows in the order of onRecyclerItemClicked.
 */
public class SettingActivity extends AppCompatActivity implements OnRecyclerClicked {

    /**
     * These are adapter positions, so each must equal the index at which init adds its row;
     * inserting a row in the middle shifts every later constant.
     */
    private static final int LANGUAGE = 0, CHANGE_PASSWORD = 1, POLICY = 2, CUSTOMER_SERVICE = 3, SIGN_OUT = 4;

    RecyclerView rvSettings;

    /**
     * Created in bind; changeLanguage and logout show it, and each of their callbacks dismisses
     * it.
     */
    KProgressHUD kProgressHUD;
    /**
     * Created first in onCreate because the saved language is needed before the layout is
     * inflated.
     */
    PrefManger prefManger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManger = new PrefManger(this);
        // The locale is set before setContentView so the layout, the toolbar title and init's
        // getString calls resolve strings in the saved language.
        Common.setLocale(this, prefManger.getSettingLanguage());
        setContentView(R.layout.activity_setting);
        Common.setToolBar(this, R.string.settings);

        // bind must run before init, since init uses rvSettings.
        bind();
        init();
    }

    private void bind() {
        kProgressHUD = Common.getDialog(this);
        rvSettings = findViewById(R.id.rvSettings);
    }

    private void init() {
        // SettingsAdapter shows only the titles.
        List<HomeModel> list = new ArrayList<>();
        // The add order fixes the positions: language 0, password 1, policy 2, customer service 3,
        // sign out 4, matching the constants above.
        list.add(new HomeModel(0, getString(R.string.setting_language), "", 0));
        list.add(new HomeModel(0, getString(R.string.change_password), "", 0));
        list.add(new HomeModel(0, getString(R.string.usingPolicy), "", 0));
        list.add(new HomeModel(0, getString(R.string.customerService), "", 0));
        list.add(new HomeModel(0, getString(R.string.setting_sign_out), "", 0));

        rvSettings.setLayoutManager(new LinearLayoutManager(this));
        rvSettings.setAdapter(new SettingsAdapter(this, list, this));
    }

    @Override
    public void onRecyclerItemClicked(int position) {
        // A position outside 0 to 4 matches no case and does nothing.
        switch (position) {
            case LANGUAGE:
                changeLanguage();
                break;
            case CHANGE_PASSWORD:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            case POLICY:
                startActivity(new Intent(this, PolicyActivity.class));
                break;
            case CUSTOMER_SERVICE:
                startActivity(new Intent(this, CustomerServiceActivity.class));
                break;
            case SIGN_OUT:
                logout();
                break;
        }
    }

    /**
     * Switches between "ar" and "en", saved once the backend has taken it, and restarts the app.
     */
    private void changeLanguage() {
        // Example: saved "ar" gives "en", and saved "en" gives "ar". Any other value, null
        // included, gives "ar", because equals is called on the literal.
        final String newLanguage = "ar".equals(prefManger.getSettingLanguage()) ? "en" : "ar";
        // The HUD is shown before enqueueing, and each callback below dismisses it so it never
        // stays up.
        kProgressHUD.show();
        Repository.changeLanguage(newLanguage).enqueue(new ServerHandler.MyCallback<ServerResponse<List<Object>>>() {
            @Override
            public void success(Response<ServerResponse<List<Object>>> response) {
                // runOnUiThread makes the dismiss, the preference write and the restart run on the
                // main thread, whichever thread delivers the callback.
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    // The new language is saved only here, so every failure branch leaves the old
                    // one in place; it is saved before the restart so the restarted screens can
                    // read it.
                    prefManger.setSettingLanguage(newLanguage);
                    Common.restart(SettingActivity.this, MainActivity.class);
                });
            }

            @Override
            public void unauthenticated(Response<?> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    // A rejected token on this request ends the local session rather than keeping
                    // the language.
                    prefManger.unAuthorize(SettingActivity.this);
                });
            }

            @Override
            public void clientError(Response<?> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    // The error body goes to Common.handleServerError, for example on a 422 reply.
                    Common.handleServerError(SettingActivity.this, response.errorBody());
                });
            }

            @Override
            public void serverError(Response<?> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    // A server failure, for example a 500, shows only a generic error toast; the
                    // language is unchanged.
                    Toast.makeText(SettingActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void networkError(IOException e) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    // A connection failure gets the offline message rather than the generic error.
                    Toast.makeText(SettingActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void unexpectedError(Throwable t) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(SettingActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * Success and unauthenticated both call unAuthorize, so a session the server already considers
     * expired still ends locally. Every other outcome keeps the user signed in and shows a
     * message.
     */
    private void logout() {
        kProgressHUD.show();
        Repository.logout().enqueue(new ServerHandler.MyCallback<ServerResponse<List<Object>>>() {
            @Override
            public void success(Response<ServerResponse<List<Object>>> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    prefManger.unAuthorize(SettingActivity.this);
                });
            }

            @Override
            public void unauthenticated(Response<?> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    prefManger.unAuthorize(SettingActivity.this);
                });
            }

            @Override
            public void clientError(Response<?> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    // On a client error the user stays signed in and the error body goes to
                    // Common.handleServerError.
                    Common.handleServerError(SettingActivity.this, response.errorBody());
                });
            }

            @Override
            public void serverError(Response<?> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(SettingActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void networkError(IOException e) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(SettingActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void unexpectedError(Throwable t) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(SettingActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }
}
