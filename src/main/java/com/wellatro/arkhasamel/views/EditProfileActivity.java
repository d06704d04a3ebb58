package com.wellatro.arkhasamel.views;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.layers.AppLogger;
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
 * Edits the user's name, user name, e-mail and picture. The "model" extra is the Gson JSON of
 * the UserModel ProfileActivity loaded, or "null" when it had not loaded yet; the fields then
 * start empty. Everything goes up as one multipart call.
 */
public class EditProfileActivity extends AppCompatActivity implements ServerHandler.MyCallback<ServerResponse<List<Object>>> {

    /**
     * Request code of the picture picker, and the MyPermission code (storage) that gates it.
     */
    private static final int PICTURE_CODE = 1, STORAGE_PERMISSION = 2;

    ImageView ivProfile;
    EditText etAccountName, etUserName, etEmail;
    Button btnSubmit;

    KProgressHUD kProgressHUD;
    PrefManger prefManger;
    private UserModel model;
    /**
     * The file-system path of the picked picture; null until one is picked, and then no picture
     * part is sent.
     */
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManger = new PrefManger(this);
        Common.setLocale(this, prefManger.getSettingLanguage());
        setContentView(R.layout.activity_edit_profile);
        Common.setToolBar(this, R.string.edit_profile);

        // Gson turns both a missing extra and the literal "null" into a null model.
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
        if (model == null)
            return;

        etAccountName.setText(model.getName());
        etUserName.setText(model.getUsername());
        etEmail.setText(model.getEmail());
        // As in ProfileActivity, the picture URL is imgPath followed by the image name.
        if (model.getImage() != null) {
            PicassoClass.setImage(model.getImgPath() + model.getImage(), ivProfile);
        }
    }

    private void onClicks() {
        EditProfileActivity that = this;

        // The picker opens at once when storage is granted; otherwise the permission is asked
        // for and onRequestPermissionsResult opens it once granted.
        ivProfile.setOnClickListener(view -> {
            if (MyPermission.requestPermission(that, STORAGE_PERMISSION) == -1)
                IntentsForActions.pickImage(that, PICTURE_CODE);
        });

        btnSubmit.setOnClickListener(view -> {
            if (validate())
                editProfile();
        });
    }

    /**
     * Stops at the first invalid field, so only one message shows at a time.
     */
    private boolean validate() {

        if (!ValidationLayer.validateEmpty(etAccountName))
            return false;

        if (!ValidationLayer.validateEmpty(etUserName))
            return false;

        if (!ValidationLayer.validateEmail(etEmail))
            return false;

        return true;
    }

    private void editProfile() {
        Map<String, RequestBody> map = new HashMap<>();
        map.put("name", RequestBody.create(MediaType.parse("text/plain"), etAccountName.getText().toString()));
        map.put("username", RequestBody.create(MediaType.parse("text/plain"), etUserName.getText().toString()));
        map.put("email", RequestBody.create(MediaType.parse("text/plain"), etEmail.getText().toString()));

        if (imagePath != null) {
            File file = new File(imagePath);
            // The part key also carries the multipart filename.
            map.put("image\"; filename=\"" + file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        }

        // The HUD is shown before the call, and every callback dismisses it.
        kProgressHUD.show();
        Repository.editProfile(map).enqueue(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode != STORAGE_PERMISSION || grantResults.length == 0)
            return;

        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                return;
        }
        IntentsForActions.pickImage(this, PICTURE_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick keeps the previous picture.
        if (requestCode == PICTURE_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String selectedPath = IntentsForActions.getPath(this, data.getData());
            AppLogger.log("selectedPath", "" + selectedPath);

            if (selectedPath != null) {
                imagePath = selectedPath;
                ivProfile.setImageBitmap(BitmapFactory.decodeFile(selectedPath));
            }
        }
    }

    @Override
    public void success(Response<ServerResponse<List<Object>>> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                kProgressHUD.dismiss();
                Toast.makeText(EditProfileActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    public void unauthenticated(Response<?> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                kProgressHUD.dismiss();
                prefManger.unAuthorize(EditProfileActivity.this);
            }
        });
    }

    @Override
    public void clientError(Response<?> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                kProgressHUD.dismiss();
                Common.handleServerError(EditProfileActivity.this, response.errorBody());
            }
        });
    }

    @Override
    public void serverError(Response<?> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                kProgressHUD.dismiss();
                Toast.makeText(EditProfileActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void networkError(IOException e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                kProgressHUD.dismiss();
                Toast.makeText(EditProfileActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void unexpectedError(Throwable t) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                kProgressHUD.dismiss();
                Toast.makeText(EditProfileActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
