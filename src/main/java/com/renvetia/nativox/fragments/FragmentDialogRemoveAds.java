/*
 * Builds an AlertDialog around the fragment_remove_ads layout. Confirming restarts ActivityMain on
 * its courses tab and finishes the current activity; cancel only dismisses the dialog.
 */
package com.renvetia.nativox.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.renvetia.nativox.R;
import com.renvetia.nativox.activities.ActivityMain;
import com.renvetia.nativox.customs.NVDialogFragment;

/**
 * Offers to remove the ads, which stop once any course is bought: the button opens the courses
 * tab.
 */
public class FragmentDialogRemoveAds extends NVDialogFragment {

    /**
     * Factory with no arguments, since the dialog carries no state.
     */
    public static FragmentDialogRemoveAds newInstance() {
        return new FragmentDialogRemoveAds();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated without a parent; the dialog attaches the view itself.
        builder.setView(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_remove_ads, null, false));

        builder.setPositiveButton(R.string.remove_ads, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Same hand-over as FragmentRemainingTime's toCart, on the courses tab.
                Intent intent = new Intent(getActivity(), ActivityMain.class);
                // CLEAR_TOP reuses an ActivityMain already in the task and drops the activities
                // above it, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle b = new Bundle();
                b.putInt("tab_option", ActivityMain.COURSES);
                intent.putExtras(b);
                startActivity(intent);
                // Finishing after startActivity closes the screen that opened the dialog, so back
                // does not return to it.
                getActivity().finish();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }
}
