/*
 * Lists the user's orders and handles each row's details, edit, delete and rate actions. init()
 * loads the orders with Repository.getUserOrders, using this activity as the callback. On success
 * the orders go into list, which the adapter shares. Common.controlViews switches the screen
 * state: 5 before loading, 0 when rows exist, 1 when none, 2 on network failure and 3 on other
 * failures. The adapter reports row actions as positions in list. Delete and rate first ask
 * through MyDialogs before calling the server. Details is opened for a result so that a returned
 * position can remove its row.
 */
package com.wellatro.arkhasamel.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.adapters.MyOrdersAdapter;
import com.wellatro.arkhasamel.dialogs.MyDialogs;
import com.wellatro.arkhasamel.interfaces.OnMyOrderItemClicked;
import com.wellatro.arkhasamel.layers.AppLogger;
import com.wellatro.arkhasamel.layers.Common;
import com.wellatro.arkhasamel.locadDb.PrefManger;
import com.wellatro.arkhasamel.models.models.OrderModel;
import com.wellatro.arkhasamel.models.models.OrdersModel;
import com.wellatro.arkhasamel.models.server.ServerResponse;
import com.wellatro.arkhasamel.network.Repository;
import com.wellatro.arkhasamel.network.ServerHandler;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * OnMyOrderItemClicked receives row actions from the adapter. MyCallback receives the result of
 * the initial orders load only.
 */
public class MyOrdersActivity extends AppCompatActivity implements OnMyOrderItemClicked, ServerHandler.MyCallback<ServerResponse<List<OrderModel>>> {


    /**
     * The same list object is handed to the adapter in init(), so it is changed in place and
     * followed by notifyDataSetChanged; every position from a row action or a result indexes into
     * it.
     */
    List<OrdersModel> list = new ArrayList<>();
    MyOrdersAdapter myOrdersAdapter;
    /**
     * Used for the language setting and for prefManger.unAuthorize when a request returns 401.
     */
    PrefManger prefManger;


    KProgressHUD kProgressHUD;
    RecyclerView rvMyOrders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefManger = new PrefManger(this);
        // The locale is set before setContentView so the inflated layout and toolbar title use the
        // stored language.
        Common.setLocale(this, prefManger.getSettingLanguage());

        setContentView(R.layout.activity_my_orders);

        Common.setToolBar(this, R.string.myorders);

        // bind() must come first because init() attaches the adapter to rvMyOrders.
        bind();
        init();
        onClicks();
    }


    private void bind() {
        kProgressHUD = Common.getDialog(this);
        rvMyOrders = findViewById(R.id.rvMyOrders);
    }


    private void onClicks() {

    }

    private void init() {
        prefManger = new PrefManger(this);
        myOrdersAdapter = new MyOrdersAdapter(this, list, this);
        rvMyOrders.setLayoutManager(new LinearLayoutManager(this));
        rvMyOrders.setAdapter(myOrdersAdapter);
        // Sets state 5 before the request. Each branch of the load callback then replaces it.
        Common.controlViews(this, 5);
        // The HUD is not shown for this load, which is why the load callbacks below never dismiss
        // it.
        Repository.getUserOrders(1)
                .enqueue(this);
    }

    @Override
    public void onDetails(int position) {
        Intent intent = new Intent(this, OrderDetailsActivity.class);
        // The row position travels with the order id so that OrderDetailsActivity can return it
        // and onActivityResult can remove that row.
        intent.putExtra("orderId", list.get(position).getId());
        intent.putExtra("position", position);
        // Request code 1 is the value onActivityResult checks for.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onEdit(int position) {
        Intent intent = new Intent(this, EditOrderActivity.class);
        intent.putExtra("orderId", list.get(position).getId());
        // Started without a result, so nothing in this list changes after an edit.
        startActivity(intent);
    }

    @Override
    public void onDelete(int position) {
        MyDialogs.deleteDialog(this, new MyDialogs.onYesOrNo() {
            @Override
            public void onYes() {
                // Runs only when the user answers yes; the position captured here is the index
                // removed on success.
                kProgressHUD.show();
                Repository.deleteOrder(list.get(position).getId())
                        .enqueue(new ServerHandler.MyCallback<ServerResponse<List<Object>>>() {
                            @Override
                            public void success(Response<ServerResponse<List<Object>>> response) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        kProgressHUD.dismiss();
                                        // Removes by index, then refreshes the whole adapter. The
                                        // list is not reloaded from the server.
                                        list.remove(position);
                                        myOrdersAdapter.notifyDataSetChanged();


                                    }
                                });

                            }

                            @Override
                            public void unauthenticated(Response<?> response) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        kProgressHUD.dismiss();
                                        // A 401 hands control to prefManger.unAuthorize with this
                                        // activity.
                                        prefManger.unAuthorize(MyOrdersActivity.this);
                                    }
                                });

                            }

                            @Override
                            public void clientError(Response<?> response) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        kProgressHUD.dismiss();
                                        // Client errors pass the error body to
                                        // Common.handleServerError rather than a generic toast.
                                        Common.handleServerError(MyOrdersActivity.this,response.errorBody());
                                    }
                                });

                            }

                            @Override
                            public void serverError(Response<?> response) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        kProgressHUD.dismiss();
                                        Toast.makeText(MyOrdersActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }

                            @Override
                            public void networkError(IOException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        kProgressHUD.dismiss();
                                        Toast.makeText(MyOrdersActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }

                            @Override
                            public void unexpectedError(Throwable t) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        kProgressHUD.dismiss();
                                        Toast.makeText(MyOrdersActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        });
            }
        });
    }

    @Override
    public void onRate(int position) {
        MyDialogs.ratingDialog(this, new MyDialogs.OnRatingSubmitted() {
            @Override
            public void onRating(int rate, String msg) {
                // Logs the score and message before sending them.
                AppLogger.log("Rate", " " + rate + " .. " + msg);
                kProgressHUD.show();
                // Sends the order id, score and message. On success only a toast is shown and the
                // row stays as it is.
                Repository.ratingProfession(list.get(position).getId(), rate, msg)
                        .enqueue(new ServerHandler.MyCallback<ServerResponse<List<Object>>>() {
                            @Override
                            public void success(Response<ServerResponse<List<Object>>> response) {
                                runOnUiThread(() -> {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(MyOrdersActivity.this, R.string.success, Toast.LENGTH_SHORT).show();

                                });
                            }

                            @Override
                            public void unauthenticated(Response<?> response) {
                                runOnUiThread(() -> {
                                    kProgressHUD.dismiss();
                                    prefManger.unAuthorize(MyOrdersActivity.this);
                                });
                            }

                            @Override
                            public void clientError(Response<?> response) {
                                runOnUiThread(() -> {
                                    kProgressHUD.dismiss();
                                    Common.handleServerError(MyOrdersActivity.this,response.errorBody());
                                });
                            }

                            @Override
                            public void serverError(Response<?> response) {
                                runOnUiThread(() -> {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(MyOrdersActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                });
                            }

                            @Override
                            public void networkError(IOException e) {
                                runOnUiThread(() -> {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(MyOrdersActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
                                });
                            }

                            @Override
                            public void unexpectedError(Throwable t) {
                                runOnUiThread(() -> {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(MyOrdersActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                });
                            }
                        });
            }
        });
    }

    @Override
    public void success(Response<ServerResponse<List<OrderModel>>> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Takes the orders from the first element of the response data and appends them to
                // list; the resulting size chooses the state.
                list.addAll(response.body().getData().get(0).getOrders());
                // With zero orders the state becomes 1 and the adapter is not notified; otherwise
                // it is notified and the state becomes 0.
                if (list.size() == 0) {
                    Common.controlViews(MyOrdersActivity.this, 1);
                } else {
                    myOrdersAdapter.notifyDataSetChanged();
                    Common.controlViews(MyOrdersActivity.this, 0);
                }

            }
        });

    }

    @Override
    public void unauthenticated(Response<?> response) {
        runOnUiThread(() -> {
            // Unlike the other branches, this one leaves controlViews alone and hands over to
            // unAuthorize.
            prefManger.unAuthorize(MyOrdersActivity.this);
        });
    }

    @Override
    public void clientError(Response<?> response) {
        // Client errors, server errors and unexpected errors all use state 3; only network
        // failures use 2.
        runOnUiThread(() -> Common.controlViews(MyOrdersActivity.this, 3));
    }

    @Override
    public void serverError(Response<?> response) {
        runOnUiThread(() -> Common.controlViews(MyOrdersActivity.this, 3));
    }

    @Override
    public void networkError(IOException e) {
        runOnUiThread(() -> Common.controlViews(MyOrdersActivity.this, 2));
    }

    @Override
    public void unexpectedError(Throwable t) {
        runOnUiThread(() -> Common.controlViews(MyOrdersActivity.this, 3));
        // The message is logged on the calling thread, while the state change is posted to the UI
        // thread.
        AppLogger.log("unexpectedError", "-->" + t.getMessage());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the details screen started with code 1 and returning RESULT_OK removes a row; other
        // results are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The position sent in onDetails comes back here and is used as an index into list.
            int item = data.getIntExtra("position", -1);
            list.remove(item);
            if (list.size() == 0) {
                // Removing the last row shows the empty state, as the load does for no orders.
                Common.controlViews(MyOrdersActivity.this, 1);
                myOrdersAdapter.notifyDataSetChanged();
            } else {
                myOrdersAdapter.notifyDataSetChanged();
            }

        }
    }
}
