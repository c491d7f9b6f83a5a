/*
 * DriveReplacementServer: a stand-in for Google Drive's REST API v3, the part of it that
 * DriveHelper (android/googledrive/DriveHelper.kt) uses through com.google.api.services.drive.Drive.
 * It listens on 127.0.0.1 only and keeps every file in memory; nothing is persisted and nothing
 * is sent anywhere. Meant for tests and for local (Robolectric) runs.
 *
 * Point the client at it with the system property drive.rootUrl = rootUrl() (DriveHelper reads it
 * into Drive.Builder.setRootUrl) and keep the default service path "drive/v3/". The client then uses:
 *   GET    /drive/v3/files?q=name = '...'&spaces=...           files().list()
 *   POST   /upload/drive/v3/files?uploadType=resumable        files().create(meta, content)
 *   PUT    <Location of the above>                            (the content, in one piece)
 *   GET    /drive/v3/files/{id}?alt=media                     files().get(id).executeMediaAndDownloadTo()
 *   DELETE /drive/v3/files/{id}                               files().delete(id) -> 204
 * Upload URLs are built from the host of the root URL only ("/upload/..." is absolute), so the
 * root URL must not carry a path; rootUrl() returns "http://127.0.0.1:PORT/".
 * A file is in the appDataFolder space when its parents name appDataFolder, else in "drive".
 * Any other q than name = '...' gets a Drive-like 400; unknown ids get a Drive-like 404.
 * The fields parameter is ignored: id, name, mimeType and parents are always returned.
 * JDK only (com.sun.net.httpserver) plus Gson.
 */
package application.womancalendarlite.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class DriveReplacementServer {

    private static final String APP_DATA = "appDataFolder";
    private static final Pattern NAME_QUERY = Pattern.compile("name\\s*=\\s*'([^'\\\\]*)'");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Gson gson = new Gson();
    /** id -> file, in creation order; upload_id -> metadata of a started upload. Guarded by this. */
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Map<String, JsonObject> uploads = new HashMap<>();

    private static final class StoredFile {
        String id;
        String name;
        String mimeType;
        List<String> parents = new ArrayList<>();
        byte[] content;
    }

    private DriveReplacementServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Starts a server on 127.0.0.1:port; port 0 picks a free port. */
    public static DriveReplacementServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "drive-replacement-server");
            t.setDaemon(true);
            return t;
        });
        DriveReplacementServer drive = new DriveReplacementServer(http, executor);
        http.createContext("/", drive::handle);
        http.setExecutor(executor);
        http.start();
        return drive;
    }

    /** Root URL for the client, e.g. "http://127.0.0.1:41234/". */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The contents (UTF-8) of every stored file with this name, in creation order. */
    public synchronized List<String> contentsOf(String name) {
        List<String> contents = new ArrayList<>();
        for (StoredFile f : files.values()) {
            if (f.name.equals(name)) {
                contents.add(new String(f.content, StandardCharsets.UTF_8));
            }
        }
        return contents;
    }

    /**
     * Any request is served without reading the Authorization header, unlike Drive, which answers
     * 401 when no valid OAuth token is sent.
     */
    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readBody(exchange);
            String filesPath = "/drive/v3/files/";

            if (path.equals("/drive/v3/files") && method.equals("GET")) {
                list(exchange, query);
            } else if (path.equals("/upload/drive/v3/files") && "resumable".equals(query.get("uploadType"))
                    && method.equals("POST")) {
                startUpload(exchange, body);
            } else if (path.equals("/upload/drive/v3/files") && method.equals("PUT")) {
                finishUpload(exchange, query.get("upload_id"), body);
            } else if (path.startsWith(filesPath) && method.equals("GET") && "media".equals(query.get("alt"))) {
                download(exchange, decode(path.substring(filesPath.length())));
            } else if (path.startsWith(filesPath) && method.equals("DELETE")) {
                delete(exchange, decode(path.substring(filesPath.length())));
            } else {
                sendError(exchange, 404, "Not Found");
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * All matches come back in one response with no nextPageToken, unlike Drive, which splits
     * results into pages.
     */
    private void list(HttpExchange exchange, Map<String, String> query) throws IOException {
        Matcher name = NAME_QUERY.matcher(query.getOrDefault("q", "").trim());
        if (!name.matches()) {
            sendError(exchange, 400, "Invalid Value");
            return;
        }
        List<String> spaces = Arrays.asList(query.getOrDefault("spaces", "drive").split(","));
        JsonArray array = new JsonArray();
        synchronized (this) {
            for (StoredFile f : files.values()) {
                String space = f.parents.contains(APP_DATA) ? APP_DATA : "drive";
                if (spaces.contains(space) && f.name.equals(name.group(1))) {
                    array.add(toJson(f));
                }
            }
        }
        JsonObject body = new JsonObject();
        body.add("files", array);
        sendJson(exchange, 200, body);
    }

    /** Keeps the metadata until the content comes (the client sends it in one piece). */
    private void startUpload(HttpExchange exchange, byte[] body) throws IOException {
        String uploadId = UUID.randomUUID().toString();
        synchronized (this) {
            uploads.put(uploadId, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
        }
        exchange.getResponseHeaders().set("Location",
                rootUrl() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
        exchange.sendResponseHeaders(200, -1);
    }

    private void finishUpload(HttpExchange exchange, String uploadId, byte[] content) throws IOException {
        StoredFile f = new StoredFile();
        synchronized (this) {
            JsonObject meta = uploadId == null ? null : uploads.remove(uploadId);
            if (meta == null) {
                sendError(exchange, 404, "Upload session not found: " + uploadId + ".");
                return;
            }
            f.id = UUID.randomUUID().toString();
            f.name = meta.has("name") ? meta.get("name").getAsString() : "Untitled";
            f.mimeType = meta.has("mimeType") ? meta.get("mimeType").getAsString() : "application/octet-stream";
            if (meta.has("parents")) {
                for (JsonElement p : meta.getAsJsonArray("parents")) {
                    f.parents.add(p.getAsString());
                }
            }
            f.content = content;
            files.put(f.id, f);
        }
        sendJson(exchange, 200, toJson(f));
    }

    private void download(HttpExchange exchange, String id) throws IOException {
        StoredFile f;
        synchronized (this) {
            f = files.get(id);
        }
        if (f == null) {
            sendError(exchange, 404, "File not found: " + id + ".");
            return;
        }
        exchange.sendResponseHeaders(200, f.content.length == 0 ? -1 : f.content.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(f.content);
        }
    }

    private void delete(HttpExchange exchange, String id) throws IOException {
        boolean removed;
        synchronized (this) {
            removed = files.remove(id) != null;
        }
        if (!removed) {
            sendError(exchange, 404, "File not found: " + id + ".");
            return;
        }
        exchange.sendResponseHeaders(204, -1);
    }

    private JsonObject toJson(StoredFile f) {
        JsonObject o = new JsonObject();
        o.addProperty("id", f.id);
        o.addProperty("name", f.name);
        o.addProperty("mimeType", f.mimeType);
        JsonArray parents = new JsonArray();
        f.parents.forEach(parents::add);
        o.add("parents", parents);
        return o;
    }

    private void sendJson(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Drive's error shape: {"error":{"code":..,"message":..}}. */
    private void sendError(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        sendJson(exchange, status, body);
    }

    /** Reads the request body, undoing Content-Encoding: gzip (the client gzips the metadata). */
    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> result = new HashMap<>();
        if (rawQuery == null) {
            return result;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            result.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return result;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
