/*
 * Wraps an AdMob interstitial: the constructor registers a logging listener and starts loading at
 * once, and the display methods show the ad only once it has finished loading.
 */
package com.renvetia.nativox.fragments;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

/**
 * Displays an interstitial.
 */
public class PLAdInterstitial {
    final private String LOG_TAG = "InterstitialSample";

    private InterstitialAd interstitialAd;
    private Context context;
    private AdRequest adRequest;
    private boolean display = true;

    public PLAdInterstitial(Context context, String adUnitId) {
        // Create the interstitial.
        this.context = context;
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        // Create ad listener.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d(LOG_TAG, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Codes not in getErrorReason map to an empty reason, which logs "onAdFailedToLoad
                // ()".
                String toastText = String.format("onAdFailedToLoad (%s)", getErrorReason(errorCode));
                Log.d(LOG_TAG, toastText);
            }
        });
        // Build a request.
        adRequest = new AdRequest.Builder().build();

        // Load the interstitial.
        interstitialAd.loadAd(adRequest);
    }

    /** Shows the interstitial if it has been loaded. */
    public void displayInterstitial() {
        // A call made before loading has finished does nothing, and nothing here retries the show.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            Log.d(LOG_TAG, "Show Ad");
        }
    }

    /** Shows the loaded interstitial with a chance of one in prob. */
    private void displayInterstitial(int prob) {
        if (interstitialAd.isLoaded()) {
            Random rand = new Random();
            rand.setSeed(System.currentTimeMillis());
            // nextInt(prob) yields 0 to prob - 1 and the ad shows only on 0, so prob 4 gives a
            // one-in-four chance; prob must be positive or nextInt throws
            // IllegalArgumentException.
            int num = rand.nextInt(prob);
            Log.d(LOG_TAG, "Prob: "+num);
            if(num == 0) {
                interstitialAd.show();
            }
        }
    }

    /**
     * Gets a string error reason from an error code.
     */
    private String getErrorReason(int errorCode) {
        String errorReason = "";

        // Maps the four AdRequest error constants to short text for the log.
        switch(errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
            default:
                break;
        }
        return errorReason;
    }
}
