/*
 * Builds a one-branch Category → Course → Lesson → Section → Media tree with a value in most
 * fields. It wraps the tree with Parceler, writes it into an Android Parcel, reads it back and
 * compares the copy.
 */
package com.renvetia.nativox.models;

import com.renvetia.nativox.AppTestCase;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.renvetia.nativox.customs.NVApplication;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

public class CategoryParcelTest extends AppTestCase {

    @Test
    public void categoryTreeSurvivesParcel() throws Exception {

        Media media = new Media();
        media.setVideoId("9");
        media.setSentence("Nice to meet you");
        media.setTranslation("");
        media.setAccess(1);
        media.setMark(80);
        media.setLessonPosition(2);
        Section section = new Section();
        section.setSeccionId("5");
        section.setMaximum(3);
        section.setMedias(Arrays.asList(media));
        Lesson lesson = new Lesson();
        lesson.setLessonId("3");
        lesson.setExpanded(true);
        lesson.setSections(Arrays.asList(section));
        Course course = new Course();
        course.setCourseId("6");
        course.setTitle("Meetings");
        course.setPrice("2.69");
        course.setPurchased(true);
        course.setCategoryId(Category.BUSINESS);
        course.setLessons(Arrays.asList(lesson));
        Category category = new Category();
        category.setType("Business");
        category.setBackgroundColor("#FF336699");
        category.setCourses(Arrays.asList(course));

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(Parcels.wrap(category), 0);
        // Writing leaves the position at the end, so without rewinding, readParcelable would find
        // no data.
        parcel.setDataPosition(0);
        // The class loader lets the parcel find the Parcelable class that Parcels.wrap produced.
        Category copy = Parcels.unwrap(parcel.<Parcelable>readParcelable(getClass().getClassLoader()));

        assertEquals("Business", copy.getType());
        // Comparing the Gson JSON of both course lists checks every nested field without relying
        // on equals in the models. Any field lost in the parcel shows up as a difference in the
        // strings.
        assertEquals(new Gson().toJson(category.getCourses()), new Gson().toJson(copy.getCourses()));
    }
}
