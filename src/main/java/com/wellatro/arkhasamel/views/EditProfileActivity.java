/*
 * Fills the form from a user passed as JSON, lets the user pick a new picture from the device,
 * validates the fields and uploads everything as a map of multipart bodies. The picked file's path
 * is kept in imagePath from onActivityResult until the submit click, and it decides whether an
 * image part is added. Reply callbacks run on the main thread and each dismisses the progress
 * dialog first; success closes the screen.
 */
package com.wellatro.arkhasamel.views;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.layers.Common;
import com.wellatro.arkhasamel.layers.IntentsForActions;
import com.wellatro.arkhasamel.layers.MyPermission;
import com.wellatro.arkhasamel.layers.PicassoClass;
import com.wellatro.arkhasamel.layers.ValidationLayer;
import com.wellatro.arkhasamel.locadDb.PrefManger;
import com.wellatro.arkhasamel.models.models.UserModel;
import com.wellatro.arkhasamel.models.server.ServerResponse;
import com.wellatro.arkhasamel.network.Repository;
import com.wellatro.arkhasamel.network.ServerHandler;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Edits the "model" user's name, user name, e-mail and picture ("model" is "null" when
 * ProfileActivity had not loaded yet) and sends them as one multipart call.
 */
public class EditProfileActivity extends AppCompatActivity implements ServerHandler.MyCallback<ServerResponse<List<Object>>> {

    /**
     * Request code shared by pickImage and onActivityResult, so only the picker's result is
     * handled.
     */
    private static final int PICTURE_CODE = 1;

    ImageView ivProfile;
    EditText etAccountName, etUserName, etEmail;
    Button btnSubmit;

    KProgressHUD kProgressHUD;
    PrefManger prefManger;
    private UserModel model;
    /**
     * Null until a picture is picked; after that, the file path of the latest pick.
     */
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManger = new PrefManger(this);
        Common.setLocale(this, prefManger.getSettingLanguage());
        setContentView(R.layout.activity_edit_profile);
        Common.setToolBar(this, R.string.edit_profile);

        // init reads this model's fields straight away, so the "model" extra must hold a JSON user
        // object.
        model = new Gson().fromJson(getIntent().getStringExtra("model"), UserModel.class);

        bind();
        init();
        onClicks();
    }

    private void bind() {
        kProgressHUD = Common.getDialog(this);
        ivProfile = findViewById(R.id.ivProfile);
        etAccountName = findViewById(R.id.etAccountName);
        etUserName = findViewById(R.id.etUserName);
        etEmail = findViewById(R.id.etEmail);
        btnSubmit = findViewById(R.id.btnSubmit);
    }

    private void init() {
        etAccountName.setText(model.getName());
        etUserName.setText(model.getUsername());
        etEmail.setText(model.getEmail());
        if (model.getImage() != null) {
            // The picture URL is the image path joined to the file name. With no image name, the
            // view is left as it is.
            PicassoClass.setImage(model.getImgPath() + model.getImage(), ivProfile);
        }
    }

    private void onClicks() {
        ivProfile.setOnClickListener(view -> {
            // The picker opens only when requestPermission returns -1; any other result leaves it
            // closed for this tap.
            if (MyPermission.requestPermission(this, 2) == -1)
                IntentsForActions.pickImage(this, PICTURE_CODE);
        });

        btnSubmit.setOnClickListener(view -> {
            if (validate())
                editProfile();
        });
    }

    private boolean validate() {
        if (!ValidationLayer.validateEmpty(etAccountName)) return false;
        if (!ValidationLayer.validateEmpty(etUserName)) return false;
        if (!ValidationLayer.validateEmail(etEmail)) return false;
        return true;
    }

    private void editProfile() {
        Map<String, RequestBody> map = new HashMap<>();
        // Each text field is sent as its own text/plain part, keyed by its form field name.
        map.put("name", RequestBody.create(MediaType.parse("text/plain"), etAccountName.getText().toString()));
        map.put("username", RequestBody.create(MediaType.parse("text/plain"), etUserName.getText().toString()));
        map.put("email", RequestBody.create(MediaType.parse("text/plain"), etEmail.getText().toString()));

        // Without a newly picked picture no image part is added, so only the three text fields are
        // submitted.
        if (imagePath != null) {
            File file = new File(imagePath);
            map.put("image\"; filename=\"" + file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        }

        // The dialog is shown only once the body is built, and whichever callback runs dismisses
        // it.
        kProgressHUD.show();
        Repository.editProfile(map).enqueue(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICTURE_CODE && resultCode == RESULT_OK) {
            // The picked content URI is turned into a file path, which both the preview here and
            // the later upload read.
            imagePath = IntentsForActions.getPath(this, data.getData());
            ivProfile.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
    }

    @Override
    public void success(Response<ServerResponse<List<Object>>> response) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            Toast.makeText(EditProfileActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
            finish();
        });
    }

    @Override
    public void unauthenticated(Response<?> response) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            prefManger.unAuthorize(EditProfileActivity.this);
        });
    }

    @Override
    public void clientError(Response<?> response) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            Common.handleServerError(EditProfileActivity.this, response.errorBody());
        });
    }

    @Override
    public void serverError(Response<?> response) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            Toast.makeText(EditProfileActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void networkError(IOException e) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            Toast.makeText(EditProfileActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void unexpectedError(Throwable t) {
        runOnUiThread(() -> {
            kProgressHUD.dismiss();
            Toast.makeText(EditProfileActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
        });
    }
}
