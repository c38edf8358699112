/*
 * Exposes navigation calls to JavaScript in a WebView: each annotated method maps to a tab
 * position in ActivityMain or to a position in FragmentTutorialTab. Every call hands its UI work
 * to the activity's main looper, since bridge methods are invoked off the main thread.
 */
package com.renvetia.nativox.network.VVNetwork;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.renvetia.nativox.activities.ActivityMain;
import com.renvetia.nativox.fragments.FragmentTutorialTab;

/**
 * Utility to handle JavaScript calls to Android native code.
 */
public class WebAppInterface {
    Context mContext;
    Activity mActivity;
    /** Instantiate the interface and set the context */
    public WebAppInterface(Activity activity) {
        mContext = activity.getApplicationContext();
        mActivity = activity;
    }

    @JavascriptInterface
    public void go_to_profile() {
        go_to(0);
    }

    @JavascriptInterface
    public void go_to_tutorial() {
        // Same posting pattern as go_to, but moves the tutorial fragment through its static
        // change_position instead of switching a tab.
        new Thread(new Runnable() {
            public void run() {
                Handler mainHandler = new Handler(mActivity.getMainLooper());

                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        FragmentTutorialTab.change_position(1);
                    }
                };
                mainHandler.post(myRunnable);
            }
        }).start();
    }

    @JavascriptInterface
    public void go_to_courses() {
        go_to(ActivityMain.COURSES);
    }

    @JavascriptInterface
    public void go_to_cart() {
        go_to(ActivityMain.CART);
    }

    @JavascriptInterface
    public void go_to_contact() {
        go_to(4);
    }

    /**
     * Starts a short-lived thread whose only job is to post the tab switch to the main looper,
     * where selectTab runs. The activity given to the constructor must be an ActivityMain, or the
     * cast fails on the main thread.
     */
    public void go_to(final int position) {
        new Thread(new Runnable() {
            public void run() {
                Handler mainHandler = new Handler(mActivity.getMainLooper());

                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        ((ActivityMain) mActivity).selectTab(position);
                    }
                };
                mainHandler.post(myRunnable);
            }
        }).start();
    }
}
