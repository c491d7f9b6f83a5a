/*
 * DriveReplacementServer: a stand-in for Google Drive's REST API v3, the part of it that
 * DriveHelper (android/googledrive/DriveHelper.kt) uses through com.google.api.services.drive.Drive.
 * It listens on 127.0.0.1 only and keeps every file in memory; nothing is persisted and nothing
 * is sent anywhere. Meant for tests and for local (Robolectric) runs.
 *
 * Point the client at it with Drive.Builder(...).setRootUrl(server.rootUrl()) and keep the
 * default service path "drive/v3/". The client then uses:
 *   GET    /drive/v3/files?q=...&spaces=...&fields=...       files().list()
 *   POST   /upload/drive/v3/files?uploadType=resumable       files().create(meta, content)  (default)
 *   PUT    <Location of the above>  (Content-Range: bytes a-b/total)
 *   POST   /upload/drive/v3/files?uploadType=multipart       same, with setDirectUploadEnabled(true)
 *   POST   /upload/drive/v3/files?uploadType=media           direct upload without metadata
 *   POST   /drive/v3/files                                  files().create(meta) (no content)
 *   GET    /drive/v3/files/{id}                             files().get(id).execute()
 *   GET    /drive/v3/files/{id}?alt=media  (Range: bytes=0-N) files().get(id).executeMediaAndDownloadTo()
 *   GET    /download/drive/v3/files/{id}?alt=media          (same; URL used when alt=media is set up front)
 *   DELETE /drive/v3/files/{id}                             files().delete(id) -> 204
 * Upload URLs are built from the host of the root URL only ("/upload/..." is absolute), so the
 * root URL must not carry a path; rootUrl() returns "http://127.0.0.1:PORT/".
 *
 * The q parameter is parsed for real (and / or / not / parentheses over: name, mimeType, trashed,
 * starred, createdTime, modifiedTime with = != < <= > >= contains, and 'x' in parents);
 * anything else gets a Drive-like 400. Unknown ids get a Drive-like 404 JSON error.
 * The fields parameter is ignored: full file resources are always returned.
 * JDK only (com.sun.net.httpserver) plus Gson.
 */
package application.womancalendarlite.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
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
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public final class DriveReplacementServer {

    private static final String APP_DATA = "appDataFolder";
    private static final String ROOT = "root";
    private static final DateTimeFormatter RFC3339 =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT).withZone(ZoneOffset.UTC);

    private final HttpServer server;
    private final ExecutorService executor;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Object lock = new Object();
    /** id -> file, in creation order. Guarded by lock. */
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    /** upload_id -> pending resumable upload. Guarded by lock. */
    private final Map<String, PendingUpload> uploads = new LinkedHashMap<>();
    private long lastMillis;

    private static final class StoredFile {
        String id;
        String name;
        String mimeType;
        List<String> parents;
        String space;
        byte[] content;
        Instant createdTime;
        Instant modifiedTime;
    }

    private static final class PendingUpload {
        JsonObject metadata;
        String mediaType;
        ByteArrayOutputStream received = new ByteArrayOutputStream();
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

    /** Root URL for Drive.Builder.setRootUrl(...), e.g. "http://127.0.0.1:41234/". */
    public String rootUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Number of stored files (all spaces); for test assertions. */
    public int fileCount() {
        synchronized (lock) {
            return files.size();
        }
    }

    /** Content of the first stored file with this name, or null; for test assertions. */
    public byte[] contentOf(String name) {
        synchronized (lock) {
            for (StoredFile f : files.values()) {
                if (f.name.equals(name)) {
                    return f.content.clone();
                }
            }
            return null;
        }
    }

    /** Stores a file directly (e.g. to seed a backup before a restore test); returns its id. */
    public String putFile(String name, String mimeType, List<String> parents, byte[] content) {
        JsonObject meta = new JsonObject();
        meta.addProperty("name", name);
        if (mimeType != null) {
            meta.addProperty("mimeType", mimeType);
        }
        if (parents != null) {
            JsonArray array = new JsonArray();
            parents.forEach(array::add);
            meta.add("parents", array);
        }
        return createFile(meta, null, content).id;
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null && method.equals("POST")) {
                method = override.toUpperCase(Locale.ROOT);
            }
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());

            if (path.equals("/drive/v3/files") || path.equals("/drive/v3/files/")) {
                if (method.equals("GET")) {
                    list(exchange, query);
                } else if (method.equals("POST")) {
                    createMetadataOnly(exchange);
                } else {
                    methodNotAllowed(exchange);
                }
            } else if (path.equals("/upload/drive/v3/files")) {
                if (method.equals("POST")) {
                    upload(exchange, query);
                } else if (method.equals("PUT")) {
                    resumableChunk(exchange, query);
                } else {
                    methodNotAllowed(exchange);
                }
            } else if (path.startsWith("/drive/v3/files/")) {
                String id = decode(path.substring("/drive/v3/files/".length()));
                if (method.equals("GET")) {
                    if ("media".equals(query.get("alt"))) {
                        download(exchange, id);
                    } else {
                        getMetadata(exchange, id);
                    }
                } else if (method.equals("DELETE")) {
                    delete(exchange, id);
                } else {
                    methodNotAllowed(exchange);
                }
            } else if (path.startsWith("/download/drive/v3/files/") && method.equals("GET")) {
                download(exchange, decode(path.substring("/download/drive/v3/files/".length())));
            } else {
                drainBody(exchange);
                sendError(exchange, 404, "notFound", "Not Found", null, null);
            }
        } catch (BadRequest e) {
            sendError(exchange, 400, e.reason, e.getMessage(), e.location, e.location == null ? null : "parameter");
        } catch (RuntimeException e) {
            sendError(exchange, 500, "internalError", "Internal Error: " + e, null, null);
        } finally {
            exchange.close();
        }
    }

    private static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String reason;
        final String location;

        BadRequest(String reason, String message, String location) {
            super(message);
            this.reason = reason;
            this.location = location;
        }
    }

    // ---------------------------------------------------------------- files.list

    private void list(HttpExchange exchange, Map<String, String> query) throws IOException {
        drainBody(exchange);
        String q = query.get("q");
        Expr filter = q == null || q.trim().isEmpty() ? f -> true : new QueryParser(q).parse();
        List<String> spaces = new ArrayList<>();
        for (String s : query.getOrDefault("spaces", "drive").split(",")) {
            s = s.trim();
            if (s.isEmpty()) {
                continue;
            }
            if (!s.equals("drive") && !s.equals(APP_DATA) && !s.equals("photos")) {
                throw new BadRequest("invalid", "Invalid Value", "spaces");
            }
            spaces.add(s);
        }
        int pageSize = 100;
        if (query.containsKey("pageSize")) {
            try {
                pageSize = Integer.parseInt(query.get("pageSize"));
            } catch (NumberFormatException e) {
                throw new BadRequest("invalid", "Invalid Value", "pageSize");
            }
            if (pageSize < 1 || pageSize > 1000) {
                throw new BadRequest("invalid", "Invalid Value", "pageSize");
            }
        }
        int offset = 0;
        if (query.containsKey("pageToken")) {
            try {
                offset = Integer.parseInt(query.get("pageToken"));
            } catch (NumberFormatException e) {
                throw new BadRequest("invalid", "Invalid Value", "pageToken");
            }
        }

        List<StoredFile> matches = new ArrayList<>();
        synchronized (lock) {
            for (StoredFile f : files.values()) {
                if (spaces.contains(f.space) && filter.test(f)) {
                    matches.add(f);
                }
            }
            Comparator<StoredFile> order = orderBy(query.get("orderBy"));
            if (order != null) {
                matches.sort(order);
            }
            JsonObject body = new JsonObject();
            body.addProperty("kind", "drive#fileList");
            body.addProperty("incompleteSearch", false);
            JsonArray array = new JsonArray();
            int end = Math.min(matches.size(), offset + pageSize);
            for (int i = offset; i < end; i++) {
                array.add(toJson(matches.get(i)));
            }
            if (end < matches.size()) {
                body.addProperty("nextPageToken", Integer.toString(end));
            }
            body.add("files", array);
            sendJson(exchange, 200, body);
        }
    }

    private static Comparator<StoredFile> orderBy(String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return null;
        }
        Comparator<StoredFile> result = null;
        for (String key : orderBy.split(",")) {
            String[] parts = key.trim().split("\\s+");
            Comparator<StoredFile> c;
            switch (parts[0]) {
                case "name":
                case "name_natural":
                    c = Comparator.comparing(f -> f.name);
                    break;
                case "createdTime":
                    c = Comparator.comparing(f -> f.createdTime);
                    break;
                case "modifiedTime":
                case "recency":
                    c = Comparator.comparing(f -> f.modifiedTime);
                    break;
                default:
                    throw new BadRequest("invalid", "Invalid Value", "orderBy");
            }
            if (parts.length > 1 && parts[1].equalsIgnoreCase("desc")) {
                c = c.reversed();
            }
            result = result == null ? c : result.thenComparing(c);
        }
        return result;
    }

    // ---------------------------------------------------------------- files.create

    private void createMetadataOnly(HttpExchange exchange) throws IOException {
        JsonObject meta = parseMetadata(readBody(exchange));
        StoredFile f = createFile(meta, null, new byte[0]);
        sendFile(exchange, 200, f);
    }

    private void upload(HttpExchange exchange, Map<String, String> query) throws IOException {
        String uploadType = query.get("uploadType");
        Headers headers = exchange.getRequestHeaders();
        byte[] body = readBody(exchange);
        if ("multipart".equals(uploadType)) {
            String contentType = headers.getFirst("Content-Type");
            String boundary = boundaryOf(contentType);
            List<Part> parts = splitMultipart(body, boundary);
            if (parts.size() != 2) {
                throw new BadRequest("badContent",
                        "Multipart upload must have exactly two parts (metadata, media); got " + parts.size(), null);
            }
            JsonObject meta = parseMetadata(parts.get(0).body);
            StoredFile f = createFile(meta, parts.get(1).contentType, parts.get(1).body);
            sendFile(exchange, 200, f);
        } else if ("media".equals(uploadType)) {
            StoredFile f = createFile(new JsonObject(), headers.getFirst("Content-Type"), body);
            sendFile(exchange, 200, f);
        } else if ("resumable".equals(uploadType)) {
            PendingUpload pending = new PendingUpload();
            pending.metadata = body.length == 0 ? new JsonObject() : parseMetadata(body);
            pending.mediaType = headers.getFirst("X-Upload-Content-Type");
            String uploadId = newId();
            synchronized (lock) {
                uploads.put(uploadId, pending);
            }
            exchange.getResponseHeaders().set("Location",
                    rootUrl() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
            exchange.getResponseHeaders().set("X-GUploader-UploadID", uploadId);
            exchange.sendResponseHeaders(200, -1);
        } else {
            throw new BadRequest("invalid", "Invalid Value", "uploadType");
        }
    }

    private void resumableChunk(HttpExchange exchange, Map<String, String> query) throws IOException {
        byte[] chunk = readBody(exchange);
        String uploadId = query.get("upload_id");
        PendingUpload pending;
        synchronized (lock) {
            pending = uploadId == null ? null : uploads.get(uploadId);
        }
        if (pending == null) {
            sendError(exchange, 404, "notFound", "Upload session not found: " + uploadId + ".", "upload_id", "parameter");
            return;
        }
        // Content-Range: "bytes a-b/total", "bytes a-b/*", "bytes */total" or "bytes */*".
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        long first = -1;
        long total = -1;
        if (range != null) {
            String spec = range.trim();
            if (!spec.startsWith("bytes ") || spec.indexOf('/') < 0) {
                throw new BadRequest("badContent", "Invalid Content-Range header: " + range, null);
            }
            String positions = spec.substring(6, spec.indexOf('/')).trim();
            String totalText = spec.substring(spec.indexOf('/') + 1).trim();
            try {
                if (!positions.equals("*")) {
                    first = Long.parseLong(positions.substring(0, positions.indexOf('-')));
                    long last = Long.parseLong(positions.substring(positions.indexOf('-') + 1));
                    if (last - first + 1 != chunk.length) {
                        throw new BadRequest("badContent", "Content-Range does not match the body length", null);
                    }
                }
                if (!totalText.equals("*")) {
                    total = Long.parseLong(totalText);
                }
            } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                throw new BadRequest("badContent", "Invalid Content-Range header: " + range, null);
            }
        } else {
            first = 0;
            total = chunk.length;
        }
        StoredFile done = null;
        long received;
        synchronized (lock) {
            received = pending.received.size();
            if (first >= 0) {
                if (first > received) {
                    throw new BadRequest("badContent", "Chunk starts at " + first + " but only " + received
                            + " bytes were received", null);
                }
                // Accept only the bytes not seen yet (a retried chunk may overlap).
                int skip = (int) (received - first);
                if (skip < chunk.length) {
                    pending.received.write(chunk, skip, chunk.length - skip);
                }
                received = pending.received.size();
            }
            if (total >= 0 && received >= total) {
                uploads.remove(uploadId);
                done = createFile(pending.metadata, pending.mediaType, pending.received.toByteArray());
            }
        }
        if (done != null) {
            sendFile(exchange, 200, done);
            return;
        }
        if (received > 0) {
            exchange.getResponseHeaders().set("Range", "bytes=0-" + (received - 1));
        }
        exchange.sendResponseHeaders(308, -1);
    }

    private JsonObject parseMetadata(byte[] body) {
        if (body.length == 0) {
            return new JsonObject();
        }
        try {
            JsonElement element = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (!element.isJsonObject()) {
                throw new BadRequest("parseError", "Parse Error", null);
            }
            return element.getAsJsonObject();
        } catch (RuntimeException e) {
            if (e instanceof BadRequest) {
                throw e;
            }
            throw new BadRequest("parseError", "Parse Error", null);
        }
    }

    private StoredFile createFile(JsonObject meta, String mediaType, byte[] content) {
        StoredFile f = new StoredFile();
        f.id = meta.has("id") ? meta.get("id").getAsString() : newId();
        f.name = meta.has("name") && !meta.get("name").isJsonNull() ? meta.get("name").getAsString() : "Untitled";
        String metaType = meta.has("mimeType") && !meta.get("mimeType").isJsonNull()
                ? meta.get("mimeType").getAsString() : null;
        if (metaType != null && !metaType.isEmpty()) {
            f.mimeType = metaType;
        } else if (mediaType != null && !mediaType.trim().isEmpty()) {
            f.mimeType = mediaType.trim();
        } else {
            f.mimeType = "application/octet-stream";
        }
        f.parents = new ArrayList<>();
        if (meta.has("parents") && meta.get("parents").isJsonArray()) {
            for (JsonElement p : meta.getAsJsonArray("parents")) {
                f.parents.add(p.getAsString());
            }
        }
        if (f.parents.size() > 1) {
            throw new BadRequest("cannotAddParent", "A shared drive item must have exactly one parent.", null);
        }
        boolean appData = f.parents.contains(APP_DATA);
        if (meta.has("spaces") && meta.get("spaces").isJsonArray()) {
            for (JsonElement s : meta.getAsJsonArray("spaces")) {
                appData |= APP_DATA.equals(s.getAsString());
            }
        }
        if (f.parents.isEmpty()) {
            f.parents.add(appData ? APP_DATA : ROOT);
        }
        f.space = appData ? APP_DATA : "drive";
        f.content = content == null ? new byte[0] : content;
        synchronized (lock) {
            if (files.containsKey(f.id)) {
                throw new BadRequest("fileIdInUse", "A file already exists with the provided ID.", "file.id");
            }
            f.createdTime = now();
            f.modifiedTime = f.createdTime;
            files.put(f.id, f);
        }
        return f;
    }

    /** Strictly increasing millisecond timestamps, so ordering by time is deterministic. */
    private Instant now() {
        long millis = Math.max(System.currentTimeMillis(), lastMillis + 1);
        lastMillis = millis;
        return Instant.ofEpochMilli(millis);
    }

    private String newId() {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        StringBuilder sb = new StringBuilder("1");
        for (int i = 0; i < 32; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- files.get / delete

    private void getMetadata(HttpExchange exchange, String id) throws IOException {
        drainBody(exchange);
        StoredFile f;
        synchronized (lock) {
            f = files.get(id);
        }
        if (f == null) {
            fileNotFound(exchange, id);
            return;
        }
        sendFile(exchange, 200, f);
    }

    private void download(HttpExchange exchange, String id) throws IOException {
        drainBody(exchange);
        byte[] content;
        String mimeType;
        synchronized (lock) {
            StoredFile f = files.get(id);
            if (f == null) {
                fileNotFound(exchange, id);
                return;
            }
            content = f.content;
            mimeType = f.mimeType;
        }
        Headers out = exchange.getResponseHeaders();
        out.set("Content-Type", mimeType.contains("/") ? mimeType : "application/octet-stream");
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.trim().startsWith("bytes=") && content.length > 0) {
            String spec = range.trim().substring(6);
            long start;
            long end;
            try {
                int dash = spec.indexOf('-');
                start = Long.parseLong(spec.substring(0, dash).trim());
                String endText = spec.substring(dash + 1).trim();
                end = endText.isEmpty() ? content.length - 1 : Long.parseLong(endText);
            } catch (RuntimeException e) {
                start = -1;
                end = -1;
            }
            if (start >= 0) {
                if (start >= content.length || end < start) {
                    out.set("Content-Range", "bytes */" + content.length);
                    sendError(exchange, 416, "requestedRangeNotSatisfiable",
                            "Request range not satisfiable", null, null);
                    return;
                }
                end = Math.min(end, content.length - 1);
                int length = (int) (end - start + 1);
                out.set("Content-Range", "bytes " + start + "-" + end + "/" + content.length);
                exchange.sendResponseHeaders(206, length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(content, (int) start, length);
                }
                return;
            }
        }
        if (content.length == 0) {
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        exchange.sendResponseHeaders(200, content.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(content);
        }
    }

    private void delete(HttpExchange exchange, String id) throws IOException {
        drainBody(exchange);
        boolean removed;
        synchronized (lock) {
            removed = files.remove(id) != null;
        }
        if (!removed) {
            fileNotFound(exchange, id);
            return;
        }
        exchange.sendResponseHeaders(204, -1);
    }

    // ---------------------------------------------------------------- JSON helpers

    private JsonObject toJson(StoredFile f) {
        JsonObject o = new JsonObject();
        o.addProperty("kind", "drive#file");
        o.addProperty("id", f.id);
        o.addProperty("name", f.name);
        o.addProperty("mimeType", f.mimeType);
        JsonArray parents = new JsonArray();
        f.parents.forEach(parents::add);
        o.add("parents", parents);
        JsonArray spaces = new JsonArray();
        spaces.add(f.space);
        o.add("spaces", spaces);
        o.addProperty("trashed", false);
        o.addProperty("starred", false);
        o.addProperty("createdTime", RFC3339.format(f.createdTime));
        o.addProperty("modifiedTime", RFC3339.format(f.modifiedTime));
        o.addProperty("size", Long.toString(f.content.length));
        o.addProperty("version", "1");
        return o;
    }

    private void sendFile(HttpExchange exchange, int status, StoredFile f) throws IOException {
        JsonObject body;
        synchronized (lock) {
            body = toJson(f);
        }
        sendJson(exchange, status, body);
    }

    private void sendJson(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private void fileNotFound(HttpExchange exchange, String id) throws IOException {
        sendError(exchange, 404, "notFound", "File not found: " + id + ".", "fileId", "parameter");
    }

    private void methodNotAllowed(HttpExchange exchange) throws IOException {
        drainBody(exchange);
        sendError(exchange, 405, "httpMethodNotAllowed", "Method Not Allowed", null, null);
    }

    /** Drive's error shape: {"error":{"code":..,"message":..,"errors":[{domain,reason,message,...}]}}. */
    private void sendError(HttpExchange exchange, int status, String reason, String message,
                           String location, String locationType) throws IOException {
        JsonObject item = new JsonObject();
        item.addProperty("domain", "global");
        item.addProperty("reason", reason);
        item.addProperty("message", message);
        if (location != null) {
            item.addProperty("locationType", locationType);
            item.addProperty("location", location);
        }
        JsonArray errors = new JsonArray();
        errors.add(item);
        JsonObject error = new JsonObject();
        error.add("errors", errors);
        error.addProperty("code", status);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        sendJson(exchange, status, body);
    }

    // ---------------------------------------------------------------- HTTP helpers

    /** Reads the request body, undoing Content-Encoding: gzip (the client gzips upload bodies). */
    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        if (encoding != null && encoding.trim().equalsIgnoreCase("gzip")) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void drainBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        while (in.read(buffer) > 0) {
            // discard
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> result = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return result;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            result.putIfAbsent(key, value);
        }
        return result;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String boundaryOf(String contentType) {
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            throw new BadRequest("badContent", "Multipart upload needs a multipart Content-Type", null);
        }
        for (String param : contentType.split(";")) {
            param = param.trim();
            if (param.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = param.substring("boundary=".length()).trim();
                if (b.length() >= 2 && b.startsWith("\"") && b.endsWith("\"")) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        throw new BadRequest("badContent", "Multipart Content-Type has no boundary", null);
    }

    private static final class Part {
        String contentType;
        byte[] body;
    }

    /** Splits a multipart/related body (RFC 2046) into its parts. */
    private static List<Part> splitMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) {
            throw new BadRequest("badContent", "Multipart body has no boundary line", null);
        }
        while (true) {
            int afterDelimiter = pos + delimiter.length;
            if (afterDelimiter + 1 < body.length && body[afterDelimiter] == '-' && body[afterDelimiter + 1] == '-') {
                break; // closing delimiter
            }
            int lineEnd = indexOf(body, new byte[] {'\r', '\n'}, afterDelimiter);
            if (lineEnd < 0) {
                throw new BadRequest("badContent", "Malformed multipart body", null);
            }
            int partStart = lineEnd + 2;
            int next = indexOf(body, concat(new byte[] {'\r', '\n'}, delimiter), partStart - 2);
            if (next < 0) {
                throw new BadRequest("badContent", "Multipart body is not terminated", null);
            }
            byte[] raw = Arrays.copyOfRange(body, partStart, Math.max(partStart, next));
            parts.add(parsePart(raw));
            pos = next + 2;
        }
        return parts;
    }

    private static Part parsePart(byte[] raw) {
        Part part = new Part();
        int headerEnd;
        int bodyStart;
        if (raw.length >= 2 && raw[0] == '\r' && raw[1] == '\n') {
            headerEnd = 0;
            bodyStart = 2;
        } else {
            headerEnd = indexOf(raw, new byte[] {'\r', '\n', '\r', '\n'}, 0);
            if (headerEnd < 0) {
                throw new BadRequest("badContent", "Multipart part has no header/body separator", null);
            }
            bodyStart = headerEnd + 4;
        }
        String headers = new String(raw, 0, headerEnd, StandardCharsets.ISO_8859_1);
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Type")) {
                part.contentType = line.substring(colon + 1).trim();
            }
        }
        part.body = Arrays.copyOfRange(raw, bodyStart, raw.length);
        return part;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    // ---------------------------------------------------------------- q parser

    private interface Expr {
        boolean test(StoredFile f);
    }

    /**
     * Recursive-descent parser for Drive's search syntax:
     * expr := and ('or' and)* ; and := unary ('and' unary)* ; unary := 'not' unary | '(' expr ')' | term
     * term := field op value | value 'in' (parents|owners|writers|readers)
     */
    private static final class QueryParser {
        private final String src;
        private final List<String> tokens = new ArrayList<>();
        /** Parallel to tokens: true when the token was a quoted string literal. */
        private final List<Boolean> quoted = new ArrayList<>();
        private int pos;

        QueryParser(String src) {
            this.src = src;
            tokenize();
        }

        private BadRequest invalid() {
            return new BadRequest("invalid", "Invalid Value", "q");
        }

        private void tokenize() {
            int i = 0;
            while (i < src.length()) {
                char c = src.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '\'' || c == '"') {
                    StringBuilder sb = new StringBuilder();
                    i++;
                    boolean closed = false;
                    while (i < src.length()) {
                        char d = src.charAt(i);
                        if (d == '\\' && i + 1 < src.length()) {
                            sb.append(src.charAt(i + 1));
                            i += 2;
                        } else if (d == c) {
                            i++;
                            closed = true;
                            break;
                        } else {
                            sb.append(d);
                            i++;
                        }
                    }
                    if (!closed) {
                        throw invalid();
                    }
                    add(sb.toString(), true);
                } else if (c == '(' || c == ')') {
                    add(String.valueOf(c), false);
                    i++;
                } else if (c == '=' ) {
                    add("=", false);
                    i++;
                } else if (c == '!' || c == '<' || c == '>') {
                    if (i + 1 < src.length() && src.charAt(i + 1) == '=') {
                        add(c + "=", false);
                        i += 2;
                    } else if (c == '!') {
                        throw invalid();
                    } else {
                        add(String.valueOf(c), false);
                        i++;
                    }
                } else if (Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '-' || c == ':') {
                    int start = i;
                    while (i < src.length()) {
                        char d = src.charAt(i);
                        if (Character.isLetterOrDigit(d) || d == '_' || d == '.' || d == '-' || d == ':') {
                            i++;
                        } else {
                            break;
                        }
                    }
                    add(src.substring(start, i), false);
                } else {
                    throw invalid();
                }
            }
        }

        private void add(String token, boolean isQuoted) {
            tokens.add(token);
            quoted.add(isQuoted);
        }

        Expr parse() {
            Expr e = parseOr();
            if (pos != tokens.size()) {
                throw invalid();
            }
            return e;
        }

        private boolean atKeyword(String keyword) {
            return pos < tokens.size() && !quoted.get(pos) && tokens.get(pos).equalsIgnoreCase(keyword);
        }

        private String next() {
            if (pos >= tokens.size()) {
                throw invalid();
            }
            return tokens.get(pos++);
        }

        private Expr parseOr() {
            Expr left = parseAnd();
            while (atKeyword("or")) {
                pos++;
                Expr l = left;
                Expr r = parseAnd();
                left = f -> l.test(f) || r.test(f);
            }
            return left;
        }

        private Expr parseAnd() {
            Expr left = parseUnary();
            while (atKeyword("and")) {
                pos++;
                Expr l = left;
                Expr r = parseUnary();
                left = f -> l.test(f) && r.test(f);
            }
            return left;
        }

        private Expr parseUnary() {
            if (atKeyword("not")) {
                pos++;
                Expr inner = parseUnary();
                return f -> !inner.test(f);
            }
            if (atKeyword("(")) {
                pos++;
                Expr inner = parseOr();
                if (!atKeyword(")")) {
                    throw invalid();
                }
                pos++;
                return inner;
            }
            return parseTerm();
        }

        private Expr parseTerm() {
            boolean firstQuoted = pos < quoted.size() && quoted.get(pos);
            String first = next();
            if (firstQuoted) {
                // 'value' in collection
                if (!atKeyword("in")) {
                    throw invalid();
                }
                pos++;
                String collection = next();
                if (collection.equals("parents")) {
                    return f -> f.parents.contains(first);
                }
                if (collection.equals("owners") || collection.equals("writers") || collection.equals("readers")) {
                    return f -> first.equals("me");
                }
                throw invalid();
            }
            String field = first;
            String op = next().toLowerCase(Locale.ROOT);
            boolean valueQuoted = pos < quoted.size() && quoted.get(pos);
            String value = next();
            switch (field) {
                case "name":
                case "mimeType": {
                    if (!valueQuoted) {
                        throw invalid();
                    }
                    boolean isName = field.equals("name");
                    switch (op) {
                        case "=":
                            return f -> (isName ? f.name : f.mimeType).equals(value);
                        case "!=":
                            return f -> !(isName ? f.name : f.mimeType).equals(value);
                        case "contains":
                            return f -> (isName ? f.name : f.mimeType).toLowerCase(Locale.ROOT)
                                    .contains(value.toLowerCase(Locale.ROOT));
                        default:
                            throw invalid();
                    }
                }
                case "trashed":
                case "starred":
                case "sharedWithMe": {
                    if (valueQuoted || !(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))) {
                        throw invalid();
                    }
                    boolean wanted = Boolean.parseBoolean(value.toLowerCase(Locale.ROOT));
                    // Stored files are never trashed, starred or shared.
                    switch (op) {
                        case "=":
                            return f -> !wanted;
                        case "!=":
                            return f -> wanted;
                        default:
                            throw invalid();
                    }
                }
                case "createdTime":
                case "modifiedTime": {
                    if (!valueQuoted) {
                        throw invalid();
                    }
                    Instant when;
                    try {
                        when = parseTime(value);
                    } catch (DateTimeParseException e) {
                        throw invalid();
                    }
                    boolean created = field.equals("createdTime");
                    Comparator<Instant> cmp = Comparator.naturalOrder();
                    switch (op) {
                        case "=":
                            return f -> cmp.compare(created ? f.createdTime : f.modifiedTime, when) == 0;
                        case "!=":
                            return f -> cmp.compare(created ? f.createdTime : f.modifiedTime, when) != 0;
                        case "<":
                            return f -> cmp.compare(created ? f.createdTime : f.modifiedTime, when) < 0;
                        case "<=":
                            return f -> cmp.compare(created ? f.createdTime : f.modifiedTime, when) <= 0;
                        case ">":
                            return f -> cmp.compare(created ? f.createdTime : f.modifiedTime, when) > 0;
                        case ">=":
                            return f -> cmp.compare(created ? f.createdTime : f.modifiedTime, when) >= 0;
                        default:
                            throw invalid();
                    }
                }
                default:
                    throw invalid();
            }
        }

        private static Instant parseTime(String value) {
            String v = value.trim();
            if (v.length() == 10) {
                v = v + "T00:00:00Z";
            } else if (!v.endsWith("Z") && !v.matches(".*[+-]\\d\\d:\\d\\d$")) {
                v = v + "Z";
            }
            return java.time.OffsetDateTime.parse(v).toInstant();
        }
    }

    /** Unmodifiable view of the stored file names, in creation order; for test assertions. */
    public List<String> fileNames() {
        synchronized (lock) {
            List<String> names = new ArrayList<>();
            for (StoredFile f : files.values()) {
                names.add(f.name);
            }
            return Collections.unmodifiableList(names);
        }
    }
}
