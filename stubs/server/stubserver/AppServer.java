/*
 * Stand-in of the app's server (the API under LinkConfig.getApiBaseUrl() and the web pages under
 * getWebBaseUrl()), which can't be had here. One program on 127.0.0.1: state in memory, seeded from
 * stubs/server/seed.json (and seed-*.json beside it, one per part), each reply computed from that state and what was sent before.
 * Start: java stubserver.AppServer <port> [seed.json]   (see README); tests start it in-process.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppServer {
    /** A route: computes the reply (a JsonObject, or a Page for non-JSON bodies) of one request. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** The routes of one part of the API; each part registers its paths in {@link #register}. */
    public interface Routes {
        void register(AppServer server);
    }

    /** A raw reply body (pages, files). */
    public static class Page {
        final int status;
        final String type;
        final byte[] body;

        public Page(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Thrown by handlers to answer {"code": code, "msg": msg}. */
    public static class Fail extends RuntimeException {
        final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static final int NOT_LOGGED_IN = -61439;

    /** Every part of the API; each registers its own paths. */
    static Routes[] parts() {
        return new Routes[]{new UserRoutes(), new LinkRoutes(), new CommentRoutes(), new SectionRoutes(),
                new MessageRoutes(), new WalletRoutes(), new MiscRoutes(), new ImRoutes(), new PublishRoutes()};
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final File seedFile;
    private HttpServer http;
    /** The server's log: requests, SMS codes ("code <phone> <code>"), unserved paths. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    public State state;

    public AppServer(File seedFile) throws IOException {
        this.seedFile = seedFile;
        reset();
        for (Routes r : parts()) {
            r.register(this);
        }
    }

    /** Back to the seed data. */
    public synchronized void reset() throws IOException {
        JsonObject seed = read(seedFile);
        File[] parts = seedFile.getAbsoluteFile().getParentFile().listFiles((d, n) -> n.startsWith("seed-") && n.endsWith(".json"));
        if (parts != null) {
            java.util.Arrays.sort(parts);
            for (File part : parts) {
                for (Map.Entry<String, JsonElement> e : read(part).entrySet()) {
                    seed.add(e.getKey(), e.getValue());
                }
            }
        }
        state = new State(seed, this);
        log.clear();
    }

    private static JsonObject read(File f) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public AppServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        http.start();
        ImRoutes.start(this);
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            ImRoutes.stop(this);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app's setting points at, ending with "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The last SMS code sent to the phone, or null. */
    public String lastCode(String phone) {
        String code = null;
        for (String line : log) {
            if (line.startsWith("code " + phone + " ")) {
                code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }

    private void serve(HttpExchange ex) throws IOException {
        Object reply;
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            Req req = new Req(this, ex, path);
            log.add(ex.getRequestMethod() + " " + path + " " + req.params);
            Handler h = routes.get(path);
            if (h == null) {
                h = prefixRoute(path);
            }
            if (h == null) {
                log.add("unserved " + path);
                reply = new Page(404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                synchronized (this) {
                    reply = h.handle(req);
                }
            }
        } catch (Fail f) {
            reply = State.obj("code", f.code, "msg", f.getMessage());
        } catch (Exception e) {
            log.add("error " + path + " " + e);
            reply = new Page(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        Page page = reply instanceof Page ? (Page) reply
                : new Page(200, "application/json; charset=utf-8",
                reply == null ? State.ok().toString().getBytes(StandardCharsets.UTF_8)
                        : new Gson().toJson(reply instanceof JsonElement ? reply : new Gson().toJsonTree(reply))
                        .replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", page.type);
        ex.sendResponseHeaders(page.status, page.body.length == 0 ? -1 : page.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(page.body);
        }
    }

    /** Routes registered as "prefix/*" serve every path under the prefix (pages, uploads, v2/<uri>.json). */
    private Handler prefixRoute(String path) {
        String best = null;
        for (String key : routes.keySet()) {
            if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))
                    && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best == null ? null : routes.get(best);
    }

    /** One request: its parameters (query, form or multipart), uploaded files and caller. */
    public static class Req {
        public final String path;
        public final String method;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();
        private final AppServer server;

        Req(AppServer server, HttpExchange ex, String path) throws IOException {
            this.server = server;
            this.path = path;
            this.method = ex.getRequestMethod();
            parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (body.length > 0 && (type == null || type.contains("form-urlencoded"))) {
                parseQuery(new String(body, StandardCharsets.UTF_8));
            }
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public long longParam(String name, long def) {
            try {
                return Long.parseLong(param(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The logged-in caller, or null: the token is what follows the source-key prefix of access_token. */
        public JsonObject user() {
            return server.state.userByAccessToken(param("access_token"));
        }

        /** The caller, or a -61439 reply when no valid token is carried. */
        public JsonObject needUser() {
            JsonObject u = user();
            if (u == null) {
                throw new Fail(NOT_LOGGED_IN, "请先登录");
            }
            return u;
        }

        private void parseQuery(String q) {
            if (q == null || q.isEmpty()) {
                return;
            }
            for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                params.put(decode(k), decode(v));
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            List<Integer> marks = new ArrayList<>();
            for (int i = 0; i + sep.length <= body.length; i++) {
                if (startsAt(body, i, sep)) {
                    marks.add(i);
                    i += sep.length - 1;
                }
            }
            for (int m = 0; m + 1 < marks.size(); m++) {
                int start = marks.get(m) + sep.length + 2;
                int end = marks.get(m + 1) - 2;
                int headEnd = start;
                while (headEnd + 4 <= end && !startsAt(body, headEnd, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1))) {
                    headEnd++;
                }
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] value = java.util.Arrays.copyOfRange(body, Math.min(headEnd + 4, end), end);
                String name = between(head, "name=\"", "\"");
                String fileName = between(head, "filename=\"", "\"");
                if (fileName != null) {
                    files.put(name, value);
                    fileNames.put(name, fileName);
                } else if (name != null) {
                    params.put(name, new String(value, StandardCharsets.UTF_8));
                }
            }
        }

        private static boolean startsAt(byte[] a, int at, byte[] b) {
            if (at + b.length > a.length) {
                return false;
            }
            for (int i = 0; i < b.length; i++) {
                if (a[at + i] != b[i]) {
                    return false;
                }
            }
            return true;
        }

        private static String between(String s, String from, String to) {
            int i = s.indexOf(from);
            if (i < 0) {
                return null;
            }
            int j = s.indexOf(to, i + from.length());
            return j < 0 ? null : s.substring(i + from.length(), j);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File seed = new File(args.length > 1 ? args[1] : "stubs/server/seed.json");
        AppServer server = new AppServer(seed).start(port);
        System.out.println("server stand-in on " + server.baseUrl() + " (set -Devnenia.server=" + server.baseUrl() + ")");
        System.out.println(server.log.get(server.log.size() - 1));
    }
}
