/*
 * Gson model of one purchase: its courses, date, payment method, paid flag, total and user id,
 * each bound to a JSON key by @SerializedName. getPurchaseState is the only getter that transforms
 * its value, turning the raw paid flag into a localized label through the application context.
 */
package com.renvetia.nativox.models;

import com.google.gson.annotations.SerializedName;
import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NVApplication;

import java.util.List;

public class Purchase {

    @SerializedName("cursos")
    private List<Course> courses;

    @SerializedName("fecha")
    private String purchaseDate;

    @SerializedName("metodo_pago")
    private String purchaseMethod;

    @SerializedName("pagado")
    private String purchaseState;

    @SerializedName("total")
    private String total;

    @SerializedName("id_usuario")
    private String userId;

    public String getUserId() {
        return userId;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public String getTotal() {
        return total;
    }

    public String getPurchaseMethod() {
        return purchaseMethod;
    }

    /**
     * Only the exact string "1" yields the payed label; any other value, such as "0" or "", yields
     * not_payed. A null flag throws NullPointerException, since equals is called on it.
     */
    public String getPurchaseState() {
        return purchaseState.equals("1") ?
                NVApplication.getAppContext().getResources().getString(R.string.payed) :
                NVApplication.getAppContext().getResources().getString(R.string.not_payed);
    }

    public List<Course> getCourses() {
        return courses;
    }

    public void setCourses(List<Course> courses) {
        this.courses = courses;
    }
}
