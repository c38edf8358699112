/*
 * Checks two adapters. The main pager adapter must have five pages in the order profile, tutorial,
 * categories, cart, contact, which puts the cart at index 3. The panels adapter gets one panel
 * with a side panel, a colour and background resource -1, and its row's side panel must be drawn
 * in that colour.
 */
package com.renvetia.nativox.adapters;

import com.renvetia.nativox.AppTestCase;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ShapeDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.renvetia.nativox.R;

import com.renvetia.nativox.fragments.FragmentCart;
import com.renvetia.nativox.fragments.FragmentCategories;
import com.renvetia.nativox.fragments.FragmentContact;
import com.renvetia.nativox.fragments.FragmentProfile;
import com.renvetia.nativox.fragments.FragmentTutorialTab;
import com.renvetia.nativox.models.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

public class AdapterMainTest extends AppTestCase {

    @Test
    public void pagesFollowTheTabOrderWithTheCartAtActivityMainCart() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The adapter needs only a fragment manager. getItem builds each page when asked.
        AdapterMain adapter = new AdapterMain(activity.getSupportFragmentManager());
        Class<?>[] expected = {FragmentProfile.class, FragmentTutorialTab.class, FragmentCategories.class,
                FragmentCart.class, FragmentContact.class};

        assertEquals(expected.length, adapter.getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], adapter.getItem(i).getClass());
        }
    }

    @Test
    public void aSidePanelIsDrawnInItsPanelsColour() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Panel panel = new Panel();
        // With resource -1 and a colour set, the test expects the colour to fill the side panel.
        panel.setBackgroundResource(-1);
        panel.setBackgroundColor(0xFF2E6DA4);
        panel.setSidePanel(new Panel());
        // A null convertView and a null parent make the adapter inflate a fresh row.
        View row = new AdapterPanels(activity, Arrays.asList(panel)).getView(0, null, null);
        // The cast fails the test if the side panel's background is not a ShapeDrawable.
        assertEquals(0xFF2E6DA4, ((ShapeDrawable) row.findViewById(R.id.side_panel).getBackground()).getPaint().getColor());
    }
}
