/*
 * Lists the profession-count options from the server and lets the user pick one before moving to
 * the next step of a request. init binds the ListView to the shared list and enqueues the request,
 * and success appends the result and sets view-state 0 or 1. Tapping a row records its index in
 * selectedAccount and highlights it through the adapter. The Next button refuses to continue until
 * a row is chosen, then passes that option's id and price to RequestProfessionStepActivity.
 */
package com.wellatro.arkhasamel.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.adapters.ProviderCountAdapter;
import com.wellatro.arkhasamel.layers.Common;
import com.wellatro.arkhasamel.locadDb.PrefManger;
import com.wellatro.arkhasamel.models.models.ProfessionCountModel;
import com.wellatro.arkhasamel.models.server.ServerResponse;
import com.wellatro.arkhasamel.network.Repository;
import com.wellatro.arkhasamel.network.ServerHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class RequestCountStepActivity extends AppCompatActivity implements ServerHandler.MyCallback<ServerResponse<List<ProfessionCountModel>>> {

    ListView lvAccounts;
    Button btnNext;
    /**
     * -1 means no row is chosen yet; otherwise this is an index into list, taken from the
     * ListView's item-click position.
     */
    private int selectedAccount = -1;

    /**
     * Shared with providerCountAdapter, so it is filled in place and the adapter is then notified.
     */
    private List<ProfessionCountModel> list = new ArrayList<>();
    ProviderCountAdapter providerCountAdapter;
    PrefManger prefManger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManger = new PrefManger(this);
        Common.setLocale(this, prefManger.getSettingLanguage());

        setContentView(R.layout.activity_request_count_step);
        Common.setToolBar(this, R.string.askProvider);
        bind();
        init();
        onClicks();
    }

    private void bind() {
        prefManger = new PrefManger(this);

        lvAccounts = findViewById(R.id.lvAccounts);
        btnNext = findViewById(R.id.btnNext);
    }

    private void init() {

        providerCountAdapter = new ProviderCountAdapter(RequestCountStepActivity.this, list);
        lvAccounts.setAdapter(providerCountAdapter);
        // A divider height of 0 removes the ListView's default separators between rows.
        lvAccounts.setDividerHeight(0);

        Common.controlViews(this, 5);
        Repository.getProfessionCountList().enqueue(this);
    }

    private void onClicks() {
        btnNext.setOnClickListener(view -> {

            // With nothing chosen, a toast is shown and the user stays on this screen.
            if (selectedAccount == -1) {
                Toast.makeText(this, R.string.dontSelectYet, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, RequestProfessionStepActivity.class);
                // These extra keys match the ones RequestProfessionStepActivity reads in onCreate,
                // where a missing key yields -1.
                intent.putExtra("professionCount", list.get(selectedAccount).getId());
                intent.putExtra("price", list.get(selectedAccount).getPrice());

                startActivity(intent);
            }

        });

        lvAccounts.setOnItemClickListener((adapterView, view, i, l) -> {
            selectedAccount = i;
            // The index is stored both here, for the Next button, and in the adapter, so the
            // adapter can mark the row; notifyDataSetChanged redraws the rows to show the new
            // selection.
            providerCountAdapter.setSelectedIndex(i);
            providerCountAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void success(Response<ServerResponse<List<ProfessionCountModel>>> response) {

        runOnUiThread(() -> {

            // Items are appended to the list the adapter already holds, and the size check after
            // the append decides between code 1 (empty) and code 0.
            list.addAll(response.body().getData());

            if (list.size() == 0) {
                Common.controlViews(this, 1);
            } else {
                providerCountAdapter.notifyDataSetChanged();
                Common.controlViews(this, 0);
            }
        });
    }

    @Override
    public void unauthenticated(Response<?> response) {
        runOnUiThread(() -> prefManger.unAuthorize(this));
    }

    @Override
    public void clientError(Response<?> response) {
        // Client and server errors both map to code 3, network failures to code 2, and none of
        // them reads the response body.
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
    }

}
