/*
 * Fragment base class that adds back-stack navigation helpers on top of the analytics base.
 * pushBackStack replaces the activity's main container, or the login container inside
 * ActivityLogin, with fade animations and records the change on the back stack. The pop methods
 * undo the last recorded change, either right away or queued.
 */
package com.renvetia.nativox.customs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.renvetia.nativox.R;
import com.renvetia.nativox.activities.ActivityLogin;
import com.renvetia.nativox.analytics.EventFragment;

public abstract class NVFragment extends EventFragment {
    public NVFragment() {

    }

    public void pushBackStack(Fragment f) {
        pushBackStack(getActivity(), f);
    }

    /**
     * Package-level static form, so other classes in this package can push a fragment onto any
     * FragmentActivity.
     */
    static void pushBackStack(FragmentActivity activity, Fragment f) {
        int container = R.id.container_main;

        if (activity instanceof ActivityLogin) {
            container = R.id.container_login;
        }

        // commit is asynchronous; the replacement happens later on the main thread, and pressing
        // back undoes it through the unnamed back-stack entry.
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .replace(container, f).addToBackStack(null).commit();
    }

    public void popBackStackImmediate() {
        // Pops synchronously and returns only after the fragment change has run; the fragment must
        // still be attached for getActivity to return an activity.
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    public void popBackStack() {
        // Queues the pop, unlike popBackStackImmediate, so it runs after the current main-thread
        // work.
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
