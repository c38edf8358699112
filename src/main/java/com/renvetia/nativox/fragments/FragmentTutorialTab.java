/*
 * Tutorial tab whose pager is driven by AdapterTutorial, and which passes its own visibility
 * changes down to the page currently shown.
 */
package com.renvetia.nativox.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.renvetia.nativox.adapters.AdapterTutorial;
import com.renvetia.nativox.customs.NVFragmentTutorial;

public class FragmentTutorialTab extends NVFragmentTutorial {

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public PagerAdapter getPagerAdapter() {
        return new AdapterTutorial(getChildFragmentManager(), viewPager);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(viewPager != null && viewPager.getAdapter() != null
                && viewPager.getAdapter() instanceof AdapterTutorial) {
            // Only the current page receives the hint; a null result from getRegisteredFragment is
            // skipped.
            Fragment fragment = ((AdapterTutorial) viewPager.getAdapter()).getRegisteredFragment(viewPager.getCurrentItem());
            if(fragment != null)
                fragment.setUserVisibleHint(isVisibleToUser);
        }
    }
}
