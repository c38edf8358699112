package com.renvetia.nativox.customs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvetia.nativox.R;

/**
 * Hosts a pager of tutorial pages; subclasses supply its adapter.
 */
public abstract class NVFragmentTutorial extends NVFragment {

    /**
     * The pager of the tutorial whose view exists now, for change_position.
     */
    private static ViewPager livePager;

    protected ViewPager viewPager;

    public abstract PagerAdapter getPagerAdapter();

    /**
     * Moves the live tutorial pager to the given page; does nothing when no tutorial is shown.
     */
    public static void change_position(int position) {
        if (livePager != null) {
            livePager.setCurrentItem(position);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tutorial, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set before getPagerAdapter, because the adapters keep it for their "next page" callbacks.
        viewPager = (ViewPager) view.findViewById(R.id.view_pager_tutorial);
        viewPager.setAdapter(getPagerAdapter());
        livePager = viewPager;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (livePager == viewPager) {
            livePager = null;
        }
    }
}
