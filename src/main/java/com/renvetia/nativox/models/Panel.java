/*
 * Plain model of a display panel: a title, an image resource, a background resource and colour, an
 * optional nested side panel and an icon string. Without setters being called, it has a
 * placeholder title, the launcher icon, a colour resource as background and background colour 0.
 */
package com.renvetia.nativox.models;

import com.renvetia.nativox.R;

import org.parceler.Parcel;

/**
 * METHOD serialization makes Parceler go through the getters and setters; the wrapper shown
 * rebuilds a Panel only through its setters.
 */
@Parcel(Parcel.Serialization.METHOD)
public class Panel {

    private String title = "<Untitled>";
    private int resource = R.drawable.ic_launcher;
    private int backgroundResource = R.color.button;
    private int backgroundColor;
    /**
     * May be null; a non-null side panel can itself hold another, forming a chain.
     */
    private Panel sidePanel;
    /**
     * Read by getIcono and set by setUrlIcono; Panel$$Parcelable does not write it, so it comes
     * back null after parcelling.
     */
    private String icn;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getResource() {
        return resource;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public String getIcono() {
        return icn;
    }

    public void setUrlIcono (String icono_url) { icn = icono_url; }

    public int getBackgroundResource() {
        return backgroundResource;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundResource(int backgroundResource) {
        this.backgroundResource = backgroundResource;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Panel getSidePanel() {
        return sidePanel;
    }

    public void setSidePanel(Panel panel) {
        this.sidePanel = panel;
    }
}
