/*
 * Turns every response body into the type a Retrofit callback asks for. fromBody reads the whole
 * body as text and returns it unchanged for String-like types. Otherwise it parses a JSON envelope
 * and unwraps "result" through the shared Gson only when "status" is true; in every other case it
 * throws a RetrofitError carrying the server's text. The nested deserializers apply fixes such as
 * default prices and cleared flags. A stored malformed-response counter, reset after each parse
 * that yields a JSON object, decides which error a syntax failure raises.
 */
package com.renvetia.nativox.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renvetia.nativox.HandlerError.NativoxErrors;
import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.models.Category;
import com.renvetia.nativox.models.Course;
import com.renvetia.nativox.models.Media;
import com.renvetia.nativox.models.Stats;
import com.renvetia.nativox.models.UserData;
import com.renvetia.nativox.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.RetrofitError;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class NVRESTConverter implements Converter {

    private static GsonBuilder gsonBuilder = new GsonBuilder()
            .registerTypeAdapter(Category.class, new CategoryDeserializer())
            .registerTypeAdapter(Course.class, new CourseDeserializer())
            .registerTypeAdapter(Media.class, new MediaDeserializer())
            .registerTypeAdapter(Stats.class, new StatsDeserializer())
            .registerTypeAdapter(UserData.class, new UserDataDeserializer());

    private static Gson gson = gsonBuilder.create();

    EventBus bus = EventBus.getDefault();

    public static Gson getGson() {
        return gson;
    }


    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {

        try {

            BufferedReader reader = new BufferedReader(new InputStreamReader(body.in()));
            StringBuilder out = new StringBuilder();
            String line;
            // readLine drops line breaks, so a body of "a\nb" becomes "ab", and String callbacks
            // see text without newlines.
            while ((line = reader.readLine()) != null) {
                out.append(line);
            }

            TypeToken<?> typeToken = TypeToken.get(type);
            // This is true for String and its supertypes, so a callback typed Object or
            // CharSequence also gets the raw text.
            if (typeToken.getRawType().isAssignableFrom(String.class)) {
                return out.toString();
            }

            JsonElement json = gson.fromJson(out.toString(), JsonElement.class);

            // A top-level array or primitive makes this throw IllegalStateException, which neither
            // catch below handles.
            JsonObject jsonObj = json.getAsJsonObject();

            NVPreferencesManager.setTriesMalformed(0);

            // The payload sits in "result" and is only valid when "status" is true
            if (jsonObj.has("status") && jsonObj.get("status").getAsBoolean()) {
                JsonElement je = jsonObj.get("result");
                // A JsonSyntaxException here, for example a result that does not fit the type,
                // comes after the counter reset. The catch below therefore sees 0 and takes its
                // event branch.
                return gson.fromJson(je, type);
            } else if (jsonObj.has("result") && Utils.isInteger(jsonObj.get("result").getAsString()) && jsonObj.get("result").getAsString().equals(NVApplication.getAppContext().getResources().getString(R.string.hacking_error_code))) {
                // This branch is taken when result is an integer string equal to the
                // hacking_error_code resource, and the thrown message then holds that code.
                throw RetrofitError.unexpectedError("", new Exception(jsonObj.get("result").getAsString()));
            } else if (jsonObj.has("result")) {
                throw RetrofitError.unexpectedError("", new Exception(jsonObj.get("result").getAsString()));
            } else {
                // Reached when there is neither a true status nor a result field, for example
                // {"status": false}.
                throw RetrofitError.unexpectedError("", new Exception(NVApplication.getAppContext().getResources().getString(R.string.unknown_error)));
            }

        } catch (JsonSyntaxException e) {
            // A syntax error in the body itself happens before the reset, so the stored count is
            // unchanged. At 1 or less, the bus event is posted and the error has an empty message;
            // above 1, a fixed message is used and no event is posted.
            if (NVPreferencesManager.getTriesMalformed() <= 1) {
                bus.post(new NativoxErrors.ErrorJsonMalformed());
                throw RetrofitError.unexpectedError("", new Exception(""));
            } else {
                throw RetrofitError.unexpectedError("", new Exception("Tenemos problemas con la conexión intentelo más tarde"));
            }

        } catch (IOException ex) {
        }

        // Reached only when reading the body throws IOException, which the empty catch above
        // swallows.
        throw RetrofitError.unexpectedError("", new Exception(NVApplication.getAppContext().getResources().getString(R.string.unknown_error)));
    }


    @Override
    public TypedOutput toBody(Object object) {
        return null;
    }

    /**
     * Each deserializer parses with a fresh Gson rather than the context, holding only the
     * deserializers of the types nested in it. Going back through a Gson that has this deserializer
     * registered for the same type would recurse forever.
     */
    private static class CategoryDeserializer implements JsonDeserializer<Category> {

        @Override
        public Category deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            // CourseDeserializer in turn registers MediaDeserializer, so media inside a category's
            // courses are still cleared.
            Gson gson = new GsonBuilder().registerTypeAdapter(Course.class, new CourseDeserializer()).create();
            Category category = gson.fromJson(json, typeOfT);

            // Runs after Gson has filled every field, including the nested courses.
            category.updateCategory();

            return category;
        }
    }

    private static class CourseDeserializer implements JsonDeserializer<Course> {

        @Override
        public Course deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            Gson gson = new GsonBuilder().registerTypeAdapter(Media.class, new MediaDeserializer()).create();
            Course course = gson.fromJson(json, typeOfT);

            // A course parsed with no price gets the course_price resource string instead of
            // staying null.
            if (course.getPrice() == null) {
                course.setPrice(NVApplication.getAppContext().getResources().getString(R.string.course_price));
            }

            return course;
        }
    }

    private static class MediaDeserializer implements JsonDeserializer<Media> {

        @Override
        public Media deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            Gson gson = new Gson();

            Media media = gson.fromJson(json, typeOfT);

            // Overrides whatever the JSON set, so every parsed media starts out not current.
            media.setCurrent(false);

            return media;
        }
    }

    private static class StatsDeserializer implements JsonDeserializer<Stats> {

        @Override
        public Stats deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            Gson gson = new Gson();

            // Gives the same result as Gson's default reflective parse, but on a new Gson each
            // time.
            return gson.fromJson(json, typeOfT);
        }
    }

    private static class UserDataDeserializer implements JsonDeserializer<UserData> {

        @Override
        public UserData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            Gson gson = new Gson();
            return gson.fromJson(json, typeOfT);
        }
    }
}
