/*
 * Read-only view of a store product: its id, title, description, price and purchase state.
 */
package com.renvetia.nativox.interfaces;

public interface Product {
    String getProductId();
    String getProductTitle();
    String getProductDescription();
    String getProductPrice();
    boolean isPurchased();
}
