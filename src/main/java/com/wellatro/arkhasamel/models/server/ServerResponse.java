package com.wellatro.arkhasamel.models.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every backend reply: {"status": .., "message": "..", "data": T}.
 */
public class ServerResponse<T> {
    @Expose
    @SerializedName("status")
    private boolean status;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("data")
    private T data;

    public T getData() {
        return data;
    }
}
