/*
 * Read-only item Gson fills with three ints from id, price and number; any missing key stays 0.
 */
package com.wellatro.arkhasamel.models.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfessionCountModel {
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("price")
    private int price;
    @Expose
    @SerializedName("number")
    private int number;

    public int getId() {
        return id;
    }

    public int getPrice() {
        return price;
    }

    public int getNumber() {
        return number;
    }
}
