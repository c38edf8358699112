// Stand-in for Facebook SDK 3.x UiLifecycleHelper: registers the activity's callback for session state changes.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Unlike the SDK helper, lifecycle calls here don't restore, save or complete sessions.
 */
public class UiLifecycleHelper {

    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
        Session.callbacks.add(callback);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onPause() {
    }

    public void onDestroy() {
        Session.callbacks.remove(callback);
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
