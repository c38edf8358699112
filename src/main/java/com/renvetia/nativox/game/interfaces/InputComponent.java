/*
 * Lets an input control receive the MyCallback that it reports user input to.
 */
package com.renvetia.nativox.game.interfaces;

public interface InputComponent {
    public void setCallback(MyCallback callback);
}
