/*
 * Shows the ratings given to one user, whose id arrives as the "userId" intent extra (-1 when
 * absent). onCreate applies the saved language before inflating the layout, then bind finds the
 * views, and init wires the RecyclerView to the shared list and enqueues the rates request with
 * this activity as the callback. On success, the first element of the response data goes to
 * updateUi, which fills the list and the total rating. The error callbacks only set a view-state
 * code through Common.controlViews, and an unauthenticated reply is handed to
 * PrefManger.unAuthorize.
 */
package com.wellatro.arkhasamel.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.adapters.RatingAdapter;
import com.wellatro.arkhasamel.layers.AppLogger;
import com.wellatro.arkhasamel.layers.Common;
import com.wellatro.arkhasamel.locadDb.PrefManger;
import com.wellatro.arkhasamel.models.models.RatesModel;
import com.wellatro.arkhasamel.models.models.RatingModel;
import com.wellatro.arkhasamel.models.server.ServerResponse;
import com.wellatro.arkhasamel.network.Repository;
import com.wellatro.arkhasamel.network.ServerHandler;
import com.willy.ratingbar.ScaleRatingBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ProfessionRatesActivity extends AppCompatActivity implements ServerHandler.MyCallback<ServerResponse<List<RatesModel>>> {

    /**
     * The adapter holds the same list instance below, so updateUi mutates that list in place and
     * then notifies the adapter rather than replacing the list.
     */
    RatingAdapter ratingAdapter;
    List<RatingModel> list = new ArrayList<>();
    private int userId;
    PrefManger prefManger;
    RecyclerView rvRates;
    ScaleRatingBar rtbProductRating;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManger = new PrefManger(this);
        // The locale is set before setContentView so the inflated layout and the toolbar title
        // resolve strings in the saved language.
        Common.setLocale(this, prefManger.getSettingLanguage());

        setContentView(R.layout.activity_profession_rates);
        Common.setToolBar(this, R.string.providerRates);

        userId = getIntent().getIntExtra("userId", -1);

        bind();
        init();

    }

    private void bind() {
        prefManger = new PrefManger(this);
         rvRates = findViewById(R.id.rvRates);
        rtbProductRating = findViewById(R.id.rtbProductRating);
    }

    private void init() {
        ratingAdapter = new RatingAdapter(this, list);
        rvRates.setLayoutManager(new LinearLayoutManager(this));
        rvRates.setAdapter(ratingAdapter);

        // View-state code 5 is set before the request is enqueued, and the callbacks later replace
        // it with 0, 1, 2 or 3 depending on the outcome.
        Common.controlViews(this, 5);
        Repository.getProfessionRates(userId).enqueue(this);
        AppLogger.log("UserId", "===>" + userId);

    }

    @Override
    public void success(Response<ServerResponse<List<RatesModel>>> response) {


        // View work is posted with runOnUiThread so it runs on the main thread, whatever thread
        // the callback arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                updateUi(response.body().getData().get(0));
            }
        });

    }

    @Override
    public void unauthenticated(Response<?> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                prefManger.unAuthorize(ProfessionRatesActivity.this);
            }
        });


    }

    @Override
    public void clientError(Response<?> response) {
        runOnUiThread(() -> {



            Common.controlViews(this, 3);

        });
    }

    @Override
    public void serverError(Response<?> response) {

        runOnUiThread(() -> {

            Common.controlViews(this, 3);

        });
    }

    @Override
    public void networkError(IOException e) {

        runOnUiThread(() -> {
            Common.controlViews(this, 2);

        });
    }

    @Override
    public void unexpectedError(Throwable t) {
        runOnUiThread(() -> {
            Common.controlViews(this, 3);

        });
        // This log call sits outside the posted runnable, so it runs on the callback's own thread.
        AppLogger.log("unexpectedError", "-->" + t.getMessage());

    }

    private void updateUi(RatesModel model)
    {
        // Rates are appended rather than replaced, so the size check tests the list after the
        // append; a model with zero rates on a fresh screen gives size 0 and code 1.
        list.addAll(model.getRates());

        if (list.size() == 0) {
            Common.controlViews(this, 1);

        } else {
             // The aggregate rating is taken from the model as sent, not computed from the
             // individual rates.
             rtbProductRating.setRating(model.getTotalRate());

            ratingAdapter.notifyDataSetChanged();
            Common.controlViews(this, 0);
        }
    }
}
