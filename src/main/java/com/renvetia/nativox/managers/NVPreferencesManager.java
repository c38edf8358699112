/*
 * Keeps the app's settings and session data in one private SharedPreferences store through static
 * getters and setters, and caches the course catalogue as a list of categories both in memory and
 * in a private file named categories. getCategories serves that list from memory, then from the
 * file, then from the server through NVRESTClient. setCategories writes a list to the file and
 * then publishes it to the shared static field, and removeCategories deletes both. Disk work runs
 * on new threads, and its results reach listeners through a Handler on the main looper. Every
 * preference setter writes through the one static editor and calls apply, so disk writes are
 * queued asynchronously.
 */
package com.renvetia.nativox.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvetia.nativox.HandlerError.HandlerError;
import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.models.Category;
import com.renvetia.nativox.models.Course;
import com.renvetia.nativox.network.NVRESTClient;
import com.renvetia.nativox.network.NVRESTConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * All state is static and initialised when the class loads, so NVApplication's context must
 * already be available on first use.
 */
public final class NVPreferencesManager {
    public static final int REQUEST_CODE_CALENDAR_ALARM = 0;
    private static SharedPreferences secureSharedPreferences;
    /**
     * Single store behind every getter and setter. The editor below is shared by all setters, so
     * apply from one setter also saves anything another caller put but had not yet applied.
     */
    private static SharedPreferences sharedPreferences = NVApplication.getAppContext().getSharedPreferences(NVPreferencesManager.NV_PREFERENCES, Context.MODE_PRIVATE);
    private static SharedPreferences.Editor editor = sharedPreferences.edit();
    /**
     * Course the user is studying, held only in memory; setCategories swaps it for the equal
     * object from a freshly stored list.
     */
    private static Course course;
    /**
     * In-memory copy of the catalogue. Null means not loaded yet, and getCategories then falls
     * back to the file or the server.
     */
    private static List<Category> categories;
    /**
     * Monitor and flag that serialise server fetches in getCategories. The flag is set before a
     * request and cleared only in its result callbacks, so a second caller polls until the first
     * result has been handled.
     */
    private static Object lock_get_categories = new Object();
    private static boolean loadingCategories = false;
    public static Object lock_remain_time = new Object();
    public static boolean updateRemainTime = false;


    private final static String NV_PREFERENCES = "nv_preferences.xml";

    public static final String USER_NAME = "user_name";
    public static final String USER_EMAIL = "user_email";
    private static final String PASS = "nativox";
    /**
     * Key under which the password is stored, not the password itself.
     */
    public static final String PASSWORD = "pepito_de_los_palotes";
    public static final String USER_ID = "user_id";
    public static final String TOKEN = "token";
    public static final String CATEGORIES_MALFORMED_TRIES = "categories_malformed_tries";
    public static final String USER_REMINDED = "user_reminded";
    public static final String ANONYMOUS = "anonymous";
    public static final String USER_LOGGED_FROM = "user_logged_from";
    public static final String USER_VIEWED_TUTORIAL = "user_viewed_tutorial";
    public static final String SERVER_DOWN_ERROR = "server_down_error";
    public static final String ALARM_ACTIVED = "alarm_actived";
    public static final String CAN_SHOW_SENTENCE = "can_show_sentence";
    /**
     * Keys meant for setSubscribed and getSubscribed, which accept any key string and default to
     * false.
     */
    public static final String SUBSCRIBED_APP_USUARIO_HA_COMPRADO = "subscribed_app_usuario_ha_comprado";
    public static final String SUBSCRIBED_APP_USUARIO_HA_LOGUEADO = "subscribed_app_usuario_ha_logueado";
    public static final String SUBSCRIBED_APP_USUARIO_HA_PROVADO = "subscribed_app_usuario_ha_provado";
    public static final String REMAIN_TIME = "remain_time";
    public static final String TEST_DO_IT = "test_do_it";
    public static final String CURRENT_CATEGORY_NAME = "current_category_name";
    public static final String SCHEDULED_ALARMS = "scheduled_alarms";
    private static final String API = "api";
    public static final String VIDEOS_PLAYED = "videos_played";
    public static final String FIRST_TIME = "primera_vez";
    private static final String ID = "id_time_stamp";
    public static final String DAYS_ALARMS = "days_alarms";
    public static final String HOUR_ALARMS = "hour_alarms";
    /**
     * Same key string as FIRST_TIME, so both constants address one stored value.
     */
    public static final String HAS_BEEN_VIS = "primera_vez";
    public static final String LANGUAGE = "language";
    /**
     * Key of the colon-joined list of video ids built by setVideoCorrect.
     */
    public static final String ID_VIDEO = "id_video";

    /**
     * Values stored under USER_LOGGED_FROM; UNKNOWN is what userLoggedFrom returns when nothing
     * has been stored.
     */
    public final static class LoggedFrom {
        public final static int UNKNOWN = 0;
        public final static int LOGGED_FROM_FACEBOOK = 1;
        public final static int LOGGED_FROM_EMAIL = 2;
    }

    public static SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /**
     * Callers that put values through this editor leave them pending until they or any later
     * setter call apply.
     */
    public static SharedPreferences.Editor getEditor() {
        return editor;
    }

    /**
     * Null when no user id was stored, unlike the name and email getters, which default to empty
     * strings.
     */
    public static String getUserId() {
        return sharedPreferences.getString(USER_ID, null);
    }

    public static String getToken() {
        return sharedPreferences.getString(TOKEN, null);
    }

    public static String getUserName() {
        return sharedPreferences.getString(USER_NAME, "");
    }

    public static Course getCurrentCourse() {
        return course;
    }

    /**
     * Stores the course first. Only when the catalogue is in memory does it find the category
     * whose id equals the course's category id and save that category's type as the current
     * category name; otherwise the saved name is left unchanged.
     */
    public static void setCurrentCourse(Course course) {
        NVPreferencesManager.course = course;
        // The remaining-time dialog names the pack of the course being studied.
        if (categories != null)
            for (Category category : categories)
                if (category.getCategoryId() == course.getCategoryId())
                    setCurrentCateogy(category.getType());
    }

    /**
     * Generic completion callback: setCategories passes the stored list or an Error, and
     * removeCategories passes null.
     */
    public interface NVListener {
        void onTaskEnd(Object object);
    }

    /**
     * Receives either a list with a null error, or a null list with an Error describing the
     * failure.
     */
    public interface NVPreferencesListener {
        void onGetCategories(List<Category> categories, Error error);
    }

    /**
     * Resolves the catalogue in three tiers. A list already in memory is returned synchronously on
     * the caller's thread. An existing categories file is parsed on a new thread. Otherwise the
     * list is fetched from the server and saved through setCategories. On the file path a null
     * callback skips the work entirely, so nothing is loaded into memory.
     */
    public static void getCategories(final NVPreferencesListener callback) {
        // Si ya están cargadas en RAM, las devolvemos sino, comprobamos si están en disco, sino las traemos del Servidor
        if (categories == null) {
            // Whether this file exists decides between the disk and server paths; a file left from
            // an earlier run is used instead of asking the server.
            File file = new File(NVApplication.getAppContext().getFilesDir(), "categories");

            Log.e("file.exists()",""+file.exists());

            if (file.exists()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            try {
                                setTriesMalformed(0); // Reseteamos el número de intentos del usuario
                                // Obtenemos las categorías
                                FileInputStream fis = NVApplication.getAppContext().openFileInput("categories");
                                FileChannel fc = fis.getChannel();
                                // Maps the whole file read-only and decodes it as UTF-8. The
                                // mapping stays readable after the stream and channel are closed
                                // just below.
                                MappedByteBuffer mbb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                                Charset encoding = Charset.forName("UTF-8");
                                CharBuffer cb = encoding.decode(mbb);
                                fis.close();
                                fc.close();
                                Gson gson = new Gson();
                                // Gson yields null for an empty file, and the main-thread check
                                // below turns that into an error; malformed JSON throws and lands
                                // in the catch.
                                categories = gson.fromJson(cb.toString(), new TypeToken<List<Category>>() {}.getType());
                                mbb.clear();
                                cb.clear();


                                // Posted to the main looper, so the callback runs on the UI thread
                                // even though parsing happened on this worker thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (categories != null) {
                                            callback.onGetCategories(categories, null);
                                        }
                                        else {
                                            // A file that parsed to null is deleted, so the next
                                            // call goes to the server instead of failing on the
                                            // same file again.
                                            removeCategories();
                                            Error error = new Error(NVApplication.getAppContext().getResources().getString(R.string.loading_categories_error));
                                            callback.onGetCategories(null, error);
                                        }
                                    }
                                });
                            } catch (final Exception e) {
                                // Any read or parse failure also deletes the file, leaving the
                                // server path for the next call.
                                removeCategories();
                                final Error error = new Error(e.getMessage());
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onGetCategories(null, error);
                                    }
                                });
                            }
                        }
                    }
                }).start();
            }
            else
            {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Only one thread at a time can enter here and wait. The loop ends when an
                        // earlier request's callback clears loadingCategories.
                        synchronized (lock_get_categories) {
                            // Esperamos a que se terminen de cargar las categorías anteriores
                            while (loadingCategories) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Obtenemos las categorías desde el Servidor y las guardamos
                            loadingCategories = true;

                            // Sends the stored user id and token. On success the list goes through
                            // setCategories, and the caller is answered only after the write, with
                            // the stored field rather than the raw response.
                            NVRESTClient.getService().getCourses(getUserId(), getToken(), new Callback<List<Category>>() {
                                @Override
                                public void success(List<Category> categories, Response response) {
                                    setTriesMalformed(0); // Reseteamos el número de intentos del usuario

                                    setCategories(categories, new NVPreferencesManager.NVListener() {
                                        @Override
                                        public void onTaskEnd(Object object) {
                                            // Cleared once the write has finished, which releases
                                            // any thread waiting in the loop above.
                                            loadingCategories = false;
                                            if (callback != null)
                                                callback.onGetCategories(NVPreferencesManager.categories, object instanceof Error ? (Error) object : null);

                                        }
                                    });
                                }

                                @Override
                                public void failure(RetrofitError retrofitError) {
                                    // setCategories ignores a null list, so the cached field and
                                    // file stay as they were and only the error is reported.
                                    NVPreferencesManager.setCategories(null, null);
                                    loadingCategories = false;
                                    if (callback != null)
                                        callback.onGetCategories(null, new Error(retrofitError.getMessage()));
                                }
                            });
                        }
                    }
                }).start();
            }
        }
        else {
            // Cached list is answered immediately on the calling thread, and the shared list
            // itself is passed.
            if (callback != null)
                callback.onGetCategories(categories, null);

        }
    }

    /**
     * Writes the list as JSON to the categories file, points the current course at its equal
     * object in the new list, publishes the list to the static field, and posts the stored list to
     * the listener on the main thread. A null list does nothing and never calls the listener. On
     * any exception the field is cleared, the listener gets an Error, and HandlerError is told the
     * JSON was malformed.
     */
    public static void setCategories(final List<Category> categories, final NVListener listener) {
        if (categories != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String cad = NVRESTConverter.getGson().toJson(categories);
                        FileOutputStream fos = NVApplication.getAppContext().openFileOutput("categories", Context.MODE_PRIVATE);
                        try {
                            fos.write(cad.getBytes());
                        } finally {
                            fos.close();
                        }

                        // Courses are matched with equals, so the held current course is replaced
                        // by the equal object from the new list, keeping later reads in step with
                        // the fresh data.
                        if (NVPreferencesManager.getCurrentCourse() != null) {
                            for (int i = 0; i < categories.size(); i++) {
                                Category category = categories.get(i);
                                for (int j = 0; j < category.getCourses().size(); j++) {
                                    Course course = category.getCourses().get(j);
                                    if (course.equals(NVPreferencesManager.getCurrentCourse())) {
                                        NVPreferencesManager.setCurrentCourse(course);
                                    }
                                }
                            }
                        }

                        // Assigned only after the file write succeeds, so a failed write never
                        // leaves an unsaved list in memory.
                        NVPreferencesManager.categories = categories;
                        if (listener != null)
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onTaskEnd(NVPreferencesManager.categories);
                                }
                            });

                    }
                    catch (final Exception e) {
                        NVPreferencesManager.categories = null;
                        if (listener != null)
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onTaskEnd(new Error(e.getMessage()));
                                }
                            });

                        HandlerError.error(HandlerError.JSON_MALFORMED);
                    }
                }
            }).start();
        }
    }

    /**
     * Rewrites the file from the in-memory list on a background thread; does nothing when no list
     * is loaded.
     */
    public static void saveCategories() {
        NVPreferencesManager.setCategories(NVPreferencesManager.categories, null);
    }

    /**
     * Always asks the server, skipping the memory and file tiers and the loadingCategories guard
     * that getCategories uses.
     */
    public static void resetCategories(final NVPreferencesListener callback) {
        NVRESTClient.getService().getCourses(getUserId(), getToken(), new Callback<List<Category>>() {
            @Override
            public void success(List<Category> categories, Response response) {

                NVPreferencesManager.setCategories(categories, new NVListener() {
                    @Override
                    public void onTaskEnd(Object object) {
                        if (callback != null)
                            callback.onGetCategories(NVPreferencesManager.categories, object instanceof Error ? (Error) object : null);
                    }
                });
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                NVPreferencesManager.setCategories(null, null);
                if (callback != null)
                    callback.onGetCategories(null, new Error(retrofitError.getMessage()));
            }
        });
    }

    /**
     * Deletes the file and clears the field on a new thread. The callback gets null on the main
     * thread whether or not a file existed.
     */
    public static void removeCategories(final NVListener callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!NVApplication.getAppContext().deleteFile("categories")) {

                }

                NVPreferencesManager.categories = null;

                if (callback != null)
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onTaskEnd(null);
                        }
                    });
            }
        }).start();

    }

    /**
     * Fire-and-forget form, used by getCategories after a load failure.
     */
    public static void removeCategories() {
        removeCategories(null);
    }

    public static void setUserEmail(String user_mail) {
        editor.putString(USER_EMAIL, user_mail);
        editor.apply();
    }

    public static String getUserEmail() {
        return sharedPreferences.getString(USER_EMAIL, "");
    }

    public static void setPassword(String pass) {
        editor.putString(PASSWORD, pass);
        editor.apply();
    }

    public static String getPassword() {
        return sharedPreferences.getString(PASSWORD, "");
    }

    public static boolean isUserReminded() {
        return sharedPreferences.getBoolean(USER_REMINDED, false);
    }

    /**
     * Logged-in state is judged by the presence of a token alone.
     */
    public static boolean isUserLogged() {
        return getToken() != null;
    }

    public static boolean isUserAnonymous() {
        return sharedPreferences.getBoolean(ANONYMOUS, false);
    }

    public static int userLoggedFrom() {
        return sharedPreferences.getInt(USER_LOGGED_FROM, LoggedFrom.UNKNOWN);
    }

    public static boolean isTutorialViewed() {
        return sharedPreferences.getBoolean(USER_VIEWED_TUTORIAL, false);
    }

    /**
     * Within this class only zero is written, by both load paths of getCategories.
     */
    public static void setTriesMalformed(int tries) {
        editor.putInt(CATEGORIES_MALFORMED_TRIES, tries);
        editor.apply();
    }

    public static int getTriesMalformed() {
        return sharedPreferences.getInt(CATEGORIES_MALFORMED_TRIES, 0);
    }

    public static void setServerDownError(boolean occurred) {
        editor.putBoolean(SERVER_DOWN_ERROR, occurred);
        editor.apply();
    }

    public static boolean getServerDownError() {
        return sharedPreferences.getBoolean(SERVER_DOWN_ERROR, false);
    }

    public static void setVideosPlayed(int count) {
        editor.putInt(VIDEOS_PLAYED, count);
        editor.apply();
    }

    public static int getVideosPlayed() {
        return sharedPreferences.getInt(VIDEOS_PLAYED, 0);
    }

    public static void setTestDoIt(int count) {
        editor.putInt(TEST_DO_IT, count);
        editor.apply();
    }

    public static int getTestDoIt() {
        return sharedPreferences.getInt(TEST_DO_IT, 0);
    }

    public static void setRemainTime(int occurred) {
        editor.putInt(REMAIN_TIME, occurred);
        editor.apply();
    }

    public static int getRemainTime() {
        return sharedPreferences.getInt(REMAIN_TIME, 0);
    }

    public static void setCurrentCateogy(String name) {
        editor.putString(CURRENT_CATEGORY_NAME, name);
        editor.apply();
    }

    public static String getCurrentCateogy() {
        return sharedPreferences.getString(CURRENT_CATEGORY_NAME, "");
    }

    public static void setSubscribed(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getSubscribed(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public static void setAlarmActived(boolean value) {
        editor.putBoolean(ALARM_ACTIVED, value);
        editor.apply();
    }
    public static boolean isAlarActived() {
        return sharedPreferences.getBoolean(ALARM_ACTIVED, false);
    }

    public static void setFirstTime(boolean value) {
        editor.putBoolean(FIRST_TIME, value);
        editor.apply();
    }
    /**
     * Defaults to true, so a fresh install reads as first time until false is stored.
     */
    public static boolean isFirstTime() {
        return sharedPreferences.getBoolean(FIRST_TIME, true);
    }

    public static void setAPI(String value) {
        editor.putString(API, value);
        editor.apply();
    }
    /**
     * Falls back to the key string itself when no value has been stored.
     */
    public static String getAPI() {
        return sharedPreferences.getString(API, API);
    }

    public static void setID(String value) {
        editor.putString(ID, value);
        editor.apply();
    }
    public static String getID() {
        return sharedPreferences.getString(ID, "");
    }

    public static void setDaysAlarms(String value) {
        editor.putString(DAYS_ALARMS, value);
        editor.apply();
    }
    public static String getDaysAlarms() {
        return sharedPreferences.getString(DAYS_ALARMS, "");
    }

    public static void setHourAlarms(String value) {
        editor.putString(HOUR_ALARMS, value);
        editor.apply();
    }
    public static String getHourAlarms() {
        return sharedPreferences.getString(HOUR_ALARMS, "");
    }

    public static boolean isScheduledAlarms() {
        return sharedPreferences.getBoolean(SCHEDULED_ALARMS, false);
    }
    public static void setScheduledAlarms(boolean value) {
        editor.putBoolean(SCHEDULED_ALARMS, value);
        editor.apply();
    }

    /**
     * Defaults to true; the Boolean return is boxed from a primitive, so it is never null.
     */
    public static Boolean canShowSentence() {
        return sharedPreferences.getBoolean(CAN_SHOW_SENTENCE, true);
    }
    public static void setcanShowSentence(boolean value) {
        editor.putBoolean(CAN_SHOW_SENTENCE, value);
        editor.apply();
    }

    public static void setLanguage(int value) {
        editor.putInt(LANGUAGE, value);
        editor.apply();
    }
    /**
     * The stored index is clamped below at zero and picks from the idiomas_array resource;
     * getISOLanguage uses the same index on iso_idiomas_array. Example: with nothing stored the
     * index is 0, giving the first entry of each array.
     */
    public static String getLanguage() {
        int index = sharedPreferences.getInt(LANGUAGE, 0);

        if (index<0)
            index = 0;
        String[] lenguajes = NVApplication.getAppContext().getResources().getStringArray(R.array.idiomas_array);

        return  lenguajes[index];
    }

    public static String getISOLanguage() {
        int index = sharedPreferences.getInt(LANGUAGE, 0);
        if (index<0)
            index = 0;
        String[] lenguajes = NVApplication.getAppContext().getResources().getStringArray(R.array.iso_idiomas_array);

        return  lenguajes[index];
    }

    /**
     * Same clamped index as the two lookups above, without resolving a name; a stored -1 reads as
     * 0.
     */
    public static int getLanguageInt() {
        int index = sharedPreferences.getInt(LANGUAGE, 0);
        if (index<0)
            index = 0;

        return index;
    }

    /**
     * Appends the id after a colon without checking for duplicates. Example: starting empty, ids 7
     * then 12 give ":7" and then ":7:12".
     */
    public static void setVideoCorrect(String videoId) {
        String cad_id = sharedPreferences.getString(ID_VIDEO,"");
        editor.putString(ID_VIDEO, (cad_id + ":" + videoId));
        editor.apply();
    }
    /**
     * Splits the joined string on colons, so ":7:12" gives "", "7" and "12". Id 12 matches but 1
     * does not, because whole tokens are compared. An empty id matches the leading empty token.
     */
    public static boolean isVideoCorrect(String videoId) {
        String cad_id = sharedPreferences.getString(ID_VIDEO,"");

        List<String> ids_video = Arrays.asList(cad_id.split(":"));

        return ids_video.contains(videoId);
    }
}
