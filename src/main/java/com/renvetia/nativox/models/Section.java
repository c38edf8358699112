/*
 * Gson maps the server's JSON object for one course section onto these fields, using the keys
 * named in the annotations. The nested "videos" array becomes the list of Media items. Each field
 * has a plain getter and setter, and the expanded flag has no key annotation.
 */
package com.renvetia.nativox.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Section {

    @SerializedName("id_seccion")
    private String seccionId;

    @SerializedName("id_subseccion")
    private String subSeccionId;

    @SerializedName("titulo")
    private String title;

    @SerializedName("id_curso")
    private String courseId;

    /**
     * Kept as text, so any ordering done on it compares strings, where "10" comes before "9".
     */
    @SerializedName("orden")
    private String order;

    @SerializedName("info")
    private String info;

    /**
     * A primitive, so it reads 0 when the JSON has no "maximo" key.
     */
    @SerializedName("maximo")
    private int maximum;

    /**
     * Stays null, not empty, when the JSON has no "videos" key, so readers of getMedias must allow
     * for null.
     */
    @SerializedName("videos")
    private List<Media> medias;

    /**
     * UI state: whether the section's group is open in the nested list.
     */
    private boolean expanded;

    /**
     * A no-argument constructor that Gson can call before it fills the fields by reflection.
     */
    public Section() {
    }

    public String getSeccionId() {
        return seccionId;
    }

    public void setSeccionId(String seccionId) {
        this.seccionId = seccionId;
    }

    public String getSubSeccionId() {
        return subSeccionId;
    }

    public void setSubSeccionId(String subSeccionId) {
        this.subSeccionId = subSeccionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getMaximum() {
        return maximum;
    }

    public void setMaximum(int maximum) {
        this.maximum = maximum;
    }

    public List<Media> getMedias() {
        return medias;
    }

    public void setMedias(List<Media> medias) {
        this.medias = medias;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
