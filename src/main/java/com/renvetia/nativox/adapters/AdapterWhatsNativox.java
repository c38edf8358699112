/*
 * Supplies a fixed five-page pager. Each page is the same fragment type, told which page it is
 * through an "identifier" argument equal to its position. Each page also gets a callback that
 * moves the stored ViewPager one page forward.
 */
package com.renvetia.nativox.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.renvetia.nativox.customs.SmartFragmentStatePagerAdapter;
import com.renvetia.nativox.fragments.FragmentWhatsNativoxPage;
import com.renvetia.nativox.interfaces.fragmentCallback;

public class AdapterWhatsNativox extends SmartFragmentStatePagerAdapter {
    private static final int count = 5;

    ViewPager vp = null;

    public AdapterWhatsNativox(FragmentManager fragmentManager, ViewPager vp) {
        super(fragmentManager);
        this.vp = vp;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle extras = new Bundle();

        // The identifier equals the position, so the pages receive 0 to 4.
        extras.putInt("identifier", position);

        Fragment fragmentPage = FragmentWhatsNativoxPage.newInstance(new fragmentCallback() {
            @Override
            public void onClick() {
                // The current item is read when the callback fires, so the pager moves forward
                // from whatever page is showing then.
                int position = vp.getCurrentItem();
                vp.setCurrentItem(position + 1);
            }
        });
        fragmentPage.setArguments(extras);

        return fragmentPage;
    }

    @Override
    public int getCount() {
        return count;
    }
}
