package com.renvetia.nativox.adapters;

import com.renvetia.nativox.AppTestCase;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.renvetia.nativox.fragments.FragmentCart;
import com.renvetia.nativox.fragments.FragmentCategories;
import com.renvetia.nativox.fragments.FragmentContact;
import com.renvetia.nativox.fragments.FragmentProfile;
import com.renvetia.nativox.fragments.FragmentTutorialTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

public class AdapterMainTest extends AppTestCase {

    @Test
    public void pagesFollowTheTabOrderWithTheCartAtActivityMainCart() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AdapterMain adapter = new AdapterMain(activity.getSupportFragmentManager());
        Class<?>[] expected = {FragmentProfile.class, FragmentTutorialTab.class, FragmentCategories.class,
                FragmentCart.class, FragmentContact.class};

        assertEquals(expected.length, adapter.getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], adapter.getItem(i).getClass());
        }
    }
}
