/*
 * Checks two custom views under the application context. A RoundedLinearLayout, whether built in
 * code or inflated from the lesson media cell, must report a white ShapeDrawable fill. A
 * VVPagerTabs bound to a pager whose adapter has no pages must add no tab views.
 */
package com.renvetia.nativox.customs;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.renvetia.nativox.AppTestCase;
import com.renvetia.nativox.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CustomViewsTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the fill colour of the background. The cast throws, and so fails the test, if the
     * background is not a ShapeDrawable.
     */
    private static int fill(View view) {
        return ((ShapeDrawable) view.getBackground()).getPaint().getColor();
    }

    @Test
    public void aRoundedLayoutMadeInCodeTakesACornerRadius() {
        RoundedLinearLayout layout = new RoundedLinearLayout(context);
        layout.setCornerRadius(6f);
        // Only a radius was set, yet white is expected, so white is the fill for a layout made in
        // code.
        assertEquals(Color.WHITE, fill(layout));
    }

    @Test
    public void aRoundedLayoutIsFilledWithTheWhiteItIsGiven() {
        // Inflated with no parent. The view with id panel in cell_lesson_media must be a
        // RoundedLinearLayout, or the cast throws.
        RoundedLinearLayout panel = (RoundedLinearLayout) LayoutInflater.from(context).inflate(R.layout.cell_lesson_media, null).findViewById(R.id.panel);
        panel.setRoundedColorSelector(Color.WHITE);
        assertEquals(Color.WHITE, fill(panel));
    }

    @Test
    public void pagerTabsOfAPagerWithNoPagesAreEmpty() {
        ViewPager pager = new ViewPager(context);
        // A minimal adapter with zero pages. isViewFromObject only has to compile, since no page
        // exists.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return false;
            }
        });
        VVPagerTabs tabs = new VVPagerTabs(context);
        tabs.setViewPager(pager);
        assertEquals(0, tabs.getChildCount());
    }
}
