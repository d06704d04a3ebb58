/*
 * Shows one offer fetched by its id and lets the user call or message its sender, accept it,
 * reject it, or open the sender's ratings. The id comes from the launching Intent and is used by
 * the details, accept and reject requests. A successful details load stores the first returned
 * item in model, which the call, WhatsApp and ratings handlers read, so those handlers depend on
 * the load having finished. Accept and reject each show the progress dialog. Every outcome
 * dismisses it before showing a toast, handing off the error, or navigating away.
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

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.dialogs.MyDialogs;
import com.wellatro.arkhasamel.layers.AppLogger;
import com.wellatro.arkhasamel.layers.Common;
import com.wellatro.arkhasamel.layers.IntentsForActions;
import com.wellatro.arkhasamel.layers.PicassoClass;
import com.wellatro.arkhasamel.locadDb.PrefManger;
import com.wellatro.arkhasamel.models.models.OfferDetailsModel;
import com.wellatro.arkhasamel.models.server.ServerResponse;
import com.wellatro.arkhasamel.network.Repository;
import com.wellatro.arkhasamel.network.ServerHandler;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.willy.ratingbar.ScaleRatingBar;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

import retrofit2.Response;

public class OfferDetailsActivity extends AppCompatActivity implements ServerHandler.MyCallback<ServerResponse<List<OfferDetailsModel>>> {

    KProgressHUD kProgressHUD;
    TextView tvUserName;
    TextView tvDate;
    TextView tvPrice;
    TextView tvTitle;
    TextView tvDescription;
    ScaleRatingBar rtbProductRating;
    View viewRates;
    View viewCall;
    View viewWhatsApp;
    Button btnAccept;
    Button btnReject;
    ImageView ivProfile;

    PrefManger prefManger;
    /**
     * Holds -1 when the Intent carries no offerId extra; the value is passed to the requests as
     * is.
     */
    private int offerId;
    /**
     * Null until updateUi runs on a successful details response.
     */
    private OfferDetailsModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManger = new PrefManger(this);
        Common.setLocale(this, prefManger.getSettingLanguage());
        setContentView(R.layout.activity_offer_details);
        Common.setToolBar(this, R.string.offerDetails);
        offerId = getIntent().getIntExtra("offerId", -1);
        // bind must run first because init and onClicks use the views and dialog it sets up.
        bind();
        init();
        onClicks();
    }

    private void bind() {
        prefManger = new PrefManger(this);
        kProgressHUD = Common.getDialog(this);
        tvUserName = findViewById(R.id.tvUserName);
        tvDate = findViewById(R.id.tvDate);
        tvPrice = findViewById(R.id.tvPrice);
        tvTitle = findViewById(R.id.tvTitle);
        tvDescription = findViewById(R.id.tvDescription);
        rtbProductRating = findViewById(R.id.rtbProductRating);
        viewRates = findViewById(R.id.viewRates);
        viewCall = findViewById(R.id.viewCall);
        viewWhatsApp = findViewById(R.id.viewWhatsApp);
        btnAccept = findViewById(R.id.btnAccept);
        btnReject = findViewById(R.id.btnReject);
        ivProfile = findViewById(R.id.ivProfile);
    }

    private void init() {
        // The loading state is set first; the result arrives through this activity's own
        // MyCallback methods.
        Common.controlViews(this, 5); //show loading screen
        Repository.offerDetails(offerId).enqueue(OfferDetailsActivity.this);
    }

    private void onClicks() {
        AppLogger.log("id", "-->" + offerId);
        // Both contact handlers read the phone number from model at click time, not when the
        // listener is set, so they use whatever updateUi stored.
        viewCall.setOnClickListener(view -> IntentsForActions.callNumber(this, model.getPhoneNumber()));

        viewWhatsApp.setOnClickListener(view -> IntentsForActions.whatsApp(this, model.getPhoneNumber()));

        btnAccept.setOnClickListener(view -> {
            kProgressHUD.show();
            Repository.acceptOffer(offerId).enqueue(new ServerHandler.MyCallback<ServerResponse<Object>>() {
                @Override
                public void success(Response<ServerResponse<Object>> response) {
                    runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        Toast.makeText(OfferDetailsActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                        // After accepting, this runs the WhatsApp click handler with the offer's
                        // phone number, and then onBackPressed closes the screen.
                        viewWhatsApp.performClick();
                        onBackPressed();
                    });
                }

                @Override
                public void unauthenticated(Response<?> response) {
                    runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        prefManger.unAuthorize(OfferDetailsActivity.this);
                    });
                }

                @Override
                public void clientError(Response<?> response) {
                    runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        // Client errors send the error body to Common.handleServerError. Server
                        // and unexpected errors show the generic error toast, and IO failures show
                        // the offline toast.
                        Common.handleServerError(OfferDetailsActivity.this, response.errorBody());
                    });
                }

                @Override
                public void serverError(Response<?> response) {
                    runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        Toast.makeText(OfferDetailsActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void networkError(IOException e) {
                    runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        Toast.makeText(OfferDetailsActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void unexpectedError(Throwable e) {
                    runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        Toast.makeText(OfferDetailsActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    });
                }
            });

        });
        btnReject.setOnClickListener(view -> {
            // Rejection needs confirmation: the request is only sent inside the callback passed to
            // MyDialogs.deleteDialog.
            MyDialogs.deleteDialog(this, () -> {
                kProgressHUD.show();
                // refuseOffer's response is typed as a list, unlike acceptOffer's, but only the
                // outcome is used here.
                Repository.refuseOffer(offerId).enqueue(new ServerHandler.MyCallback<ServerResponse<List<Object>>>() {
                    @Override
                    public void success(Response<ServerResponse<List<Object>>> response) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(OfferDetailsActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                            // A successful refusal goes to MainActivity through Common.restart
                            // instead of just closing this screen.
                            Common.restart(OfferDetailsActivity.this, MainActivity.class);
                        });
                    }

                    @Override
                    public void unauthenticated(Response<?> response) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            prefManger.unAuthorize(OfferDetailsActivity.this);
                        });
                    }

                    @Override
                    public void clientError(Response<?> response) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Common.handleServerError(OfferDetailsActivity.this, response.errorBody());
                        });
                    }

                    @Override
                    public void serverError(Response<?> response) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(OfferDetailsActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void networkError(IOException e) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(OfferDetailsActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void unexpectedError(Throwable e) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(OfferDetailsActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        });
                    }
                });

            });
        });
        viewRates.setOnClickListener(view -> {
            Intent intent = new Intent(this, ProfessionRatesActivity.class);
            // Passes the sender's user id under the key userId, the same key OffersActivity uses
            // for the ratings screen.
            intent.putExtra("userId", model.getUserId());
            startActivity(intent);
        });
    }

    @Override
    public void success(Response<ServerResponse<List<OfferDetailsModel>>> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first element of the data array is displayed; any further elements are
                // ignored.
                updateUi(response.body().getData().get(0));
                Common.controlViews(OfferDetailsActivity.this, 0); //show done screen
            }
        });
    }

    @Override
    public void unauthenticated(Response<?> response) {
        runOnUiThread(() -> {
            prefManger.unAuthorize(this);
        });
    }

    @Override
    public void clientError(Response<?> response) {
        runOnUiThread(() -> {
            // Same mapping as for the other failures: only an IOException gives the no-internet
            // screen, and all other failures give the error screen.
            Common.controlViews(this, 3); //show error screen
        });
    }

    @Override
    public void serverError(Response<?> response) {
        runOnUiThread(() -> {
            Common.controlViews(this, 3); //show error screen
        });
    }

    @Override
    public void networkError(IOException e) {
        runOnUiThread(() -> {
            Common.controlViews(this, 2); //show no internet screen
        });
    }

    @Override
    public void unexpectedError(Throwable e) {
        runOnUiThread(() -> {
            Common.controlViews(this, 3); //show error screen
        });
        // The log call runs right after the screen switch is queued. A null message prints as
        // "-->null" through string concatenation.
        AppLogger.log("unexpectedError", "-->" + e.getMessage());

    }

    /**
     * Stores the model for the click handlers first, then fills each view from it.
     */
    private void updateUi(OfferDetailsModel model) {
        this.model = model;
        tvUserName.setText(this.model.getUsername());
        tvDate.setText(this.model.getCreatedAt());
        tvTitle.setText(this.model.getOrderName());
        tvDescription.setText(this.model.getComment());
        // Joins the price and the localized currency string with one space; for example, a price
        // of 150 gives 150, a space, then the currency text.
        tvPrice.setText(MessageFormat.format("{0} {1}", this.model.getPrice(), getString(R.string.sar)));
        rtbProductRating.setRating(model.getRate());

        // The image address is the path and the file name concatenated with nothing added between
        // them.
        PicassoClass.setImage(this.model.getImgPath() + this.model.getImage(), ivProfile);
    }
}
