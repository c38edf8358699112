/*
 * Pager fragment for the introductory pages, supplying an AdapterWhatsNativox built on the child
 * fragment manager and the inherited viewPager.
 */
package com.renvetia.nativox.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.renvetia.nativox.adapters.AdapterWhatsNativox;
import com.renvetia.nativox.customs.NVFragmentTutorial;

public class FragmentWhatsNativox extends NVFragmentTutorial {

    @Override
    public PagerAdapter getPagerAdapter() {
        return new AdapterWhatsNativox(getChildFragmentManager(), viewPager);
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
