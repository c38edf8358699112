/*
 * Checks the committed R classes against aapt's symbol table and then inflates every layout.
 * symbols reads R.txt into four-part lines, and committed reads the matching static field of R by
 * reflection. The first test compares each id or id array. The second inflates each layout under
 * the app theme and collects every failure, so one run reports them all.
 */
package com.renvetia.nativox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.renvetia.nativox.customs.NVApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResourceIdsTest extends AppTestCase {

    /** Lines of aapt's R.txt, in the build dir beside test-classes. */
    private static List<String[]> symbols() throws Exception {
        // robolectric.properties marks the test-classes directory. R.txt must be at aapt/R.txt in
        // that directory's parent.
        File testClasses = new File(ResourceIdsTest.class.getResource("/robolectric.properties").toURI()).getParentFile();
        List<String[]> lines = new ArrayList<>();
        for (String line : Files.readAllLines(new File(testClasses.getParentFile(), "aapt/R.txt").toPath())) {
            // The limit of 4 keeps a braced array value, which contains spaces, whole in the last
            // part. The parts are value type, resource type, name and value.
            lines.add(line.split(" ", 4));
        }
        return lines;
    }

    private static Object committed(String type, String name) throws Exception {
        // R$ plus the type names the nested class, such as R$layout. getField throws if aapt
        // produced a name that R lacks.
        return Class.forName("com.renvetia.nativox.R$" + type).getField(name).get(null);
    }

    @Test
    public void everyIdAaptGaveMatchesTheCommittedR() throws Exception {
        List<String[]> symbols = symbols();
        // Stops an empty or cut-short R.txt from passing with nothing checked.
        assertTrue(symbols.size() > 500);
        for (String[] s : symbols) {
            Object value = committed(s[1], s[2]);
            if (s[0].equals("int[]")) {
                // Removing braces and spaces turns an empty array into an empty string, which
                // yields an empty int array instead of a decode error.
                String body = s[3].replaceAll("[{} ]", "");
                // Integer.decode reads the 0x-prefixed hex that R.txt uses.
                int[] expected = body.isEmpty() ? new int[0] : Arrays.stream(body.split(",")).mapToInt(Integer::decode).toArray();
                assertTrue(s[2], Arrays.equals(expected, (int[]) value));
            } else {
                // The message names the type and the resource, so a mismatch says which entry
                // differs.
                assertEquals(s[1] + "/" + s[2], (int) Integer.decode(s[3]), value);
            }
        }
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set before the inflater is cloned, so theme attributes in the layouts
        // resolve against AppTheme.
        activity.setTheme(R.style.AppTheme);
        // A <fragment> builds its content from app state, so only its place is checked here.
        LayoutInflater inflater = activity.getLayoutInflater().cloneInContext(activity);
        // Each fragment tag becomes a plain View. Returning null for every other tag lets the
        // inflater build it as usual.
        inflater.setFactory2(new LayoutInflater.Factory2() {
            public View onCreateView(View parent, String name, Context c, AttributeSet attrs) {
                return name.equals("fragment") ? new View(c) : null;
            }

            public View onCreateView(String name, Context c, AttributeSet attrs) {
                return null;
            }
        });
        List<String> failed = new ArrayList<>();
        for (String[] s : symbols()) {
            if (!s[1].equals("layout")) continue;
            try {
                // A throwaway FrameLayout parent lets root layout params resolve, and false keeps
                // the view from being attached.
                inflater.inflate((Integer) committed("layout", s[2]), new FrameLayout(activity), false);
            } catch (RuntimeException e) {
                failed.add(s[2] + ": " + e);
            }
        }
        // Comparing with an empty list makes a failure print every failing layout along with its
        // exception.
        assertEquals(new ArrayList<String>(), failed);
    }
}
