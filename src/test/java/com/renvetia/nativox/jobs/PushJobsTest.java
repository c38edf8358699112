/*
 * Checks that a push delivered to the app becomes a notification showing its alert, and that
 * opening that notification starts ActivityMain. One ActivityMonitor is registered before the
 * loop, so its hit count keeps growing across both pushes. `pushes` tracks how many notifications
 * have been opened so far, which is the count the monitor must match.
 */
package com.renvetia.nativox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.renvetia.nativox.AppTestCase;
import com.renvetia.nativox.activities.ActivityMain;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

public class PushJobsTest extends AppTestCase {

    @Test
    public void aPushShowsItsAlertAndOpeningItStartsTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Posted notifications are read back through this manager's shadow.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Parse opens the app through a TaskStackBuilder, which Robolectric does not list as started: a monitor counts it.
        Instrumentation.ActivityMonitor opened = ShadowInstrumentation.getInstrumentation().addMonitor(ActivityMain.class.getName(), null, true);
        int pushes = 0;
        for (String alert : new String[] {"Nueva lección disponible", "Te quedan 5 minutos gratis"}) {
            // As Parse's push service hands a push to the app.
            app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                    .putExtra("com.parse.Data", new JSONObject().put("alert", alert).toString()));
            // Runs the queued broadcast delivery on the main looper, so the notification is posted
            // before the search below.
            shadowOf(Looper.getMainLooper()).idle();
            // Matches on content text; if several notifications match, the last one wins, and if
            // none match, `shown` stays null and the assertion fails.
            Notification shown = null;
            for (Notification n : shadowOf(manager).getAllNotifications())
                if (alert.equals(String.valueOf(shadowOf(n).getContentText()))) shown = n;
            assertNotNull("no notification shows " + alert, shown);
            // Opening the notification fires its content intent, the OPEN broadcast to ParsePushBroadcastReceiver.
            shown.contentIntent.send();
            // Delivers the OPEN broadcast sent by `contentIntent` and lets it start the screen
            // before the monitor is read.
            shadowOf(Looper.getMainLooper()).idle();
            // Pre-increment: the first alert expects 1 hit and the second expects 2, so each
            // opened notification must add exactly one start.
            assertEquals(++pushes, opened.getHits());
        }
    }
}
