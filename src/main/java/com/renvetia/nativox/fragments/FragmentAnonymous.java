/*
 * Dialog for anonymous users. It offers registration, or, when the server-down flag is set in
 * preferences, shows a notice whose button opens an external page and logs an analytics event.
 * onCreateDialog picks the variant and records it in serverDown, which onSaveInstanceState stores
 * so that a recreated dialog builds the same one.
 */
package com.renvetia.nativox.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.customs.NVDialogFragment;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.utils.Utils;

public class FragmentAnonymous extends NVDialogFragment
{
    /**
     * True once the server-down variant has been built; saved under "serverDown" and read back in
     * onCreateDialog.
     */
    private boolean serverDown;

    public static FragmentAnonymous newInstance()
    {
        return new FragmentAnonymous();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // && binds tighter than ||, so this reads as flag || (saved state exists and says
        // serverDown); a fresh show with the flag cleared gives the registration prompt.
        if (NVPreferencesManager.getServerDownError() || savedInstanceState != null && savedInstanceState.getBoolean("serverDown"))
        {
            // The flag is cleared before the dialog is built, so the notice shows once per time
            // the flag is set. The next show falls back to the anonymous prompt; a recreated
            // notice stays a notice.
            NVPreferencesManager.setServerDownError(false);
            serverDown = true;

            AlertDialog.Builder twitterdialog = new AlertDialog.Builder(getActivity());
            twitterdialog.setMessage(getResources().getString(R.string.error_server_down_message)).setPositiveButton(R.string.error_server_down_button_mesage, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Uri addr = Uri.parse("http://social.example/app_news ");
                    Intent twitterview = new Intent(Intent.ACTION_VIEW, addr);

                    // The event is sent before the browser activity starts, so it is logged even
                    // if startActivity then throws because nothing handles the intent.
                    Tracker t = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("Dialog Conection Error ")
                            .setAction("Push to information")
                            .setLabel("Logged")
                            .build());

                    startActivity(twitterview);

                }});
            return twitterdialog.create();


        }
        else
        {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.app_name)
                    .setMessage(R.string.user_is_anonymous);

            builder.setPositiveButton(R.string.register, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // Hands registration to Utils.register with the host activity and a true flag.
                    Utils.register(getActivity(), true);
                }
            });
            // The listener is empty; the button still dismisses the dialog by default.
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                }
            });

            return builder.create();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreateDialog.
        outState.putBoolean("serverDown", serverDown);
    }

}
