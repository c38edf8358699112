// Stand-in for anjlab iab v3 BillingProcessor (1.0.x API): no Play Store here, so it owns nothing and its billing service answers "billing unavailable".
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the anjlab library, nothing binds to Google Play: onBillingInitialized is posted to the
 * main looper at once, the license key is unused, and owned products live only in this object's
 * memory.
 */
public class BillingProcessor {

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private static final int PURCHASE_FLOW_REQUEST_CODE = 2061984;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int BILLING_ERROR_OTHER_ERROR = 110;

    private final Activity context;
    private IBillingHandler eventHandler;
    private String contextPackageName;
    private String purchasePayload;
    private final Map<String, TransactionDetails> ownedProducts = new HashMap<>();
    private IInAppBillingService billingService = new IInAppBillingService() {
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
            return bundle;
        }
    };

    public BillingProcessor(Activity context, String licenseKey, IBillingHandler handler) {
        this.context = context;
        eventHandler = handler;
        contextPackageName = context.getApplicationContext().getPackageName();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                eventHandler.onBillingInitialized();
            }
        });
    }

    public Activity getContext() {
        return context;
    }

    public boolean isInitialized() {
        return billingService != null;
    }

    public boolean isPurchased(String productId) {
        return ownedProducts.containsKey(productId);
    }

    /**
     * Always false, since subscriptions are never recorded.
     */
    public boolean isSubscribed(String productId) {
        return false;
    }

    /**
     * Returns true without loading anything.
     */
    public boolean loadOwnedPurchasesFromGoogle() {
        return true;
    }

    public List<String> listOwnedProducts() {
        return new ArrayList<>(ownedProducts.keySet());
    }

    public TransactionDetails getPurchaseTransactionDetails(String productId) {
        return ownedProducts.get(productId);
    }

    public TransactionDetails getSubscriptionTransactionDetails(String productId) {
        return null;
    }

    public boolean consumePurchase(String productId) {
        return ownedProducts.remove(productId) != null;
    }

    private void savePurchasePayload(String value) {
        purchasePayload = value;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_FLOW_REQUEST_CODE || data == null) {
            return false;
        }
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        if (resultCode == Activity.RESULT_OK && responseCode == 0) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            try {
                String productId = new JSONObject(purchaseData).getString("productId");
                TransactionDetails details = new TransactionDetails(new PurchaseInfo(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE")));
                ownedProducts.put(productId, details);
                eventHandler.onProductPurchased(productId, details);
            } catch (Exception e) {
                eventHandler.onBillingError(BILLING_ERROR_OTHER_ERROR, e);
            }
        } else {
            eventHandler.onBillingError(responseCode, null);
        }
        return true;
    }

    /**
     * Does nothing, since no service connection exists to unbind.
     */
    public void release() {
    }
}
