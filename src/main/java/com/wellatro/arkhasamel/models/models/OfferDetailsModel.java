/*
 * Read-only view of one offer as Gson parses it, sharing every OffersModel key except id and
 * adding comment and phone_number; missing keys leave numbers at 0 and strings null.
 */
package com.wellatro.arkhasamel.models.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OfferDetailsModel {
    @Expose
    @SerializedName("user_id")
    private int userId;
    @Expose
    @SerializedName("username")
    private String username;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("order_name")
    private String orderName;
    @Expose
    @SerializedName("comment")
    private String comment;
    /**
     * A whole number; Gson fails to read a fractional price such as 10.5 into this int.
     */
    @Expose
    @SerializedName("price")
    private int price;
    /**
     * A float, so fractional ratings like 4.5 keep their fraction.
     */
    @Expose
    @SerializedName("rate")
    private float rate;
    @Expose
    @SerializedName("img_path")
    private String imgPath;
    @Expose
    @SerializedName("image")
    private String image;
    /**
     * A string, so a leading plus or zeros stay as sent.
     */
    @Expose
    @SerializedName("phone_number")
    private String phoneNumber;

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getOrderName() {
        return orderName;
    }

    public String getComment() {
        return comment;
    }

    public int getPrice() {
        return price;
    }

    public float getRate() {
        return rate;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getImage() {
        return image;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
