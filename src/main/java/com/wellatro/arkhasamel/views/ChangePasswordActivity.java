package com.wellatro.arkhasamel.views;

import android.content.Intent;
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
 * Sets a new password in one of two ways. Started with an "email" extra (from PhoneCodeActivity,
 * after the reset code was accepted) it resets the password of that e-mail and sends the user to
 * sign in. Started without it (from the settings) it changes the signed-in user's password and
 * also asks for the current one. The activity itself is the callback for both requests.
 */
public class ChangePasswordActivity extends AppCompatActivity implements ServerHandler.MyCallback<ServerResponse<Object>> {

    EditText etCurrentPassword, etPassword, etRePassword;
    Button btnSubmit;

    KProgressHUD kProgressHUD;
    PrefManger prefManger;
    // Null when signed in and changing the password from the settings.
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
        // A reset has no current password to give.
        if (isReset()) {
            etCurrentPassword.setVisibility(View.GONE);
        }
    }

    private void onClicks() {
        btnSubmit.setOnClickListener(v -> {
            if (validate()) {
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

    /**
     * Stops at the first invalid field, so only one message shows at a time.
     */
    private boolean validate() {
        if (!isReset() && !ValidationLayer.validateEmpty(etCurrentPassword)) {
            return false;
        }
        if (!ValidationLayer.validateLength(etPassword)) {
            return false;
        }
        // The retyped password is compared against the new password field.
        if (!ValidationLayer.validateMatch(etRePassword, etPassword)) {
            return false;
        }
        return true;
    }

    @Override
    public void success(Response<ServerResponse<Object>> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                kProgressHUD.dismiss();
                Toast.makeText(ChangePasswordActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                if (isReset()) {
                    // The reset screens are cleared away; the user signs in with the new password.
                    Intent intent = new Intent(ChangePasswordActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    @Override
    public void unauthenticated(Response<?> response) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            if (isReset()) {
                // No token is involved in a reset.
                Toast.makeText(ChangePasswordActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            } else {
                // The session has ended: back to sign in.
                prefManger.unAuthorize(ChangePasswordActivity.this);
            }
        });
    }

    @Override
    public void clientError(Response<?> response) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            // A wrong current password, for example, comes back with the backend's message.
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
