/*
 * Gson target for two values the server sends about the user: the remaining time, and the
 * affiliate link. Neither has a setter, so both are read-only once parsed.
 */
package com.renvetia.nativox.models;

import com.google.gson.annotations.SerializedName;

public class UserData {

    /**
     * Remaining time in seconds.
     */
    @SerializedName("tiempo_restante")
    private int tiempoRestante;

    @SerializedName("enlace_afiliado")
    private String enlaceAfiliado;

    public int getTiempoRestante() {
        return tiempoRestante;
    }

    public String getEnlaceAfiliado() {
        return enlaceAfiliado;
    }
}
