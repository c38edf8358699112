/*
 * Dialog that shows a message suggesting that the user register, with a button that starts
 * registration through Utils.register, but only for anonymous users. The cancel argument switches
 * the layout to the background_dialog_80 drawable. With cancel set, cancelling the dialog also
 * pops one entry off the fragment manager's back stack.
 */
package com.renvetia.nativox.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NVDialogFragment;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.utils.Utils;

public class FragmentSugestRegistration extends NVDialogFragment{

    private static final String ARG_MSG = "msg";
    private static final String ARG_CANCEL = "cancel";

    /**
     * Read from the arguments in onCreateDialog and used again by onCancel, so it is set before
     * the dialog can be cancelled.
     */
    private Boolean cancel = false;

    public static FragmentSugestRegistration newInstance(String msg, Boolean cancel) {
        FragmentSugestRegistration fragment = new FragmentSugestRegistration();

        Bundle args = new Bundle();
        args.putString(ARG_MSG, msg);
        args.putBoolean(ARG_CANCEL, cancel);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Shortcut for a dialog that leaves the back stack alone when cancelled.
     */
    public static FragmentSugestRegistration newInstance(String msg) {
        return newInstance(msg, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String msg = null;

        if(getArguments()!=null) {
            msg = getArguments().getString(ARG_MSG);
            cancel = getArguments().getBoolean(ARG_CANCEL);
        }

        final Dialog dialog = new Dialog(getActivity());

        //Quitamos el titulo de la plantilla por defecto
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //Hacemos el fondo transparente
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //Cargamos la plantilla del dialogo personalizado
        dialog.setContentView(R.layout.dialog_suggest);

        if(cancel) {
            LinearLayout layout   = (LinearLayout)dialog.findViewById(R.id.dialogSuggest);
            layout.setBackground(getActivity().getResources().getDrawable(R.drawable.background_dialog_80));
        }

        Button buttonRegister = (Button)dialog.findViewById(R.id.button_register);
        TextView textMSG = (TextView)dialog.findViewById(R.id.textViewMSG);

        textMSG.setText(msg);

        // Touching outside the dialog cancels it, which runs onCancel.
        dialog.setCanceledOnTouchOutside(true);

        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a registered user the tap has no effect, and the dialog stays open.
                if(NVPreferencesManager.isUserAnonymous()) {
                    Utils.register(getActivity(), true);
                }
            }
        });

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Applies only to dialogs created with cancel set; it pops the top back stack entry of the
        // fragment manager holding this dialog.
        if(cancel) {
            getFragmentManager().popBackStack();
        }
    }
}
