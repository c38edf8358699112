/*
 * Drives the email-and-password sign-in screen: login() validates the two fields, and load_data()
 * posts them through the REST client, stores the returned session in preferences, reloads the
 * categories and then opens ActivityMain. The fragment also bolds the sign-up part of the link to
 * the registration screen and sets the Facebook button's read permissions. It reuses or creates
 * the forgot-password dialog, whose positive button checks an email before forgotPasswordTask()
 * posts a reset request. Each request shows a non-cancelable progress dialog, and the callbacks
 * check isAdded() before dismissing it or showing any result.
 */
package com.renvetia.nativox.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.SessionDefaultAudience;
import com.facebook.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.renvetia.nativox.R;
import com.renvetia.nativox.activities.ActivityMain;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.customs.NVFragment;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.models.Category;
import com.renvetia.nativox.network.NVRESTClient;
import com.renvetia.nativox.utils.ViewUtils;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentLogin extends NVFragment {

    private EditText editTextEmail;
    private EditText editTextPassword;
    private Button buttonLogin;
    private Button buttonForgotPassword;
    private LoginButton buttonLoginFB;
    private CheckBox checkBoxRemind;

    /**
     * Kept from onViewCreated so that forgotPassword() shows the same dialog instance that
     * received the positive-button listener.
     */
    private FragmentForgotPassword fragmentForgotPassword;

    public static FragmentLogin newInstance() {

        return new FragmentLogin();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so layout parameters on the root of fragment_login are not
        // resolved against the container; attachment is left to the fragment framework.
        return inflater.inflate(R.layout.fragment_login, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final View panel = view.findViewById(R.id.login_panel);
        // Gives the login panel a background shape with a corner value of 10 and the login_panel
        // color.
        panel.setBackground(ViewUtils.getRoundedShape(10, getResources().getColor(R.color.login_panel)));

        final Button buttonToRegister = (Button) view.findViewById(R.id.buttonRegister);

        String signUp = getResources().getString(R.string.sign_up);
        String askAccount = getResources().getString(R.string.ask_account);
        String toRegister = askAccount + " " + signUp;
        // indexOf returns the first match, so if the ask_account text itself contains the sign-up
        // text, the bold span lands inside the question and not on the trailing word.
        int indexOfSignUp = toRegister.indexOf(signUp);

        SpannableString spannableString = new SpannableString(toRegister);
        // Example: an 8-character question and a 7-character sign-up word give "question signup",
        // 16 characters long, so indexOfSignUp is 9 and the bold span covers characters 9 to 16.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), indexOfSignUp, indexOfSignUp + signUp.length(), 0);
        buttonToRegister.setText(spannableString);

        buttonToRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // Replaces the login screen in container_login and adds the step to the back
                // stack, so Back returns to this form.
                fragmentManager.beginTransaction()
                        .replace(R.id.container_login, FragmentRegister.newInstance())
                        .addToBackStack(null)
                        .commit();
            }
        });

        buttonLoginFB = (LoginButton) view.findViewById(R.id.buttonLoginFb);
        // These permissions are requested when the user signs in with the Facebook button, and the
        // default audience below applies to that same session.
        buttonLoginFB.setReadPermissions(Arrays.asList("public_profile", "user_friends", "email"));
        buttonLoginFB.setDefaultAudience(SessionDefaultAudience.EVERYONE);

        editTextEmail = (EditText) view.findViewById(R.id.editTextEmail);
        editTextPassword = (EditText) view.findViewById(R.id.editTextPassword);

        buttonLogin = (Button) view.findViewById(R.id.buttonLogin);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                login();
            }
        });

        buttonForgotPassword = (Button) view.findViewById(R.id.buttonForgotPassword);
        buttonForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                forgotPassword();
            }
        });

        checkBoxRemind = (CheckBox) view.findViewById(R.id.checkBoxRemind);

        // Pre-fills the remembered email only when the user asked to be remembered and the field
        // is still empty.
        if (NVPreferencesManager.isUserReminded() && editTextEmail.length() == 0) {

            editTextEmail.setText(NVPreferencesManager.getUserEmail());
        }

        // Find forgot password dialog
        fragmentForgotPassword = (FragmentForgotPassword) getFragmentManager().findFragmentByTag("forgotPassword");

        // After the activity is recreated, the dialog may already be registered under the
        // "forgotPassword" tag; reusing it avoids a second instance, and the listener is set again
        // below because it refers to this fragment.
        if (fragmentForgotPassword == null) {

            fragmentForgotPassword = FragmentForgotPassword.newInstance();
        }

        fragmentForgotPassword.setOnClickPositiveButton(new FragmentForgotPassword.OnDialogButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog, int which) {

                // Reads the email from the dialog's own layout, not from this fragment's email
                // field, which has the same id.
                EditText editTextEmail = (EditText) dialog.getDialog().findViewById(R.id.editTextEmail);
                String email = editTextEmail.getText().toString();

                Pattern patternEmail = android.util.Patterns.EMAIL_ADDRESS;

                // An invalid address only shows a toast; the request is sent only for a matching
                // email.
                if (!patternEmail.matcher(email).matches()) {

                    Toast.makeText(NVApplication.getAppContext(), getResources().getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();

                } else {

                    forgotPasswordTask(email);
                }
            }
        });

        // Runs after the remembered-email step, so stored credentials override it, but only when
        // both the stored email and the stored password are non-empty.
        if (NVPreferencesManager.getUserEmail().length() > 0 && NVPreferencesManager.getPassword().length() > 0) {

            editTextEmail.setText(NVPreferencesManager.getUserEmail());
            editTextPassword.setText(NVPreferencesManager.getPassword());
        }
    }

    private void login() {

        String email = editTextEmail.getText().toString();
        String password = editTextPassword.getText().toString();
        Pattern patternEmail = android.util.Patterns.EMAIL_ADDRESS;

        if (!patternEmail.matcher(email).matches()) {

            Toast.makeText(NVApplication.getAppContext(), getResources().getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
        } else if (password.length() < 5) {

            Toast.makeText(NVApplication.getAppContext(), getResources().getString(R.string.invalid_password), Toast.LENGTH_SHORT).show();
        } else {

            // Hides the keyboard before load_data() puts the progress dialog on screen.
            dismissKeyboard();
            load_data(email, password);
        }
    }

    public void load_data(final String email, final String password) {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // Not cancelable, so the user cannot leave the dialog until one of the callbacks dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        NVRESTClient.getService().login(email, password, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject json, Response response) {

                // The preference flag makes the push-channel subscription and its analytics event
                // happen once per installation; later logins skip the whole block.
                if (!NVPreferencesManager.getSubscribed("subscribed_app_usuario_ha_logueado")) {

                    ParsePush.subscribeInBackground(NVApplication.getAppContext().getResources().getString(R.string.app_usuario_ha_logueado));

                    Tracker t = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);

                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("Login")
                            .setAction("Subscribe")
                            .setLabel(NVApplication.getAppContext().getResources().getString(R.string.app_usuario_ha_logueado))
                            .build());

                    NVPreferencesManager.setSubscribed("subscribed_app_usuario_ha_logueado", true);
                }

                // Uses the server's remaining time unless a positive value is already stored and
                // is smaller. For example, server 300 and stored 120 gives 120, while stored 0
                // keeps 300.
                int tiempo_restante = json.get("tiempo_restante").getAsInt();

                if (NVPreferencesManager.getRemainTime() > 0) {

                    if (tiempo_restante > NVPreferencesManager.getRemainTime()) {

                        tiempo_restante = NVPreferencesManager.getRemainTime();
                    }
                }

                // Writes all session fields in one editor batch; apply() commits them to memory at
                // once and to disk in the background, before the categories are reloaded.
                NVPreferencesManager.getEditor()
                        .putString("token", json.get("token").getAsString())
                        .putString("user_id", json.get("id_usuario").getAsString())
                        .putString("user_name", json.get("nombre").getAsString())
                        .putString("user_email", email)
                        .putBoolean("user_reminded", checkBoxRemind.isChecked())
                        .putInt("remain_time", tiempo_restante)
                        .putInt("user_logged_from", NVPreferencesManager.LoggedFrom.LOGGED_FROM_EMAIL)
                        .apply();

                // Tags the push installation with the user id and saves it in the background
                // without waiting for the result.
                ParseInstallation.getCurrentInstallation().put("id_usuario", json.get("id_usuario").getAsString());
                ParseInstallation.getCurrentInstallation().saveInBackground();

                // The main screen opens only after the category cache has been rebuilt for the new
                // session; if that fails, the stored session stays and the user remains on this
                // screen with a toast.
                NVPreferencesManager.resetCategories(new NVPreferencesManager.NVPreferencesListener() {
                    @Override
                    public void onGetCategories(List<Category> categories, Error error) {

                        // A screen left meanwhile (e.g. rotated) has no activity to open the tabs
                        // from; the session is stored already.
                        if (!isAdded()) return;
                        progressDialog.dismiss();

                        if (error == null) {

                            Intent intent = new Intent(getActivity(), ActivityMain.class);
                            // With CLEAR_TOP, any activities above an existing ActivityMain in the
                            // task are removed, and finish() then closes the login activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            getActivity().finish();
                        } else {

                            Toast.makeText(NVApplication.getAppContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {

                // On a failed request nothing is stored; the fields keep their text so the user
                // can retry.
                if (!isAdded()) return;
                progressDialog.dismiss();
                Toast.makeText(NVApplication.getAppContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void forgotPassword() {

        // The tag matches the findFragmentByTag lookup in onViewCreated, so a recreated screen
        // finds this dialog again.
        if (fragmentForgotPassword != null) {

            fragmentForgotPassword.show(getFragmentManager(), "forgotPassword");
        }
    }

    /**
     * The server answers with a single JSON primitive, whose string value is shown directly as the
     * toast message.
     */
    private void forgotPasswordTask(String email) {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        NVRESTClient.getService().forgotPassword(email, new Callback<JsonPrimitive>() {
            @Override
            public void success(JsonPrimitive jsonPrimitive, Response response) {

                if (!isAdded()) return;
                progressDialog.dismiss();
                dismissKeyboard();

                Toast.makeText(NVApplication.getAppContext(), jsonPrimitive.getAsString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void failure(RetrofitError error) {

                if (!isAdded()) return;
                progressDialog.dismiss();
                Toast.makeText(NVApplication.getAppContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Hides the soft keyboard for the windows of both fields, whichever one had focus.
     */
    private void dismissKeyboard() {

        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextEmail.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editTextPassword.getWindowToken(), 0);
    }
}
