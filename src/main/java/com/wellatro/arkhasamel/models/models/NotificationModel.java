/*
 * Read-only notification Gson fills from id, message and created_at; created_at stays the raw
 * string sent, with no date parsing here.
 */
package com.wellatro.arkhasamel.models.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationModel {
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("created_at")
    private String createdAt;

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
