/*
 * Immutable value with an icon, title, description and color, all set once by the constructor and
 * only read through getters afterwards.
 */
package com.wellatro.arkhasamel.models;

public class HomeModel {
    private int icon;
    private String title;
    private String description;
    // a color value, not a resource id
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
