/*
 * Flattens a Category and everything under it (courses, their lessons, sections and media, plus
 * side-panel chains) into an Android Parcel and rebuilds it from one, wrapping the object so
 * Parceler and Android can pass it between components. writeToParcel and the Parcel constructor
 * walk the same fields in the same order, and each nested type has its own pair of private write
 * and read helpers. The two sides share nothing but the parcel's read position, so a field added,
 * removed or moved in one helper must be mirrored in its partner, or every later read shifts.
 * Lists carry a size prefix and each element a presence marker, and side panels recurse until a -1
 * marker ends the chain.
 */
package com.renvetia.nativox.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Locale;

import org.parceler.ParcelWrapper;

public class Category$$Parcelable
    implements Parcelable, ParcelWrapper<com.renvetia.nativox.models.Category>
{

    /**
     * The wrapped object, set by either constructor and handed back unchanged by getParcel.
     */
    private com.renvetia.nativox.models.Category category;
    /**
     * Android looks up this public static field by name when unparcelling, and it routes to the
     * Parcel constructor.
     */
    public final static Category$$Parcelable.Creator CREATOR = new Creator();

    /**
     * Reads values in exactly the order writeToParcel emits them, starting from an empty Category
     * and filling it through its setters.
     */
    public Category$$Parcelable(Parcel parcel) {

        category = new com.renvetia.nativox.models.Category();
        category .setUrlIconCat(parcel .readString());
        // A negative size or element marker of -1 stands for null.
        int size = parcel .readInt();
        ArrayList<com.renvetia.nativox.models.Course> courses;
        // Example: a size of -1 gives a null list, 0 gives an empty ArrayList, and 2 reads two
        // entries, each with its own marker.
        if (size <0 ) {
            courses = null;
        } else {
            courses = new ArrayList<>();
            for (int i = (0); (i<size); i ++) {
                com.renvetia.nativox.models.Course course;
                // Any marker other than -1 means a Course follows; the writer itself only ever
                // writes 1.
                if ((parcel .readInt() == -1)) {
                    course = null;
                } else {
                    course = readCourse(parcel);
                }
                courses .add(course);
            }
        }
        category .setCourses(courses);
        // The color is written as an ARGB int and kept as a hex string.
        category .setBackgroundColor(String.format(Locale.US, "#%08X", parcel .readInt()));
        category .setType(parcel .readString());
        category .setCategoryId(parcel .readInt());
        category .setResource(parcel .readInt());
        category .setBackgroundResource(parcel .readInt());
        com.renvetia.nativox.models.Panel sidePanel;
        // Same marker scheme as list elements; readPanel then consumes the whole nested chain
        // before the title is read.
        if ((parcel .readInt() == -1)) {
            sidePanel = null;
        } else {
            sidePanel = readPanel(parcel);
        }
        category .setSidePanel(sidePanel);
        category .setTitle(parcel .readString());
    }

    public Category$$Parcelable(com.renvetia.nativox.models.Category category) {

        this.category = category;
    }

    /**
     * Emits the sequence the Parcel constructor expects; flags are handed down to the nested
     * helpers unchanged.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel .writeString(category .getUrlIconCat());
        // A null list writes -1 and reads back as null, while an empty list writes 0 and reads
        // back as an empty list, so the two stay distinct.
        if ((category .getCourses()) == null) {
            parcel .writeInt(-1);
        } else {
            // For a list [courseA, null] this writes 2, then 1 followed by courseA's fields, then
            // -1.
            parcel .writeInt(category .getCourses().size());
            for (com.renvetia.nativox.models.Course course : category .getCourses()) {
                if (course == null) {
                    parcel .writeInt(-1);
                } else {
                    parcel .writeInt(1);
                    writeCourse(course, parcel, flags);
                }
            }
        }
        // getBackgroundColor resolves the stored hex, or the app default when none is set, to an
        // ARGB int. For example "#3366CC" becomes 0xFF3366CC, is written as -13408564 and is read
        // back as "#FF3366CC". A Category with no color therefore comes back holding the default
        // as an explicit string.
        parcel .writeInt(category .getBackgroundColor());
        parcel .writeString(category .getType());
        parcel .writeInt(category .getCategoryId());
        parcel .writeInt(category .getResource());
        parcel .writeInt(category .getBackgroundResource());
        if ((category .getSidePanel()) == null) {
            parcel .writeInt(-1);
        } else {
            parcel .writeInt(1);
            writePanel(category .getSidePanel(), parcel, flags);
        }
        parcel .writeString(category .getTitle());
    }

    /**
     * Mirrors writeCourse field for field; purchased comes back true only for 1, and any other
     * value reads as false.
     */
    private com.renvetia.nativox.models.Course readCourse(Parcel parcel) {
        com.renvetia.nativox.models.Course course = new com.renvetia.nativox.models.Course();
        course .setPurchased((parcel .readInt()==1));
        course .setPrice(parcel .readString());
        course .setDescription(parcel .readString());
        course .setTitle(parcel .readString());
        course .setCourseId(parcel .readString());
        course .setCategoryId(parcel .readInt());
        int size = parcel .readInt();
        ArrayList<com.renvetia.nativox.models.Lesson> lessons;
        if (size <0 ) {
            lessons = null;
        } else {
            lessons = new ArrayList<>();
            for (int i = (0); (i<size); i ++) {
                com.renvetia.nativox.models.Lesson lesson;
                if ((parcel .readInt() == -1)) {
                    lesson = null;
                } else {
                    lesson = readLesson(parcel);
                }
                lessons .add(lesson);
            }
        }
        course .setLessons(lessons);
        // Course colors travel as a plain int, with none of the string conversion the Category
        // color goes through.
        course .setBackgroundColor(parcel .readInt());
        course .setResource(parcel .readInt());
        course .setBackgroundResource(parcel .readInt());
        com.renvetia.nativox.models.Panel sidePanel;
        if ((parcel .readInt() == -1)) {
            sidePanel = null;
        } else {
            sidePanel = readPanel(parcel);
        }
        course .setSidePanel(sidePanel);
        return course;
    }

    /**
     * Mirrors writeLesson; the section subtree sits between courseId and info, so info is read
     * only after every section has been consumed.
     */
    private com.renvetia.nativox.models.Lesson readLesson(Parcel parcel) {
        com.renvetia.nativox.models.Lesson lesson = new com.renvetia.nativox.models.Lesson();
        lesson .setExpanded((parcel .readInt()==1));
        lesson .setLessonId(parcel .readString());
        lesson .setTitle(parcel .readString());
        lesson .setCourseId(parcel .readString());
        int size = parcel .readInt();
        ArrayList<com.renvetia.nativox.models.Section> sections;
        if (size <0 ) {
            sections = null;
        } else {
            sections = new ArrayList<>();
            for (int i = (0); (i<size); i ++) {
                com.renvetia.nativox.models.Section section;
                if ((parcel .readInt() == -1)) {
                    section = null;
                } else {
                    section = readSection(parcel);
                }
                sections .add(section);
            }
        }
        lesson .setSections(sections);
        lesson .setInfo(parcel .readString());
        return lesson;
    }

    /**
     * The media list comes first here, before any scalar field, matching the order writeSection
     * uses.
     */
    private com.renvetia.nativox.models.Section readSection(Parcel parcel) {
        com.renvetia.nativox.models.Section section = new com.renvetia.nativox.models.Section();
        int size = parcel .readInt();
        ArrayList<com.renvetia.nativox.models.Media> medias;
        if (size <0 ) {
            medias = null;
        } else {
            medias = new ArrayList<>();
            for (int i = (0); (i<size); i ++) {
                com.renvetia.nativox.models.Media media;
                if ((parcel .readInt() == -1)) {
                    media = null;
                } else {
                    media = readMedia(parcel);
                }
                medias .add(media);
            }
        }
        section .setMedias(medias);
        section .setExpanded((parcel .readInt()==1));
        section .setSeccionId(parcel .readString());
        section .setMaximum(parcel .readInt());
        section .setSubSeccionId(parcel .readString());
        section .setTitle(parcel .readString());
        section .setCourseId(parcel .readString());
        section .setOrder(parcel .readString());
        section .setInfo(parcel .readString());
        return section;
    }

    /**
     * Reads sixteen values in writeMedia's order; current decodes as true only for 1.
     */
    private com.renvetia.nativox.models.Media readMedia(Parcel parcel) {
        com.renvetia.nativox.models.Media media = new com.renvetia.nativox.models.Media();
        media .setSentence(parcel .readString());
        media .setResume(parcel .readString());
        media .setAccess(parcel .readInt());
        media .setDescription(parcel .readString());
        media .setVideoId(parcel .readString());
        media .setSectionId(parcel .readString());
        media .setVideo(parcel .readString());
        media .setSubSectionId(parcel .readString());
        media .setWav(parcel .readString());
        media .setCurrent((parcel .readInt()==1));
        media .setTranslation(parcel .readString());
        media .setDescriptionUrl(parcel .readString());
        media .setLessonPosition(parcel .readInt());
        media .setSectionPosition(parcel .readInt());
        media .setCourseId(parcel .readString());
        media .setMark(parcel .readInt());
        return media;
    }

    /**
     * Calls itself for each nested side panel, so a chain is read depth-first and stops at the
     * first -1 marker; every level is rebuilt as a Panel.
     */
    private com.renvetia.nativox.models.Panel readPanel(Parcel parcel) {
        com.renvetia.nativox.models.Panel panel = new com.renvetia.nativox.models.Panel();
        panel .setBackgroundColor(parcel .readInt());
        panel .setResource(parcel .readInt());
        panel .setBackgroundResource(parcel .readInt());
        com.renvetia.nativox.models.Panel sidePanel;
        if ((parcel .readInt() == -1)) {
            sidePanel = null;
        } else {
            sidePanel = readPanel(parcel);
        }
        panel .setSidePanel(sidePanel);
        // The title is read only after the recursion returns, because writePanel writes it after
        // the nested chain.
        panel .setTitle(parcel .readString());
        return panel;
    }

    /**
     * Booleans go out as 1 or 0 ints, which readCourse turns back into a boolean by comparing with
     * 1.
     */
    private void writeCourse(com.renvetia.nativox.models.Course course, Parcel parcel, int flags) {
        parcel .writeInt(((course .isPurchased())?1 : 0));
        parcel .writeString(course .getPrice());
        parcel .writeString(course .getDescription());
        parcel .writeString(course .getTitle());
        parcel .writeString(course .getCourseId());
        parcel .writeInt(course .getCategoryId());
        if ((course .getLessons()) == null) {
            parcel .writeInt(-1);
        } else {
            parcel .writeInt(course .getLessons().size());
            for (com.renvetia.nativox.models.Lesson lesson : course .getLessons()) {
                if (lesson == null) {
                    parcel .writeInt(-1);
                } else {
                    parcel .writeInt(1);
                    writeLesson(lesson, parcel, flags);
                }
            }
        }
        parcel .writeInt(course .getBackgroundColor());
        parcel .writeInt(course .getResource());
        parcel .writeInt(course .getBackgroundResource());
        // A present side panel is marked with 1 and followed by its full recursive chain.
        if ((course .getSidePanel()) == null) {
            parcel .writeInt(-1);
        } else {
            parcel .writeInt(1);
            writePanel(course .getSidePanel(), parcel, flags);
        }
    }

    /**
     * The order is expanded, ids, title, courseId, section list, info; readLesson depends on
     * exactly this sequence.
     */
    private void writeLesson(com.renvetia.nativox.models.Lesson lesson, Parcel parcel, int flags) {
        parcel .writeInt(((lesson .isExpanded())?1 : 0));
        parcel .writeString(lesson .getLessonId());
        parcel .writeString(lesson .getTitle());
        parcel .writeString(lesson .getCourseId());
        if ((lesson .getSections()) == null) {
            parcel .writeInt(-1);
        } else {
            parcel .writeInt(lesson .getSections().size());
            for (com.renvetia.nativox.models.Section section : lesson .getSections()) {
                if (section == null) {
                    parcel .writeInt(-1);
                } else {
                    parcel .writeInt(1);
                    writeSection(section, parcel, flags);
                }
            }
        }
        parcel .writeString(lesson .getInfo());
    }

    /**
     * The media list is written before the scalars, and readSection expects it in that position.
     */
    private void writeSection(com.renvetia.nativox.models.Section section, Parcel parcel, int flags) {
        if ((section .getMedias()) == null) {
            parcel .writeInt(-1);
        } else {
            parcel .writeInt(section .getMedias().size());
            for (com.renvetia.nativox.models.Media media : section .getMedias()) {
                if (media == null) {
                    parcel .writeInt(-1);
                } else {
                    parcel .writeInt(1);
                    writeMedia(media, parcel, flags);
                }
            }
        }
        parcel .writeInt(((section .isExpanded())?1 : 0));
        parcel .writeString(section .getSeccionId());
        parcel .writeInt(section .getMaximum());
        parcel .writeString(section .getSubSeccionId());
        parcel .writeString(section .getTitle());
        parcel .writeString(section .getCourseId());
        parcel .writeString(section .getOrder());
        parcel .writeString(section .getInfo());
    }

    /**
     * The values carry no names or tags, so any change of order here must be matched in readMedia.
     */
    private void writeMedia(com.renvetia.nativox.models.Media media, Parcel parcel, int flags) {
        parcel .writeString(media .getSentence());
        parcel .writeString(media .getResume());
        parcel .writeInt(media .getAccess());
        parcel .writeString(media .getDescription());
        parcel .writeString(media .getVideoId());
        parcel .writeString(media .getSectionId());
        parcel .writeString(media .getVideo());
        parcel .writeString(media .getSubSectionId());
        parcel .writeString(media .getWav());
        parcel .writeInt(((media .isCurrent())?1 : 0));
        parcel .writeString(media .getTranslation());
        parcel .writeString(media .getDescriptionUrl());
        parcel .writeInt(media .getLessonPosition());
        parcel .writeInt(media .getSectionPosition());
        parcel .writeString(media .getCourseId());
        parcel .writeInt(media .getMark());
    }

    /**
     * Writes the scalars, recurses into the side panel, then writes the title. For a chain A→B
     * this gives A's three ints, 1, B's three ints, -1, B's title, A's title.
     */
    private void writePanel(com.renvetia.nativox.models.Panel panel, Parcel parcel, int flags) {
        parcel .writeInt(panel .getBackgroundColor());
        parcel .writeInt(panel .getResource());
        parcel .writeInt(panel .getBackgroundResource());
        if ((panel .getSidePanel()) == null) {
            parcel .writeInt(-1);
        } else {
            parcel .writeInt(1);
            writePanel(panel .getSidePanel(), parcel, flags);
        }
        parcel .writeString(panel .getTitle());
    }

    /**
     * Returning 0 tells Android the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public com.renvetia.nativox.models.Category getParcel() {
        return category;
    }

    /**
     * newArray gives a typed array of the requested size with null slots, which Android uses when
     * unparcelling arrays of this wrapper.
     */
    private final static class Creator
        implements Parcelable.Creator<Category$$Parcelable>
    {

        @Override
        public Category$$Parcelable createFromParcel(Parcel parcel) {
            return new Category$$Parcelable(parcel);
        }

        @Override
        public Category$$Parcelable[] newArray(int size) {
            return new Category$$Parcelable[ size ] ;
        }
    }

}
