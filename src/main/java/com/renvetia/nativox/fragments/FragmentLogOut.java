/*
 * Builds a titled AlertDialog from string resources. Only the OK listener acts, handing the
 * activity the dialog is attached to over to Utils.logOut.
 */
package com.renvetia.nativox.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NVDialogFragment;
import com.renvetia.nativox.utils.Utils;

/**
 * Asks before logging out; on confirmation Utils.logOut clears the session and opens the login.
 */
public class FragmentLogOut extends NVDialogFragment {

    /**
     * Factory with no arguments, so the framework can recreate the dialog through its default
     * constructor.
     */
    public static FragmentLogOut newInstance() {
        return new FragmentLogOut();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.logout).setMessage(R.string.logout_message);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // getActivity is read when the button is clicked, not when the dialog is built.
                Utils.logOut(getActivity());
            }
        });
        // Cancel only closes the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }
}
