/*
 * Keeps a single billing processor for the app and relays its purchase and error events to
 * whichever listener is registered. initializeBilling must run with an activity first; until then
 * purchase and consume return false. When billing finishes initializing and a user is logged in,
 * owned purchases are read from Google Play and their course ids are collected from the developer
 * payloads. That set is then posted to the server through NVRESTClient. After the server accepts
 * it, the products are consumed and the categories reloaded; on failure the user can retry or
 * clear the shopping cart.
 */
package com.renvetia.nativox.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.VVBillingProcessor;
import com.renvetia.nativox.models.Category;
import com.renvetia.nativox.network.NVRESTClient;
import com.renvetia.nativox.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BillingProcessorManager implements BillingProcessor.IBillingHandler {

    public interface BillingProcessorListener {
        void onProductPurchased(String productId, TransactionDetails transactionDetails);

        void onBillingError(int errorCode, Throwable error);
    }

    private VVBillingProcessor billingProcessor;
    private BillingProcessorListener billingProcessorListener;
    private boolean initialized = false;
    /**
     * Held weakly so the manager does not keep an activity alive; purchaseBackup reads it for its
     * dialogs and toasts.
     */
    private WeakReference<Activity> activity;

    private static BillingProcessorManager ourInstance = new BillingProcessorManager();

    public static BillingProcessorManager getInstance() {
        return ourInstance;
    }

    private BillingProcessorManager() {
    }

    public void initializeBilling(Activity activity) {
        initializeBilling(activity, null);
    }

    public void initializeBilling(Activity activity, @Nullable String licenseKey) {
        // Only the first call creates the processor and records the activity. Later calls are
        // ignored until releaseBilling clears it.
        if (billingProcessor == null) {
            billingProcessor = new VVBillingProcessor(activity, licenseKey, this);
            this.activity = new WeakReference<>(activity);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true when no processor exists; otherwise returns whatever the processor reports
        // for this result.
        return billingProcessor == null || billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }

    public void releaseBilling() {
        if (billingProcessor != null) {
            billingProcessor.release();
            // Cleared so that a later initializeBilling can build a new processor.
            billingProcessor = null;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public BillingProcessorListener getBillingProcessorListener() {
        return billingProcessorListener;
    }

    public void setBillingProcessorListener(BillingProcessorListener billingProcessorListener) {
        this.billingProcessorListener = billingProcessorListener;
    }

    /** Clears the listener if it is still the given one, which a newer screen may have replaced. */
    public void removeBillingProcessorListener(BillingProcessorListener billingProcessorListener) {
        if (this.billingProcessorListener == billingProcessorListener)
            this.billingProcessorListener = null;
    }

    public boolean purchase(String productId) {
        return purchase(productId, null);
    }

    public boolean purchase(String productId, @Nullable String developerPayload) {
        // Returns false without a processor. The payload comes back as the developerPayload that
        // restorePurchases splits into course ids.
        return billingProcessor != null && billingProcessor.purchase(productId, developerPayload);
    }

    public boolean consume(String productId) {
        return billingProcessor != null && billingProcessor.consumePurchase(productId);
    }

    /**
     * Only called from onBillingInitialized, so billingProcessor is set. Does nothing when loading
     * owned purchases from Google fails.
     */
    private void restorePurchases() {
        boolean result = billingProcessor.loadOwnedPurchasesFromGoogle();
        if (result) {
            List<String> products = billingProcessor.listOwnedProducts();

            List<String> course_ids = new ArrayList<>();
            // After the loop these hold the data and signature of the last product only, and those
            // are what purchaseBackup sends.
            String json_purchaseData = null;
            String json_purchaseSignature = null;
            Gson gson = new Gson();

            for (String sku : products) {
                json_purchaseData = billingProcessor.getPurchaseTransactionDetails(sku).purchaseInfo.responseData;
                json_purchaseSignature = billingProcessor.getPurchaseTransactionDetails(sku).purchaseInfo.signature;
                HashMap<String, String> data = gson.fromJson(billingProcessor.getPurchaseTransactionDetails(sku).purchaseInfo.responseData, HashMap.class);
                // Each payload is a colon-separated list of course ids. Payloads "12:15" and
                // "15:20" give course_ids 12, 15, 20, because duplicates are skipped below.
                String[] ids = data.get("developerPayload").split(":");
                Log.d("ID PURCHASE", "ID: " + data.get("developerPayload"));
                for (int i = 0; i < ids.length; i++) {
                    if (!course_ids.contains(ids[i])) {
                        course_ids.add(ids[i]);
                    }
                }
            }

            // With no owned products nothing is sent, and data and signature stay null.
            if (products.size() > 0) {
                purchaseBackup(products, json_purchaseData, json_purchaseSignature, course_ids);
            }
        }
    }

    @Override
    public void onBillingInitialized() {
        initialized = true;
        // Restoring needs the user id and token for the server call, so it is skipped when no user
        // is logged in.
        if (NVPreferencesManager.isUserLogged()) {
            restorePurchases();
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Events that arrive while no listener is set are dropped.
        if (billingProcessorListener != null) {
            billingProcessorListener.onProductPurchased(productId, details);
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        if (billingProcessorListener != null) {
            billingProcessorListener.onBillingError(errorCode, error);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    /**
     * Registers the purchase with the server, then consumes the products and reloads categories.
     * The courses and the price both come from the distinct course ids.
     */
    private void purchaseBackup(final List<String> product_ids, final String data, final String signature, final List<String> course_ids) {
        final ProgressDialog progressDialog = new ProgressDialog(activity.get());
        progressDialog.setMessage(activity.get().getString(R.string.loading));
        // Not cancelable, so it stays up until the server call and the category reload have both
        // answered.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Comma list of the collected course ids; 12, 15 and 20 give "12,15,20".
        String courses = TextUtils.join(",", course_ids);

        // The price is looked up by the number of distinct courses, so three course ids send
        // Utils.prizes[3]. The array must have an entry for that count.
        NVRESTClient.getService().purchase(NVPreferencesManager.getUserId(), NVPreferencesManager.getToken(), "multiple", courses, "" + Utils.prizes[course_ids.size()], signature, data, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject result, Response response) {
                for (String sku : product_ids) {
                    // Products are consumed only after the server has recorded the purchase, so a
                    // failed call leaves them owned for a later restore.
                    getInstance().consume(sku);
                }
                NVPreferencesManager.resetCategories(new NVPreferencesManager.NVPreferencesListener() {
                    @Override
                    public void onGetCategories(List<Category> categories, Error error) {
                        // The progress dialog closes only here, once categories have reloaded,
                        // with a toast for either outcome.
                        progressDialog.dismiss();
                        if (error == null) {
                            Toast.makeText(activity.get(), activity.get().getString(R.string.purchase_completed), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity.get(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
                // A server message equal to the hacking_error_code string gets a fixed message and
                // only an OK button, which empties the shopping cart. Any other message is shown
                // as is, with cancel and retry buttons.
                if (error.getMessage().equals(activity.get().getResources().getString(R.string.hacking_error_code))) {
                    builder.setTitle(R.string.error)
                            .setMessage(activity.get().getResources().getString(R.string.hacking_error));
                    builder.setCancelable(false);
                    builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ShoppingCartManager.removeAllProducts();
                        }
                    });

                } else {
                    builder.setTitle(R.string.error)
                            .setMessage(error.getMessage());
                    builder.setCancelable(false);
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ShoppingCartManager.removeAllProducts();
                        }
                    });
                    builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Retrying repeats the whole call with the same arguments and opens a
                            // fresh progress dialog.
                            purchaseBackup(product_ids, data, signature, course_ids);
                        }
                    });
                }
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }
}
