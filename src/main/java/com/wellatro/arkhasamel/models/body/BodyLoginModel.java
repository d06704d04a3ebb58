/*
 * Login request body that Gson writes as JSON under the keys email, password and device_token;
 * values come only from the constructor and there are no getters.
 */
package com.wellatro.arkhasamel.models.body;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BodyLoginModel {
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("password")
    private String password;
    @Expose
    @SerializedName("device_token")
    private String deviceToken;

    public BodyLoginModel(String email, String password, String deviceToken) {
        this.email = email;
        this.password = password;
        this.deviceToken = deviceToken;
    }
}
