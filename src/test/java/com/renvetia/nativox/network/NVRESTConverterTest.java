/*
 * Tests how NVRESTConverter reads the {status, result} envelope. With status true, the result is
 * mapped from Spanish JSON keys onto the models through the Gson deserializers. With status false,
 * a RetrofitError is thrown whose message is the result text, and NVErrorHandler passes that error
 * on unchanged. CATEGORIES is a shared fixture, and one test edits it with string replacements.
 */
package com.renvetia.nativox.network;

import com.renvetia.nativox.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.models.Category;
import com.renvetia.nativox.models.Course;
import com.renvetia.nativox.models.Media;
import com.renvetia.nativox.models.Section;
import com.renvetia.nativox.models.Stats;
import com.renvetia.nativox.models.UserData;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

public class NVRESTConverterTest extends AppTestCase {

    /**
     * Holds one item at each level, so get(0) reaches every model. Ids are JSON strings, while
     * maximo, puntuacion and acceso are numbers.
     */
    static final String CATEGORIES = "[{\"id_categoria\":1,\"categoria\":\"Business\",\"icono_url\":\"http://img/1.png\",\"color_hex\":\"#FF336699\","
            + "\"cursos\":[{\"id_curso\":\"6\",\"titulo\":\"Meetings\",\"descripcion\":\"About meetings\",\"precio\":\"2.69\",\"comprado\":true,\"id_categoria\":1,"
            + "\"lecciones\":[{\"id_leccion\":\"3\",\"titulo\":\"Lesson 1\",\"id_curso\":\"6\",\"info\":\"li\","
            + "\"secciones\":[{\"id_seccion\":\"5\",\"id_subseccion\":\"0\",\"titulo\":\"Section 1\",\"id_curso\":\"6\",\"orden\":\"1\",\"info\":\"si\",\"maximo\":3,"
            + "\"videos\":[{\"id_video\":\"9\",\"video\":\"http://video/9.mp4\",\"frase\":\"Nice to meet you\",\"traduccion\":\"Encantado\",\"resumen\":\"Greeting\","
            + "\"puntuacion\":80,\"acceso\":1,\"descripcion\":\"dv\",\"url_descripcion\":\"http://desc/9\",\"wav\":\"http://wav/9\","
            + "\"id_seccion\":\"5\",\"id_subseccion\":\"0\",\"id_curso\":\"6\"}]}]}]}]}]";

    private static TypedByteArray body(String json) {
        // Builds a response body from the mime type and the raw bytes, as the converter would
        // receive it.
        return new TypedByteArray("application/json", json.getBytes());
    }

    @Test
    public void statusTrueReturnsResultAsModels() throws Exception {
        List<Category> categories = (List<Category>) new NVRESTConverter().fromBody(
                body("{\"status\":true,\"result\":" + CATEGORIES + "}"), new TypeToken<List<Category>>() {}.getType());

        Category category = categories.get(0);
        // The "categoria" key maps to the title.
        assertEquals("Business", category.getTitle());
        // The "#FF336699" text becomes the ARGB int 0xFF336699, which is negative because its top
        // bit is set.
        assertEquals(0xFF336699, category.getBackgroundColor());
        Course course = category.getCourses().get(0);
        assertEquals("6", course.getCourseId());
        assertEquals("Meetings", course.getTitle());
        assertEquals("2.69", course.getPrice());
        assertTrue(course.isPurchased());
        Section section = course.getLessons().get(0).getSections().get(0);
        assertEquals("Section 1", section.getTitle());
        assertEquals(3, section.getMaximum());
        Media media = section.getMedias().get(0);
        assertEquals("Nice to meet you", media.getSentence());
        assertEquals("Encantado", media.getTranslation());
        assertEquals(80, media.getMark());
        // "acceso" 1 makes the video free, while "acceso" 0 makes it not free (see the last test).
        assertTrue(media.isFree());
    }

    @Test
    public void statusFalseSurfacesResultAsErrorMessage() throws Exception {
        try {
            // The target type is never used, because a false status throws before any mapping.
            new NVRESTConverter().fromBody(body("{\"status\":false,\"result\":\"Usuario no encontrado\"}"), Category.class);
            fail();
        } catch (RetrofitError error) {
            assertEquals(RetrofitError.Kind.UNEXPECTED, error.getKind());
            // handleError returns the same instance, so the server text reaches the failure
            // callback unchanged.
            assertSame(error, new NVErrorHandler().handleError(error));
            assertEquals("Usuario no encontrado", error.getMessage());
        }
    }

    @Test
    public void coursesAndMediasInsideCategoriesGoThroughTheirDeserializers() throws Exception {
        // Drops "precio" from the course and adds "current":true to the video. This checks that
        // the nested objects still pass through their own deserializers.
        String json = CATEGORIES.replace("\"precio\":\"2.69\",", "").replace("\"id_video\":\"9\",", "\"id_video\":\"9\",\"current\":true,");
        List<Category> categories = (List<Category>) new NVRESTConverter().fromBody(
                body("{\"status\":true,\"result\":" + json + "}"), new TypeToken<List<Category>>() {}.getType());
        Course course = categories.get(0).getCourses().get(0);
        // A course without "precio" gets the course_price string resource as its price.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.course_price), course.getPrice());
        // "current" from the JSON is not taken over, so the video stays not current.
        assertFalse(course.getLessons().get(0).getSections().get(0).getMedias().get(0).isCurrent());
    }

    @Test
    public void registeredDeserializersDoNotRecurse() {
        // Parses each model type directly with the shared Gson. A deserializer that handed its own
        // type back to this same Gson would call itself without end, so each parse returning a
        // value shows that this does not happen.
        Gson gson = NVRESTConverter.getGson();
        assertEquals("Meetings", gson.fromJson("{\"titulo\":\"Meetings\",\"precio\":\"2.69\"}", Course.class).getTitle());
        assertFalse(gson.fromJson("{\"acceso\":0}", Media.class).isFree());
        assertEquals("12", gson.fromJson("{\"puntos\":\"12\"}", Stats.class).getPuntos());
        // The number 3600 for "tiempo_restante" must come through unchanged as the user's
        // remaining time.
        assertEquals(3600, gson.fromJson("{\"tiempo_restante\":3600}", UserData.class).getTiempoRestante());
    }
}
