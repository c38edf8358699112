/*
 * Gson-mapped statistics for one user, extending Panel so a statistics object also carries a
 * title, resources, colours and a side panel. Most counts, averages and rankings are kept as the
 * Strings received, and callers must parse them. Three values are floats that Gson fills and only
 * getters expose. Stats$$Parcelable carries the string fields, the user id and the Panel fields,
 * in a fixed order.
 */
package com.renvetia.nativox.models;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * METHOD serialization makes Parceler go through getters and setters; the float fields have no
 * setters and are not carried across.
 */
@Parcel(Parcel.Serialization.METHOD)
public class Stats extends Panel {

    @SerializedName("puntos")
    private String puntos;

    @SerializedName("id_usuario")
    private int UsuarioId;

    @SerializedName("fecha_actualizacion")
    private String fechaActualizacion;

    @SerializedName("clasificacion_global")
    private String clasificacionGlobal;

    /**
     * Paired with clasificacionGlobal as a separate JSON key; both stay raw Strings.
     */
    @SerializedName("clasificacion_global_avisar")
    private String clasificacionGlobalAvisar;

    @SerializedName("clasificacion_regional")
    private String clasificacionRegional;

    @SerializedName("clasificacion_regional_avisar")
    private String clasificacionRegionalAvisar;

    /**
     * Counts held as Strings; a missing key leaves null, which Stats$$Parcelable writes as a null
     * string.
     */
    @SerializedName("numero_grabaciones")
    private String numeroGrabaciones;

    @SerializedName("numero_grabaciones_superadas")
    private String numeroGrabacionesSuperadas;

    @SerializedName("nota_media_grabaciones")
    private String notaMediaGrabaciones;

    @SerializedName("numero_total_videos")
    private String numeroTotalVideos;

    @SerializedName("numero_total_videos_superados")
    private String numeroTotalVideosSuperados;

    @SerializedName("media_numero_grabaciones_video")
    private String mediaNumeroGrabacionesVideo;

    /**
     * The field name differs from its JSON key media_numero_intentos_video; the getter and setter
     * follow the field name, so callers use getNumeroTotalIntentosVideo for that key.
     */
    @SerializedName("media_numero_intentos_video")
    private String numeroTotalIntentosVideo;

    @SerializedName("media_correlacion_videos")
    private String mediaCorrelacionVideos;

    @SerializedName("mejora")
    private String mejora;

    @SerializedName("progreso")
    private String progreso;

    /**
     * No setter exists, so only Gson sets this; if the key is absent it stays 0f.
     */
    @SerializedName("porcentaje_completado")
    private float completado;


    /**
     * Also filled only by Gson, default 0f when the key is missing.
     */
    @SerializedName("nota_media_ultima_per_video")
    private float media;

    /**
     * Read through getProgresoD, kept apart from the String progreso field.
     */
    @SerializedName("nota_media_ultima_per_video_y_total_videos")
    private float progresoD;



    /**
     * Returns 0 when Gson found no id_usuario key, since int fields default to 0.
     */
    public int getUsuarioId() {
        return UsuarioId;
    }

    public void setUsuarioId(int usuarioId) {
        UsuarioId = usuarioId;
    }

    public String getFechaActualizacion() {
        return fechaActualizacion;
    }

    public void setFechaActualizacion(String fechaActualizacion) {
        this.fechaActualizacion = fechaActualizacion;
    }

    public String getPuntos() {
        return puntos;
    }

    public void setPuntos(String puntos) {
        this.puntos = puntos;
    }

    public String getClasificacionGlobal() {
        return clasificacionGlobal;
    }

    public void setClasificacionGlobal(String clasificacionGlobal) {
        this.clasificacionGlobal = clasificacionGlobal;
    }

    public String getClasificacionGlobalAvisar() {
        return clasificacionGlobalAvisar;
    }

    public void setClasificacionGlobalAvisar(String clasificacionGlobalAvisar) {
        this.clasificacionGlobalAvisar = clasificacionGlobalAvisar;
    }

    public String getClasificacionRegional() {
        return clasificacionRegional;
    }

    public void setClasificacionRegional(String clasificacionRegional) {
        this.clasificacionRegional = clasificacionRegional;
    }

    public String getClasificacionRegionalAvisar() {
        return clasificacionRegionalAvisar;
    }

    public void setClasificacionRegionalAvisar(String clasificacionRegionalAvisar) {
        this.clasificacionRegionalAvisar = clasificacionRegionalAvisar;
    }

    public String getNumeroGrabaciones() {
        return numeroGrabaciones;
    }

    public void setNumeroGrabaciones(String numeroGrabaciones) {
        this.numeroGrabaciones = numeroGrabaciones;
    }

    public String getNumeroGrabacionesSuperadas() {
        return numeroGrabacionesSuperadas;
    }

    public void setNumeroGrabacionesSuperadas(String numeroGrabacionesSuperadas) {
        this.numeroGrabacionesSuperadas = numeroGrabacionesSuperadas;
    }

    public String getNotaMediaGrabaciones() {
        return notaMediaGrabaciones;
    }

    public void setNotaMediaGrabaciones(String notaMediaGrabaciones) {
        this.notaMediaGrabaciones = notaMediaGrabaciones;
    }

    public String getNumeroTotalVideos() {
        return numeroTotalVideos;
    }

    public void setNumeroTotalVideos(String numeroTotalVideos) {
        this.numeroTotalVideos = numeroTotalVideos;
    }

    public String getNumeroTotalVideosSuperados() {
        return numeroTotalVideosSuperados;
    }

    public void setNumeroTotalVideosSuperados(String numeroTotalVideosSuperados) {
        this.numeroTotalVideosSuperados = numeroTotalVideosSuperados;
    }

    public String getMediaNumeroGrabacionesVideo() {
        return mediaNumeroGrabacionesVideo;
    }

    public void setMediaNumeroGrabacionesVideo(String mediaNumeroGrabacionesVideo) {
        this.mediaNumeroGrabacionesVideo = mediaNumeroGrabacionesVideo;
    }

    public String getNumeroTotalIntentosVideo() {
        return numeroTotalIntentosVideo;
    }

    public void setNumeroTotalIntentosVideo(String numeroTotalIntentosVideo) {
        this.numeroTotalIntentosVideo = numeroTotalIntentosVideo;
    }

    public String getMediaCorrelacionVideos() {
        return mediaCorrelacionVideos;
    }

    public void setMediaCorrelacionVideos(String mediaCorrelacionVideos) {
        this.mediaCorrelacionVideos = mediaCorrelacionVideos;
    }

    public String getMejora() {
        return mejora;
    }

    public void setMejora(String mejora) {
        this.mejora = mejora;
    }

    public String getProgreso() {
        return progreso;
    }

    public void setProgreso(String progreso) {
        this.progreso = progreso;
    }

    /**
     * Returns the Gson-filled float; after a Parcel round trip it is 0f because Stats$$Parcelable
     * does not write it.
     */
    public float getProgresoD() {
        return progresoD;
    }

    /**
     * Returns the Gson-filled float, 0f when the key is absent or after parcelling.
     */
    public float getCompletado() {
        return completado;
    }

    public float getMedia() {
        return media;
    }
}
