// Stand-in for anjlab iab v3 TransactionDetails: wraps the purchase info of an owned product.
package com.anjlab.android.iab.v3;

public class TransactionDetails {

    public final PurchaseInfo purchaseInfo;

    public TransactionDetails(PurchaseInfo info) {
        purchaseInfo = info;
    }
}
