/*
 * One rating as Gson parses it: a username, creation time, comment and rate, plus the img_path and
 * image picture fields, all read-only.
 */
package com.wellatro.arkhasamel.models.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RatingModel {
    @Expose
    @SerializedName("username")
    private String username;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("comment")
    private String comment;
    /**
     * A float, so 3.5 survives here, while MyDialogs.ratingDialog hands its caller an int.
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

    public String getUsername() {
        return username;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getComment() {
        return comment;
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
