/*
 * Supplies the five main tab pages to a ViewPager, one fragment per position. FragmentPagerAdapter
 * calls getItem only when a page is first needed and keeps that fragment in the FragmentManager
 * afterwards.
 */
package com.renvetia.nativox.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renvetia.nativox.fragments.FragmentCart;
import com.renvetia.nativox.fragments.FragmentCategories;
import com.renvetia.nativox.fragments.FragmentContact;
import com.renvetia.nativox.fragments.FragmentProfile;
import com.renvetia.nativox.fragments.FragmentTutorialTab;

/**
 * Main tab pages: 0 profile, 1 tutorial, 2 courses, 3 cart (ActivityMain.CART), 4 contact.
 */
public class AdapterMain extends FragmentPagerAdapter {
    /**
     * Must match the cases in getItem. A larger count would make every extra position show the
     * contact page through default.
     */
    private static final int count = 5;

    public AdapterMain(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return FragmentProfile.newInstance();
            case 1:
                return new FragmentTutorialTab();
            case 2:
                return FragmentCategories.newInstance();
            case 3:
                return FragmentCart.newInstance();
            // Reached by position 4 and by any position above it.
            default:
                return FragmentContact.newInstance();
        }
    }

    @Override
    public int getCount() {
        return count;
    }
}
