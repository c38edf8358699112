/*
 * Parcelable wrapper for Stats that writes the Stats string fields and the user id, then the
 * inherited Panel fields in the same layout Panel$$Parcelable uses. The Parcel constructor reads
 * values back in exactly the order writeToParcel writes them; because Parcel holds no field names,
 * swapping or dropping one line on either side shifts every later value. The float fields and the
 * Panel icon string are not written, so after a round trip they are 0 and null.
 */
package com.renvetia.nativox.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

// Parceler locates this wrapper by its generated class name.
public class Stats$$Parcelable implements Parcelable, ParcelWrapper<Stats> {

    /**
     * Android looks up this public static field to rebuild wrappers; createFromParcel delegates to
     * the Parcel constructor.
     */
    public static final StatsCreator CREATOR = new StatsCreator();

    private Stats stats;

    /**
     * Each read here pairs with the write at the same position in writeToParcel, seventeen strings
     * and one int before the Panel part.
     */
    public Stats$$Parcelable(Parcel in) {
        stats = new Stats();
        stats.setNumeroTotalVideos(in.readString());
        stats.setNumeroTotalVideosSuperados(in.readString());
        stats.setMediaCorrelacionVideos(in.readString());
        stats.setClasificacionGlobal(in.readString());
        stats.setClasificacionGlobalAvisar(in.readString());
        stats.setPuntos(in.readString());
        // The user id is the only int among the Stats fields, so it is read with readInt between
        // the strings; a type change must be made on both sides.
        stats.setUsuarioId(in.readInt());
        stats.setNumeroTotalIntentosVideo(in.readString());
        stats.setMejora(in.readString());
        stats.setMediaNumeroGrabacionesVideo(in.readString());
        stats.setNumeroGrabacionesSuperadas(in.readString());
        stats.setNumeroGrabaciones(in.readString());
        stats.setFechaActualizacion(in.readString());
        stats.setClasificacionRegionalAvisar(in.readString());
        stats.setProgreso(in.readString());
        stats.setClasificacionRegional(in.readString());
        stats.setNotaMediaGrabaciones(in.readString());
        // From here on the layout is the Panel one: colour, resource, background resource,
        // side-panel marker, title.
        stats.setBackgroundColor(in.readInt());
        stats.setResource(in.readInt());
        stats.setBackgroundResource(in.readInt());
        // -1 means no side panel; otherwise a nested Panel follows, read by readPanel.
        stats.setSidePanel(in.readInt() == -1 ? null : readPanel(in));
        stats.setTitle(in.readString());
    }

    public Stats$$Parcelable(Stats stats) {
        this.stats = stats;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stats.getNumeroTotalVideos());
        dest.writeString(stats.getNumeroTotalVideosSuperados());
        dest.writeString(stats.getMediaCorrelacionVideos());
        dest.writeString(stats.getClasificacionGlobal());
        dest.writeString(stats.getClasificacionGlobalAvisar());
        dest.writeString(stats.getPuntos());
        dest.writeInt(stats.getUsuarioId());
        dest.writeString(stats.getNumeroTotalIntentosVideo());
        dest.writeString(stats.getMejora());
        dest.writeString(stats.getMediaNumeroGrabacionesVideo());
        dest.writeString(stats.getNumeroGrabacionesSuperadas());
        dest.writeString(stats.getNumeroGrabaciones());
        dest.writeString(stats.getFechaActualizacion());
        dest.writeString(stats.getClasificacionRegionalAvisar());
        dest.writeString(stats.getProgreso());
        dest.writeString(stats.getClasificacionRegional());
        dest.writeString(stats.getNotaMediaGrabaciones());
        dest.writeInt(stats.getBackgroundColor());
        dest.writeInt(stats.getResource());
        dest.writeInt(stats.getBackgroundResource());
        if (stats.getSidePanel() == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            writePanel(stats.getSidePanel(), dest, flags);
        }
        dest.writeString(stats.getTitle());
    }

    /**
     * Same reader as in Panel$$Parcelable, so side panels inside a Stats use the identical byte
     * layout and recurse once per nested side panel.
     */
    private Panel readPanel(Parcel in) {
        Panel p = new Panel();
        p.setBackgroundColor(in.readInt());
        p.setResource(in.readInt());
        p.setBackgroundResource(in.readInt());
        p.setSidePanel(in.readInt() == -1 ? null : readPanel(in));
        p.setTitle(in.readString());
        return p;
    }

    /**
     * Writes a Panel in the order readPanel expects, with a 1 or -1 marker before any nested side
     * panel.
     */
    private void writePanel(Panel p, Parcel dest, int flags) {
        dest.writeInt(p.getBackgroundColor());
        dest.writeInt(p.getResource());
        dest.writeInt(p.getBackgroundResource());
        if (p.getSidePanel() == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            writePanel(p.getSidePanel(), dest, flags);
        }
        dest.writeString(p.getTitle());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Stats getParcel() {
        return stats;
    }

    /**
     * Supplies the Parcel constructor and correctly sized arrays to Android.
     */
    private static final class StatsCreator implements Creator<Stats$$Parcelable> {

        @Override
        public Stats$$Parcelable createFromParcel(Parcel source) {
            return new Stats$$Parcelable(source);
        }

        @Override
        public Stats$$Parcelable[] newArray(int size) {
            return new Stats$$Parcelable[size];
        }

    }

}
