/*
 * Models a category that Gson fills from JSON and Parceler copies through its getters and setters.
 * It extends Panel, keeps its color as a hex string resolved to an int on demand, and
 * updateCategory copies its own values into the inherited panel fields.
 */
package com.renvetia.nativox.models;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;
import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NVApplication;

import java.util.List;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.METHOD)
public class Category extends Panel{
    public static final int DAY_TO_DAY = 2;
    public static final int BUSINESS = 1;
    public static final int TOPICS = 4;

    /**
     * Each annotation value is the JSON key Gson maps onto the field below it.
     */
    @SerializedName("id_categoria")
    private int categoryId;

    @SerializedName("categoria")
    private String type;

    @SerializedName("icono_url")
    private String icono_url;

    @SerializedName("cursos")
    private List<Course> courses;

    @SerializedName("color_hex")
    private String background_color;

    public Category() {
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Course> getCourses() {
        return courses;
    }

    /**
     * Falls back to the app's button color when no hex is stored. Otherwise it uses
     * Color.parseColor, which throws IllegalArgumentException on an unparsable string; "#3366CC"
     * gives 0xFF3366CC.
     */
    @Override
    public int getBackgroundColor() {
        int color = NVApplication.getAppContext().getResources().getColor(R.color.button);
        if(background_color != null)
            color = Color.parseColor(background_color);
        return color;
    }

    public void setBackgroundColor(String color) {
        this.background_color = color;
    }

    public void setUrlIconCat(String url_icon) {
        this.icono_url = url_icon;
    }

    public String getUrlIconCat() {
        return this.icono_url;
    }

    public void setCourses(List<Course> courses) {
        this.courses = courses;
    }

    /**
     * Copies this category's own fields into the Panel fields used for display.
     */
    public void updateCategory(){
        setBackgroundResource(-1);
        setResource(-1);
        setUrlIcono(getUrlIconCat());
        // The argument is an int, so the int overload inherited from Panel is chosen rather than
        // the String setter above.
        setBackgroundColor(getBackgroundColor());
        setTitle(getType());
    }
}
