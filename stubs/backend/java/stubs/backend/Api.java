// Stand-in for the REST endpoints under https://api.example/index.php/api/ (and api_test/) that network/NVAPI.java calls.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Api {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int TRIAL_SECONDS = 900;
    private static final int PASS_MARK = 69;

    static final class User {
        String id, name, email, passHash, facebookId;
        int remainTime = TRIAL_SECONDS;
        final Set<String> courses = new HashSet<>();
        final Map<String, Integer> marks = new HashMap<>();
    }

    private final JsonArray catalog;
    private final Map<String, JsonObject> courses = new LinkedHashMap<>();
    private final Map<String, String> videoCourse = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<JsonObject> purchases = new ArrayList<>();
    final List<Map<String, String>> messages = new ArrayList<>(), translations = new ArrayList<>();
    final Map<String, Map<String, String>> options = new HashMap<>();

    Api(Path catalogFile) throws IOException {
        catalog = JsonParser.parseString(Files.readString(catalogFile)).getAsJsonArray();
        for (JsonElement cat : catalog)
            for (JsonElement c : cat.getAsJsonObject().getAsJsonArray("cursos")) {
                JsonObject course = c.getAsJsonObject();
                courses.put(course.get("id_curso").getAsString(), course);
                for (JsonObject m : medias(course)) videoCourse.put(m.get("id_video").getAsString(), course.get("id_curso").getAsString());
            }
    }

    synchronized String call(String name, Map<String, String> p, byte[] body) {
        User user;
        switch (name) {
            case "ping":
            case "ping_notificacion":
                return ok(new JsonObject());
            case "register":
                if (blank(p.get("nombre")) || blank(p.get("correo")) || blank(p.get("password"))) return fail("Rellena nombre, correo y contraseña");
                if (byEmail(p.get("correo")) != null) return fail("Ya existe una cuenta con ese correo");
                user = newUser(p.get("nombre"), p.get("correo"));
                user.passHash = hash(p.get("password"));
                return ok(obj("mensaje", "Cuenta creada. Ya puedes iniciar sesión."));
            case "login":
                user = byEmail(p.get("correo"));
                if (user == null || user.passHash == null || !user.passHash.equals(hash(p.get("password")))) return fail("Usuario o contraseña incorrectos");
                return ok(session(user));
            case "login_fb":
                if (blank(p.get("id_facebook"))) return fail("Falta el identificador de Facebook");
                user = users.values().stream().filter(u -> p.get("id_facebook").equals(u.facebookId)).findFirst().orElse(byEmail(p.get("correo")));
                if (user == null) user = newUser(p.get("nombre"), p.get("correo"));
                user.facebookId = p.get("id_facebook");
                return ok(session(user));
            case "correo_recuperar_contrasenya":
                if (byEmail(p.get("correo")) == null) return fail("No hay ninguna cuenta con ese correo");
                return ok(new JsonPrimitive("Te hemos enviado un correo a " + p.get("correo") + " para recuperar tu contraseña"));
            case "cursos":
                user = null;
                if (p.get("token") != null && (user = auth(p)) == null) return badToken();
                return ok(catalogFor(user));
            case "usuario":
                if ((user = auth(p)) == null) return badToken();
                JsonObject info = new JsonObject();
                info.addProperty("tiempo_restante", user.remainTime);
                info.addProperty("enlace_afiliado", "https://lessons-host.example/r/" + user.id);
                JsonObject data = new JsonObject();
                data.add("info_usuario", info);
                return ok(data);
            case "pedido_completado":
                if ((user = auth(p)) == null) return badToken();
                JsonArray ids = new JsonArray();
                for (String id : p.getOrDefault("cursos", "").split(",")) {
                    if (id.trim().isEmpty()) continue;
                    if (!courses.containsKey(id.trim())) return fail("Curso desconocido: " + id.trim());
                    ids.add(id.trim());
                }
                for (JsonElement id : ids) user.courses.add(id.getAsString());
                JsonObject purchase = obj("fecha", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                purchase.addProperty("metodo_pago", "google_play");
                purchase.addProperty("pagado", "1");
                purchase.addProperty("total", p.get("total"));
                purchase.addProperty("id_usuario", user.id);
                purchase.addProperty("id_transaccion", p.get("id_transaccion"));
                purchase.add("cursos", ids);
                purchases.add(purchase);
                return ok(new JsonObject());
            case "compras_usuario":
                if ((user = auth(p)) == null) return badToken();
                JsonArray list = new JsonArray();
                for (JsonObject pur : purchases) {
                    if (!pur.get("id_usuario").getAsString().equals(user.id) || pur.getAsJsonArray("cursos").isEmpty()) continue;
                    JsonObject out = pur.deepCopy();
                    JsonArray full = new JsonArray();
                    for (JsonElement id : pur.getAsJsonArray("cursos")) full.add(courseFor(courses.get(id.getAsString()), user));
                    out.add("cursos", full);
                    list.add(out);
                }
                return ok(list);
            case "evalua_audio":
                String videoId = p.get("id_video");
                if (videoId == null || !videoCourse.containsKey(videoId)) return fail("Vídeo desconocido");
                int mark = score(body);
                if (mark == -2) return fail("El audio no es un WAV PCM válido");
                if (mark < 0) return ok(obj("error", "No se ha detectado voz, habla más cerca del micrófono"));
                JsonObject result = new JsonObject();
                result.addProperty("puntuacion", mark);
                result.addProperty("comentario", mark > PASS_MARK ? "¡Muy bien! Se te entiende con claridad"
                        : mark >= 40 ? "Bien, intenta hablar de forma más continua" : "Habla más alto y sin pausas");
                user = users.get(p.get("id_usuario"));
                if (user != null) {
                    Integer before = user.marks.put(videoId, mark);
                    if (mark > PASS_MARK && (before == null || before <= PASS_MARK))
                        result.addProperty("mensaje", "<p>¡Has superado este vídeo con un " + mark + "%!</p>");
                    int t = parseInt(p.get("t"), -1);
                    if (t >= 0 && t < user.remainTime) user.remainTime = t;
                    result.add("stats_curso", stats(courses.get(videoCourse.get(videoId)), user));
                }
                return ok(result);
            case "usuario_editar":
                if ((user = auth(p)) == null) return badToken();
                String email = p.get("nuevo_correo");
                if (!blank(email) && byEmail(email) != null && byEmail(email) != user) return fail("Ya existe una cuenta con ese correo");
                if (!blank(email)) user.email = email.trim();
                if (!blank(p.get("nuevo_nombre"))) user.name = p.get("nuevo_nombre");
                if (!blank(p.get("nuevo_password"))) user.passHash = hash(p.get("nuevo_password"));
                return ok(new JsonPrimitive("Datos actualizados"));
            case "usuario_guardar_opciones":
                String key = users.containsKey(p.get("id_usuario")) ? p.get("id_usuario") : "device:" + p.get("id_device");
                options.put(key, Map.of("ver_frase", p.getOrDefault("ver_frase", ""), "calendario", p.getOrDefault("calendario", ""), "lang", p.getOrDefault("lang", "")));
                return ok(new JsonPrimitive("Opciones guardadas"));
            case "contacto":
                user = null;
                if (p.get("token") != null && (user = auth(p)) == null) return badToken();
                if (blank(p.get("mensaje"))) return fail("Escribe un mensaje");
                messages.add(Map.of("id_usuario", user == null ? "" : user.id, "correo", p.getOrDefault("correo", ""), "mensaje", p.get("mensaje")));
                return ok(new JsonObject());
            case "video_anyadir_traduccion":
                if (!videoCourse.containsKey(p.get("id_video")) || blank(p.get("traduccion"))) return fail("Traducción no válida");
                translations.add(Map.of("id_video", p.get("id_video"), "id_usuario", p.getOrDefault("id_usuario", ""), "traduccion", p.get("traduccion"), "idioma", p.getOrDefault("idioma", "")));
                return ok(new JsonPrimitive("Gracias por tu ayuda"));
            default:
                return fail("Servicio desconocido: " + name);
        }
    }

    static String ok(JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.add("result", result);
        return GSON.toJson(o);
    }

    static String fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.addProperty("result", message);
        return GSON.toJson(o);
    }

    private static String badToken() {
        return fail("Sesión no válida, vuelve a iniciar sesión");
    }

    private static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private User auth(Map<String, String> p) {
        String id = p.get("id_usuario"), token = p.get("token");
        return id != null && token != null && id.equals(tokens.get(token)) ? users.get(id) : null;
    }

    private User byEmail(String email) {
        if (blank(email)) return null;
        return users.values().stream().filter(u -> email.trim().equalsIgnoreCase(u.email)).findFirst().orElse(null);
    }

    private User newUser(String name, String email) {
        User u = new User();
        u.id = String.valueOf(users.size() + 1);
        u.name = name;
        u.email = blank(email) ? null : email.trim();
        users.put(u.id, u);
        return u;
    }

    private JsonObject session(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.id);
        JsonObject o = obj("token", token);
        o.addProperty("id_usuario", user.id);
        o.addProperty("nombre", user.name == null ? "" : user.name);
        o.addProperty("tiempo_restante", user.remainTime);
        return o;
    }

    private JsonArray catalogFor(User user) {
        JsonArray out = new JsonArray();
        for (JsonElement c : catalog) {
            JsonObject cat = c.getAsJsonObject().deepCopy();
            JsonArray list = new JsonArray();
            for (JsonElement course : cat.getAsJsonArray("cursos")) list.add(courseFor(course.getAsJsonObject(), user));
            cat.add("cursos", list);
            out.add(cat);
        }
        return out;
    }

    /** A copy of the course with this user's purchase flag, marks and stats. */
    private JsonObject courseFor(JsonObject course, User user) {
        JsonObject c = course.deepCopy();
        if (user == null) return c;
        c.addProperty("comprado", user.courses.contains(c.get("id_curso").getAsString()));
        for (JsonObject m : medias(c)) m.addProperty("puntuacion", user.marks.getOrDefault(m.get("id_video").getAsString(), 0));
        c.add("stats_curso", stats(c, user));
        return c;
    }

    /** Progress = sum of last marks / all videos; completed = share of videos at the pass mark; average over marked videos. */
    private static JsonObject stats(JsonObject course, User user) {
        int total = 0, marked = 0, passed = 0, sum = 0;
        for (JsonObject m : medias(course)) {
            total++;
            Integer mark = user.marks.get(m.get("id_video").getAsString());
            if (mark == null) continue;
            marked++;
            sum += mark;
            if (mark >= PASS_MARK) passed++;
        }
        JsonObject s = new JsonObject();
        s.addProperty("nota_media_ultima_per_video_y_total_videos", total == 0 ? 0f : (float) sum / total);
        s.addProperty("porcentaje_completado", total == 0 ? 0f : 100f * passed / total);
        s.addProperty("nota_media_ultima_per_video", marked == 0 ? 0f : (float) sum / marked);
        return s;
    }

    private static List<JsonObject> medias(JsonObject course) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement l : course.getAsJsonArray("lecciones"))
            for (JsonElement s : l.getAsJsonObject().getAsJsonArray("secciones"))
                for (JsonElement m : s.getAsJsonObject().getAsJsonArray("videos")) out.add(m.getAsJsonObject());
        return out;
    }

    /**
     * Scores a PCM WAV (8 or 16 bit): the percentage of 20 ms frames whose RMS is above 2% of full scale.
     * -1 when no frame is loud enough (silence), -2 when the body is not such a WAV.
     */
    static int score(byte[] wav) {
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.length < 12 || !tag(wav, 0).equals("RIFF") || !tag(wav, 8).equals("WAVE")) return -2;
        int format = 0, channels = 0, rate = 0, bits = 0, data = -1, length = 0;
        for (int pos = 12; pos + 8 <= wav.length; ) {
            long size = b.getInt(pos + 4) & 0xffffffffL;
            if (tag(wav, pos).equals("fmt ") && pos + 24 <= wav.length) {
                format = b.getShort(pos + 8);
                channels = b.getShort(pos + 10);
                rate = b.getInt(pos + 12);
                bits = b.getShort(pos + 22);
            } else if (tag(wav, pos).equals("data")) {
                data = pos + 8;
                length = (int) Math.min(size, wav.length - data);
                break;
            }
            pos += (int) Math.min(8 + size + (size & 1), wav.length);
        }
        if (format != 1 || (bits != 8 && bits != 16) || channels < 1 || rate <= 0 || data < 0) return -2;
        int sampleBytes = bits / 8, frameSamples = Math.max(1, rate / 50) * channels;
        int samples = length / sampleBytes, frames = samples / frameSamples, loud = 0;
        for (int f = 0; f < frames; f++) {
            double energy = 0;
            for (int i = 0; i < frameSamples; i++) {
                int at = data + (f * frameSamples + i) * sampleBytes;
                double v = bits == 16 ? b.getShort(at) / 32768.0 : ((wav[at] & 0xff) - 128) / 128.0;
                energy += v * v;
            }
            if (Math.sqrt(energy / frameSamples) > 0.02) loud++;
        }
        return loud == 0 ? -1 : Math.round(100f * loud / frames);
    }

    private static String tag(byte[] b, int at) {
        return new String(b, at, 4, StandardCharsets.US_ASCII);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String hash(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((password == null ? "" : password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
