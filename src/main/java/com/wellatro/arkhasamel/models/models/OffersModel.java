/*
 * Read-only row of an offer list as Gson parses it: the offer's own id, a user's id, name, picture
 * fields and rating, and the order name, creation time and price.
 */
package com.wellatro.arkhasamel.models.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OffersModel {
    /**
     * id and userId come from different keys, id and user_id, and are not interchangeable.
     */
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("user_id")
    private int userId;
    @Expose
    @SerializedName("order_name")
    private String orderName;
    @Expose
    @SerializedName("username")
    private String username;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("price")
    private int price;
    /**
     * A float, unlike the int price, so 3.5 is kept.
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

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getOrderName() {
        return orderName;
    }

    public String getUsername() {
        return username;
    }

    public String getCreatedAt() {
        return createdAt;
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
}
