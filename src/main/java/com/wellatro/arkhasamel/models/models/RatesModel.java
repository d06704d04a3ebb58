/*
 * Gson model of a rates reply: the serialized names map the JSON keys total_rate, count and rates
 * onto these fields, and @Expose keeps them for a Gson that requires it.
 */
package com.wellatro.arkhasamel.models.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RatesModel {
    @Expose
    @SerializedName("total_rate")
    private
    int totalRate;
    @Expose
    @SerializedName("count")
    private
    int count;

    /**
     * Stays null, not empty, when the reply has no rates key.
     */
    @Expose
    @SerializedName("rates")
    private
    List<RatingModel> rates = null;

    public List<RatingModel> getRates() {
        return rates;
    }

    public void setRates(List<RatingModel> rates) {
        this.rates = rates;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTotalRate() {
        return totalRate;
    }

    public void setTotalRate(int totalRate) {
        this.totalRate = totalRate;
    }

}
