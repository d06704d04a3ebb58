/*
 * Lists offers and routes each row action. Details opens OfferDetailsActivity, rating opens
 * ProfessionRatesActivity, and reject sends a refusal after confirmation. onCreate applies the
 * language, inflates the layout, then runs bind, init and onClicks in that order. init attaches
 * the adapter to the shared list and starts the offers request, whose callbacks on this activity
 * fill the list or pick a screen state. Rows are looked up in list by adapter position, so
 * positions must follow the list order.
 */
package com.wellatro.arkhasamel.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.adapters.OffersAdapter;
import com.wellatro.arkhasamel.dialogs.MyDialogs;
import com.wellatro.arkhasamel.interfaces.OnOffersClicked;
import com.wellatro.arkhasamel.layers.Common;
import com.wellatro.arkhasamel.locadDb.PrefManger;
import com.wellatro.arkhasamel.models.models.OfferModel;
import com.wellatro.arkhasamel.models.models.OffersModel;
import com.wellatro.arkhasamel.models.server.ServerResponse;
import com.wellatro.arkhasamel.network.Repository;
import com.wellatro.arkhasamel.network.ServerHandler;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class OffersActivity extends AppCompatActivity implements OnOffersClicked, ServerHandler.MyCallback<ServerResponse<List<OfferModel>>> {
    KProgressHUD kProgressHUD;
    PrefManger prefManger;
    RecyclerView rvOffers;
    OffersAdapter offersAdapter;
    /**
     * Filled from the offers nested inside the first element of the response data, not from the
     * data array itself.
     */
    private List<OffersModel> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManger = new PrefManger(this);
        Common.setLocale(this, prefManger.getSettingLanguage());
        setContentView(R.layout.activity_offers);
        Common.setToolBar(this, R.string.providersOffers);
        bind();
        init();
        onClicks();
    }

    private void bind() {
        kProgressHUD = Common.getDialog(this);
        prefManger = new PrefManger(this);
        rvOffers = findViewById(R.id.rvOffers);
    }

    private void init() {
        offersAdapter = new OffersAdapter(this, list, this);
        rvOffers.setLayoutManager(new LinearLayoutManager(this));
        rvOffers.setAdapter(offersAdapter);

        // The loading state comes first; this activity receives the offers response.
        Common.controlViews(this, 5); //show loading screen
        Repository.getProfessionOffers(1).enqueue(OffersActivity.this);
    }

    private void onClicks() {
    }

    @Override
    public void onDetails(int position) {
        Intent intent = new Intent(this, OfferDetailsActivity.class);
        // The key offerId matches what OfferDetailsActivity reads, and that screen falls back to
        // -1 when the extra is missing.
        intent.putExtra("offerId", list.get(position).getId());
        startActivity(intent);
    }

    @Override
    public void onReject(int position) {
        // Nothing is sent unless the dialog invokes this callback.
        MyDialogs.deleteDialog(this, () -> {

            kProgressHUD.show();

            // The refused id is taken from the row at the clicked position.
            Repository.refuseOffer(list.get(position).getId()).enqueue(new ServerHandler.MyCallback<ServerResponse<List<Object>>>() {
                @Override
                public void success(Response<ServerResponse<List<Object>>> response) {
                    runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        Toast.makeText(OffersActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                        // A successful refusal restarts into MainActivity rather than removing the
                        // row from this list.
                        Common.restart(OffersActivity.this, MainActivity.class);
                    });
                }

                @Override
                public void unauthenticated(Response<?> response) {
                    runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        prefManger.unAuthorize(OffersActivity.this);
                    });
                }

                @Override
                public void clientError(Response<?> response) {
                    runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        // Client errors pass the error body to Common.handleServerError; the other
                        // failures only toast.
                        Common.handleServerError(OffersActivity.this, response.errorBody());
                    });
                }

                @Override
                public void serverError(Response<?> response) {
                    runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        Toast.makeText(OffersActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void networkError(IOException e) {
                    runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        Toast.makeText(OffersActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void unexpectedError(Throwable e) {
                    runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        Toast.makeText(OffersActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    });
                }
            });

        });
    }

    @Override
    public void onRating(int position) {
        Intent intent = new Intent(this, ProfessionRatesActivity.class);
        // Opens the ratings screen for the offer's user, using the same userId key as
        // OfferDetailsActivity.
        intent.putExtra("userId", list.get(position).getUserId());
        startActivity(intent);
    }

    @Override
    public void success(Response<ServerResponse<List<OfferModel>>> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Appends the first data element's offers to whatever the list holds. An empty
                // offers list leaves size 0 and shows the empty screen without notifying the
                // adapter.
                list.addAll(response.body().getData().get(0).getOffers());
                if (list.size() == 0)
                    Common.controlViews(OffersActivity.this, 1); //show data empty screen
                else {
                    offersAdapter.notifyDataSetChanged();
                    Common.controlViews(OffersActivity.this, 0); //show done screen
                }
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
            // Only an IOException maps to the no-internet screen; client, server and unexpected
            // failures share the error screen.
            Common.controlViews(this, 2); //show no internet screen
        });
    }

    @Override
    public void unexpectedError(Throwable e) {
        runOnUiThread(() -> {
            Common.controlViews(this, 3); //show error screen
        });
    }
}
