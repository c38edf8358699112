package com.renvetia.nativox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.managers.ShoppingCartManager;
import com.renvetia.nativox.network.NVRESTClient;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okio.Buffer;
import stubs.backend.Backend;

/** Base of the job tests: the real NVApplication from the manifest, the stand-in backend, a device id, and the
 *  app's static state (preferences, categories, cart, Parse) reset between tests that share one JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    /** Each request the app's REST client got an answer to: "path?query body", decoded (form bodies only). */
    protected final List<String> calls = new CopyOnWriteArrayList<>();
    private final Interceptor recorder = chain -> {
        Request r = chain.request();
        Buffer body = new Buffer();
        if (r.body() != null && String.valueOf(r.body().contentType()).contains("urlencoded")) r.body().writeTo(body);
        com.squareup.okhttp.Response reply = chain.proceed(r);
        calls.add(URLDecoder.decode(r.httpUrl().encodedPath() + "?" + r.httpUrl().encodedQuery() + " " + body.readUtf8(), "UTF-8"));
        return reply;
    };

    protected String sent(String endpoint) {
        String last = null;
        for (String c : calls) if (c.contains("/" + endpoint + "?")) last = c;
        return last;
    }

    @Before
    public void resetAppState() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric");
        android.content.SharedPreferences prefs = app.getSharedPreferences("nv_preferences.xml", Context.MODE_PRIVATE);
        setStatic(NVPreferencesManager.class, "sharedPreferences", prefs);
        setStatic(NVPreferencesManager.class, "editor", prefs.edit());
        setStatic(NVPreferencesManager.class, "categories", null);
        setStatic(NVPreferencesManager.class, "course", null);
        setStatic(NVPreferencesManager.class, "loadingCategories", false);
        ((List<?>) getStatic(ShoppingCartManager.class, "products")).clear();
        for (File f : app.getFilesDir().listFiles()) f.delete();
        NVRESTClient.sharedClient.getClient().interceptors().add(recorder);
    }

    @After
    public void destroyParse() throws Exception {
        NVRESTClient.sharedClient.getClient().interceptors().remove(recorder);
        Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
        reset.setAccessible(true);
        reset.invoke(null);
        // Screens a test left open stay subscribed to the default bus: the next test gets a new one.
        setStatic(de.greenrobot.event.EventBus.class, "defaultInstance", null);
    }

    /** Stores a session as a login does, for a user the stand-in backend knows. */
    protected static void logIn(String email) throws Exception {
        String[] session = Backend.createUser("Tester", email, "secreto1");
        NVPreferencesManager.getEditor().putString("token", session[0]).putString(NVPreferencesManager.USER_ID, session[1])
                .putString(NVPreferencesManager.USER_NAME, "Tester").putInt("remain_time", Integer.parseInt(session[2])).commit();
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** Launches the activity that the given one started last. */
    protected static Activity followStartedActivity(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
