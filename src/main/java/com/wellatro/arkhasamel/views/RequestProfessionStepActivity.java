/*
 * Second step of the request flow: it shows the list of profession jobs, lets the user search it
 * from the toolbar, and opens CreateRequestActivity for a tapped job. The package id chosen in the
 * previous step arrives as the "professionCount" extra and is forwarded as "packageId". The server
 * result fills both the full list and the filtered list that the adapter shows. The search
 * listener rebuilds the filtered list from the full list on each text change. onActivityResult
 * reads a response code from private shared preferences and branches on it.
 */
package com.wellatro.arkhasamel.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.adapters.ProfessionAdapter;
import com.wellatro.arkhasamel.interfaces.OnRecyclerClicked;
import com.wellatro.arkhasamel.layers.AppLogger;
import com.wellatro.arkhasamel.layers.Common;
import com.wellatro.arkhasamel.locadDb.PrefManger;
import com.wellatro.arkhasamel.models.models.ProfessionJobsModel;
import com.wellatro.arkhasamel.models.server.ServerResponse;
import com.wellatro.arkhasamel.network.Repository;
import com.wellatro.arkhasamel.network.ServerHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class RequestProfessionStepActivity extends AppCompatActivity implements OnRecyclerClicked,
        ServerHandler.MyCallback<ServerResponse<List<ProfessionJobsModel>>> {

    RecyclerView rvProfession;
    PrefManger prefManger;
    ProfessionAdapter professionAdapter;

    private List<ProfessionJobsModel> list = new ArrayList<>();
    /**
     * list keeps every job from the server; filteredList is what the adapter shows,
     * and adapter positions index into it.
     */
    private List<ProfessionJobsModel> filteredList = new ArrayList<>();
    /**
     * Both values come from the previous step's extras and are -1 when the extra is missing.
     */
    private int professionCount, price;
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManger = new PrefManger(this);
        Common.setLocale(this, prefManger.getSettingLanguage());

        setContentView(R.layout.activity_requestprofession_step);
        Common.setToolBar(this, R.string.contOrder);

        professionCount = getIntent().getIntExtra("professionCount", -1);
        price = getIntent().getIntExtra("price", -1);

        bind();
        init();
    }

    private void bind() {
        prefManger = new PrefManger(this);

        rvProfession = findViewById(R.id.rvProfession);
    }

    private void init() {

        professionAdapter = new ProfessionAdapter(this, filteredList, this);
        rvProfession.setLayoutManager(new LinearLayoutManager(this));
        rvProfession.setAdapter(professionAdapter);

        Common.controlViews(this, 5);
        Repository.getProfessionJobsList().enqueue(this);
    }

    /**
     * This does a case-sensitive substring match on each job name and keeps the server order. An
     * empty search matches every job because contains("") is true, so clearing the query restores
     * the full list. For example, jobs "Painter" and "Plumber" both match "P", but neither matches
     * "p".
     */
    public List<ProfessionJobsModel> findJobs(List<ProfessionJobsModel> jobList, String search) {
        List<ProfessionJobsModel> filteredJobList = new ArrayList<>();
        for (ProfessionJobsModel job : jobList) {
            if (job.getName().contains(search)) {
                filteredJobList.add(job);
            }
        }
        return filteredJobList;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.search, menu);

        MenuItem item = menu.findItem(R.id.searchfromlist);

        SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // happens only in onQueryTextChange.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filter the loaded list locally; keep the current list when nothing matches
                AppLogger.log("newText",newText);
                // Matches are always taken from the full list, not from filteredList, so widening
                // the query brings back jobs that an earlier query hid.
                final List<ProfessionJobsModel> matches = findJobs(list, newText);
                if (matches.size()!=0){
                    // filteredList is cleared and refilled rather than reassigned, because the
                    // adapter holds this exact instance.
                    filteredList.clear();
                    filteredList.addAll(matches);
                    professionAdapter.notifyDataSetChanged();
                }


                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                AppLogger.log("onClose","onClose");
                // Closing the search shows the toolbar title again, undoing the hide that happens
                // when the search icon is clicked.
                findViewById(R.id.tvTitleInToolBar) .setVisibility(View.VISIBLE);

                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.log("onClicks","onClicks");
                // The toolbar title is hidden while the search field is open.
                findViewById(R.id.tvTitleInToolBar).setVisibility(View.GONE);

            }
        });

        // Returning true makes the inflated menu display.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item's selection is consumed here so the superclass does not also handle it.
        if (item.getItemId() == R.id.searchfromlist) {
            Toast.makeText(getApplicationContext(),"Search",Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRecyclerItemClicked(int position) {

        Intent intent = new Intent(this, CreateRequestActivity.class);
        intent.putExtra("packageId", professionCount);
        // The position indexes filteredList, the list the adapter draws, so the tapped job is the
        // one sent even while a search filter is active.
        intent.putExtra("jobId", filteredList.get(position).getId());
        startActivity(intent);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 is handled, and the outcome is read from shared preferences rather
        // than from the returned Intent.
        if (requestCode == 0) {

            SharedPreferences sharedPref = getSharedPreferences("merta7_provider_shared", MODE_PRIVATE);

            String response_code = sharedPref.getString("pt_response_code", "");
            String transaction_id = sharedPref.getString("pt_transaction_id", "");

            AppLogger.log("pt_response_code", "WW" + response_code);
            AppLogger.log("pt_transaction_id", "WW" + transaction_id);

            // getString falls back to the empty default when the key is missing, and that case
            // shows the canceled toast. The code "100" is compared ignoring case and opens
            // CreateRequestActivity, and any other value shows the generic error toast.
            if (response_code.isEmpty()) {
                Toast.makeText(this, R.string.request_canceled, Toast.LENGTH_SHORT).show();

            } else if (response_code.equalsIgnoreCase("100")) {
                Intent intent = new Intent(this, CreateRequestActivity.class);
                intent.putExtra("packageId", professionCount);
                intent.putExtra("jobId", filteredList.get(selectedPosition).getId());
                startActivity(intent);

            } else {
                Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();

            }
        }

    }

    @Override
    public void success(Response<ServerResponse<List<ProfessionJobsModel>>> response) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The same response items go into both lists, so the displayed list equals the
                // full list once loading ends.
                list.addAll(response.body().getData());
                filteredList.addAll(response.body().getData());

                // An empty result sets code 1; otherwise the adapter is notified and code 0 is
                // set.
                if (list.size() == 0) {
                    Common.controlViews(RequestProfessionStepActivity.this, 1);
                } else {
                    professionAdapter.notifyDataSetChanged();
                    Common.controlViews(RequestProfessionStepActivity.this, 0);
                }
            }
        });

    }

    @Override
    public void unauthenticated(Response<?> response) {
        runOnUiThread(() -> prefManger.unAuthorize(this));
    }

    @Override
    public void clientError(Response<?> response) {
        runOnUiThread(() -> {
            Common.controlViews(this, 3);
            // Unlike the other error callbacks here, client errors also pass the error body to
            // Common.handleServerError after setting code 3.
            Common.handleServerError(this, response.errorBody());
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
