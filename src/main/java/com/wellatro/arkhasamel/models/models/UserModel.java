/*
 * User account as Gson parses it from a response: the api_token string, names, email, country,
 * city and picture fields, with getters and no setters.
 */
package com.wellatro.arkhasamel.models.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// country and city are names
public class UserModel {
    /**
     * Read back only through getApiToken; nothing in this class changes it after parsing.
     */
    @Expose
    @SerializedName("api_token")
    private String apiToken;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("username")
    private String username;
    @Expose
    @SerializedName("email")
    private String email;
    /**
     * Strings, unlike the country_id and city_id ints that BodyRegisterationModel sends.
     */
    @Expose
    @SerializedName("country")
    private String country;
    @Expose
    @SerializedName("city")
    private String city;
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("img_path")
    private String imgPath;

    public String getApiToken() {
        return apiToken;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getImage() {
        return image;
    }

    public String getImgPath() {
        return imgPath;
    }
}
