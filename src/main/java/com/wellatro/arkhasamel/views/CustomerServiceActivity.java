/*
 * Sends a contact-us message. Once the name, phone, email and message fields pass validation, it
 * shows a spinner and posts them through Repository.ContactUs. The activity is its own callback,
 * so each server outcome below dismisses that spinner on the UI thread before reporting; a
 * successful send also closes the screen.
 */
package com.wellatro.arkhasamel.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import java.util.List;

import retrofit2.Response;

public class CustomerServiceActivity extends AppCompatActivity implements ServerHandler.MyCallback<ServerResponse<List<Object>>> {

    EditText etUserName ,etPhone,etEmail, etMessage;
    Button btnSubmit;

    KProgressHUD kProgressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is set before the layout is inflated, so the screen uses the stored language.
        Common.setLocale(this,new PrefManger(this).getSettingLanguage());
        setContentView(R.layout.activity_customer_service);
        Common.setToolBar(this, R.string.customerService);

        bind();
        onClicks();
    }

    private void bind() {
        kProgressHUD = Common.getDialog(this);
        etUserName = findViewById(R.id.etUserName);
        etPhone = findViewById(R.id.etPhone);
        etEmail = findViewById(R.id.etEmail);
        etMessage = findViewById(R.id.etMessage);
        btnSubmit = findViewById(R.id.btnSubmit);
    }

    private void onClicks() {
        btnSubmit.setOnClickListener(v -> {
            if (validate()) {
                kProgressHUD.show();
                // Arguments go in the order name, email, phone, message, which differs from the
                // order of the fields in bind and in validate.
                Repository.ContactUs(
                        etUserName.getText().toString(),
                        etEmail.getText().toString(),
                        etPhone.getText().toString(),
                        etMessage.getText().toString()
                ).enqueue(this);
            }
        });
    }

    /**
     * Stops at the first invalid field. Phone and email get ValidationLayer's format checks, while
     * name and message only reject empty input.
     */
    private boolean validate() {


        if (!ValidationLayer.validateEmpty(etUserName))
            return false;

        if (!ValidationLayer.validatephone(etPhone))
            return false;

        if (!ValidationLayer.validateEmail(etEmail))
            return false;

        if (!ValidationLayer.validateEmpty(etMessage))
            return false;

        return true;
    }

    /**
     * A confirmation toast is shown, and onBackPressed then returns to the previous screen.
     */
    @Override
    public void success(Response<ServerResponse<List<Object>>> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                kProgressHUD.dismiss();
                Toast.makeText(CustomerServiceActivity.this, R.string.success_send_message, Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        });
    }

    /**
     * An unauthenticated reply only shows the generic error here; the stored session is not
     * touched.
     */
    @Override
    public void unauthenticated(Response<?> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                kProgressHUD.dismiss();
                Toast.makeText(CustomerServiceActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Client errors pass the response error body to Common.handleServerError instead of a fixed
     * toast.
     */
    @Override
    public void clientError(Response<?> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                kProgressHUD.dismiss();
                Common.handleServerError(CustomerServiceActivity.this,response.errorBody());
            }
        });
    }

    @Override
    public void serverError(Response<?> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                kProgressHUD.dismiss();
                Toast.makeText(CustomerServiceActivity.this, R.string.error, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Network failures show the offline message instead of the generic error.
     */
    @Override
    public void networkError(IOException e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                kProgressHUD.dismiss();
                Toast.makeText(CustomerServiceActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void unexpectedError(Throwable t) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                kProgressHUD.dismiss();
                Toast.makeText(CustomerServiceActivity.this, R.string.error, Toast.LENGTH_SHORT).show();

            }
        });
    }
}
