/*
 * Holds a process-wide cart of products in a static list and forwards each change to registered
 * listeners. Additions skip products already present by equals, removals notify listeners only
 * when something was actually removed, and clearing notifies every listener. Listeners stay
 * referenced until they are removed.
 */
package com.renvetia.nativox.managers;

import com.renvetia.nativox.interfaces.Product;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartManager {
    public static final String PURCHASE_ID_COURSE = "com.nativox.course.";
    /**
     * The same list is returned by getPurchaseItems, so changes made through that reference bypass
     * the listeners.
     */
    private static List<Product> products = new ArrayList<>();

    private static ArrayList<ShoppingCartListener> shoppingCartListeners = new ArrayList<>();

    private ShoppingCartManager() {}

    public interface ShoppingCartListener {
        void addPurchaseItem(Product product);
        void addPurchaseItems(List<Product> products);
        void removePurchaseItem(Product product);
        void removePurchaseItems();
        void itemAlreadyAdded(Product product);
    }

    public static void addNewPurchaseProductListener(ShoppingCartListener listener) {
        shoppingCartListeners.add(listener);
    }

    public static void removePurchaseProductListener(ShoppingCartListener listener) {
        shoppingCartListeners.remove(listener);
    }

    /**
     * Stores only items not already present, yet every listener receives the whole input list,
     * duplicates included. Example: with cart {A}, input [A, B] stores B and reports [A, B].
     */
    public static void addPurchaseProducts(List<Product> inAppPurchases) {
        for (Product ap : inAppPurchases) {
            boolean alreadyAdded = products.contains(ap);
            if (!alreadyAdded)
                products.add(ap);
        }

        // Lo mostramos por el Listener
        for (ShoppingCartListener listener : shoppingCartListeners)
            listener.addPurchaseItems(inAppPurchases);
    }

    /**
     * A duplicate is not stored twice; listeners get itemAlreadyAdded instead of addPurchaseItem.
     */
    public static void addPurchaseProduct(Product inAppPurchase) {
        boolean alreadyAdded = products.contains(inAppPurchase);
        if (!alreadyAdded)
            products.add(inAppPurchase);

        // Lo mostramos por el Listener
        for (ShoppingCartListener listener : shoppingCartListeners)
            if (!alreadyAdded)
                listener.addPurchaseItem(inAppPurchase);
            else {
                listener.itemAlreadyAdded(inAppPurchase);
            }
    }

    /**
     * Removes the first equal item; returns false and notifies no listener when the item is
     * absent.
     */
    public static boolean removePurchaseProduct(Product inAppPurchase) {
        boolean removed = products.remove(inAppPurchase);
        if (removed)
            // Lo mostramos por el Listener
            for (ShoppingCartListener listener : shoppingCartListeners)
                 listener.removePurchaseItem(inAppPurchase);
        return removed;
    }

    public static void removeAllProducts() {
        products.clear();
        for (ShoppingCartListener listener : shoppingCartListeners)
            listener.removePurchaseItems();
    }

    public static List<Product> getPurchaseItems() {
        return products;
    }

    public static final String LICENSE_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
}
