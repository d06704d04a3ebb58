/*
 * Takes a four-digit reset code from separate input boxes and sends it, with the email received in
 * the launch intent, to the server for confirmation. The confirm button validates each box, joins
 * them into one code and enqueues the request with this activity as callback. On success it opens
 * ChangePasswordActivity with the same email; every failure dismisses the progress dialog and
 * reports the problem.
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
import com.wellatro.arkhasamel.models.server.ServerResponse;
import com.wellatro.arkhasamel.network.Repository;
import com.wellatro.arkhasamel.network.ServerHandler;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;

import retrofit2.Response;

public class PhoneCodeActivity extends AppCompatActivity implements ServerHandler.MyCallback<ServerResponse<Object>> {

    Button btnConfirm;
    EditText n1, n2, n3, n4;
    KProgressHUD kProgressHUD;
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Common.setLocale(this, new PrefManger(this).getSettingLanguage());
        setContentView(R.layout.activity_phone_code);
        email = getIntent().getStringExtra("email");
        Common.hidebars(this);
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
        // Common.sequenceEditText receives the four boxes in reading order followed by the confirm
        // button.
        Common.sequenceEditText(n1, n2, n3, n4, btnConfirm);
    }

    private void onClicks() {
        btnConfirm.setOnClickListener(v -> {
            if (validate()) {
                kProgressHUD.show();
                // Boxes are joined in order n1 to n4, so entries 1, 2, 3 and 4 produce the code
                // 1234.
                String pinCode = n1.getText().toString() + n2.getText().toString() + n3.getText().toString() + n4.getText().toString();
                Repository.confirmResetCode(email, pinCode).enqueue(this);
            }
        });

    }

    /**
     * Checks the boxes from first to last and shakes only the first empty one before returning
     * false; any non-empty text passes, whatever it contains.
     */
    private boolean validate() {
        if (n1.getText().toString().isEmpty()) {
            MyAmimatorClass.ShakeAnimator(this, n1);
            return false;
        }
        if (n2.getText().toString().isEmpty()) {
            MyAmimatorClass.ShakeAnimator(this, n2);
            return false;
        }
        if (n3.getText().toString().isEmpty()) {
            MyAmimatorClass.ShakeAnimator(this, n3);
            return false;
        }
        if (n4.getText().toString().isEmpty()) {
            MyAmimatorClass.ShakeAnimator(this, n4);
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
                // This screen is not finished here, so going back from the password screen returns
                // to it.
                Intent intent = new Intent(PhoneCodeActivity.this, ChangePasswordActivity.class);
                intent.putExtra("email", email);
                startActivity(intent);
            }
        });
    }

    @Override
    public void unauthenticated(Response<?> response) {
        // An unauthenticated reply is treated like a generic error here rather than ending the
        // session.
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void clientError(Response<?> response) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            // Client errors pass the error body to Common.handleServerError instead of showing the
            // generic toast.
            Common.handleServerError(this, response.errorBody());
        });
    }

    @Override
    public void serverError(Response<?> response) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void networkError(IOException e) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            Toast.makeText(this, R.string.offline, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void unexpectedError(Throwable t) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
        });
    }
}
