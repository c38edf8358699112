package com.renvetia.nativox.customs;

import android.content.Context;
import android.widget.ImageButton;

/**
 * Image button of the VVPagerTabs panels.
 */
public class VVImageButton extends ImageButton {

    public VVImageButton(Context context) {
        super(context);
    }
}
