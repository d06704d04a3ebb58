/*
 * Full order as Gson parses it, repeating the OrdersModel keys id, status, title, description and
 * created_at and adding city, package, job, media and contact fields; every field is read-only and
 * absent ints stay 0.
 */
package com.wellatro.arkhasamel.models.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// city is the city's name; image, video and phoneNumber may be null
public class OrderDetailsModel {
    @Expose
    @SerializedName("id")
    private int id;
    /**
     * Kept as a number; this class gives its values no names.
     */
    @Expose
    @SerializedName("status")
    private int status;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("city")
    private String city;
    /**
     * The city comes both as text in city and as the number city_id, stored independently.
     */
    @Expose
    @SerializedName("city_id")
    private int cityId;
    /**
     * package_id and job_id are plain ints, so an absent key reads as 0, not null.
     */
    @Expose
    @SerializedName("package_id")
    private int packageId;
    @Expose
    @SerializedName("job_id")
    private int jobId;
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("video")
    private String video;
    @Expose
    @SerializedName("img_path")
    private String imgPath;
    @Expose
    @SerializedName("phone_number")
    private String phoneNumber;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCity() {
        return city;
    }

    public int getCityId() {
        return cityId;
    }

    public int getPackageId() {
        return packageId;
    }

    public int getJobId() {
        return jobId;
    }

    public String getImage() {
        return image;
    }

    public String getVideo() {
        return video;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
