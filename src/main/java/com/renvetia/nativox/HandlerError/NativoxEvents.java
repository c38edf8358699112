/*
 * Holds event types; ResetActivity carries the activity that posted it, as ActivityLesson does
 * just before it finishes.
 */
package com.renvetia.nativox.HandlerError;

import android.app.Activity;

public class NativoxEvents {
    public static class ResetActivity{

        Activity activity;

        public  ResetActivity(Activity activity){
            this.activity = activity;
        }
        public Activity getActivity(){
            return activity;
        }

    }
}
