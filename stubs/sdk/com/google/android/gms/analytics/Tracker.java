// Stand-in for Google Play services analytics Tracker: takes hits and only logs them.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.d("GAv4", "screen=" + screenName + " hit=" + params);
    }
}
