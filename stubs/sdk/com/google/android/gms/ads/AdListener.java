// Stand-in for Google Play services ads AdListener: load callbacks with empty defaults.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
