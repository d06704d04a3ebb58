/*
 * Loads the signed-in user's profile from the server and shows it, with buttons for settings, back
 * and editing. onCreate applies the saved language, then runs bind, init and onClicks in that
 * order; init sets view-state 5 and enqueues the profile request. On success, the first user in
 * the response is saved through PrefManger and kept in myModel. updateUi then reads the fields
 * back from PrefManger rather than from the response. Failures only change the view-state code or
 * call PrefManger.unAuthorize.
 */
package com.wellatro.arkhasamel.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.layers.Common;
import com.wellatro.arkhasamel.layers.PicassoClass;
import com.wellatro.arkhasamel.locadDb.PrefManger;
import com.wellatro.arkhasamel.models.models.UserModel;
import com.wellatro.arkhasamel.models.server.ServerResponse;
import com.wellatro.arkhasamel.network.Repository;
import com.wellatro.arkhasamel.network.ServerHandler;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity implements ServerHandler.MyCallback<ServerResponse<List<UserModel>>> {

    Button btnEdit;
    ImageView ivBack;
    TextView tvAccountName, tvUserName, tvEmail, tvCountry, tvCity;
    PrefManger prefManger;
    ImageView ivProfile, ivSettings;
    /**
     * This stays null until success runs, and the edit button serializes whatever it holds at
     * click time.
     */
    private UserModel myModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManger = new PrefManger(this);
        Common.setLocale(this, prefManger.getSettingLanguage());

        setContentView(R.layout.activity_profile);

        bind();
        init();
        onClicks();
    }

    private void bind() {
        prefManger = new PrefManger(this);

        btnEdit = findViewById(R.id.btnEdit);
        ivBack = findViewById(R.id.ivBack);

        tvUserName = findViewById(R.id.tvUserName);
        tvEmail = findViewById(R.id.tvEmail);
        tvCountry = findViewById(R.id.tvCountry);
        tvCity = findViewById(R.id.tvCity);
        tvAccountName = findViewById(R.id.tvAccountName);
        ivProfile = findViewById(R.id.ivProfile);
        ivSettings = findViewById(R.id.ivSettings);
    }

    private void init() {

        Common.controlViews(this, 5);
        Repository.getProfileInfo().enqueue(this);
    }

    private void onClicks() {

        ivSettings.setOnClickListener(view -> startActivity(new Intent(this, SettingActivity.class)));

        ivBack.setOnClickListener(view -> onBackPressed());

        btnEdit.setOnClickListener(view -> {
            Intent intent = new Intent(this, EditProfileActivity.class);
            // The model travels to EditProfileActivity as a Gson JSON string under "model"; if the
            // profile has not loaded yet, Gson serializes the null model as the text null.
            intent.putExtra("model", new Gson().toJson(myModel));
            startActivity(intent);
        });
    }


    @Override
    public void success(Response<ServerResponse<List<UserModel>>> response) {

        runOnUiThread(() -> {

            // The user is saved before updateUi runs because updateUi reads it from PrefManger,
            // not from the response.
            prefManger.saveUserData(response.body().getData().get(0));
            myModel = response.body().getData().get(0);
            updateUi();
            // Code 0 is set only after every field has been filled.
            Common.controlViews(this, 0);

        });
    }

    @Override
    public void unauthenticated(Response<?> response) {

        runOnUiThread(() -> prefManger.unAuthorize(this));
    }

    @Override
    public void clientError(Response<?> response) {

        runOnUiThread(() -> Common.controlViews(this, 3));
    }

    @Override
    public void serverError(Response<?> response) {

        runOnUiThread(() -> Common.controlViews(this, 3));
    }

    @Override
    public void networkError(IOException e) {

        runOnUiThread(() -> Common.controlViews(this, 2));
    }

    @Override
    public void unexpectedError(Throwable t) {

        runOnUiThread(() -> Common.controlViews(this, 3));
    }

    private void updateUi() {
        UserModel model = prefManger.getUserData();
        tvAccountName.setText(model.getName());
        tvUserName.setText(model.getUsername());
        tvEmail.setText(model.getEmail());
        tvCountry.setText(model.getCountry());
        tvCity.setText(model.getCity());
        // The picture is loaded only when an image name is present, using the image path and the
        // name joined into one string; otherwise ivProfile keeps what the layout gives it.
        if (model.getImage()!=null){
            PicassoClass.setImage(model.getImgPath()+ model.getImage(),ivProfile);

        }

    }
}
