/*
 * Collects the new password twice, plus the current one in change mode, validates them locally and
 * sends one of two repository calls, depending on whether an email extra was passed. Each reply
 * callback dismisses the progress dialog first and then reacts on the main thread. Success
 * restarts or closes the flow, 401 goes to prefManger.unAuthorize, 4xx shows the server's error
 * body, and the remaining outcomes show a toast.
 */
package com.wellatro.arkhasamel.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.layers.Common;
import com.wellatro.arkhasamel.layers.ValidationLayer;
import com.wellatro.arkhasamel.locadDb.PrefManger;
import com.wellatro.arkhasamel.models.server.ServerResponse;
import com.wellatro.arkhasamel.network.Repository;
import com.wellatro.arkhasamel.network.ServerHandler;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;

import retrofit2.Response;

/**
 * With "email" (from PhoneCodeActivity) it resets that account's password and sends the user to
 * sign in; without it (from the settings) it changes the signed-in user's password.
 */
public class ChangePasswordActivity extends AppCompatActivity implements ServerHandler.MyCallback<ServerResponse<Object>> {

    EditText etCurrentPassword, etPassword, etRePassword;
    Button btnSubmit;

    KProgressHUD kProgressHUD;
    PrefManger prefManger;
    /**
     * Set once in onCreate and non-null only in reset mode; isReset reads it on every check.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManger = new PrefManger(this);
        Common.setLocale(this, prefManger.getSettingLanguage());
        setContentView(R.layout.activity_change_password);
        Common.setToolBar(this, R.string.change_password);
        email = getIntent().getStringExtra("email");
        bind();
        init();
        onClicks();
    }

    private void bind() {
        kProgressHUD = Common.getDialog(this);
        etCurrentPassword = findViewById(R.id.etCurrentPassword);
        etPassword = findViewById(R.id.etPassword);
        etRePassword = findViewById(R.id.etRePassword);
        btnSubmit = findViewById(R.id.btnSubmit);
    }

    private void init() {
        if (isReset()) {
            // A reset has no current password to ask for, so the field is hidden and validate
            // skips it.
            etCurrentPassword.setVisibility(View.GONE);
        }
    }

    private void onClicks() {
        btnSubmit.setOnClickListener(v -> {
            if (validate()) {
                // The dialog is shown only after validation passes, and every callback below
                // dismisses it.
                kProgressHUD.show();
                if (isReset()) {
                    Repository.resetPassword(email, etPassword.getText().toString(), etRePassword.getText().toString())
                            .enqueue(this);
                } else {
                    Repository.changePassword(etCurrentPassword.getText().toString(), etPassword.getText().toString(),
                            etRePassword.getText().toString()).enqueue(this);
                }
            }
        });
    }

    private boolean isReset() {
        return email != null;
    }

    private boolean validate() {
        // Checks stop at the first failing field, in screen order: the current password (change
        // mode only), then the new password's length, then that the repeat matches the new
        // password.
        if (!isReset() && !ValidationLayer.validateEmpty(etCurrentPassword)) return false;
        if (!ValidationLayer.validateLength(etPassword)) return false;
        if (!ValidationLayer.validateMatch(etRePassword, etPassword)) return false;
        return true;
    }

    @Override
    public void success(Response<ServerResponse<Object>> response) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            Toast.makeText(ChangePasswordActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
            if (isReset()) {
                // After a reset the flow restarts at LoginActivity so the user signs in again; a
                // change just returns to the previous screen.
                Common.restart(ChangePasswordActivity.this, LoginActivity.class);
            } else {
                finish();
            }
        });
    }

    @Override
    public void unauthenticated(Response<?> response) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            // A 401 is handed to prefManger.unAuthorize instead of showing a message.
            prefManger.unAuthorize(ChangePasswordActivity.this);
        });
    }

    @Override
    public void clientError(Response<?> response) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            // Client errors show what the server put in the error body, unlike the generic toasts
            // for server and unexpected errors.
            Common.handleServerError(ChangePasswordActivity.this, response.errorBody());
        });
    }

    @Override
    public void serverError(Response<?> response) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            Toast.makeText(ChangePasswordActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void networkError(IOException e) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            Toast.makeText(ChangePasswordActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void unexpectedError(Throwable t) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            Toast.makeText(ChangePasswordActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
        });
    }
}
