// Stand-in for the company's server (the RepCamp back end), used by tests and local runs. Not the real service.
package stubs.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP server on 127.0.0.1 answering the calls the app makes to its company's server: sign-in,
 * validation, on-premise discovery, sign-up, paged downloads, id lists, server deletions, bulk and
 * single uploads, and plain file downloads. Data comes from a seed file and what the app uploads.
 */
public final class StubServer {

    record Reply(int code, JsonElement body) {}

    /** One request as received (method, path without the leading slash and with any query, body text) and the reply's status and JSON (null for files). */
    public record Request(String method, String path, String body, int status, String reply) {}

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final String url;
    private final Store store;
    private final Accounts accounts;
    private final Uploads uploads;
    private final List<Request> requests = new ArrayList<>();

    private StubServer(int port, Path data) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        store = new Store(Files.readString(data, UTF_8), url);
        accounts = new Accounts(store, url);
        uploads = new Uploads(store, url);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on the port (0 = any free one) with the data file of the "stub.data" property or stubs/server/company.json. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port, Path.of(System.getProperty("stub.data", "stubs/server/company.json")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Base URL of this server, e.g. http://127.0.0.1:8080 (no trailing slash). */
    public String url() { return url; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The requests received so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) { return new ArrayList<>(requests); }
    }

    /** Deletes a record as the company would on its side (item = download path, e.g. "customers"); /private/deleted reports it. */
    public boolean deleteRecord(String item, String id) { return store.delete(item, id); }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.url());
    }

    static Reply error(int code, String err, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("err", err);
        o.addProperty("message", message);
        return new Reply(code, o);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Reply r;
            String query = ex.getRequestURI().getRawQuery(), path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            byte[] raw = ex.getRequestBody().readAllBytes();
            try {
                r = route(ex, path, raw);
            } catch (JsonParseException | IllegalStateException e) {
                r = error(400, "E0000", "Bad request body: " + e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                r = error(500, "E0000", e.toString());
            }
            String reply = r == null ? null : GSON.toJson(r.body());
            synchronized (requests) {
                requests.add(new Request(ex.getRequestMethod().toUpperCase(), query == null ? path : path + "?" + query,
                    new String(raw, UTF_8), r == null ? 200 : r.code(), reply));
            }
            if (r != null) send(ex, r.code(), "application/json; charset=UTF-8", reply.getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private Reply route(HttpExchange ex, String path, byte[] raw) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        if (method.equals("GET") && path.startsWith("files/")) {
            byte[] bytes = store.file(path.substring(6));
            if (bytes == null) return error(404, "E0000", "No such file");
            send(ex, 200, contentType(path), bytes);
            return null;
        }
        if (method.equals("GET") && path.startsWith("repcamp/invite/")) return accounts.acceptInvite(path.substring(15));
        // Sign-in and sign-up are sent with the app's fixed default credentials, not a user's.
        if (method.equals("POST")) switch (path) {
            case "private/login": return accounts.login(form(new String(raw, UTF_8)));
            case "api/onpremise/instances": return accounts.instances(json(raw));
            case "repcamp/register": return accounts.register(json(raw));
            case "repcamp/validate": return accounts.signUpValidate(json(raw));
            case "repcamp/update": return accounts.update(json(raw), null);
            case "repcamp/recover": return accounts.recover(json(raw));
            default: break;
        }
        JsonObject user = accounts.authenticate(ex.getRequestHeaders().getFirst("Authorization"));
        if (user == null) return error(401, "E0002", "Unauthorized");
        String contract = ex.getRequestHeaders().getFirst("contract-key");
        if (contract != null && !contract.isEmpty() && accounts.company(user, contract) == null) {
            return error(401, "E0004", "User does not belong to this subscription");
        }
        JsonObject body = json(raw);
        String bulkItem = path.endsWith("/bulk") ? path.substring(0, path.length() - 5) : null;
        if (bulkItem != null && store.has(bulkItem) && !method.equals("GET") && !method.equals("PUT")) return uploads.bulk(method, bulkItem, body);
        if (method.equals("POST")) {
            if (path.equals("private/validate")) return accounts.validate(user, contract, body);
            if (path.equals("private/deleted")) return new Reply(200, store.deleted(body));
            if (path.equals("order")) return uploads.document("orders", body);
            if (path.equals("bulletin")) return uploads.document("bulletins", body);
            String[] seg = path.split("/");
            if (path.startsWith("medias/insert/") && seg.length == 4) return uploads.mediaInsert(seg[2], seg[3], body);
            JsonElement page = store.list(path, body, form(ex.getRequestURI().getRawQuery()));
            if (page != null) return new Reply(200, page);
        }
        if (method.equals("PUT")) {
            for (String kind : new String[]{"medias/upload", "order/pdf", "bulletin/pdf"}) {
                if (path.startsWith(kind + "/")) return uploads.putFile(kind, path.substring(kind.length() + 1), body);
            }
            if (path.startsWith("leads/convert/")) return uploads.convertLead(path.substring(14), body);
            if (path.startsWith("opportunities/validate/")) return uploads.validateOpportunity(path.substring(23), body);
        }
        return error(404, "E0000", "No such endpoint: " + method + " /" + path);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** JSON object body; an empty body counts as {}. The Content-Encoding header the app sends is ignored. */
    private static JsonObject json(byte[] raw) {
        String s = new String(raw, UTF_8).trim();
        return s.isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
    }

    private static Map<String, String> form(String s) {
        Map<String, String> out = new HashMap<>();
        if (s == null || s.isEmpty()) return out;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return out;
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
            : p.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
    }
}
