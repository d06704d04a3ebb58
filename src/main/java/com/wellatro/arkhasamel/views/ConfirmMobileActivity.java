/*
 * Generates a four-digit code when the screen is created, sends it by SMS to the given phone, and
 * compares what the user types in four single-digit fields against it. A match forwards the phone
 * and country extras and finishes this screen. A mismatch shakes the fields and shows a toast but
 * keeps the code, so the user can try again.
 */
package com.wellatro.arkhasamel.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.layers.Common;
import com.wellatro.arkhasamel.layers.MyAmimatorClass;
import com.wellatro.arkhasamel.locadDb.PrefManger;
import com.wellatro.arkhasamel.network.Repository;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.security.SecureRandom;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends a 4-digit code by SMS to "phone"; the right code opens CreateAccountActivity with the same
 * "phone" and "countryModel".
 */
public class ConfirmMobileActivity extends AppCompatActivity {

    Button btnConfirm;
    EditText n1, n2, n3, n4;
    KProgressHUD kProgressHUD;

    private String phone;
    private String countryModel;
    /**
     * Held only in memory; init sets it before sendCode puts it into the SMS text.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Common.setLocale(this, new PrefManger(this).getSettingLanguage());
        setContentView(R.layout.activity_phone_code);
        Common.hidebars(this);
        phone = getIntent().getStringExtra("phone");
        countryModel = getIntent().getStringExtra("countryModel");
        bind();
        init();
        onClicks();
    }

    private void bind() {
        kProgressHUD = Common.getDialog(this);
        btnConfirm = findViewById(R.id.btnConfirm);
        n1 = findViewById(R.id.n1);
        n2 = findViewById(R.id.n2);
        n3 = findViewById(R.id.n3);
        n4 = findViewById(R.id.n4);
    }

    private void init() {
        Common.sequenceEditText(n1, n2, n3, n4, btnConfirm);
        // nextInt(9000) yields 0 to 8999, so the code runs from 1000 to 9999 and always has four
        // digits with no leading zero, one per field. For example, 427 gives "1427".
        code = String.valueOf(1000 + new SecureRandom().nextInt(9000));
        sendCode();
    }

    private void onClicks() {
        btnConfirm.setOnClickListener(v -> {
            // The fields are joined in order, so typing 1, 4, 2, 7 gives "1427". An empty field
            // makes the string shorter and the comparison fails.
            String pinCode = n1.getText().toString() + n2.getText().toString() + n3.getText().toString() + n4.getText().toString();
            if (pinCode.equals(code)) {
                Intent intent = new Intent(ConfirmMobileActivity.this, CreateAccountActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("countryModel", countryModel);
                startActivity(intent);
                // finish removes this screen, so going back from CreateAccountActivity does not
                // return to code entry.
                finish();
            } else {
                MyAmimatorClass.ShakeAnimator(this, n1);
                MyAmimatorClass.ShakeAnimator(this, n2);
                MyAmimatorClass.ShakeAnimator(this, n3);
                MyAmimatorClass.ShakeAnimator(this, n4);
                Toast.makeText(ConfirmMobileActivity.this, R.string.wrong_code, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void sendCode() {
        kProgressHUD.show();
        // This call uses a plain Retrofit Callback rather than MyCallback, so replies are only
        // split into successful or not. The message resource is formatted with the code.
        Repository.sendSms(getString(R.string.sms_code_message, code), phone).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    // A successful send only dismisses the dialog; any non-2xx reply gives the
                    // generic error toast.
                    if (!response.isSuccessful()) {
                        Toast.makeText(ConfirmMobileActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    // IOException means no reply arrived and is shown as offline; other failures
                    // get the generic error.
                    if (t instanceof IOException) {
                        Toast.makeText(ConfirmMobileActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ConfirmMobileActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
