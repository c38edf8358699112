/*
 * Wraps a Panel so Android can pass it through a Parcel, and rebuilds it on the other side. Parcel
 * carries no field names, so the Parcel constructor must read values in exactly the order
 * writeToParcel writes them: background colour, resource, background resource, side-panel marker,
 * then title. readPanel and writePanel repeat that same layout for the side panel, calling
 * themselves once per further nested side panel.
 */
package com.renvetia.nativox.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

// Parceler locates this wrapper by its generated class name.
public class Panel$$Parcelable implements Parcelable, ParcelWrapper<Panel> {

    /**
     * Android looks up this public static field to rebuild wrappers from a Parcel; it hands each
     * Parcel to the Parcel constructor.
     */
    public static final PanelCreator CREATOR = new PanelCreator();

    private Panel panel;

    public Panel$$Parcelable(Parcel in) {
        panel = new Panel();
        panel.setBackgroundColor(in.readInt());
        panel.setResource(in.readInt());
        panel.setBackgroundResource(in.readInt());
        // The int marker decides the branch: -1 means no side panel, any other value means a
        // nested Panel follows. For a panel with one side panel the ints run colour, resource,
        // background, 1, then the side panel's colour, resource, background, -1 and its title,
        // then the outer title.
        panel.setSidePanel(in.readInt() == -1 ? null : readPanel(in));
        panel.setTitle(in.readString());
    }

    public Panel$$Parcelable(Panel panel) {
        this.panel = panel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(panel.getBackgroundColor());
        dest.writeInt(panel.getResource());
        dest.writeInt(panel.getBackgroundResource());
        if (panel.getSidePanel() == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            writePanel(panel.getSidePanel(), dest, flags);
        }
        dest.writeString(panel.getTitle());
    }

    /**
     * Reads one Panel in the same field order as the constructor, so nested panels and the top
     * panel share one layout.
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
    public Panel getParcel() {
        return panel;
    }

    private static final class PanelCreator implements Creator<Panel$$Parcelable> {

        @Override
        public Panel$$Parcelable createFromParcel(Parcel source) {
            return new Panel$$Parcelable(source);
        }

        @Override
        public Panel$$Parcelable[] newArray(int size) {
            return new Panel$$Parcelable[size];
        }

    }

}
