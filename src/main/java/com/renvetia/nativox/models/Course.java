/*
 * A course as parsed by Gson through its SerializedName keys and carried between screens by
 * Parceler through its getters and setters. It is shown as a Panel tile and sold as a Product in
 * the cart. It keeps its own title field and overrides getTitle and setTitle to use it.
 * updateCourse pushes that title into Panel's storage and picks the tile background from
 * categoryId. Equality and hashing use courseId alone.
 */
package com.renvetia.nativox.models;

import com.google.gson.annotations.SerializedName;
import com.renvetia.nativox.R;
import com.renvetia.nativox.interfaces.Product;

import java.util.List;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.METHOD)
public class Course extends Panel implements Product {

    @SerializedName("id_curso")
    private String courseId;

    /**
     * Not named title: Panel already has a field of that name.
     */
    @SerializedName("titulo")
    private String courseTitle;

    @SerializedName("descripcion")
    private String description;

    @SerializedName("precio")
    private String price;

    @SerializedName("comprado")
    private boolean purchased;

    /**
     * Compared against the Category constants in updateCourse to choose the background.
     */
    @SerializedName("id_categoria")
    private int categoryId;

    @SerializedName("lecciones")
    private List<Lesson> lessons;

    @SerializedName("stats_curso")
    private Stats stats;

    public Course() {
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /**
     * Overrides Panel's getter, so any caller asking a Course for its title gets courseTitle.
     */
    @Override
    public String getTitle() {
        return courseTitle;
    }

    @Override
    public void setTitle(String title) {
        this.courseTitle = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public List<Lesson> getLessons() {
        return lessons;
    }

    public void setLessons(List<Lesson> lessons) {
        this.lessons = lessons;
    }

    public Stats getStats() {
        return stats;
    }

    /**
     * Copies the course title and its category's colour selector into the Panel fields used for
     * display. An unknown category keeps the Panel default.
     */
    public void updateCourse() {
        // super.setTitle is required here, because this.setTitle would only write courseTitle
        // again and leave Panel's own field unset.
        super.setTitle(getTitle());
        setResource(-1);
        if (categoryId == Category.BUSINESS)
            setBackgroundResource(R.color.selector_business);
        else if (categoryId == Category.DAY_TO_DAY)
            setBackgroundResource(R.color.selector_day_to_day);
        else if (categoryId == Category.TOPICS)
            setBackgroundResource(R.color.selector_topics);
    }

    /**
     * The Product id, title, description and price are read straight from the course fields.
     */
    @Override
    public String getProductId() {
        return courseId;
    }

    @Override
    public String getProductTitle() {
        return courseTitle;
    }

    @Override
    public String getProductDescription() {
        return description;
    }

    @Override
    public String getProductPrice() {
        return price;
    }

    @Override
    public boolean equals(Object o) {
        // Two courses match when they share a non-null courseId, whatever their other fields hold.
        return o instanceof Course && courseId != null && courseId.equals(((Course) o).courseId);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: courses that compare equal share a courseId and therefore a
        // hash. A null id hashes to 0.
        return courseId != null ? courseId.hashCode() : 0;
    }
}
