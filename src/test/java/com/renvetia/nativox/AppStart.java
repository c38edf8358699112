/*
 * Runs as a single JUnit test, or from main, which exits with 0 on success and 1 on failure. The
 * test starts the backend and sets the device id. It then builds ActivityMain through its whole
 * start-up lifecycle and, if ActivityMain launched another activity, builds that one from the same
 * intent. After letting the main looper run for a second, it prints the visible texts and renders
 * the window into a PNG.
 */
package com.renvetia.nativox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvetia.nativox.activities.ActivityMain;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import stubs.backend.Backend;

/** The app's start under Robolectric as its host: launches ActivityMain as Android would, follows the
 *  activity it opens, prints the texts the screen shows and writes a screenshot to target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        // JUnitCore honours the class's RunWith annotation, so the Android environment is set up
        // just as it is under a build tool.
        System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Backend.start();
        // The device's id, which every device has and the app sends with each request.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric");
        Activity activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Takes the first activity that ActivityMain started, if any. Activities started by the
        // followed screen are not followed.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // Advances the looper clock by one second and runs the posted and delayed messages that
        // fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Using Math.max with 1 keeps createBitmap from throwing when layout left the root at zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void printTexts(View view) {
        // Returning on a hidden or gone view also skips all of its children, so only what the
        // screen shows is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so a parent's text prints before its children's texts.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
