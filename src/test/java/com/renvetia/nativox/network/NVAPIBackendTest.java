/*
 * Sends real NVAPI requests and asserts on what comes back, either decoded JsonObjects or model
 * lists. Each request goes through call, which hands a Result callback to an NVAPI method and then
 * waits until success or failure has been recorded. Tests that need an account register one under
 * a fresh address from newEmail, so repeated runs never meet an existing account.
 */
package com.renvetia.nativox.network;

import com.renvetia.nativox.AppTestCase;
import android.app.Application;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.models.Category;
import com.renvetia.nativox.models.Course;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubs.backend.Backend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own client (NVAPI through NVRESTClient, NVRESTConverter, NVErrorHandler) against the stand-in backend. */
public class NVAPIBackendTest extends AppTestCase {

    @Test
    public void registeredUserLogsIn() throws Exception {
        String email = newEmail();
        // A successful registration must carry a non-empty "mensaje" text.
        assertFalse(call((Callback<JsonObject> c) -> api().register("Ana", email, "secreta", "android", c)).value.get("mensaje").getAsString().isEmpty());

        JsonObject login = call((Callback<JsonObject> c) -> api().login(email, "secreta", c)).value;
        assertFalse(login.get("token").getAsString().isEmpty());
        assertFalse(login.get("id_usuario").getAsString().isEmpty());
        assertEquals("Ana", login.get("nombre").getAsString());
        // A freshly logged-in account is expected to have some time left, so "tiempo_restante"
        // must be above 0.
        assertTrue(login.get("tiempo_restante").getAsInt() > 0);
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServerMessage() throws Exception {
        String email = newEmail();
        call((Callback<JsonObject> c) -> api().register("Ana", email, "secreta", "android", c));

        Result<JsonObject> login = call((Callback<JsonObject> c) -> api().login(email, "otra", c));
        // A refused login arrives through failure, so value stays null and the RetrofitError
        // carries the server's own text as its message.
        assertNull(login.value);
        assertEquals("Usuario o contraseña incorrectos", login.error.getMessage());
    }

    @Test
    public void catalogueReadsIntoModels() throws Exception {
        // Passing null for both id and token asks for the catalogue without a session.
        List<Category> categories = call((Callback<List<Category>> c) -> api().getCourses(null, null, c)).value;
        List<Integer> ids = new ArrayList<>();
        for (Category category : categories) {
            ids.add(category.getCategoryId());
            assertEquals(4, category.getCourses().size());
            for (Course course : category.getCourses()) {
                // Without a session, no course may come back as purchased.
                assertFalse(course.isPurchased());
                // Only the first video of each course's first section is checked.
                assertTrue(course.getLessons().get(0).getSections().get(0).getMedias().get(0).getVideo().startsWith("http://"));
            }
        }
        // List equality checks the order too, so the categories must arrive as 1, 2, 4.
        assertEquals(List.of(1, 2, 4), ids);
    }

    @Test
    public void purchasedCoursesShowAsBought() throws Exception {
        String email = newEmail();
        call((Callback<JsonObject> c) -> api().register("Ana", email, "secreta", "android", c));
        JsonObject login = call((Callback<JsonObject> c) -> api().login(email, "secreta", c)).value;
        String id = login.get("id_usuario").getAsString(), token = login.get("token").getAsString();

        // The course ids are sent as one comma-separated string, here "12,15". A null error means
        // the purchase call succeeded.
        assertTrue(call((Callback<JsonObject> c) -> api().purchase(id, token, "com.nativox.course.2", "12,15", "5.38", "firma", "{}", c)).error == null);

        Map<String, Boolean> purchased = new HashMap<>();
        // Asking with this user's id and token makes the purchase flags reflect this account. The
        // map keys each flag by course id.
        for (Category category : call((Callback<List<Category>> c) -> api().getCourses(id, token, c)).value)
            for (Course course : category.getCourses()) purchased.put(course.getCourseId(), course.isPurchased());
        assertTrue(purchased.get("12") && purchased.get("15"));
        // Course 13 stays unbought, which shows that only the listed ids were marked as bought.
        assertFalse(purchased.get("13"));
    }

    private static NVAPI api() {
        return NVRESTClient.getService();
    }

    private static String newEmail() {
        // System.nanoTime gives a new value on each call, so each test registers an address that
        // no earlier test has used.
        return "ana" + System.nanoTime() + "@test.example";
    }

    /**
     * Collects a single answer. Both success and failure set done, so call stops waiting whatever
     * the outcome.
     */
    private static final class Result<T> implements Callback<T> {
        T value;
        RetrofitError error;
        boolean done;

        @Override
        public void success(T t, Response response) {
            value = t;
            done = true;
        }

        @Override
        public void failure(RetrofitError e) {
            error = e;
            done = true;
        }
    }

    /** Runs the call and idles the main looper, where Retrofit delivers the callback, until it answers. */
    private static <T> Result<T> call(Consumer<Callback<T>> request) throws InterruptedException {
        Result<T> result = new Result<>();
        request.accept(result);
        // Gives up after 500 rounds of 20 ms, about 10 s. The assertion below then fails with a
        // message instead of the test hanging.
        for (int i = 0; i < 500 && !result.done; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no answer from the backend", result.done);
        return result;
    }
}
