/*
 * Loads notifications from the server into a vertical list and deletes the notification whose row
 * is tapped. onCreate applies the stored language before inflating the layout, then runs bind,
 * init and onClicks in that order. The list field is shared by the adapter setup and both network
 * callbacks. Every change to it is followed by either an adapter refresh or a switch to the empty
 * screen. The list request reports through Common.controlViews screen states, while the delete
 * uses the progress dialog and toasts.
 */
package com.wellatro.arkhasamel.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.adapters.NotificationAdapter;
import com.wellatro.arkhasamel.interfaces.OnRecyclerClicked;
import com.wellatro.arkhasamel.layers.Common;
import com.wellatro.arkhasamel.locadDb.PrefManger;
import com.wellatro.arkhasamel.models.models.NotificationModel;
import com.wellatro.arkhasamel.models.server.ServerResponse;
import com.wellatro.arkhasamel.network.Repository;
import com.wellatro.arkhasamel.network.ServerHandler;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class NotificationActivity extends AppCompatActivity implements ServerHandler.MyCallback<ServerResponse<List<NotificationModel>>>, OnRecyclerClicked {

    KProgressHUD kProgressHUD;
    PrefManger prefManger;
    RecyclerView rvNotifications;

    NotificationAdapter notificationAdapter;
    /**
     * Filled in place by the responses and given to the adapter in init; the code here changes
     * this instance and then notifies the adapter instead of assigning a new list.
     */
    List<NotificationModel> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManger = new PrefManger(this);
        // Runs before setContentView, so the layout is inflated after this locale step.
        Common.setLocale(this, prefManger.getSettingLanguage());
        setContentView(R.layout.activity_notification);
        Common.setToolBar(this, R.string.notifications);
        // Order matters: init uses rvNotifications, which bind looks up.
        bind();
        init();
        onClicks();
    }

    private void bind() {
        kProgressHUD = Common.getDialog(this);
        prefManger = new PrefManger(this);
        rvNotifications = findViewById(R.id.rvNotifications);
    }

    private void init() {
        notificationAdapter = new NotificationAdapter(this, list, this);
        rvNotifications.setLayoutManager(new LinearLayoutManager(this));
        rvNotifications.setAdapter(notificationAdapter);

        // The loading state is set before the request starts; this activity receives the result
        // through its MyCallback methods below.
        Common.controlViews(this, 5); //show loading screen
        Repository.getNotification().enqueue(NotificationActivity.this);
    }

    private void onClicks() {
    }

    @Override
    public void success(Response<ServerResponse<List<NotificationModel>>> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Appends to whatever the list already holds, which is nothing on first load. An
                // empty data array leaves size 0 and selects the empty screen without notifying
                // the adapter.
                list.addAll(response.body().getData());
                if (list.size() == 0) //if list is empty
                    Common.controlViews(NotificationActivity.this, 1); //show data empty screen
                else { //if list is not empty
                    notificationAdapter.notifyDataSetChanged();
                    Common.controlViews(NotificationActivity.this, 0); //show done screen
                }
            }
        });
    }

    @Override
    public void unauthenticated(Response<?> response) {
        runOnUiThread(() -> {
            // Handling of an unauthenticated response is handed to PrefManger on the main thread.
            prefManger.unAuthorize(this);
        });
    }

    @Override
    public void clientError(Response<?> response) {
        runOnUiThread(() -> {
            // Client errors, server errors and unexpected failures share the error screen; only an
            // IOException selects the no-internet screen.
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
    }

    @Override
    public void onRecyclerItemClicked(int position) {
        // Shows the progress dialog for the delete; each callback of this request dismisses it.
        kProgressHUD.show();
        // The id is read from the row at the tapped position, and success later removes that same
        // index from the list.
        Repository.deleteNotification(list.get(position).getId()).enqueue(new ServerHandler.MyCallback<ServerResponse<List<Object>>>() {
            @Override
            public void success(Response<ServerResponse<List<Object>>> response) {
                runOnUiThread(() -> {
                    //delete item from list
                    list.remove(position);
                    // Example: deleting the only notification leaves size 0, so the empty screen
                    // is shown instead of refreshing the adapter.
                    if (list.size() == 0) //if list is empty
                        Common.controlViews(NotificationActivity.this, 1); //show emptyScreen
                    else
                        notificationAdapter.notifyDataSetChanged(); //refresh data
                    kProgressHUD.dismiss();
                });
            }

            @Override
            public void unauthenticated(Response<?> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    prefManger.unAuthorize(NotificationActivity.this);
                });
            }

            @Override
            public void clientError(Response<?> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    // Client errors pass the error body to Common.handleServerError, while server,
                    // network and unexpected failures only show a short toast.
                    Common.handleServerError(NotificationActivity.this, response.errorBody());
                });
            }

            @Override
            public void serverError(Response<?> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(NotificationActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void networkError(IOException e) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(NotificationActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void unexpectedError(Throwable e) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(NotificationActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps which rows are swiped open, so they stay open when the screen is recreated.
        notificationAdapter.saveStates(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Counterpart of saveStates. Android calls this after onStart, so the adapter created in
        // onCreate already exists.
        notificationAdapter.restoreStates(savedInstanceState);
    }
}
