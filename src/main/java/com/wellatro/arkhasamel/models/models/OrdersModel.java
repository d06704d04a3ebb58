/*
 * Read-only order summary Gson parses from id, status, title, description and created_at;
 * OrderDetailsModel repeats these keys and adds more.
 */
package com.wellatro.arkhasamel.models.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrdersModel {
    @Expose
    @SerializedName("id")
    private int id;
    /**
     * A numeric status compared by value; this class gives the numbers no names.
     */
    @Expose
    @SerializedName("status")
    private int status;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("created_at")
    private String createdAt;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
