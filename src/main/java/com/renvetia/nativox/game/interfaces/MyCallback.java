/*
 * Callbacks that an input control fires with no value, with a string, or with an integer id.
 */
package com.renvetia.nativox.game.interfaces;

public interface MyCallback {
    public void callbackCall();
    public void callbackCallString(String letter);
    public void callbackCallInt(Integer id);
}
