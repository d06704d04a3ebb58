/*
 * Shows one order fetched from the server by the id passed in the launch intent, and lets the user
 * delete it, open it for editing, or pass its phone number to the call and WhatsApp actions.
 * onCreate binds the views, starts the details request with this activity as its callback, and
 * wires the buttons. The success callback stores the returned model in a field that the edit, call
 * and WhatsApp listeners read later. Deleting asks for confirmation, sends a second request, and
 * on success returns the launch position to the caller as a result before finishing.
 */
package com.wellatro.arkhasamel.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.dialogs.MyDialogs;
import com.wellatro.arkhasamel.layers.AppLogger;
import com.wellatro.arkhasamel.layers.Common;
import com.wellatro.arkhasamel.layers.IntentsForActions;
import com.wellatro.arkhasamel.layers.PicassoClass;
import com.wellatro.arkhasamel.locadDb.PrefManger;
import com.wellatro.arkhasamel.models.models.OrderDetailsModel;
import com.wellatro.arkhasamel.models.server.ServerResponse;
import com.wellatro.arkhasamel.network.Repository;
import com.wellatro.arkhasamel.network.ServerHandler;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class OrderDetailsActivity extends AppCompatActivity implements ServerHandler.MyCallback<ServerResponse<OrderDetailsModel>> {

    ImageView ivMedia;
    TextView tvTitle, tvDate, tvDescription, tvCity, tvDeal, tvNewOne;
    Button btnEdit, btnDelete;
    KProgressHUD kProgressHUD;
    int orderId, position;
    PrefManger prefManger;
    /**
     * Set only by updateUi when the details request succeeds, and read by the edit, call and
     * WhatsApp listeners, so it stays null until that response arrives.
     */
    private OrderDetailsModel model;
    View viewMediaContainer, viewCall, viewWhatsApp, viewContact;
    JzvdStd videoPlayer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManger = new PrefManger(this);
        // Applied before setContentView so the layout is inflated after the stored language
        // setting takes effect.
        Common.setLocale(this, prefManger.getSettingLanguage());
        setContentView(R.layout.activity_order_details);
        Common.setToolBar(this, R.string.orderDetails);
        // Both extras fall back to -1 when absent; orderId is then sent to the server as is, and
        // position is only echoed back in the delete result.
        orderId = getIntent().getIntExtra("orderId", -1);
        position = getIntent().getIntExtra("position", -1);
        // bind must run first, because init and onClicks use the views and the progress dialog it
        // looks up.
        bind();
        init();
        onClicks();
    }

    private void bind() {
        prefManger = new PrefManger(this);
        kProgressHUD = Common.getDialog(this);
        ivMedia = findViewById(R.id.ivMedia);
        tvTitle = findViewById(R.id.tvTitle);
        tvDate = findViewById(R.id.tvDate);
        tvDescription = findViewById(R.id.tvDescription);
        tvCity = findViewById(R.id.tvCity);
        tvDeal = findViewById(R.id.tvDeal);
        tvNewOne = findViewById(R.id.tvNewOne);
        btnEdit = findViewById(R.id.btnEdit);
        btnDelete = findViewById(R.id.btnDelete);
        viewMediaContainer = findViewById(R.id.viewMediaContainer);
        videoPlayer = findViewById(R.id.videoPlayer);

        viewCall = findViewById(R.id.viewCall);
        viewWhatsApp = findViewById(R.id.viewWhatsApp);
        viewContact = findViewById(R.id.viewContact);


    }

    private void init() {
        // Puts the screen into state 5 before the request; the callbacks below switch it to 0 on
        // success, 2 on a network error and 3 on client, server or unexpected errors.
        Common.controlViews(this, 5);
        // Enqueues the details request with this activity as the callback, so the overridden
        // methods below receive the outcome.
        Repository.getOrderDetails(orderId).enqueue(this);

    }

    private void onClicks() {
        btnDelete.setOnClickListener(v -> MyDialogs.deleteDialog(this, new MyDialogs.onYesOrNo() {
            @Override
            public void onYes() {
                // The progress dialog shown here is dismissed in each of the six outcomes of the
                // delete request.
                kProgressHUD.show();
                Repository.deleteOrder(orderId).enqueue(new ServerHandler.MyCallback<ServerResponse<List<Object>>>() {
                    @Override
                    public void success(Response<ServerResponse<List<Object>>> response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                kProgressHUD.dismiss();
                                // Hands back the list position received at launch together with
                                // RESULT_OK, then closes this screen.
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("position", position);
                                setResult(RESULT_OK, returnIntent);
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
                                // A rejected session goes to PrefManger.unAuthorize instead of
                                // showing an error message.
                                prefManger.unAuthorize(OrderDetailsActivity.this);
                            }
                        });

                    }

                    @Override
                    public void clientError(Response<?> response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                kProgressHUD.dismiss();
                                Common.handleServerError(OrderDetailsActivity.this, response.errorBody());
                            }
                        });

                    }

                    @Override
                    public void serverError(Response<?> response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                kProgressHUD.dismiss();
                                Toast.makeText(OrderDetailsActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    @Override
                    public void networkError(IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                kProgressHUD.dismiss();
                                Toast.makeText(OrderDetailsActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    @Override
                    public void unexpectedError(Throwable t) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                kProgressHUD.dismiss();
                                Toast.makeText(OrderDetailsActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                });

            }
        }));
        btnEdit.setOnClickListener(v -> {
            final Intent intent = new Intent(this, EditOrderActivity.class);
            // Uses the id from the loaded model rather than the orderId read from the intent.
            intent.putExtra("orderId", model.getId());
            startActivity(intent);

        });

        viewCall.setOnClickListener(v -> IntentsForActions.callNumber(this, model.getPhoneNumber()));
        viewWhatsApp.setOnClickListener(v -> IntentsForActions.whatsApp(this, model.getPhoneNumber()));

    }


    @Override
    public void success(Response<ServerResponse<OrderDetailsModel>> response) {
        // Each callback posts its view changes through runOnUiThread, so they happen on the main
        // thread whatever thread delivers the response.
        runOnUiThread(() -> {
            updateUi(response.body().getData());
            Common.controlViews(this, 0);
        });
    }

    @Override
    public void unauthenticated(Response<?> response) {
        // Unlike the other failures, an unauthenticated reply leaves the screen state unchanged
        // and only calls PrefManger.unAuthorize.
        runOnUiThread(() -> prefManger.unAuthorize(this));
    }

    @Override
    public void clientError(Response<?> response) {
        runOnUiThread(() ->
                Common.controlViews(this, 3));
    }

    @Override
    public void serverError(Response<?> response) {
        runOnUiThread(() ->
                Common.controlViews(this, 3));
    }

    @Override
    public void networkError(IOException e) {
        runOnUiThread(() ->
                Common.controlViews(this, 2));
    }

    @Override
    public void unexpectedError(Throwable t) {
        runOnUiThread(() ->
                Common.controlViews(this, 3));
    }


    private void updateUi(OrderDetailsModel data) {
        this.model = data;
        tvTitle.setText(model.getTitle());
        tvDate.setText(model.getCreatedAt());
        tvDescription.setText(model.getDescription());
        tvCity.setText(model.getCity());
        // Status 1 shows the tvNewOne label; any other value shows tvDeal instead, so exactly one
        // of the two is visible.
        if (model.getStatus() == 1) {
            tvNewOne.setVisibility(View.VISIBLE);
            tvDeal.setVisibility(View.GONE);
        } else {
            tvNewOne.setVisibility(View.GONE);
            tvDeal.setVisibility(View.VISIBLE);
        }
        // The image takes precedence: with both an image and a video only the image is shown, and
        // with neither the whole media container is hidden.
        if (model.getImage() == null && model.getVideo() == null) {
            viewMediaContainer.setVisibility(View.GONE);

        } else {
            if (model.getImage() != null) {
                // there is image
                videoPlayer.setVisibility(View.GONE);
                ivMedia.setVisibility(View.VISIBLE);
                PicassoClass.setImage(model.getImgPath() + model.getImage(), ivMedia);
            } else {
                // there is video
                AppLogger.log("Vedio", model.getImgPath() + model.getVideo());
                videoPlayer.setVisibility(View.VISIBLE);
                ivMedia.setVisibility(View.GONE);
                // The video address is built by joining a fixed prefix, the model's path and the
                // video file name.
                videoPlayer.setUp("https://media.example/" + model.getImgPath() + model.getVideo(), " ", Jzvd.SCREEN_NORMAL);
            }
        }
        // Set even when no image was loaded; a tap sends FullscreenActivity a JSON array with the
        // one image path, an empty details text and start index 0, so path p/ and image a.jpg give
        // ["p/a.jpg"].
        ivMedia.setOnClickListener(v -> {
            final Intent intent = new Intent(this, FullscreenActivity.class);
            Gson gson = new Gson();
            ArrayList<String> list = new ArrayList<String>();
            list.add(model.getImgPath() + model.getImage());
            intent.putExtra("model", gson.toJson(list));
            intent.putExtra("detailsText", "");
            intent.putExtra("startPosition", 0);
            startActivity(intent);
        });
        // if there is phone
        if (model.getPhoneNumber() == null) {
            viewContact.setVisibility(View.GONE);
        } else {
            viewContact.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops all video players when the screen leaves the foreground; any exception is logged
        // and dropped so onPause still completes.
        try {
            JzvdStd.releaseAllVideos();
        } catch (Exception ex) {
            AppLogger.log("ex", "-->" + ex.getMessage());
        }

    }
}
