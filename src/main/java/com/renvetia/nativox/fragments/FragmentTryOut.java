/*
 * Entry screen inside container_login with buttons to log in, register or try the app free, each
 * pushing its fragment onto the back stack with fade animations. newInstance can ask for login or
 * register to open at once. Otherwise the first visit opens the tutorial fragment
 * FragmentWhatsNativox a single time, recorded through the user_viewed_tutorial preference.
 */
package com.renvetia.nativox.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NVFragment;
import com.renvetia.nativox.managers.NVPreferencesManager;

public class FragmentTryOut extends NVFragment {

    private Button buttonTryFree, buttonToLogin, buttonToRegister;
    /**
     * Plain fields set by newInstance rather than arguments, so a fragment rebuilt through the
     * default constructor starts with both set to false.
     */
    private boolean toLogin;
    private boolean toRegister;

    public static FragmentTryOut newInstance(boolean toLogin, boolean toRegister) {
        FragmentTryOut fragmentTryOut = new FragmentTryOut();
        fragmentTryOut.toLogin = toLogin;
        fragmentTryOut.toRegister = toRegister;
        return fragmentTryOut;
    }

    public static FragmentTryOut newInstance(boolean toLogin) {
        return newInstance(toLogin, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_try_out, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        buttonToLogin = (Button)view.findViewById(R.id.button_to_login);
        buttonToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushFragment(FragmentLogin.newInstance());
            }
        });

        buttonToRegister = (Button)view.findViewById(R.id.button_to_register);
        buttonToRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushFragment(FragmentRegister.newInstance());
            }
        });

        buttonTryFree = (Button)view.findViewById(R.id.button_try_free);
        buttonTryFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the pending register request; the free trial opens the same registration
                // fragment.
                toRegister = false;
                pushFragment(FragmentRegister.newInstance());
            }
        });

        // Each flag is cleared before pushing, so returning to this fragment from the back stack,
        // which runs onViewCreated again, does not push the same screen a second time.
        if(toLogin) {
            toLogin = false;
            pushFragment(FragmentLogin.newInstance());
        } else if(toRegister) {
            toRegister = false;
            pushFragment(FragmentRegister.newInstance());
        } else {
            Log.d("Tutorial", "Tutorial: " + NVPreferencesManager.isTutorialViewed());
            if (!NVPreferencesManager.isTutorialViewed()) {
                // The flag is stored before the tutorial opens, so the tutorial appears on the
                // first visit only.
                NVPreferencesManager.getEditor().putBoolean("user_viewed_tutorial", true).apply();
                pushFragment(new FragmentWhatsNativox());
            }
        }
    }

    /**
     * Replaces whatever container_login holds, with fades for enter, exit and both back-stack
     * pops; addToBackStack lets Back return here.
     */
    private void pushFragment(Fragment fragment) {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.container_login, fragment)
                .addToBackStack(null)
                .commit();
    }
}
