// Stand-in for the app's backend server (which can't be had): one small HTTPS (443) and HTTP (80) server on
// com.sun.net.httpserver for every host name the app names (the hosts file given by -Djdk.net.hosts.file points
// them at this machine). It keeps its state in memory, seeded from stubs/backend/seed.json, and computes each
// answer from that state and the request. Each area of the app has its endpoints in its own *Api class.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    /** An endpoint: computes the reply for one request. */
    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    /** Thrown by Request.account() when the access token names no account: answered with HTTP 401. */
    public static final class Unauthorized extends RuntimeException {
    }

    public static final Gson GSON = new Gson();
    private static Backend instance;

    private final Map<String, Route> routes = new HashMap<>();
    /** Uploaded and served files by path (e.g. "/upload/1.jpg"), answered on GET from any host. */
    public final Map<String, byte[]> files = new HashMap<>();
    /** The whole state: the seed's top-level parts, changed by the endpoints. */
    public JsonObject state;
    private int sequence;

    private Backend() {
        reset();
        new AccountApi().register(this);
        new HomeApi().register(this);
        new RecordApi().register(this);
        new ChatApi().register(this);
        new NoticeApi().register(this);
        new QualificationApi().register(this);
        new IncomeApi().register(this);
        new LiveApi().register(this);
        new SettingsApi().register(this);
    }

    /** Starts the servers once (ports 443 and 80 on -Dbackend.address, the address the hosts file names) and returns the backend. */
    public static synchronized Backend start() throws Exception {
        if (instance == null) {
            Backend backend = new Backend();
            String address = System.getProperty("backend.address", "127.0.0.1");
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
            for (HttpServer server : new HttpServer[]{https, http}) {
                server.createContext("/", backend::exchange);
                server.setExecutor(Executors.newFixedThreadPool(4));
                server.start();
            }
            instance = backend;
        }
        return instance;
    }

    public static Backend get() {
        return instance;
    }

    /** Puts the state back to the seed. */
    public synchronized void reset() {
        InputStream seed = Backend.class.getResourceAsStream("seed.json");
        state = JsonParser.parseReader(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        IncomeApi.datedSeed(state);
        files.clear();
        sequence = 1000;
    }

    /** Answers the path with the route; returns the route it answered with before. */
    public Route route(String path, Route route) {
        return routes.put(path, route);
    }

    /** A fresh number for ids and tokens. */
    public synchronized int next() {
        return ++sequence;
    }

    public String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public JsonArray list(String name) {
        if (!state.has(name)) {
            state.add(name, new JsonArray());
        }
        return state.getAsJsonArray(name);
    }

    /** The first object in the named list whose field has the given value, or null. */
    public JsonObject find(String list, String field, String value) {
        for (JsonElement element : list(list)) {
            JsonObject object = element.getAsJsonObject();
            if (object.has(field) && !object.get(field).isJsonNull() && object.get(field).getAsString().equals(value)) {
                return object;
            }
        }
        return null;
    }

    private void exchange(HttpExchange exchange) {
        Reply reply;
        try {
            Request request = new Request(this, exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(),
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders().getFirst("Content-Type"),
                    readAll(exchange.getRequestBody()));
            Route route = routes.get(request.path);
            synchronized (this) {
                if (route != null) {
                    reply = route.handle(request);
                } else if ("GET".equals(request.method) && files.containsKey(request.path)) {
                    reply = new Reply(200, "application/octet-stream", files.get(request.path));
                } else {
                    reply = new Reply(404, "text/plain", ("no such endpoint: " + request.path).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Unauthorized e) {
            reply = Reply.status(401, 401, "登录已失效,请重新登录");
        } catch (Exception e) {
            reply = Reply.status(500, 500, String.valueOf(e));
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
            out.close();
        } catch (Exception ignored) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
