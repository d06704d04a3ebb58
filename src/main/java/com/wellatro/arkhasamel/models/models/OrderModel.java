/*
 * Wrapper Gson fills from a JSON object whose orders array becomes OrdersModel items; the list is
 * null when the key is missing.
 */
package com.wellatro.arkhasamel.models.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderModel {
    @Expose
    @SerializedName("orders")
    private List<OrdersModel> orders;

    public List<OrdersModel> getOrders() {
        return orders;
    }
}
