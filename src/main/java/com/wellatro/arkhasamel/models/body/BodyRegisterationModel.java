/*
 * Registration request body that Gson writes under snake_case keys such as phone_number and
 * password_confirmation; all nine values come from the constructor and none can be read back.
 */
package com.wellatro.arkhasamel.models.body;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// name is the account name, username the user name
public class BodyRegisterationModel {
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("phone_number")
    private String phoneNumber;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("username")
    private String username;
    /**
     * Primitive ints are always written, so country_id and city_id are never missing keys;
     * whatever int the caller passes, 0 included, goes out.
     */
    @Expose
    @SerializedName("country_id")
    private int countryId;
    @Expose
    @SerializedName("city_id")
    private int cityId;
    @Expose
    @SerializedName("password")
    private String password;
    /**
     * Sent exactly as given; nothing here checks that it equals password.
     */
    @Expose
    @SerializedName("password_confirmation")
    private String passwordConfirmation;
    @Expose
    @SerializedName("device_token")
    private String deviceToken;

    public BodyRegisterationModel(String name, String phoneNumber, String email, String username, int countryId, int cityId, String password, String passwordConfirmation, String deviceToken) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.username = username;
        this.countryId = countryId;
        this.cityId = cityId;
        this.password = password;
        this.passwordConfirmation = passwordConfirmation;
        this.deviceToken = deviceToken;
    }
}
