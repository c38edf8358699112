// Stand-in for the app's servers: the REST API (api.example), the lesson lines page (lessons.example),
// the media files (media.example) and the sales page and tutorial (lessons-host.example). See "Stand-ins (stubs/)" in README.md.
package stubs.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Unlike the real servers, every path ending in .mp4 or .png gets the same generated file whatever
 * its name, the lesson lines and sales pages are fixed HTML that ignore the query, and each API
 * name is answered by Api from the local catalog.json, with query fields filled in only where the
 * form body lacks them.
 */
public final class Backend {
    /** Folder of catalog.json; the key store made by the pom's stub-certs execution. */
    static final String DIR = System.getProperty("stub.backend.dir", "stubs/backend");
    static final String KEYSTORE = System.getProperty("stub.keystore", "target/stub-certs/server.p12");
    static final char[] STOREPASS = "nativox-stub".toCharArray();

    private static final Pattern API_PATH = Pattern.compile("/index\\.php/(api|api_test)/([a-z_]+)/?");
    private static Api api;
    private static byte[] png, mp4;

    private static final String LINES_PAGE = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
            + "<style>html,body{margin:0;height:100%;background:transparent}canvas{width:100%;height:100%}</style></head>"
            + "<body><canvas id=\"c\"></canvas><script>var crono_2=null,t0=0,c=document.getElementById('c'),g=c.getContext('2d');"
            + "function clean_canvas(){g.clearRect(0,0,c.width,c.height);}"
            + "function start_linea(){clearInterval(crono_2);t0=Date.now();if(window.Android)Android.callback(''+t0);"
            + "crono_2=setInterval(function(){var p=Math.min(1,(Date.now()-t0)/4000);clean_canvas();g.fillStyle='rgba(255,190,0,.9)';"
            + "g.fillRect(0,c.height-6,c.width*p,6);if(p>=1)clearInterval(crono_2);},40);}</script></body></html>";

    private static final String SALES_PAGE = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"></head>"
            + "<body style=\"font-family:sans-serif;text-align:center\"><h2>Aprende inglés hablando</h2>"
            + "<p>Repite frases reales y recibe una nota al momento.</p>"
            + "<button onclick=\"Android.go_to_tutorial()\">Tutorial</button> <button onclick=\"Android.go_to_courses()\">Cursos</button> "
            + "<button onclick=\"Android.go_to_cart()\">Carrito</button> <button onclick=\"Android.go_to_profile()\">Perfil</button> "
            + "<button onclick=\"Android.go_to_contact()\">Contacto</button></body></html>";

    private Backend() {
    }

    /** Binds HTTPS :443 and HTTP :80 on the address the hosts file gives api.example, once per JVM; the server threads are daemons. */
    public static synchronized void start() {
        if (api != null) return;
        try {
            api = new Api(Paths.get(DIR, "catalog.json"));
            SSLContext ssl = sslContext();
            initJdkTls(ssl);
            HttpsServer https = HttpsServer.create();
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            serve(https, 443);
            serve(HttpServer.create(), 80);
        } catch (Exception e) {
            api = null;
            throw new IllegalStateException("backend stand-in failed to start: " + e, e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend stand-in on https://api.example and http://lessons-host.example");
        Thread.currentThread().join();
    }

    /** Registers (when new) and logs in a user through the running stand-in; returns {token, id_usuario, tiempo_restante}. */
    public static String[] createUser(String name, String email, String password) throws IOException {
        start();
        post("register", "nombre=" + enc(name) + "&correo=" + enc(email) + "&password=" + enc(password) + "&register_source=android");
        JsonObject reply = JsonParser.parseString(post("login", "correo=" + enc(email) + "&password=" + enc(password))).getAsJsonObject();
        if (!reply.get("status").getAsBoolean()) throw new IOException(reply.get("result").getAsString());
        JsonObject s = reply.getAsJsonObject("result");
        return new String[]{s.get("token").getAsString(), s.get("id_usuario").getAsString(), s.get("tiempo_restante").getAsString()};
    }

    /** Over HTTP, because under Robolectric each sandbox loads its own copy of this class and only one binds the ports. */
    private static String post(String name, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/index.php/api/" + name).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static void serve(HttpServer server, int port) throws IOException {
        try {
            server.bind(new InetSocketAddress(InetAddress.getByName("api.example"), port), 0);
        } catch (BindException e) {
            // Another JVM of this build already runs the stand-in: use that one.
            System.err.println("backend stand-in: port " + port + " in use, leaving it to the running one");
            return;
        }
        server.createContext("/", Backend::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts the server.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            ks.load(in, STOREPASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, STOREPASS);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /**
     * Robolectric puts Conscrypt first among the security providers, and the JDK's TLS classes fail to
     * initialise with it (it has no binary EC curves). They are initialised here, once, without it.
     */
    private static void initJdkTls(SSLContext ssl) {
        Provider conscrypt = Security.getProvider("Conscrypt");
        int position = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
        if (conscrypt != null) Security.removeProvider(conscrypt.getName());
        try {
            ssl.createSSLEngine();
        } finally {
            if (conscrypt != null) Security.insertProviderAt(conscrypt, position);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Matcher m = API_PATH.matcher(path);
            if (m.matches() && m.group(2).equals("video_linea_full_size")) {
                send(ex, 200, "text/html; charset=utf-8", LINES_PAGE.getBytes(StandardCharsets.UTF_8));
            } else if (m.matches()) {
                String reply;
                try {
                    Map<String, String> params = parse(ex.getRequestURI().getRawQuery(), new HashMap<>());
                    String type = ex.getRequestHeaders().getFirst("Content-Type");
                    Map<String, String> form = type != null && type.startsWith("application/x-www-form-urlencoded")
                            ? parse(new String(body, StandardCharsets.UTF_8), new HashMap<>()) : new HashMap<>();
                    params.forEach(form::putIfAbsent);
                    reply = api.call(m.group(2), form, body);
                } catch (RuntimeException e) {
                    reply = Api.fail("Error del servidor: " + e.getMessage());
                }
                send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/ini/app_sales")) {
                send(ex, 200, "text/html; charset=utf-8", SALES_PAGE.getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".mp4")) {
                send(ex, 200, "video/mp4", mp4());
            } else if (path.endsWith(".png")) {
                send(ex, 200, "image/png", png());
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    /** Decodes a=b&c=d into map; a repeated key keeps its first value. */
    static Map<String, String> parse(String raw, Map<String, String> map) {
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /**
     * Every image request gets this one 64x64 PNG: a white disc on a transparent ground, where a
     * pixel is white when its squared distance from (32,32) is under 900, a radius of 30.
     */
    private static synchronized byte[] png() throws IOException {
        if (png == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < 64; y++)
                for (int x = 0; x < 64; x++)
                    img.setRGB(x, y, (x - 32) * (x - 32) + (y - 32) * (y - 32) < 900 ? Color.WHITE.getRGB() : 0);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
        }
        return png;
    }

    /** Placeholder video: an ISO-BMFF ftyp box followed by zeros, 16 KiB. */
    private static synchronized byte[] mp4() {
        if (mp4 == null) {
            mp4 = new byte[16384];
            byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
            System.arraycopy(ftyp, 0, mp4, 0, ftyp.length);
        }
        return mp4;
    }
}
