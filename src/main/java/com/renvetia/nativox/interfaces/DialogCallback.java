/*
 * Callbacks for the positive, neutral and negative buttons of a dialog.
 */
package com.renvetia.nativox.interfaces;

public interface DialogCallback {
    public void callPositive();
    public void callNeutral();
    public void callNegative();
}
