/*
 * A lesson decoded by Gson from the server's JSON keys, holding its list of sections. It also
 * carries an expanded flag that is UI state rather than course data.
 */
package com.renvetia.nativox.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Lesson {

    @SerializedName("id_leccion")
    private String lessonId;

    @SerializedName("titulo")
    private String title;

    /**
     * Ties the lesson back to the courseId of its Course.
     */
    @SerializedName("id_curso")
    private String courseId;

    @SerializedName("info")
    private String info;

    /**
     * Stays null when the JSON has no secciones key, because Gson leaves missing fields unset.
     */
    @SerializedName("secciones")
    private List<Section> sections;

    /**
     * UI state: whether the lesson's group is open in the lesson list.
     */
    private boolean expanded;

    /**
     * No-argument constructor that Gson uses to create instances.
     */
    public Lesson() {
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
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

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public List<Section> getSections() {
        return sections;
    }

    public void setSections(List<Section> sections) {
        this.sections = sections;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
