// Stand-ins for the remote servers the app reads, run in the test JVM on 127.0.0.1:80 and :443 and
// reached through stubs/hosts (-Djdk.net.hosts.file): the Knowledge Hub video feed, the Industry
// News feed, the share-link text, the push-registration endpoint (it records each cl and token),
// the geocoder and the training-records and course-list services (TrainingRecords). Data comes
// from stubs/data.
package stubservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServers {

    public static final File DATA = new File(System.getProperty("user.dir"), "stubs/data");

    /** Each registration the push endpoint received: its query parameters (cl, token). */
    public static final List<Map<String, String>> pushRegistrations = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** Set by a test: the files (the feeds, the share text) answer 503, as a server that is down. */
    public static volatile boolean feedsDown;

    private static boolean started;

    /** Binds both ports once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/feed/", file("news.xml", "application/rss+xml"));
        http.createContext("/app/GooglePlayStoreLink.txt", file("GooglePlayStoreLink.txt", "text/plain"));
        http.createContext("/cms/pushnots/android/notifications.php", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                pushRegistrations.add(query(exchange));
                reply(exchange, 200, "text/plain", "OK");
            }
        });
        http.createContext("/maps/api/geocode/json", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> q = query(exchange);
                reply(exchange, 200, "application/json", geocode(q.get("address"), q.get("components")));
            }
        });
        http.start();

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/videos/feed/", file("videos.xml", "application/rss+xml"));
        HttpHandler records = new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String xml = TrainingRecords.answer(path.substring(path.lastIndexOf('/') + 1), query(exchange));
                if (xml == null) {
                    reply(exchange, 404, "text/plain", "No such method");
                } else {
                    reply(exchange, 200, "text/xml; charset=utf-8", xml);
                }
            }
        };
        https.createContext("/trainingws.asmx/", records);
        https.createContext("/rtitbws.asmx/", records);
        https.start();
        started = true;
    }

    /** The stand-ins' key is the trust store the build makes for the client side. */
    private static SSLContext tls() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
        try {
            keys.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        // Conscrypt, as on the client side: a default JSSE server context dies under Robolectric
        SSLContext context = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static HttpHandler file(final String name, final String type) {
        return new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                if (feedsDown) {
                    reply(exchange, 503, "text/plain", "Service Unavailable");
                    return;
                }
                reply(exchange, 200, type, new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8));
            }
        };
    }

    /**
     * The geocoder: the first postcode district of the table (in the country that components asks
     * for) that stands as a word in the address.
     */
    static String geocode(String address, String components) {
        List<String> words = new ArrayList<String>();
        Collections.addAll(words, address == null ? new String[0] : address.toUpperCase(Locale.UK).split("\\s+"));
        for (Map<String, String> district : TrainingRecords.table("postcodes.tsv")) {
            if (words.contains(district.get("District")) && countryAllowed(district.get("Country"), components)) {
                return "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"" + address.trim().replace("\"", "")
                        + "\",\"geometry\":{\"location\":{\"lat\":" + district.get("Lat") + ",\"lng\":" + district.get("Lng") + "}}}]}";
            }
        }
        return "{\"status\":\"ZERO_RESULTS\",\"results\":[]}";
    }

    /** components=country:UK|country:Ireland; without a country filter any country is allowed. */
    private static boolean countryAllowed(String country, String components) {
        if (components == null || !components.contains("country:")) {
            return true;
        }
        for (String part : components.split("\\|")) {
            if (part.replace("country:", "").trim().equalsIgnoreCase(country)) {
                return true;
            }
        }
        return false;
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
