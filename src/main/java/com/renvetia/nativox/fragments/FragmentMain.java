/*
 * Hosts the main tabbed screen: a custom view pager backed by AdapterMain on the child fragment
 * manager, with a tab strip given five labels, icons and selected icons and then bound to the
 * pager. Anonymous users are switched to tab 1, and newInstance(int) passes a "position" argument
 * that moves the pager after a 200 ms delay.
 */
package com.renvetia.nativox.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvetia.nativox.R;
import com.renvetia.nativox.adapters.AdapterMain;
import com.renvetia.nativox.customs.NVFragment;
import com.renvetia.nativox.customs.VVPagerTabs;
import com.renvetia.nativox.customs.VVViewPager;
import com.renvetia.nativox.managers.NVPreferencesManager;

public class FragmentMain extends NVFragment {

    private VVViewPager viewPagerMain;
    private AdapterMain adapterMain;

    public static FragmentMain newInstance() {

        return new FragmentMain();
    }

    /**
     * The position is a page index into AdapterMain and is applied through setCurrentItem() once
     * the view exists.
     */
    public static FragmentMain newInstance(int position) {

        FragmentMain fragment = new FragmentMain();

        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_main, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Custom view pager
        viewPagerMain = (VVViewPager) view.findViewById(R.id.view_pager_main);

        // Adapter view pager
        adapterMain = new AdapterMain(getChildFragmentManager());
        viewPagerMain.setAdapter(adapterMain);
        // A limit of 5 keeps up to five pages on each side alive, so switching tabs does not
        // destroy and rebuild the other pages.
        viewPagerMain.setOffscreenPageLimit(5);

        // Find tabs
        VVPagerTabs tabsImage = (VVPagerTabs) view.findViewById(R.id.tabs_image);
        // Each of the three arrays holds five entries, one per tab, and all three must be set
        // before setViewPager binds the strip.
        tabsImage.setTexts(new int[]{R.string.profile, R.string.tutorial, R.string.courses, R.string.cart, R.string.contact});
        tabsImage.setImages(new int[]{R.drawable.home, R.drawable.learn, R.drawable.tutorial, R.drawable.cart, R.drawable.contact});
        tabsImage.setSelectedImages(new int[]{R.drawable.home_active, R.drawable.learn_active, R.drawable.tutorial_active, R.drawable.cart_active, R.drawable.contact_active});
        tabsImage.setViewPager(viewPagerMain);

        if (NVPreferencesManager.isUserAnonymous()) {

            // Applied at once, while a "position" argument below is posted with a delay, so for
            // example newInstance(3) first shows tab 1 and then moves to page 3.
            tabsImage.selectTab(1);
        }

        // Arguments are null when the fragment was made by the no-argument newInstance(), so the
        // pager keeps its default page.
        Bundle args = getArguments();

        if (args != null) {

            if (args.containsKey("position")) {

                int position = args.getInt("position", 0);
                setCurrentItem(position);
            }
        }
    }

    /**
     * Does nothing before onViewCreated has set the pager; otherwise it posts the change to the
     * current thread's looper, for example to page 2 after 200 ms.
     */
    public void setCurrentItem(final int item) {

        if (viewPagerMain != null) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    viewPagerMain.setCurrentItem(item);
                }
            }, 200);
        }
    }
}
