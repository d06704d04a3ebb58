/*
 * Registers a new account from a phone number and a country, both passed in as intent extras, with
 * the country sent as JSON. The user fills in the form and picks a city from a list that is
 * fetched from the server for that country. onCreate applies the saved language, binds the views,
 * shows the country and then wires the two click listeners. Submit validates the form and sends a
 * registration request whose result comes back through this activity's own callback methods. On
 * success the first returned user is saved as logged in and the app restarts into MainActivity;
 * each failure dismisses the progress dialog and shows a toast, except client errors, which go to
 * Common.handleServerError.
 */
package com.wellatro.arkhasamel.views;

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
import com.wellatro.arkhasamel.models.body.BodyRegisterationModel;
import com.wellatro.arkhasamel.models.models.CountryModel;
import com.wellatro.arkhasamel.models.models.UserModel;
import com.wellatro.arkhasamel.models.server.ServerResponse;
import com.wellatro.arkhasamel.network.Repository;
import com.wellatro.arkhasamel.network.ServerHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class CreateAccountActivity extends AppCompatActivity implements ServerHandler.MyCallback<ServerResponse<List<UserModel>>> {


    EditText etUserName, etAccountName, etEmail, etPassword, etRePassword;

    TextView tvCountry, tvCity;

    Button btnSubmit;

    /**
     * Stays null until the first successful city fetch and then acts as a cache, so later taps on
     * the city field open the dialog without another request.
     */
    List<CountryModel> citiesList;
    KProgressHUD kProgressHUD;
    PrefManger prefManger;
    private CountryModel countryModel;
    private String phone;
    /**
     * Built from citiesList in the same order, so a position picked in the dialog maps straight
     * back to the matching entry in citiesList.
     */
    private ArrayList<String> cityStringsList;

    /**
     * Stays null until the user picks a city; validate refuses to submit while it is null, so the
     * submit handler only reaches its getId call after a pick.
     */
    private CountryModel selectedCityModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManger = new PrefManger(this);
        // The language is applied before setContentView, so the layout is inflated after the saved
        // setting has taken effect.
        Common.setLocale(this, prefManger.getSettingLanguage());
        setContentView(R.layout.activity_create_account);
        Common.hidebars(this);
        phone = getIntent().getStringExtra("phone");
        // init and both server requests read this model, so the activity depends on the
        // countryModel extra holding valid JSON.
        countryModel = new Gson().fromJson(getIntent().getStringExtra("countryModel"), new TypeToken<CountryModel>() {
        }.getType());
        // bind must run before init, because init writes to tvCountry, which bind looks up.
        bind();
        init();
        onClicks();
    }

    private void bind() {
        prefManger = new PrefManger(this);

        kProgressHUD = Common.getDialog(this);


        etUserName = findViewById(R.id.etUserName);
        etAccountName = findViewById(R.id.etAccountName);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        etRePassword = findViewById(R.id.etRePassword);

        tvCountry = findViewById(R.id.tvCountry);
        tvCity = findViewById(R.id.tvCity);

        btnSubmit = findViewById(R.id.btnSubmit);
    }

    private void init() {

        tvCountry.setText(countryModel.getName());




    }


    private void onClicks() {

        btnSubmit.setOnClickListener(view -> {

            if (validate()) {
                kProgressHUD.show();
                // Arguments in order: account name, phone, email, user name, country id, city id,
                // password, password confirmation and the stored Firebase token; the activity
                // itself receives the result.
                Repository.register(new BodyRegisterationModel(etAccountName.getText().toString(), phone, etEmail.getText().toString(), etUserName.getText().toString(),
                        countryModel.getId(), selectedCityModel.getId(), etPassword.getText().toString(), etRePassword.getText().toString(),
                        prefManger.getFireBaseToken())).enqueue(this);
            }

        });


        tvCity.setOnClickListener(view -> {

            // The first tap fetches the cities for the country. If that fetch fails, citiesList
            // stays null and the next tap tries again.
            if (citiesList == null) {
                kProgressHUD.show();
                Repository.GetCities(countryModel.getId()).enqueue(new ServerHandler.MyCallback<ServerResponse<List<CountryModel>>>() {
                    @Override
                    public void success(Response<ServerResponse<List<CountryModel>>> response) {

                        // Server callbacks are marshalled onto the UI thread before the dialog is
                        // dismissed or the views are touched.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                kProgressHUD.dismiss();
                                // Caching the list here is what makes later taps take the else
                                // branch and skip the network.
                                citiesList = response.body().getData();
                                showCitiesDialog();
                            }
                        });


                    }

                    @Override
                    public void unauthenticated(Response<?> response) {

                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(CreateAccountActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        });



                    }

                    @Override
                    public void clientError(Response<?> response) {

                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(CreateAccountActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        });



                    }

                    @Override
                    public void serverError(Response<?> response) {

                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(CreateAccountActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        });



                    }

                    @Override
                    public void networkError(IOException e) {

                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(CreateAccountActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
                        });

                    }

                    @Override
                    public void unexpectedError(Throwable t) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(CreateAccountActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        });
                    }
                });


            } else {
                // The cities are already cached, so the selection dialog opens immediately.
                showCitiesDialog();
            }
        });


    }


    final void showCitiesDialog() {

        // The label list is built only once; it is never rebuilt from a newer citiesList.
        if (cityStringsList == null) {
            cityStringsList = new ArrayList<>();
            for (CountryModel cityModel : citiesList) {
                cityStringsList.add(cityModel.getName());
            }

        }

        // Picking the third name gives pos 2, which stores citiesList.get(2) as the selected city
        // and shows its name in the city field.
        SingleSelectDialog.dialog(CreateAccountActivity.this, cityStringsList, getString(R.string.choosecountry), pos -> {
            selectedCityModel = citiesList.get(pos);
            tvCity.setText(selectedCityModel.getName());
        }).show();


    }


    /**
     * The checks run in form order and stop at the first failure, so at most one error is reported
     * per tap. The city check sits between email and password, so a missing city is reported
     * before any password problem.
     */
    private boolean validate() {
        if (!ValidationLayer.validateEmpty(etUserName)) {
            return false;
        }
        if (!ValidationLayer.validateEmpty(etAccountName)) {
            return false;
        }
        if (!ValidationLayer.validateEmail(etEmail)) {
            return false;
        }


        if (selectedCityModel == null) {
            Toast.makeText(this, R.string.select_city, Toast.LENGTH_SHORT).show();
            return false;
        }


        if (!ValidationLayer.validateLength(etPassword)) {
            return false;
        }
        if (!ValidationLayer.validateMatch(etRePassword, etPassword)) {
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
                // Only the first user in the returned data list is saved, and the logged-in flag
                // is set before the restart.
                prefManger.saveUserData(response.body().getData().get(0));
                // Restarts into MainActivity and then finishes this screen, so back navigation
                // does not return to registration.
                Common.restart(CreateAccountActivity.this, MainActivity.class);
                finish();
            }
        });


    }

    @Override
    public void unauthenticated(Response<?> response) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            Toast.makeText(CreateAccountActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
        });

    }

    @Override
    public void clientError(Response<?> response) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            // Unlike the other failures, a client error hands the raw error body to
            // Common.handleServerError instead of showing the generic error toast.
            Common.handleServerError(CreateAccountActivity.this, response.errorBody());
        });

    }

    @Override
    public void serverError(Response<?> response) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            Toast.makeText(CreateAccountActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
        });

    }

    @Override
    public void networkError(IOException e) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            // A network failure shows the offline message, not the generic error.
            Toast.makeText(CreateAccountActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
        });

    }

    @Override
    public void unexpectedError(Throwable t) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            Toast.makeText(CreateAccountActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
        });

    }
}
