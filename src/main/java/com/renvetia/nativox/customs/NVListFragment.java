package com.renvetia.nativox.customs;

import android.support.v4.app.Fragment;

import com.renvetia.nativox.R;
import com.renvetia.nativox.activities.ActivityLogin;
import com.renvetia.nativox.analytics.EventListFragment;

public class NVListFragment extends EventListFragment {
    public NVListFragment() {

    }

    /**
     * Same as NVFragment.pushBackStack: replaces the host's container with fades, on the back stack.
     */
    public void pushBackStack(Fragment f) {
        int container = R.id.container_main;

        if (getActivity() instanceof ActivityLogin) {
            container = R.id.container_login;
        }

        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .replace(container, f).addToBackStack(null).commit();
    }
}
