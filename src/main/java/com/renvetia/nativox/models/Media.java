/*
 * One video item from the server: the clip, a sentence with its translation, the learner's mark
 * and an access flag. It also holds ids linking it to its course, section and subsection. Gson
 * fills the fields from the JSON keys. current, lessonPosition and sectionPosition carry no key
 * and keep their defaults until set. isFree and getUnlock both derive from access alone.
 */
package com.renvetia.nativox.models;

import com.google.gson.annotations.SerializedName;

public class Media {

    @SerializedName("id_video")
    private String videoId;

    @SerializedName("video")
    private String video;

    @SerializedName("frase")
    private String sentence;

    @SerializedName("traduccion")
    private String translation;

    @SerializedName("resumen")
    private String resume;

    /**
     * The learner's mark, 0 to 100.
     */
    @SerializedName("puntuacion")
    private int mark;

    /**
     * 1 means the video is free.
     */
    @SerializedName("acceso")
    private int access;

    @SerializedName("descripcion")
    private String description;

    @SerializedName("url_descripcion")
    private String descriptionUrl;

    @SerializedName("wav")
    private String wav;

    @SerializedName("id_seccion")
    private String sectionId;

    @SerializedName("id_subseccion")
    private String subSectionId;

    @SerializedName("id_curso")
    private String courseId;

    /**
     * UI state filled in by the lesson screen.
     */
    private boolean current;
    /**
     * With no JSON key, this and sectionPosition stay 0 until a setter runs.
     */
    private int lessonPosition;
    private int sectionPosition;

    /**
     * No-argument constructor that Gson uses to create instances.
     */
    public Media() {
    }

    public boolean isFree() {
        // Any access value other than 1 counts as not free, including the default 0 when the key
        // is missing.
        return access == 1;
    }

    /**
     * Gives the same result as isFree: only access decides whether a video is unlocked, and the
     * mark plays no part.
     */
    public boolean getUnlock() {
        return isFree();
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public String getResume() {
        return resume;
    }

    public void setResume(String resume) {
        this.resume = resume;
    }

    public int getMark() {
        return mark;
    }

    /**
     * No range check: values outside 0 to 100 are stored as given.
     */
    public void setMark(int mark) {
        this.mark = mark;
    }

    public int getAccess() {
        return access;
    }

    /**
     * Changing access changes isFree and getUnlock at once.
     */
    public void setAccess(int access) {
        this.access = access;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionUrl() {
        return descriptionUrl;
    }

    public void setDescriptionUrl(String descriptionUrl) {
        this.descriptionUrl = descriptionUrl;
    }

    public String getWav() {
        return wav;
    }

    public void setWav(String wav) {
        this.wav = wav;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getSubSectionId() {
        return subSectionId;
    }

    public void setSubSectionId(String subSectionId) {
        this.subSectionId = subSectionId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public int getLessonPosition() {
        return lessonPosition;
    }

    public void setLessonPosition(int lessonPosition) {
        this.lessonPosition = lessonPosition;
    }

    public int getSectionPosition() {
        return sectionPosition;
    }

    public void setSectionPosition(int sectionPosition) {
        this.sectionPosition = sectionPosition;
    }
}
