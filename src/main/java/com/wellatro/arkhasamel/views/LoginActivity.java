/*
 * Sends a user whose signed-in flag is stored straight on to MainActivity; otherwise it builds the
 * sign-in form. Signing in validates the e-mail and password, sends them with the stored FireBase
 * token, and on success saves the first returned user and restarts into MainActivity. The
 * forgot-password link only checks that the e-mail exists before opening PhoneCodeActivity with
 * it, and the create-account link opens MobileNumberActivity. Two callback sets share the progress
 * dialog: the activity itself for sign-in, and an anonymous one for the e-mail check.
 */
package com.wellatro.arkhasamel.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.layers.Common;
import com.wellatro.arkhasamel.layers.ValidationLayer;
import com.wellatro.arkhasamel.locadDb.PrefManger;
import com.wellatro.arkhasamel.models.body.BodyLoginModel;
import com.wellatro.arkhasamel.models.models.UserModel;
import com.wellatro.arkhasamel.models.server.ServerResponse;
import com.wellatro.arkhasamel.network.Repository;
import com.wellatro.arkhasamel.network.ServerHandler;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

/**
 * Sign-in screen and the app's launcher; a signed-in user goes straight on to MainActivity.
 */
public class LoginActivity extends AppCompatActivity implements ServerHandler.MyCallback<ServerResponse<List<UserModel>>> {

    EditText etEmail, etPassword;
    Button btnLogin;
    TextView tvForgetPassword, tvCreateAccount;

    KProgressHUD kProgressHUD;
    PrefManger prefManger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManger = new PrefManger(this);
        // This check runs before setContentView, and return ends onCreate, so no views are bound
        // for a screen that is closing.
        if (prefManger.getHasLogged()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        Common.setLocale(this, prefManger.getSettingLanguage());
        setContentView(R.layout.activity_login);
        Common.hidebars(this);
        bind();
        onClicks();
    }

    private void bind() {
        kProgressHUD = Common.getDialog(this);

        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);
        tvForgetPassword = findViewById(R.id.tvForgetPassword);
        tvCreateAccount = findViewById(R.id.tvCreateAccount);
    }

    private void onClicks() {
        btnLogin.setOnClickListener(v -> {
            if (validate()) {
                kProgressHUD.show();
                Repository.Login(new BodyLoginModel(etEmail.getText().toString(), etPassword.getText().toString(),
                        prefManger.getFireBaseToken())).enqueue(this);
            }
        });

        tvForgetPassword.setOnClickListener(v -> {
            // Only the e-mail is validated here; the password field plays no part in recovery.
            if (ValidationLayer.validateEmail(etEmail)) {
                String email = etEmail.getText().toString();
                kProgressHUD.show();
                Repository.checkEmailExist(email).enqueue(new ServerHandler.MyCallback<ServerResponse<Object>>() {
                    @Override
                    public void success(Response<ServerResponse<Object>> response) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Intent intent = new Intent(LoginActivity.this, PhoneCodeActivity.class);
                            // The e-mail goes to PhoneCodeActivity as the "email" extra.
                            intent.putExtra("email", email);
                            startActivity(intent);
                        });
                    }

                    @Override
                    public void unauthenticated(Response<?> response) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(LoginActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void clientError(Response<?> response) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Common.handleServerError(LoginActivity.this, response.errorBody());
                        });
                    }

                    @Override
                    public void serverError(Response<?> response) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(LoginActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void networkError(IOException e) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(LoginActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void unexpectedError(Throwable t) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(LoginActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        });
                    }
                });
            }
        });

        tvCreateAccount.setOnClickListener(v -> startActivity(new Intent(LoginActivity.this, MobileNumberActivity.class)));
    }

    private boolean validate() {
        // The e-mail format is checked before the password length, stopping at the first failure.
        if (!ValidationLayer.validateEmail(etEmail)) return false;
        if (!ValidationLayer.validateLength(etPassword)) return false;
        return true;
    }

    @Override
    public void success(Response<ServerResponse<List<UserModel>>> response) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            // The flag and user data are stored before the restart, so the next time this activity
            // starts, onCreate skips straight to MainActivity. get(0) takes the first user in the
            // returned list.
            prefManger.setHasLogged(true);
            prefManger.saveUserData(response.body().getData().get(0));
            Common.restart(LoginActivity.this, MainActivity.class);
        });
    }

    @Override
    public void unauthenticated(Response<?> response) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            // For sign-in, a 401 is handled like any other client error and shows the server's
            // error body.
            Common.handleServerError(LoginActivity.this, response.errorBody());
        });
    }

    @Override
    public void clientError(Response<?> response) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            Common.handleServerError(LoginActivity.this, response.errorBody());
        });
    }

    @Override
    public void serverError(Response<?> response) {
        // Server, network and unexpected errors show toasts instead of the error body; only
        // network failures show the offline message.
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            Toast.makeText(LoginActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void networkError(IOException e) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            Toast.makeText(LoginActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void unexpectedError(Throwable t) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            Toast.makeText(LoginActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
        });
    }
}
