/*
 * Stand-in for the news API server (not the real service) behind
 * http://newsapi.example/world-newspapers, for running the World Newspapers app offline.
 *
 * A small HTTP server on 127.0.0.1. The app reaches it unchanged through the JVM proxy settings
 * (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so requests arrive with absolute URIs such as
 * "GET http://newsapi.example/world-newspapers/api/v1/newspapers/world HTTP/1.1"; routing uses only
 * the path and query. Every answer is computed from the data file on the classpath
 * (/newsapi/newsapi.json): tabs per place, paged lists (5 per page), lists by category, keyword
 * search, favourite lookup by id, a token endpoint and thumbnail images (/newsapi/img/<name>).
 *
 * Java 8, JDK HttpServer, org.json (Android's copy from android-all at test time).
 */
package newsapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public final class NewsApiServer {

    /** Application root as the app sees it; next/prev page urls are built on it. */
    public static final String BASE_URL = "http://newsapi.example/world-newspapers";
    /** Path part of BASE_URL: every routed request path starts with it. */
    static final String ROOT_PATH = "/world-newspapers";
    static final String DATA_RESOURCE = "/newsapi/newsapi.json";
    static final String IMG_RESOURCE_DIR = "/newsapi/img/";
    static final long SUBS_CHECKING_INTERVAL = 86400000L;

    private static final Pattern IMAGE_NAME = Pattern.compile("[A-Za-z0-9_-]+(\\.[A-Za-z0-9_-]+)*");
    private static final boolean LOG = Boolean.getBoolean("newsapi.log");

    private static HttpServer server;
    private static ExecutorService executor;
    private static int boundPort;
    private static Data data;
    private static final Map<String, byte[]> imageCache = new ConcurrentHashMap<String, byte[]>();

    private NewsApiServer() {
    }

    /**
     * Starts the server on 127.0.0.1 with an ephemeral port the first time; later calls return the
     * same port.
     */
    public static synchronized int start() {
        return start(0);
    }

    static synchronized int start(int port) {
        if (server != null) {
            return boundPort;
        }
        if (data == null) {
            data = Data.load();
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService ex = Executors.newCachedThreadPool(new ThreadFactory() {
                private final AtomicInteger n = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "newsapi-stub-" + n.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });
            s.setExecutor(ex);
            s.createContext("/", new Handler());
            startAsDaemon(s);
            server = s;
            executor = ex;
            boundPort = s.getAddress().getPort();
            return boundPort;
        } catch (IOException e) {
            throw new UncheckedIOException("news API stand-in could not bind 127.0.0.1:" + port, e);
        }
    }

    /**
     * HttpServer's dispatcher thread inherits the daemon flag of the thread that starts it; starting
     * it from a daemon thread keeps a forgotten server from holding a test JVM open.
     */
    private static void startAsDaemon(final HttpServer s) {
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                s.start();
            }
        }, "newsapi-stub-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while starting the news API stand-in", e);
        }
    }

    /** Stops the server; a later start() binds again (possibly on another port). */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
            boundPort = 0;
        }
    }

    /** Usage: NewsApiServer [port]. Prints the port, then serves until the process is killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        System.out.println(start(port));
        System.out.flush();
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------------------------------
    // HTTP plumbing

    private static final class Reply {
        final int httpStatus;
        final String contentType;
        final byte[] body;

        Reply(int httpStatus, String contentType, byte[] body) {
            this.httpStatus = httpStatus;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int httpStatus, JSONObject o) {
            // Android's org.json writes "/" as "\/"; both are valid JSON, plain "/" reads better.
            String text = o.toString().replace("\\/", "/");
            return new Reply(httpStatus, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(JSONObject o) {
            return json(200, o);
        }
    }

    private static final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Reply reply;
            try {
                reply = route(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                reply = internalError(e);
            }
            if (LOG) {
                System.err.println("[newsapi] " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                        + " -> " + reply.httpStatus);
            }
            try {
                exchange.getResponseHeaders().set("Content-Type", reply.contentType);
                exchange.sendResponseHeaders(reply.httpStatus, reply.body.length == 0 ? -1 : reply.body.length);
                if (reply.body.length > 0) {
                    OutputStream out = exchange.getResponseBody();
                    out.write(reply.body);
                    out.close();
                }
            } finally {
                exchange.close();
            }
        }
    }

    /** One incoming request, reduced to what the routes need. */
    private static final class Req {
        final String method;
        /** Raw (still encoded) path after ROOT_PATH, e.g. "/api/v1/newspapers/world/search/daily+news". */
        final String rawPath;
        final List<String> segments;
        final Map<String, String> params;

        Req(String method, String rawPath, List<String> segments, Map<String, String> params) {
            this.method = method;
            this.rawPath = rawPath;
            this.segments = segments;
            this.params = params;
        }

        int page() {
            String p = params.get("page");
            if (p == null) {
                return 1;
            }
            try {
                int n = Integer.parseInt(p.trim());
                return n < 1 ? 1 : n;
            } catch (NumberFormatException e) {
                return 1;
            }
        }

        boolean isGet() {
            return "GET".equals(method);
        }

        boolean isPost() {
            return "POST".equals(method);
        }
    }

    private static Reply route(HttpExchange exchange) throws IOException, JSONException {
        String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        String rawPath = exchange.getRequestURI().getRawPath();
        if (rawPath == null || !(rawPath.equals(ROOT_PATH) || rawPath.startsWith(ROOT_PATH + "/"))) {
            return notFound(String.valueOf(rawPath));
        }
        String rest = rawPath.substring(ROOT_PATH.length());
        List<String> segments = new ArrayList<String>();
        for (String s : rest.split("/")) {
            if (!s.isEmpty()) {
                segments.add(decode(s));
            }
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equals(method)) {
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        }
        Req req = new Req(method, rest, segments, params);

        if (segments.size() == 2 && segments.get(0).equals("img")) {
            return req.isGet() ? image(segments.get(1)) : methodNotAllowed(method);
        }
        if (segments.size() < 3 || !segments.get(0).equals("api") || !segments.get(1).equals("v1")) {
            return notFound(rawPath);
        }
        List<String> api = segments.subList(2, segments.size());
        if (api.size() == 1 && api.get(0).equals("token")) {
            return req.isPost() ? token(req) : methodNotAllowed(method);
        }
        if (!api.get(0).equals("newspapers") || api.size() < 2) {
            return notFound(rawPath);
        }
        List<String> np = api.subList(1, api.size());
        if (np.size() == 1 && np.get(0).equals("favorite-universal")) {
            return (req.isPost() || req.isGet()) ? favorites(req) : methodNotAllowed(method);
        }
        if (!req.isGet() && !req.isPost()) {
            return methodNotAllowed(method);
        }
        return places(req, np, rawPath);
    }

    // ------------------------------------------------------------------------------------------
    // Places: tabs and lists

    /** A place whose newspapers can be listed: the world, a continent, a country or a state. */
    private static final class Scope {
        final String kind;        // world | continent | country | state
        final String title;       // title_prefix
        final String path;        // e.g. "/api/v1/newspapers/countries/us"
        final String continent;   // set for continent
        final String country;     // set for country and state
        final String state;       // set for state

        Scope(String kind, String title, String path, String continent, String country, String state) {
            this.kind = kind;
            this.title = title;
            this.path = path;
            this.continent = continent;
            this.country = country;
            this.state = state;
        }

        boolean contains(JSONObject paper) {
            String c = paper.optString("country", "");
            if (kind.equals("world")) {
                return true;
            }
            if (kind.equals("continent")) {
                JSONObject country = data.country(c);
                return country != null && continent.equals(country.optString("continent"));
            }
            if (!country.equals(c)) {
                return false;
            }
            return kind.equals("country") || state.equals(paper.isNull("state") ? null : paper.optString("state"));
        }

        List<JSONObject> newspapers() {
            List<JSONObject> out = new ArrayList<JSONObject>();
            for (JSONObject p : data.newspapers) {
                if (contains(p)) {
                    out.add(p);
                }
            }
            return out;
        }
    }

    private static Reply places(Req req, List<String> np, String rawPath) throws JSONException {
        String head = np.get(0);
        String prefix = "/api/v1/newspapers/";
        Scope scope;
        List<String> tail;
        if (head.equals("world")) {
            scope = new Scope("world", "World", prefix + "world", null, null, null);
            tail = np.subList(1, np.size());
        } else if (head.equals("continents") && np.size() >= 2) {
            JSONObject c = data.continent(np.get(1));
            if (c == null) {
                return Reply.json(error("404", "No such place: " + np.get(1)));
            }
            String code = c.getString("code");
            scope = new Scope("continent", c.getString("name"), prefix + "continents/" + enc(code), code, null, null);
            tail = np.subList(2, np.size());
        } else if (head.equals("countries") && np.size() >= 2) {
            JSONObject c = data.country(np.get(1));
            if (c == null) {
                return Reply.json(error("404", "No such place: " + np.get(1)));
            }
            String code = c.getString("code");
            scope = new Scope("country", c.getString("name"), prefix + "countries/" + enc(code), null, code, null);
            tail = np.subList(2, np.size());
        } else if (head.equals("states") && np.size() >= 3) {
            JSONObject c = data.country(np.get(1));
            if (c == null) {
                return Reply.json(error("404", "No such place: " + np.get(1)));
            }
            JSONObject s = data.state(c.getString("code"), np.get(2));
            if (s == null) {
                return Reply.json(error("404", "No such place: " + np.get(2)));
            }
            String cc = c.getString("code");
            String code = s.getString("code");
            scope = new Scope("state", s.getString("name"),
                    prefix + "states/" + enc(cc) + "/" + enc(code), null, cc, code);
            tail = np.subList(3, np.size());
        } else {
            return notFound(rawPath);
        }

        if (tail.isEmpty()) {
            return tabs(scope);
        }
        String what = tail.get(0);
        int page = req.page();
        if (tail.size() == 1) {
            if (what.equals("newspapers")) {
                return page(newspaperItems(scope.newspapers()), page, req.rawPath, "No newspapers found");
            }
            if (what.equals("popular")) {
                List<JSONObject> popular = new ArrayList<JSONObject>();
                for (JSONObject p : scope.newspapers()) {
                    if (p.optBoolean("popular", false)) {
                        popular.add(p);
                    }
                }
                return page(newspaperItems(popular), page, req.rawPath, "No newspapers found");
            }
            if (what.equals("continents") && scope.kind.equals("world")) {
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject c : data.continents) {
                    items.add(item(c, "name", "code", "thumbnail"));
                }
                // One page: the app's continent list does not page.
                return page(items, page, req.rawPath, "No continents found", Math.max(1, items.size()));
            }
            if (what.equals("countries") && (scope.kind.equals("world") || scope.kind.equals("continent"))) {
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject c : data.countries) {
                    if (scope.continent == null || scope.continent.equals(c.optString("continent"))) {
                        items.add(item(c, "name", "code", "thumbnail"));
                    }
                }
                return page(items, page, req.rawPath, "No countries found");
            }
            if (what.equals("states") && scope.kind.equals("country")) {
                return page(stateItems(scope.country), page, req.rawPath, "No states found");
            }
            if (what.equals("categories")) {
                List<JSONObject> inScope = scope.newspapers();
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject cat : data.categories) {
                    if (!filterByCategory(inScope, cat.getString("code")).isEmpty()) {
                        items.add(item(cat, "name", "code", "thumbnail"));
                    }
                }
                return page(items, page, req.rawPath, "No categories found");
            }
            if (what.equals("search")) {
                return page(Collections.<JSONObject>emptyList(), page, req.rawPath, "No newspapers found");
            }
        }
        if (tail.size() == 2 && what.equals("categories")) {
            JSONObject cat = data.category(tail.get(1));
            if (cat == null) {
                return Reply.json(error("404", "No such category: " + tail.get(1)));
            }
            List<JSONObject> papers = filterByCategory(scope.newspapers(), cat.getString("code"));
            return page(newspaperItems(papers), page, req.rawPath, "No newspapers found");
        }
        if (tail.size() == 2 && what.equals("search")) {
            String keyword = tail.get(1).trim().toLowerCase(Locale.ROOT);
            List<JSONObject> hits = new ArrayList<JSONObject>();
            if (!keyword.isEmpty()) {
                for (JSONObject p : scope.newspapers()) {
                    if (p.optString("name").toLowerCase(Locale.ROOT).contains(keyword)
                            || p.optString("description").toLowerCase(Locale.ROOT).contains(keyword)) {
                        hits.add(p);
                    }
                }
            }
            return page(newspaperItems(hits), page, req.rawPath, "No newspapers found");
        }
        return notFound(rawPath);
    }

    private static Reply tabs(Scope scope) throws JSONException {
        String url = BASE_URL + scope.path;
        List<String[]> tabs = new ArrayList<String[]>(); // title, url, type
        if (scope.kind.equals("world")) {
            tabs.add(new String[]{"Popular", url + "/popular", "Newspapers"});
            tabs.add(new String[]{"Continents", url + "/continents", "Continents"});
            tabs.add(new String[]{"Countries", url + "/countries", "Countries"});
        } else {
            tabs.add(new String[]{"Newspapers", url + "/newspapers", "Newspapers"});
            if (scope.kind.equals("continent")) {
                tabs.add(new String[]{"Countries", url + "/countries", "Countries"});
            } else if (scope.kind.equals("country") && !stateItems(scope.country).isEmpty()) {
                tabs.add(new String[]{"States", url + "/states", "States"});
            }
        }
        tabs.add(new String[]{"Categories", url + "/categories", "Categories"});

        JSONObject tabObj = new JSONObject();
        for (int i = 0; i < tabs.size(); i++) {
            String[] t = tabs.get(i);
            tabObj.put(String.valueOf(i), new JSONObject()
                    .put("title", t[0])
                    .put("url", t[1])
                    .put("request_type", "GET")
                    .put("type", t[2]));
        }
        JSONObject inner = new JSONObject()
                .put("data", tabObj)
                .put("query_info", new JSONObject().put("title_prefix", scope.title));
        return Reply.json(success(inner));
    }

    private static List<JSONObject> filterByCategory(List<JSONObject> papers, String categoryCode) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject p : papers) {
            JSONArray cats = p.optJSONArray("categories");
            if (cats == null) {
                continue;
            }
            for (int i = 0; i < cats.length(); i++) {
                if (categoryCode.equals(cats.optString(i))) {
                    out.add(p);
                    break;
                }
            }
        }
        return out;
    }

    private static List<JSONObject> stateItems(String countryCode) throws JSONException {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject s : data.states) {
            if (countryCode.equals(s.optString("country"))) {
                items.add(new JSONObject()
                        .put("name", s.getString("name"))
                        .put("code", s.getString("code"))
                        .put("country_code", s.getString("country"))
                        .put("thumbnail", s.optString("thumbnail", "null")));
            }
        }
        return items;
    }

    private static List<JSONObject> newspaperItems(List<JSONObject> papers) throws JSONException {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject p : papers) {
            items.add(new JSONObject()
                    .put("id", p.getLong("id"))
                    .put("name", p.getString("name"))
                    .put("description", p.optString("description", ""))
                    .put("url", p.getString("url"))
                    .put("thumbnail", p.optString("thumbnail", "null")));
        }
        return items;
    }

    private static JSONObject item(JSONObject source, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            o.put(k, k.equals("thumbnail") ? source.optString(k, "null") : source.getString(k));
        }
        return o;
    }

    /** The list reply for one page, or the error shape when the page is empty. */
    private static Reply page(List<JSONObject> items, int page, String rawPath, String emptyMessage)
            throws JSONException {
        return page(items, page, rawPath, emptyMessage, data.pageSize);
    }

    private static Reply page(List<JSONObject> items, int page, String rawPath, String emptyMessage, int size)
            throws JSONException {
        int total = items.size();
        int lastPage = (total + size - 1) / size;
        if (total == 0 || page > lastPage) {
            return Reply.json(error("404", emptyMessage));
        }
        JSONArray arr = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(total, page * size); i++) {
            arr.put(items.get(i));
        }
        String url = BASE_URL + rawPath;
        JSONObject info = new JSONObject()
                .put("next_page_url", page < lastPage ? url + "?page=" + (page + 1) : JSONObject.NULL)
                .put("prev_page_url", page > 1 ? url + "?page=" + (page - 1) : JSONObject.NULL)
                .put("current_page", page)
                .put("last_page", lastPage)
                .put("per_page", size)
                .put("total", total);
        return Reply.json(success(new JSONObject().put("data", arr).put("query_info", info)));
    }

    // ------------------------------------------------------------------------------------------
    // Favourites, token, images

    private static Reply favorites(Req req) throws JSONException {
        String raw = req.params.get("favorite_ids");
        if (raw == null || raw.trim().isEmpty()) {
            return Reply.json(error("404", "No newspapers found"));
        }
        Set<Long> ids = new LinkedHashSet<Long>();
        try {
            JSONArray arr = new JSONArray(raw.trim());
            for (int i = 0; i < arr.length(); i++) {
                ids.add(Long.parseLong(String.valueOf(arr.get(i)).trim()));
            }
        } catch (JSONException | NumberFormatException e) {
            return Reply.json(error("400", "favorite_ids must be a JSON array of ids"));
        }
        List<JSONObject> papers = new ArrayList<JSONObject>();
        for (Long id : ids) {
            JSONObject p = data.newspaper(id);
            if (p != null) {
                papers.add(p);
            }
        }
        return page(newspaperItems(papers), req.page(), req.rawPath, "No newspapers found");
    }

    private static Reply token(Req req) throws JSONException {
        String projectId = req.params.get("project_id");
        if (projectId == null || projectId.trim().isEmpty()) {
            return Reply.json(new JSONObject()
                    .put("status", "error")
                    .put("message", new JSONObject().put("message", "project_id required")));
        }
        JSONObject inner = new JSONObject()
                .put("access_token", UUID.randomUUID().toString())
                .put("subs_checking_interval", SUBS_CHECKING_INTERVAL);
        return Reply.json(success(inner));
    }

    private static Reply image(String name) throws IOException, JSONException {
        if (!IMAGE_NAME.matcher(name).matches()) {
            return notFound("/img/" + name);
        }
        byte[] bytes = imageCache.get(name);
        if (bytes == null) {
            InputStream in = NewsApiServer.class.getResourceAsStream(IMG_RESOURCE_DIR + name);
            if (in == null) {
                return notFound("/img/" + name);
            }
            try {
                bytes = readAll(in);
            } finally {
                in.close();
            }
            imageCache.put(name, bytes);
        }
        String type = name.toLowerCase(Locale.ROOT).endsWith(".png") ? "image/png" : "application/octet-stream";
        return new Reply(200, type, bytes);
    }

    // ------------------------------------------------------------------------------------------
    // Reply shapes and small helpers

    private static JSONObject success(JSONObject data) throws JSONException {
        return new JSONObject().put("status", "success").put("data", data);
    }

    private static JSONObject error(String statusCode, String message) throws JSONException {
        return new JSONObject()
                .put("status", "error")
                .put("status_code", statusCode)
                .put("message", new JSONObject().put("message", message));
    }

    private static Reply internalError(Exception e) {
        try {
            return Reply.json(500, error("500", "Internal error: " + e));
        } catch (JSONException impossible) {
            return new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Reply notFound(String path) throws JSONException {
        return Reply.json(404, error("404", "Not found: " + path));
    }

    private static Reply methodNotAllowed(String method) throws JSONException {
        return Reply.json(405, error("405", "Method not allowed: " + method));
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.put(k, v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String enc(String pathSegment) {
        try {
            return java.net.URLEncoder.encode(pathSegment, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------------------------------
    // The data file

    private static final class Data {
        int pageSize;
        final List<JSONObject> continents = new ArrayList<JSONObject>();
        final List<JSONObject> countries = new ArrayList<JSONObject>();
        final List<JSONObject> states = new ArrayList<JSONObject>();
        final List<JSONObject> categories = new ArrayList<JSONObject>();
        final List<JSONObject> newspapers = new ArrayList<JSONObject>();

        static Data load() {
            InputStream in = NewsApiServer.class.getResourceAsStream(DATA_RESOURCE);
            if (in == null) {
                throw new IllegalStateException("classpath resource " + DATA_RESOURCE + " not found");
            }
            try {
                try {
                    JSONObject root = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
                    Data d = new Data();
                    d.pageSize = root.optInt("page_size", 5);
                    for (Object[] pair : Arrays.asList(
                            new Object[]{"continents", d.continents},
                            new Object[]{"countries", d.countries},
                            new Object[]{"states", d.states},
                            new Object[]{"categories", d.categories},
                            new Object[]{"newspapers", d.newspapers})) {
                        JSONArray arr = root.getJSONArray((String) pair[0]);
                        @SuppressWarnings("unchecked")
                        List<JSONObject> list = (List<JSONObject>) pair[1];
                        for (int i = 0; i < arr.length(); i++) {
                            list.add(arr.getJSONObject(i));
                        }
                    }
                    return d;
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (JSONException e) {
                throw new IllegalStateException("bad data file " + DATA_RESOURCE + ": " + e.getMessage(), e);
            }
        }

        private static JSONObject byCode(List<JSONObject> list, String code) {
            for (JSONObject o : list) {
                if (o.optString("code").equalsIgnoreCase(code)) {
                    return o;
                }
            }
            return null;
        }

        JSONObject continent(String code) {
            return byCode(continents, code);
        }

        JSONObject country(String code) {
            return byCode(countries, code);
        }

        JSONObject category(String code) {
            return byCode(categories, code);
        }

        JSONObject state(String countryCode, String code) {
            for (JSONObject s : states) {
                if (s.optString("country").equals(countryCode) && s.optString("code").equalsIgnoreCase(code)) {
                    return s;
                }
            }
            return null;
        }

        JSONObject newspaper(long id) {
            for (JSONObject p : newspapers) {
                if (p.optLong("id", -1) == id) {
                    return p;
                }
            }
            return null;
        }
    }
}
