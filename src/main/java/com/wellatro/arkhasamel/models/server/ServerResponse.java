/*
 * Generic envelope with a message and a data payload of type T; Common.handleServerError reads
 * only the message, through the raw type.
 */
package com.wellatro.arkhasamel.models.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServerResponse<T> {
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("data")
    private T data;

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
