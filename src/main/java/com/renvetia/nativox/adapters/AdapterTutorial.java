/*
 * Supplies the six pages of a tutorial pager. Page 0 is an explanation web view, pages 1 to 4 are
 * tutorial pages, and page 5 is a video page. The web view and tutorial pages each get a callback
 * that moves the ViewPager one page forward, using the pager passed to the constructor.
 */
package com.renvetia.nativox.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.renvetia.nativox.customs.SmartFragmentStatePagerAdapter;
import com.renvetia.nativox.fragments.FragmentExplanationWebView;
import com.renvetia.nativox.fragments.FragmentTutorialPage;
import com.renvetia.nativox.fragments.FragmentTutorialPageVideo;
import com.renvetia.nativox.interfaces.fragmentCallback;

public class AdapterTutorial extends SmartFragmentStatePagerAdapter {
    /**
     * The page count is fixed, and getItem's position ranges assume exactly six pages.
     */
    private final int count = 6;

    /**
     * The callbacks use this pager to find the current page and advance it.
     */
    private ViewPager vp = null;

    public AdapterTutorial(FragmentManager fragmentManager, ViewPager vp) {
        super(fragmentManager);

        this.vp = vp;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragmentPage = null;

        // Position 0 is the web view page, positions 1 to 4 are tutorial pages, and any other
        // position, which is 5 here, is the video page.
        if (position == 0) {
            fragmentPage = FragmentExplanationWebView.newInstance(new fragmentCallback() {
                @Override
                public void onClick() {
                    int position = vp.getCurrentItem();
                    vp.setCurrentItem(position + 1);
                }
            });
        } else if (position > 0 && position < 5) {
            Bundle extras = new Bundle();
            // The identifier is one less than the position, so position 3 gets identifier 2 and
            // the tutorial pages receive 0 to 3.
            extras.putInt("identifier", position - 1);

            fragmentPage = FragmentTutorialPage.newInstance(new fragmentCallback() {
                @Override
                public void onClick() {
                    int position = vp.getCurrentItem();
                    vp.setCurrentItem(position + 1);
                }
            });
            fragmentPage.setArguments(extras);
        } else {
            fragmentPage = FragmentTutorialPageVideo.newInstance();
        }

        return fragmentPage;
    }

    @Override
    public int getCount() {
        return count;
    }
}
