/*
 * Turns an error code into an app-level reaction. error restarts ActivityMain for JSON_MALFORMED,
 * APACHE_ERROR_CODE and SERVER_NOT_RESPONSE, and does nothing for any other value, including
 * STATUS_FALSE, NO_NETWORK_CONECTION and UNKNOW_ERROR.
 */
package com.renvetia.nativox.HandlerError;

import android.content.Intent;

import com.renvetia.nativox.activities.ActivityMain;
import com.renvetia.nativox.customs.NVApplication;

public class HandlerError {
    public static final int STATUS_FALSE = 1;
    public static final int JSON_MALFORMED = 2;
    public static final int APACHE_ERROR_CODE = 3;
    public static final int SERVER_NOT_RESPONSE = 4;
    public static final int NO_NETWORK_CONECTION = 5;
    public static final int UNKNOW_ERROR=6;

    public static void error(int error){
        switch (error){
            case JSON_MALFORMED:
            case APACHE_ERROR_CODE:
            case SERVER_NOT_RESPONSE:
                return_main_activity();
                break;
        }
    }

    private static void return_main_activity() {
        Intent intent = new Intent(NVApplication.getAppContext(),ActivityMain.class);
        // NEW_TASK is required because the start comes from the application context rather than an
        // activity. CLEAR_TOP removes the activities above an ActivityMain that already exists.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NVApplication.getAppContext().startActivity(intent);
    }
}
