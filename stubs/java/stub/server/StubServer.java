// Stand-in for the app's remote servers (test/dev only): one local HTTP/HTTPS server that answers
// every host the app talks to (mapped to 127.0.0.1 by -Djdk.net.hosts.file=stubs/hosts).
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The CMS stand-in server. Port 80: api.media.example, api.kids-video.example, upload.files.example;
 * port 8088: cms.stories.example; port 443 (HTTPS): www.passport.example, api.store.example, and
 * api.media.example's calls that carry a password.
 * Routes are host-independent; {@link Req#host()} tells hosts apart when needed.
 * State is one JsonObject seeded from stubs/data.json (System property {@code stub.data}).
 */
public final class StubServer {
    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** Held while a handler runs; hold it too when touching {@link #data()} from outside a handler. */
    public static final Object LOCK = new Object();
    public static final String MEDIA_BASE = "http://api.media.example";

    private static final String RUNNING = "stub.server.running";
    private static final Map<String, Map<String, Handler>> EXACT = new HashMap<>();
    private static final Map<String, Map<String, Handler>> PREFIX = new HashMap<>();
    private static JsonObject data;
    private static boolean registered;

    private StubServer() {
    }

    /** Every area registers its routes here, one line each. */
    private static void registerAreas() {
        CoreRoutes.register();
        BrowseHistoryRoutes.register();
        StoryRoutes.register();
        UpdateRoutes.register();
        SeriesRoutes.register();
        QuizRoutes.register();
        StoreRoutes.register();
        TeachingRoutes.register();
        FeedbackReportRoutes.register();
        MemberRoutes.register();
        EpisodeRoutes.register();
        SettingsRoutes.register();
        CommentRoutes.register();
        ShowVideoRoutes.register();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        new CountDownLatch(1).await();
    }

    /**
     * Starts the server once per JVM (guarded by a System property, so a second classloader does
     * nothing; a port already bound counts as already running). Server threads are daemons.
     */
    public static synchronized void start() {
        if (System.getProperty(RUNNING) != null) return;
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        data();
        ensureRoutes();
        AtomicInteger n = new AtomicInteger();
        ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-server-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        List<HttpServer> servers = new ArrayList<>();
        try {
            bind(servers, HttpServer.create(), 80);
            bind(servers, HttpServer.create(), 8088);
            SSLContext ssl = sslContext();
            if (ssl != null) {
                HttpsServer https = HttpsServer.create();
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                bind(servers, https, 443);
            }
        } catch (IOException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException("stand-in server could not start", e);
        }
        // HttpServer's dispatcher thread inherits the daemon flag of the thread that starts it.
        Thread starter = new Thread(() -> {
            for (HttpServer s : servers) {
                s.setExecutor(pool);
                s.createContext("/", StubServer::dispatch);
                s.start();
            }
        }, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.setProperty(RUNNING, "true");
    }

    private static void bind(List<HttpServer> servers, HttpServer server, int port) throws IOException {
        try {
            server.bind(new InetSocketAddress("127.0.0.1", port), 64);
            servers.add(server);
            log("listening on 127.0.0.1:" + port + (server instanceof HttpsServer ? " (https)" : ""));
        } catch (BindException e) {
            log("port " + port + " in use: the stand-in server is taken to be running already");
        }
    }

    private static SSLContext sslContext() throws IOException, java.security.GeneralSecurityException {
        File file = new File(System.getProperty("stub.keystore", "target/stub-server.jks"));
        if (!file.isFile()) {
            log("no keystore at " + file + ": https (port 443) not served");
            return null;
        }
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---- routing ----

    /**
     * Registers a handler. {@code method}: "GET", "POST", "DELETE", ... or "*" for any.
     * {@code path}: exact path, or a prefix ending in "*" (longest prefix wins; exact paths first).
     */
    public static synchronized void route(String method, String path, Handler h) {
        boolean prefix = path.endsWith("*");
        Map<String, Map<String, Handler>> table = prefix ? PREFIX : EXACT;
        String key = prefix ? path.substring(0, path.length() - 1) : path;
        table.computeIfAbsent(key, k -> new HashMap<>()).put(method.toUpperCase(), h);
    }

    private static synchronized void ensureRoutes() {
        if (!registered) {
            registered = true;
            registerAreas();
        }
    }

    /** The handlers for a path (method -> handler), or null when no route has this path. */
    private static synchronized Map<String, Handler> lookup(String path) {
        Map<String, Handler> m = EXACT.get(path);
        if (m != null) return m;
        String best = null;
        for (String p : PREFIX.keySet()) {
            if (path.startsWith(p) && (best == null || p.length() > best.length())) best = p;
        }
        return best == null ? null : PREFIX.get(best);
    }

    private static void dispatch(HttpExchange ex) {
        Reply reply;
        String what = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getRawPath();
        try {
            Req r = new Req(ex);
            Map<String, Handler> m = lookup(r.path());
            Handler h = m == null ? null : m.getOrDefault(r.method(), m.get("*"));
            if (m == null) {
                reply = Reply.text(404, "text/plain", "no route: " + r.path());
            } else if (h == null) {
                reply = Reply.text(405, "text/plain", "method not allowed: " + r.method() + " " + r.path());
            } else {
                Object out;
                synchronized (LOCK) {
                    out = h.handle(r);
                }
                reply = out instanceof Reply ? (Reply) out
                        : out == null ? Reply.text(404, "text/plain", "not found: " + r.path()) : Reply.json(out);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            reply = Reply.text(500, "text/plain", "stand-in server error: " + e);
        }
        log(what + " -> " + reply.status);
        try {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            boolean noBody = reply.body.length == 0 || "HEAD".equalsIgnoreCase(ex.getRequestMethod());
            ex.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
            if (!noBody) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } catch (IOException e) {
            log(what + ": client went away (" + e.getMessage() + ")");
        } finally {
            ex.close();
        }
    }

    // ---- answers ----

    /** {"code":"0","data":data,"error":""} */
    public static JsonObject ok(Object data) {
        return envelope("0", tree(data), "");
    }

    /** {"code":code,"data":null,"error":message} */
    public static JsonObject fail(String code, String message) {
        return envelope(code, JsonNull.INSTANCE, message);
    }

    private static JsonObject envelope(String code, JsonElement data, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.add("data", data);
        o.addProperty("error", error);
        return o;
    }

    /** Any value as a JSON tree (JsonElements pass through). */
    public static JsonElement tree(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        return value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value);
    }

    // ---- state ----

    /** The in-memory state, loaded on first use from {@code stub.data} (default stubs/data.json). */
    public static JsonObject data() {
        synchronized (LOCK) {
            if (data == null) {
                Path file = Path.of(System.getProperty("stub.data", "stubs/data.json"));
                try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    data = JsonParser.parseReader(in).getAsJsonObject();
                } catch (IOException e) {
                    throw new IllegalStateException("stand-in data not readable: " + file.toAbsolutePath(), e);
                }
            }
            return data;
        }
    }

    /** Top-level array {@code name} of the state, created when missing. */
    public static JsonArray list(String name) {
        synchronized (LOCK) {
            JsonObject d = data();
            if (!d.has(name) || !d.get(name).isJsonArray()) d.add(name, new JsonArray());
            return d.getAsJsonArray(name);
        }
    }

    /** Top-level object {@code name} of the state, created when missing. */
    public static JsonObject map(String name) {
        synchronized (LOCK) {
            JsonObject d = data();
            if (!d.has(name) || !d.get(name).isJsonObject()) d.add(name, new JsonObject());
            return d.getAsJsonObject(name);
        }
    }

    /** First object of {@code items} whose string field equals {@code value}, or null. */
    public static JsonObject find(JsonArray items, String field, String value) {
        for (JsonElement e : items) {
            if (e.isJsonObject() && value != null && value.equals(str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        return null;
    }

    /** All objects of {@code items} whose string field equals {@code value}. */
    public static JsonArray filter(JsonArray items, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            if (e.isJsonObject() && value != null && value.equals(str(e.getAsJsonObject(), field))) out.add(e);
        }
        return out;
    }

    /** Next free numeric id in {@code items} (largest numeric {@code field} + 1), as a string. */
    public static String nextId(JsonArray items, String field) {
        long max = 0;
        for (JsonElement e : items) {
            try {
                if (e.isJsonObject()) max = Math.max(max, Long.parseLong(str(e.getAsJsonObject(), field)));
            } catch (NumberFormatException ignored) {
                // non-numeric id: skip
            }
        }
        return String.valueOf(max + 1);
    }

    /** A field as a string ("" when missing or null). */
    public static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** One page of {@code items} as {"info":[…]}, from params currpage (1-based) and pagesize (default: all). */
    public static JsonObject page(JsonArray items, Req r) {
        int size = r.intParam("pagesize", 0);
        int page = Math.max(1, r.intParam("currpage", 1));
        JsonArray info = new JsonArray();
        if (size <= 0) {
            info.addAll(items);
        } else {
            for (int i = (page - 1) * size; i < items.size() && i < page * size; i++) info.add(items.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("info", info);
        return o;
    }

    /** URL of a placeholder image served by this server. */
    public static String image(String name) {
        return MEDIA_BASE + "/images/" + name + ".png";
    }

    static void log(String line) {
        System.err.println("[stub-server] " + line);
    }
}
