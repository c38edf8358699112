/*
 * Checks that when setCategories cannot write its data, the app starts the main activity.
 */
package com.renvetia.nativox.managers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.renvetia.nativox.AppTestCase;
import com.renvetia.nativox.activities.ActivityMain;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

public class NVPreferencesManagerTest extends AppTestCase {

    @Test
    public void categoriesThatCannotBeSavedLeadBackToTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A directory named categories occupies the path, so saving a file there fails.
        new File(app.getFilesDir(), "categories").mkdir();
        NVPreferencesManager.setCategories(new ArrayList<>(), null);
        // Waits until Robolectric records an activity start, then checks that it is ActivityMain.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(ActivityMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
