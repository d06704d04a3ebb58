/*
 * Read-only item Gson fills from the keys id, name and country_key; a missing key leaves id at 0
 * and the strings null.
 */
package com.wellatro.arkhasamel.models.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// a country or a city
public class CountryModel {
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("country_key")
    private String countryKey;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCountryKey() {
        return countryKey;
    }
}
