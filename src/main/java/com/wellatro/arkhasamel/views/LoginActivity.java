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
 * Sign-in screen and the app's launcher. A user who has already signed in goes straight on to
 * MainActivity. The activity itself is the callback for the login request; the forgotten-password
 * check has its own callback.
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
        // A signed-in user never sees this screen: it hands over to MainActivity before any layout
        // is inflated.
        if (prefManger.getHasLogged()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        Common.setLocale(this, prefManger.getSettingLanguage());
        setContentView(R.layout.activity_login);
        Common.hidebars(this);
        bind();
        init();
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

    private void init() {

    }

    private void onClicks() {

        btnLogin.setOnClickListener(v -> {
            if (validate()) {
                kProgressHUD.show();
                // The device token goes with the credentials so the backend can reach this device.
                Repository.Login(new BodyLoginModel(etEmail.getText().toString(), etPassword.getText().toString(),
                        prefManger.getFireBaseToken())).enqueue(this);
            }
        });

        tvForgetPassword.setOnClickListener(v -> {
            // The reset code is sent to the e-mail typed in the sign-in field, so only that field is
            // checked here.
            if (ValidationLayer.validateEmail(etEmail)) {
                String email = etEmail.getText().toString();
                kProgressHUD.show();
                Repository.checkEmailExist(email).enqueue(new ServerHandler.MyCallback<ServerResponse<Object>>() {
                    @Override
                    public void success(Response<ServerResponse<Object>> response) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Intent intent = new Intent(LoginActivity.this, PhoneCodeActivity.class);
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
                            // An unknown e-mail comes back as a client error with the backend's
                            // message.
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

    /**
     * Stops at the first invalid field, so only one message shows at a time.
     */
    private boolean validate() {
        if (!ValidationLayer.validateEmail(etEmail)) {
            return false;
        }
        if (!ValidationLayer.validateLength(etPassword)) {
            return false;
        }
        return true;
    }

    @Override
    public void success(Response<ServerResponse<List<UserModel>>> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                kProgressHUD.dismiss();
                prefManger.setHasLogged(true);
                // As after registering, the first element of the returned list is the signed-in
                // user; saving it also stores its api token.
                prefManger.saveUserData(response.body().getData().get(0));
                // MainActivity becomes the only screen of a new task, and this one finishes.
                Common.restart(LoginActivity.this, MainActivity.class);
            }
        });
    }

    @Override
    public void unauthenticated(Response<?> response) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            // No token is involved in signing in, so a 401 here means wrong credentials: the
            // backend's message is shown, as for a client error.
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
