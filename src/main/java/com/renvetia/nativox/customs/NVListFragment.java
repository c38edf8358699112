package com.renvetia.nativox.customs;

import android.support.v4.app.Fragment;

import com.renvetia.nativox.analytics.EventListFragment;

public class NVListFragment extends EventListFragment {
    public NVListFragment() {

    }

    /**
     * Same as NVFragment.pushBackStack: replaces the host's container with fades, on the back stack.
     */
    public void pushBackStack(Fragment f) {
        NVFragment.pushBackStack(getActivity(), f);
    }
}
