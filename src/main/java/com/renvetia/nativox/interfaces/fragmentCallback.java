/*
 * One-method callback fired with no arguments on a click.
 */
package com.renvetia.nativox.interfaces;

public interface fragmentCallback {
    void onClick();
}
