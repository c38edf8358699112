/*
 * Extends the library's billing processor with a purchase path that reads its private fields and
 * invokes its private method through reflection, then asks the Play billing service for a buy
 * intent. An OK response launches the purchase screen from the activity. An already-owned response
 * refreshes owned purchases if needed and reports the product as purchased, and any other response
 * is sent to the handler as an error. The reflected member names must match the library's private
 * members.
 */
package com.renvetia.nativox.customs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class VVBillingProcessor extends BillingProcessor {

    /**
     * Google API version
     */
    public static final int GOOGLE_API_VERSION = 3;
    public static final String PRODUCT_TYPE_MANAGED = "inapp";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_ERROR_FAILED_TO_INITIALIZE_PURCHASE = 101;
    public static final int BILLING_ERROR_LOST_CONTEXT = 103;
    private static final String LOG_TAG = "iabv3";
    /**
     * Request code under which the buy intent is launched, so the result reaches the activity
     * tagged with it.
     */
    private static final int PURCHASE_FLOW_REQUEST_CODE = 2061984;


    public VVBillingProcessor(Activity context, String licenseKey, IBillingHandler handler) {
        super(context, licenseKey, handler);
    }

    public boolean purchase(String productId, String developerPayload) {
        // A null payload hands the request to the base class's two-argument purchase; otherwise
        // the reflective path below is used.
        return developerPayload != null
                ? purchase(productId, PRODUCT_TYPE_MANAGED, developerPayload)
                : purchase(productId, PRODUCT_TYPE_MANAGED);
    }

    /**
     * Purchase Product, reaching into the private state of BillingProcessor via reflection.
     */
    private boolean purchase(String productId, String productType, String developerPayload) {
        boolean result = false;
        // Without initialisation or with an empty product id or type, nothing is requested and
        // false is returned.
        if (isInitialized() && !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(productType)) {
            try {
                // If a reflected field or method is not found, the exception is caught below,
                // logged, and false is returned.
                Field field = BillingProcessor.class.getDeclaredField("eventHandler");
                field.setAccessible(true);
                IBillingHandler eventHandler = (IBillingHandler) field.get(this);

                field = BillingProcessor.class.getDeclaredField("billingService");
                field.setAccessible(true);
                IInAppBillingService billingService = (IInAppBillingService) field.get(this);

                field = BillingProcessor.class.getDeclaredField("contextPackageName");
                field.setAccessible(true);
                String contextPackageName = (String) field.get(this);

                Method method = BillingProcessor.class.getDeclaredMethod("savePurchasePayload", String.class);
                method.setAccessible(true);
                // The private payload-saving method is invoked with the developer payload before
                // the buy intent is requested.
                method.invoke(this, developerPayload);

                Bundle bundle = billingService.getBuyIntent(GOOGLE_API_VERSION, contextPackageName, productId, productType, developerPayload);
                if (bundle != null) {
                    final int response = bundle.getInt(RESPONSE_CODE);
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        PendingIntent pendingIntent = bundle.getParcelable(BUY_INTENT);
                        if (this.getContext() != null) {
                            // Launched with an empty fill-in intent and zero flag mask, flag
                            // values and extra flags.
                            this.getContext().startIntentSenderForResult(pendingIntent.getIntentSender(),
                                    PURCHASE_FLOW_REQUEST_CODE,
                                    new Intent(),
                                    Integer.valueOf(0),
                                    Integer.valueOf(0),
                                    Integer.valueOf(0));
                        } else {
                            if (eventHandler != null) {
                                eventHandler.onBillingError(BILLING_ERROR_LOST_CONTEXT, null);
                            }
                        }
                    } else if (response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                        // Owned purchases are reloaded only when the local cache knows the product
                        // neither as a purchase nor as a subscription.
                        if (!isPurchased(productId) && !isSubscribed(productId)) {
                            loadOwnedPurchasesFromGoogle();
                        }
                        if (eventHandler != null) {
                            // Details are looked up among purchases first, then subscriptions; the
                            // handler may still receive null.
                            TransactionDetails details = getPurchaseTransactionDetails(productId);
                            if (details == null) {
                                details = getSubscriptionTransactionDetails(productId);
                            }
                            eventHandler.onProductPurchased(productId, details);
                        }
                    } else {
                        if (eventHandler != null) {
                            eventHandler.onBillingError(BILLING_ERROR_FAILED_TO_INITIALIZE_PURCHASE, null);
                        }
                    }
                }

                // True means the request ran without an exception, not that a purchase completed;
                // response errors reach the handler instead.
                result = true;
            } catch (Exception e) {
                Log.e(LOG_TAG, e.toString());
            }
        }
        return result;
    }
}
