/*
 * Collects a phone number with its country dialing key, asks the server about it, and on success
 * opens the confirmation screen. Tapping the country label fetches the countries once, keeps them
 * in countryModelList and shows a single-choice dialog. Picking an entry sets selectedCountryModel
 * and shows its key. Send runs validate() and then calls checkPhoneExist with the key and the
 * digits joined together. The activity is the callback for that request, and its success branch
 * forwards the same number and the chosen country to ConfirmMobileActivity.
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
import com.wellatro.arkhasamel.dialogs.SingleSelectDialog;
import com.wellatro.arkhasamel.layers.Common;
import com.wellatro.arkhasamel.layers.ValidationLayer;
import com.wellatro.arkhasamel.locadDb.PrefManger;
import com.wellatro.arkhasamel.models.models.CountryModel;
import com.wellatro.arkhasamel.models.server.ServerResponse;
import com.wellatro.arkhasamel.network.Repository;
import com.wellatro.arkhasamel.network.ServerHandler;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * The interface it implements is the callback for checkPhoneExist only; the countries request uses
 * its own anonymous callback with the same branches.
 */
public class MobileNumberActivity extends AppCompatActivity implements ServerHandler.MyCallback<ServerResponse<List<Object>>> {


    /**
     * Shown before each request and dismissed inside every callback branch, on the UI thread.
     */
    KProgressHUD kProgressHUD;


    Button btnSend;
    TextView tvSelectCountry, tvPhoneCode;
    EditText etPhone;


    /**
     * Null until the user picks a country. validate() blocks Send while it is null, so success()
     * can read it without a check.
     */
    private CountryModel selectedCountryModel;
    /**
     * Country names built from countryModelList on the first dialog. Their order matches that
     * list, so a dialog position indexes straight into countryModelList.
     */
    private ArrayList<String> countryStringsList;
    /**
     * Null until the first fetch succeeds. The click listener uses that null to choose between
     * fetching and reusing the list, so a failed fetch is retried on the next tap.
     */
    List<CountryModel> countryModelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored language is applied before setContentView so the layout inflates with the
        // chosen locale's strings.
        Common.setLocale(this, new PrefManger(this).getSettingLanguage());

        setContentView(R.layout.activity_mobile_number);
        Common.hidebars(this);
        // bind() must come before onClicks(), which attaches listeners to the views it finds.
        bind();
        init();
        onClicks();
    }

    private void bind() {
        kProgressHUD = Common.getDialog(this);

        btnSend = findViewById(R.id.btnSend);
        tvSelectCountry = findViewById(R.id.tvSelectCountry);
        tvPhoneCode = findViewById(R.id.tvPhoneCode);
        etPhone = findViewById(R.id.etPhone);

    }

    private void init() {

    }

    private void onClicks() {

        tvSelectCountry.setOnClickListener(v -> {
            if (countryModelList == null) {

                kProgressHUD.show();
                Repository.getCountries()
                        .enqueue(new ServerHandler.MyCallback<ServerResponse<List<CountryModel>>>() {
                            @Override
                            public void success(Response<ServerResponse<List<CountryModel>>> response) {
                                runOnUiThread(() -> {
                                            kProgressHUD.dismiss();
                                            // The list is stored before showCounriesDialog() runs,
                                            // because that method builds the names from this list.
                                            countryModelList = response.body().getData();
                                            showCounriesDialog();
                                        }
                                );

                            }

                            @Override
                            public void unauthenticated(Response<?> response) {
                                runOnUiThread(() -> {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(MobileNumberActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                });
                            }

                            @Override
                            public void clientError(Response<?> response) {
                                runOnUiThread(() -> {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(MobileNumberActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                });
                            }

                            @Override
                            public void serverError(Response<?> response) {
                                runOnUiThread(() -> {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(MobileNumberActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                });
                            }

                            @Override
                            public void networkError(IOException e) {
                                runOnUiThread(() -> {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(MobileNumberActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
                                });
                            }

                            @Override
                            public void unexpectedError(Throwable t) {
                                runOnUiThread(() -> {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(MobileNumberActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                });
                            }
                        });
            } else showCounriesDialog();
        });
        btnSend.setOnClickListener(v -> {
            if (validate()) {
                kProgressHUD.show();
                // Key and digits are joined with no separator. For example, key "966" and digits
                // "5012" give "9665012".
                Repository.checkPhoneExist(selectedCountryModel.getCountryKey() + etPhone.getText().toString())
                        .enqueue(this);
            }
        });
    }

    /**
     * Stops at the first failing check, so a missing country shows only its toast; the phone
     * field's result from ValidationLayer is returned as is.
     */
    private boolean validate() {
        if (selectedCountryModel == null) {
            Toast.makeText(this, R.string.choosecountry, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!ValidationLayer.validatephone(etPhone)) return false;
        return true;
    }


    final void showCounriesDialog() {
        if (countryStringsList == null) {
            countryStringsList = new ArrayList<>();
            for (CountryModel countryModel : countryModelList) {
                countryStringsList.add(countryModel.getName());
            }
        }
        // The lambda gets the chosen index, which is valid for countryModelList only because
        // countryStringsList was built from it in the same order.
        SingleSelectDialog.dialog(this, countryStringsList, getString(R.string.choosecountry), (position) -> {
            selectedCountryModel = countryModelList.get(position);
            tvSelectCountry.setText(selectedCountryModel.getName());
            tvPhoneCode.setText(selectedCountryModel.getCountryKey());

        }).show();
    }


    @Override
    public void success(Response<ServerResponse<List<Object>>> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                kProgressHUD.dismiss();
                Intent intent = new Intent(MobileNumberActivity.this, ConfirmMobileActivity.class);
                // Rebuilds the key-plus-digits string from the current field text. The country
                // goes as Gson JSON so the next screen can rebuild the model.
                intent.putExtra("phone", selectedCountryModel.getCountryKey() + etPhone.getText().toString());
                intent.putExtra("countryModel", new Gson().toJson(selectedCountryModel));
                startActivity(intent);
            }
        });

    }

    /**
     * On this request a 401 only shows the generic error toast.
     */
    @Override
    public void unauthenticated(Response<?> response) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            Toast.makeText(MobileNumberActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void clientError(Response<?> response) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            // Client errors pass the error body to Common.handleServerError instead of showing the
            // generic toast.
            Common.handleServerError(this,response.errorBody());

        });
    }

    @Override
    public void serverError(Response<?> response) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            Toast.makeText(MobileNumberActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void networkError(IOException e) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            Toast.makeText(MobileNumberActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void unexpectedError(Throwable t) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            Toast.makeText(MobileNumberActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
        });
    }
}
