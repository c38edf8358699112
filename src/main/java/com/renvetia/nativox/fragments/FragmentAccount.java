/*
 * Account settings screen that pre-fills email and user name from stored preferences, checks edits
 * and sends them to the REST service, with extra buttons for logout and a data reload.
 * onViewCreated binds the fields and buttons. The save button runs updateSettings, which checks
 * the fields in a fixed order and then calls one of two updateUser overloads, picked by whether
 * the user logged in with Facebook. A successful update writes the email and name back to
 * preferences, so the next pre-fill shows the new values. The refresh button reloads categories
 * through NVPreferencesManager behind a blocking progress dialog.
 */
package com.renvetia.nativox.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.customs.NVFragment;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.models.Category;
import com.renvetia.nativox.network.NVRESTClient;

import java.util.List;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentAccount extends NVFragment
{
    /**
     * Bound in onViewCreated; updateSettings and dismissKeyboard read these, so they need the view
     * to have been created first.
     */
    private EditText editTextEmail;
    private EditText editTextUsername;
    private EditText editTextPassword;
    private EditText editTextNewPassword;
    private EditText editTextConfirmPassword;

    private Button buttonSave;
    private Button buttonLogout;
    private Button buttonRefresh;

    /**
     * Plain factory; the fragment carries no argument bundle.
     */
    public static FragmentAccount newInstance()
    {
        return new FragmentAccount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated without a parent, so the root's layout parameters are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_account, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        editTextEmail = (EditText) view.findViewById(R.id.editTextEmail);
        editTextUsername = (EditText) view.findViewById(R.id.editTextUserName);
        editTextPassword = (EditText) view.findViewById(R.id.editTextPassword);
        editTextNewPassword = (EditText) view.findViewById(R.id.editTextNewPassword);
        editTextConfirmPassword = (EditText) view.findViewById(R.id.editTextConfirmPassword);

        buttonSave = (Button) view.findViewById(R.id.button_save);
        buttonSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                updateSettings();
            }
        });

        buttonLogout = (Button) view.findViewById(R.id.button_logout);
        buttonRefresh = (Button) view.findViewById(R.id.button_refresh);

        buttonLogout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The logout step is shown as a dialog fragment under the child fragment manager,
                // so it follows this fragment's lifecycle.
                FragmentLogOut.newInstance().show(getChildFragmentManager(), "logOut");
            }
        });

        buttonRefresh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                refresh();
            }
        });

        //Si tiene valores no reseteo.
        if (editTextUsername.getText().length() == 0)
        {
            // Only the user name is tested, so a blank name next to a typed email still gets both
            // fields overwritten from preferences.
            editTextEmail.setText(NVPreferencesManager.getUserEmail());
            editTextUsername.setText(NVPreferencesManager.getUserName());
        }

        //Si no ha logueado desde la app, oculto el cambio de contraseña
        if (NVPreferencesManager.userLoggedFrom() == NVPreferencesManager.LoggedFrom.LOGGED_FROM_FACEBOOK)
        {
            // This Facebook-login test is the one updateSettings uses to skip password
            // validation. Hiding these fields and skipping their checks must stay in sync.
            editTextNewPassword.setVisibility(View.GONE);
            editTextConfirmPassword.setVisibility(View.GONE);
        }
    }

    /**
     * Adds nothing beyond load_data, so the two are interchangeable for callers.
     */
    public void refresh()
    {
        load_data();
    }

    public void load_data()
    {
        // Not cancellable, so the screen stays blocked until the categories callback dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        NVPreferencesManager.resetCategories(new NVPreferencesManager.NVPreferencesListener()
        {
            @Override
            public void onGetCategories(List<Category> categories, Error error)
            {
                // If the fragment is no longer attached, the callback stops here without touching
                // resources or showing a toast, since getActivity() may be null.
                if (!isAdded()) return;
                progressDialog.dismiss();

                if (error == null)
                {
                    // The success text is a literal, not a string resource, so it is not
                    // translated.
                    Toast.makeText(getActivity(), "Carga Correcta", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void updateSettings()
    {
        // Values are read once here and captured by the callbacks below, so edits made while the
        // request runs do not change what is stored on success.
        String email = editTextEmail.getText().toString();
        String username = editTextUsername.getText().toString();
        String password = editTextNewPassword.getText().toString();
        String confirmPassword = editTextConfirmPassword.getText().toString();

        Pattern patternEmail = Patterns.EMAIL_ADDRESS;

        //email incorrecto
        if (!patternEmail.matcher(email).matches())
        {
            Toast.makeText(NVApplication.getAppContext(), getResources().getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
        }
        //username incorrecto
        else if (username.length() < 2)
        {
            // Reached when the name is under two characters, e.g. "a"; "ab" passes.
            Toast.makeText(NVApplication.getAppContext(), getResources().getString(R.string.invalid_user_name), Toast.LENGTH_SHORT).show();
        }
        //password si ha logueado desde la app
        else if (NVPreferencesManager.userLoggedFrom() != NVPreferencesManager.LoggedFrom.LOGGED_FROM_FACEBOOK)
        {
            // Only the new-password field is checked: a length of 4 fails and 5 passes, and the
            // confirmation must then match exactly, case included.
            if (password.length() < 5)
            {
                Toast.makeText(NVApplication.getAppContext(), getResources().getString(R.string.invalid_password), Toast.LENGTH_SHORT).show();
            }
            else if(!password.equals(confirmPassword))
            {
                Toast.makeText(NVApplication.getAppContext(), getResources().getString(R.string.passwords_not_match), Toast.LENGTH_SHORT).show();
            }
            else
            {
                // The keyboard is closed only once every check passes; after a validation toast it
                // stays open so the user can correct the field.
                dismissKeyboard();
                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getResources().getString(R.string.loading));
                progressDialog.show();

                // The app-login overload also sends the new password; both overloads receive the
                // trailing "1" as is.
                NVRESTClient.getService().updateUser(NVPreferencesManager.getUserId(), NVPreferencesManager.getToken(), email, username, password, "1", new Callback<String>()
                {
                    @Override
                    public void success(String stringObject, Response response)
                    {
                        // This dialog is cancellable, unlike the one in load_data, so it can be
                        // dismissed while the request is still running.
                        progressDialog.dismiss();
                        // Preferences change only after the server accepts the update, so a failed
                        // request leaves the stored email and name as they were.
                        NVPreferencesManager.getEditor().putString(NVPreferencesManager.USER_EMAIL, email).putString(NVPreferencesManager.USER_NAME, username).apply();
                        Toast.makeText(NVApplication.getAppContext(), NVApplication.getAppContext().getString(R.string.settings_change_correctly), Toast.LENGTH_SHORT).show();
                        // On success the screen leaves the back stack, unless the user already
                        // left it; on failure it stays with the typed values intact.
                        if (isAdded()) popBackStack();
                    }

                    @Override
                    public void failure(RetrofitError error)
                    {
                        progressDialog.dismiss();
                        // The Retrofit error text is shown raw; the fields keep their input for
                        // another attempt.
                        Toast.makeText(NVApplication.getAppContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        // logueo desde otro app
        else
        {
            dismissKeyboard();
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.show();

            //actualizar usuario de otra app.
            NVRESTClient.getService().updateUser(NVPreferencesManager.getUserId(), NVPreferencesManager.getToken(), email, username, "1", new Callback<String>()
            {
                @Override
                public void success(String stringObject, Response response)
                {
                    // Same success handling as the app-login branch; a change to one should be
                    // mirrored in the other.
                    progressDialog.dismiss();
                    NVPreferencesManager.getEditor().putString(NVPreferencesManager.USER_EMAIL, email).putString(NVPreferencesManager.USER_NAME, username).apply();
                    Toast.makeText(NVApplication.getAppContext(), NVApplication.getAppContext().getString(R.string.settings_change_correctly), Toast.LENGTH_SHORT).show();
                    if (isAdded()) popBackStack();
                }

                @Override
                public void failure(RetrofitError error)
                {
                    progressDialog.dismiss();
                    Toast.makeText(NVApplication.getAppContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    //cerrar el teclado de todos los campos
    private void dismissKeyboard()
    {
        // Needs an attached activity; it is only reached from the save click while the view is
        // showing.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        // Called once per field, hidden ones included; flag 0 requests no special hide behaviour.
        imm.hideSoftInputFromWindow(editTextEmail.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editTextUsername.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editTextPassword.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editTextNewPassword.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editTextConfirmPassword.getWindowToken(), 0);
    }
}
