package com.wellatro.arkhasamel.models;

/**
 * One tile of the home grid or one row of the settings list.
 */
public class HomeModel {
    /**
     * A drawable resource id.
     */
    private int icon;
    private String title;
    private String description;
    /**
     * A packed ARGB color value, not a color resource id.
     */
    private int color;

    public HomeModel(int icon, String title, String description, int color) {
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.color = color;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getColor() {
        return color;
    }
}
