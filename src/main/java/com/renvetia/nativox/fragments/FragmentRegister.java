/*
 * Registration dialog that checks the name, email, password and terms checkbox, then passes the
 * details to a verification dialog instead of registering here. It also turns part of the terms
 * text into a link, sets a language preference from the phone locale or a spinner, sets up a
 * Facebook login button with its read permissions, and switches to the login fragment in whichever
 * host activity contains it.
 */
package com.renvetia.nativox.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.SessionDefaultAudience;
import com.facebook.widget.LoginButton;
import com.renvetia.nativox.R;
import com.renvetia.nativox.activities.ActivityLogin;
import com.renvetia.nativox.activities.ActivityMain;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.customs.NVDialogFragment;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.utils.ViewUtils;

import java.text.Normalizer;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FragmentRegister extends NVDialogFragment {
    private EditText editTextUserName;
    private EditText editTextEmail;
    private EditText editTextPassword;
    private Button buttonRegister;
    private LoginButton buttonLoginFB;
    private Button buttonToLogin;
    private CheckBox checkBoxDataProtection;

    public FragmentRegister() {
    }

    public static FragmentRegister newInstance() {
        return new FragmentRegister();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Language names for the spinner. Their positions are the values stored through
        // setLanguage.
        String idiomas[] = getActivity().getResources().getStringArray(R.array.idiomas_array);

        View panel = view.findViewById(R.id.register_panel);
        panel.setBackground(ViewUtils.getRoundedShape(10, getResources().getColor(R.color.login_panel)));

        //Url de condiciones legales y privacidad
        TextView textView = (TextView) view.findViewById(R.id.terms_data_protection_text);

        textView.setClickable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        String url = getResources().getString(R.string.terms_data_protection_url);
        String linkText = getResources().getString(R.string.accept_terms_data_protection);
        String linkedText = getResources().getString(R.string.accept_terms_data_protection_link);
        // Both strings are lowercased and have their accent marks removed, using NFD and then
        // dropping non-ASCII characters, so the link phrase is found whatever its case or accents.
        String lowerText = linkText.toLowerCase();
        lowerText = Normalizer.normalize(lowerText, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
        String lowerLinkedText = linkedText.toLowerCase();
        lowerLinkedText = Normalizer.normalize(lowerLinkedText, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
        int indexOfLinked = lowerText.indexOf(lowerLinkedText);
        SpannableString spannableString = new SpannableString(linkText);
        // The span covers the link phrase inside the full text, using the index found in the
        // normalized copy.
        spannableString.setSpan(new URLSpan(url), indexOfLinked, indexOfLinked + linkedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);

        //Listas de idiomas
        Spinner lista_idiomas = (Spinner) view.findViewById(R.id.spinner_language);
        ArrayAdapter<String> listaIdiomas = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, idiomas);
        // When the user picks a language, its spinner position is stored as the language
        // preference.
        lista_idiomas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Preferencias de usuario
                NVPreferencesManager.setLanguage(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        lista_idiomas.setAdapter(listaIdiomas);

        //Preselección de lo idiomas del movil
        List<String> iso_language = Arrays.asList(getActivity().getResources().getStringArray(R.array.iso_idiomas_array));

        // Looks up the device language code in the ISO list. A code that is not in the list gives
        // -1, which falls back to position 0.
        int posicion_idioma = iso_language.indexOf(Locale.getDefault().getLanguage());
        if (posicion_idioma < 0) {
            posicion_idioma = 0;
        }

        //Preferencias de usuario
        NVPreferencesManager.setLanguage(posicion_idioma);

        //Mostrar solo si el idioma del movil es ingles
        lista_idiomas.setVisibility(View.VISIBLE);
        // Only English devices see the spinner, preselected at the position matching the locale;
        // all other devices hide it and select position 0.
        if (!Locale.getDefault().getLanguage().equals("en")) {
            lista_idiomas.setVisibility(View.GONE);
            lista_idiomas.setSelection(0);
        } else {
            lista_idiomas.setSelection(posicion_idioma);
        }

        editTextUserName = (EditText) view.findViewById(R.id.editTextUserName);
        editTextEmail = (EditText) view.findViewById(R.id.editTextEmail);
        editTextPassword = (EditText) view.findViewById(R.id.editTextPassword);
        buttonRegister = (Button) view.findViewById(R.id.buttonRegister);
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });
        checkBoxDataProtection = (CheckBox) view.findViewById(R.id.checkBoxDataProtection);
        buttonLoginFB = (LoginButton) view.findViewById(R.id.buttonLoginFb);
        // Asks Facebook for profile, friends and email read access, with posts visible to everyone
        // by default.
        buttonLoginFB.setReadPermissions(Arrays.asList("public_profile", "user_friends", "email"));
        buttonLoginFB.setDefaultAudience(SessionDefaultAudience.EVERYONE);
        buttonToLogin = (Button) view.findViewById(R.id.button_to_login_in_register);
        buttonToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this screen with the login fragment in the host's container.
                pushFragment(FragmentLogin.newInstance());
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure with a toast: a name under 2 characters,
     * an email that Patterns.EMAIL_ADDRESS rejects, a password under 5 characters, then the terms
     * checkbox. For example, a 4-character password fails even when the email is valid.
     */
    private void register() {
        String userName = editTextUserName.getText().toString();
        String email = editTextEmail.getText().toString();
        String password = editTextPassword.getText().toString();
        if (userName.length() < 2) {
            Toast.makeText(NVApplication.getAppContext(), getResources().getString(R.string.invalid_user_name), Toast.LENGTH_SHORT).show();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(NVApplication.getAppContext(), getResources().getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
        } else if (password.length() < 5) {
            Toast.makeText(NVApplication.getAppContext(), getResources().getString(R.string.invalid_password), Toast.LENGTH_SHORT).show();
        } else if (!checkBoxDataProtection.isChecked()) {
            Toast.makeText(NVApplication.getAppContext(), getResources().getString(R.string.must_accept_terms_data_protection), Toast.LENGTH_SHORT).show();
        } else {
            dismissKeyboard();
            // The verification dialog receives the entered credentials and is shown through this
            // fragment's fragment manager.
            FragmentDialogVerify.newInstance(userName, email, password).show(getFragmentManager(), getClass().getName());
        }
    }

    /**
     * Hides the soft keyboard for each of the three fields' windows before the next dialog opens.
     */
    private void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextUserName.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editTextEmail.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editTextPassword.getWindowToken(), 0);
    }

    /**
     * Picks the container from the host type: container_login for ActivityLogin and container_main
     * for ActivityMain. Fade animations and the back stack entry let Back return to this screen.
     */
    private void pushFragment(Fragment fragment) {
        int container = 0;
        if (getActivity() instanceof ActivityLogin) {
            container = R.id.container_login;
        } else if (getActivity() instanceof ActivityMain) {
            container = R.id.container_main;
        }
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .replace(container, fragment).addToBackStack(null).commit();
    }
}
