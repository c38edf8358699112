/*
 * Checks two start-up paths of ActivityMain. With the tutorial flag set and no session, it
 * finishes and starts ActivityLogin, which shows the login and register buttons. With a stored
 * session, it stays open, starts nothing and shows the tab bar.
 */
package com.renvetia.nativox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.renvetia.nativox.activities.ActivityLogin;
import com.renvetia.nativox.activities.ActivityMain;
import com.renvetia.nativox.managers.NVPreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTestCase {

    @Test
    public void newUserLandsOnTheTryOutButtons() throws Exception {
        // The flag is set first, so the missing session alone decides which screen comes next.
        NVPreferencesManager.getEditor().putBoolean("user_viewed_tutorial", true).commit();
        Activity main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertTrue(main.isFinishing());
        Activity login = followStartedActivity(main);
        assertEquals(ActivityLogin.class, login.getClass());
        assertNotNull(login.findViewById(R.id.button_to_login));
        assertNotNull(login.findViewById(R.id.button_to_register));
    }

    @Test
    public void loggedInUserStaysOnTheTabs() throws Exception {
        logIn("start@example.com");
        Activity main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Not finishing and having started no activity together mean the user stayed on
        // ActivityMain.
        assertTrue(!main.isFinishing() && shadowOf(main).getNextStartedActivity() == null);
        assertNotNull(main.findViewById(R.id.tabs_image));
    }
}
