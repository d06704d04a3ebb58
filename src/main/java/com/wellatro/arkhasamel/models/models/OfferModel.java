/*
 * Wrapper Gson fills from a JSON object whose offers array becomes OffersModel items; the list is
 * null when the key is missing.
 */
package com.wellatro.arkhasamel.models.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OfferModel {
    @Expose
    @SerializedName("offers")
    private List<OffersModel> offers;

    public List<OffersModel> getOffers() {
        return offers;
    }
}
