/*
 * Shows the email and password a user is about to register with and lets them confirm or back out.
 * newInstance packs username, email and password into the fragment arguments, and onCreateView
 * reads them back. The send button calls NVRESTClient's register with the fixed platform "android"
 * under a non-cancellable progress dialog. Success stores the credentials and opens ActivityLogin,
 * while failure closes the dialog and shows the error.
 */
package com.renvetia.nativox.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.renvetia.nativox.R;
import com.renvetia.nativox.activities.ActivityLogin;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.customs.NVDialogFragment;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.network.NVRESTClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentDialogVerify extends NVDialogFragment {

    private static final String USERNAME= "username";
    private static final String MAIL = "mail";
    private static final String PASSWORD = "password";



    /**
     * Arguments go into a Bundle rather than fields, so the framework restores them if the
     * fragment is recreated.
     */
    public static FragmentDialogVerify newInstance(String username, String mail, String password) {

        FragmentDialogVerify fragment = new FragmentDialogVerify();
        Bundle b = new Bundle();
        b.putString(USERNAME, username);
        b.putString(MAIL, mail);
        b.putString(PASSWORD, password);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_verify, container, false);


        final TextView textViewMail = (TextView)v.findViewById(R.id.textview_mail);
        final TextView textViewPassword = (TextView)v.findViewById(R.id.textview_password);

        final Button buttonShowPassword = (Button)v.findViewById(R.id.button_show_password);
        Button buttonSendData = (Button)v.findViewById(R.id.button_send_data);
        Button buttonItsNotCOrrect = (Button)v.findViewById(R.id.button_its_not_correct);

        final String username = getArguments().getString(USERNAME);
        final String email = getArguments().getString(MAIL);
        final String password = getArguments().getString(PASSWORD);

        textViewMail.setText(email);
        textViewPassword.setText(password);

        buttonItsNotCOrrect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // Shows the password text and removes this button, so it works only once per view.
        buttonShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                textViewPassword.setVisibility(View.VISIBLE);
                buttonShowPassword.setVisibility(View.GONE);

            }
        });

        buttonSendData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getResources().getString(R.string.loading));
                // The progress dialog cannot be cancelled by the user, so it stays up until a
                // callback dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();


                NVRESTClient.getService().register(
                        username,
                        email,

                        password,
                        "android",new Callback<JsonObject>() {
                            @Override
                            public void success(JsonObject jsonObject, Response response) {

                                // Credentials are saved before the isAdded check, so they are
                                // stored even if the fragment was detached while the request ran.
                                NVPreferencesManager.setUserEmail(email);
                                NVPreferencesManager.setPassword(password);

                                // Once the fragment is detached, getActivity() returns null, so
                                // all UI work stops here.
                                if (!isAdded()) return;
                                progressDialog.dismiss();
                                // The application context keeps the toast independent of the
                                // Activity, which is finished below. The reply must carry
                                // "mensaje", since get returns null for a missing key and
                                // getAsString would then throw.
                                Toast.makeText(NVApplication.getAppContext(), jsonObject.get("mensaje").getAsString(), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getActivity(), ActivityLogin.class);
                                intent.putExtra("toLogin", true);
                                // CLEAR_TOP brings an existing ActivityLogin in the task forward
                                // and removes the activities above it; the toLogin extra is passed
                                // for that activity to read.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                getActivity().finish();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // On failure both the progress dialog and this dialog close,
                                // leaving the user on the host screen with the error message.
                                if (!isAdded()) return;
                                progressDialog.dismiss();
                                dismiss();
                                Toast.makeText(NVApplication.getAppContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
        return v;
    }

    /**
     * From FragmentLifeCycle
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Dismisses the dialog; buttonItsNotCOrrect calls this.
     */
    public void close(){

        dismiss();
    }
}
