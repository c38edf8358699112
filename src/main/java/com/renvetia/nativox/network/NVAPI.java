/*
 * Declares the server endpoints as a Retrofit interface whose methods each run asynchronously and
 * report their outcome through a Callback. NVRESTClient.getService builds the implementation, so
 * every call also carries the query parameters its request interceptor adds. Every reply passes
 * through NVRESTConverter, which unwraps the "result" of a successful envelope into the callback's
 * type. GET methods send their arguments as URL query parameters, while methods marked
 * FormUrlEncoded send them as form fields in the body. Most user-specific calls pair a user id
 * with a session token.
 */
package com.renvetia.nativox.network;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.renvetia.nativox.models.Category;
import com.renvetia.nativox.models.Course;
import com.renvetia.nativox.models.Purchase;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface NVAPI {
    @GET("/ping")
    void ping(Callback<JsonObject> response);

    /**
     * The reply's result is read as a list of categories, each built by CategoryDeserializer
     * together with its nested courses.
     */
    @GET("/cursos")
    void getCourses(@Query("id_usuario") String userId, @Query("token") String token, Callback<List<Category>> response);

    @GET("/curso")
    void getCourse(@Query("id_usuario") String userId, @Query("id_curso") String courseId, @Query("token") String token, Callback<Course> response);

    /**
     * The callback gets the unwrapped result as a JsonObject, so callers read its fields by name.
     */
    @FormUrlEncoded
    @POST("/login")
    void login(@Field("correo") String email, @Field("password") String password, Callback<JsonObject> response);

    @FormUrlEncoded
    @POST("/login_fb")
    void loginFacebook(@Field("id_facebook") String facebookId, @Field("correo") String email, @Field("nombre_usuario") String firstName, @Field("nombre") String lastName, @Field("access_token") String token, @Field("lang") String language, Callback<JsonObject> response);

    /**
     * A String callback receives the whole body text with no envelope check, because the converter
     * returns raw text for String types.
     */
    @GET("/es_token_valido")
    void isTokenValid(@Query("id_usuario") String id_usuario, @Query("token") String token, Callback<String> response);

    @FormUrlEncoded
    @POST("/register")
    void register(@Field("nombre") String name, @Field("correo") String email, @Field("password") String password, @Field("register_source") String source, Callback<JsonObject> response);

    /**
     * Same endpoint as purchase3, but with two extra form fields, signature and purchase_data.
     */
    @FormUrlEncoded
    @POST("/pedido_completado")
    void purchase(@Field("id_usuario") String userId, @Field("token") String token, @Field("id_transaccion") String transactionId, @Field("cursos") String courses, @Field("total") String price, @Field("signature") String signature, @Field("purchase_data") String data, Callback<JsonObject> response);

    @FormUrlEncoded
    @POST("/pedido_completado")
    void purchase3(@Field("id_usuario") String userId, @Field("token") String token, @Field("id_transaccion") String transactionId, @Field("cursos") String courses, @Field("total") String price, Callback<JsonObject> response);

    @GET("/compras_usuario")
    void getUserPurchases(@Query("id_usuario") String userId, @Query("token") String token, Callback<List<Purchase>> response);

    /**
     * The int and boolean arguments are sent as their text forms, so 85 and true become "85" and
     * "true".
     */
    @FormUrlEncoded
    @POST("/actualiza_info_curso_usuario")
    void updateUserMark(@Field("id_video") String id_video, @Field("id_curso") String id_curso, @Field("id_usuario") String id_usuario, @Field("token") String token, @Field("puntuacion") int puntuacion, @Field("superado") boolean superado, Callback<String> response);

    @FormUrlEncoded
    @POST("/usuario_editar")
    void updateUser(@Field("id_usuario") String userId, @Field("token") String token, @Field("nuevo_correo") String email, @Field("nuevo_nombre") String name, @Field("nuevo_password") String password, @Field("suscripcion") String suscripcion, Callback<String> response);

    /**
     * This overload takes no password argument, so its form carries no nuevo_password field.
     */
    @FormUrlEncoded
    @POST("/usuario_editar")
    void updateUser(@Field("id_usuario") String userId, @Field("token") String token, @Field("nuevo_correo") String email, @Field("nuevo_nombre") String name, @Field("suscripcion") String suscripcion, Callback<String> response);

    @GET("/usuario")
    void getUserData(@Query("id_usuario") String userId, @Query("token") String token, Callback<JsonObject> response);

    @GET("/usuario_cursos_videos")
    void getUserCourses(@Query("id_usuario") String userId, @Query("token") String token, Callback<JsonObject> response);

    @FormUrlEncoded
    @POST("/correo_recuperar_contrasenya")
    void forgotPassword(@Field("correo") String email, Callback<JsonPrimitive> response);

    @FormUrlEncoded
    @POST("/contacto")
    void sendFeedback(@Field("id_usuario") String userId, @Field("token") String token, @Field("correo") String email, @Field("mensaje") String feedback, Callback<JsonObject> response);

    @GET("/ping_notificacion")
    void sendPingNotification(@Query("tipo_notificacion") String type, @Query("titulo") String title, @Query("mensaje") String message, Callback<JsonObject> response);

    @GET("/noticias")
    void getNews(@Query("id_usuario") String user_id, @Query("token") String token, Callback<JsonObject> response);

    @FormUrlEncoded
    @POST("/usuario_guardar_opciones")
    void usuario_guardar_opciones(@Field("ver_frase") Boolean frase_ingles, @Field("calendario") String calendario, @Field("lang") String iso_lang, Callback<String> response);

    /**
     * Unlike the other overload, this one sends no lang field, and its flag is a primitive
     * boolean, so it cannot be null.
     */
    @FormUrlEncoded
    @POST("/usuario_guardar_opciones")
    void usuario_guardar_opciones(@Field("ver_frase") boolean frase_ingles, @Field("calendario") String calendario, Callback<String> response);

    /**
     * The recording is sent as the raw request body with the file's own mime type. The remaining
     * arguments therefore travel in the query string, and the method is not form-encoded.
     */
    @POST("/evalua_audio")
    void evaluateAudio(@Query("id_video") String video, @Query("id_usuario") String user, @Body TypedFile audio, @Query("t") int segundos_dificultad, Callback<JsonObject> response);

    /**
     * Same upload shape as evaluateAudio, but to another path and without the t parameter.
     */
    @POST("/malformed_json")
    void evaluateAudio_malformed_json(@Query("id_video") String video, @Query("id_usuario") String user, @Body TypedFile audio, Callback<JsonObject> response);

    @FormUrlEncoded
    @POST("/video_anyadir_traduccion")
    void video_anyadir_traduccion(@Field("id_video") String id_video, @Field("id_usuario") String id_usuario, @Field("traduccion") String traduccion, @Field("idioma") String idioma, Callback<String> response);
}
