/*
 * Stand-in for the cloud storage servers that the Dropbox Java SDK v1 (api.dropbox.com,
 * api-content.dropbox.com) and the Google Drive v2 client (www.googleapis.com) talk to: one HTTPS
 * server on 127.0.0.1:443 that keeps what it receives in a folder. The test JVMs reach it through
 * the hosts file stubs/hosts and trust its key (made by keytool at build time, see pom.xml,
 * -Dstandin.keystore); the app's code is not changed for it.
 *
 * Dropbox v1 (app folder, any root name): PUT /1/chunked_upload, POST
 * /1/commit_chunked_upload/<root>/<path>, GET /1/metadata/<root>/<path>, POST /1/fileops/delete.
 * Files land in <folder>/dropbox/<path>. An OAuth 1 header with a token is required.
 * Drive v2: GET/POST drive/v2/files (the list in pages of maxResults, 100 by default), DELETE
 * drive/v2/files/<id>, and the resumable upload (POST upload/drive/v2/files?uploadType=resumable,
 * then PUT chunks answered 308 until the last).
 * Files land in <folder>/drive/<id>, their metadata is kept in memory. A bearer token that the
 * GoogleAuthUtil stand-in made ("stand-in.") is required.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public final class CloudServers implements Closeable {
    private static final Gson GSON = new Gson();

    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File dropbox;
    private final File drive;
    private final File uploads;
    private final Map<String, Integer> revisions = new HashMap<String, Integer>();
    private final Map<String, JsonObject> driveFiles = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> driveSessions = new HashMap<String, JsonObject>();
    private int failingChunks;

    private CloudServers(File folder) throws Exception {
        dropbox = new File(folder, "dropbox");
        drive = new File(folder, "drive");
        uploads = new File(folder, "uploads");
        dropbox.mkdirs();
        drive.mkdirs();
        uploads.mkdirs();

        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                if (path.startsWith("/1/")) {
                    dropbox(exchange, path.substring(2));
                } else {
                    drive(exchange, path);
                }
            } catch (Exception e) {
                reply(exchange, 500, error(String.valueOf(e)));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** Starts the servers; what they receive goes under folder. */
    public static CloudServers start(File folder) throws Exception {
        return new CloudServers(folder);
    }

    /** A file as the Dropbox app folder holds it, e.g. "/2BOrange Backup/a.zip". */
    public File dropboxFile(String path) {
        return new File(dropbox, path);
    }

    /** The next n chunks sent to Dropbox are refused with 503, as a busy server does. */
    public synchronized void failChunks(int n) {
        failingChunks = n;
    }

    /** Bytes received so far in Dropbox chunked uploads not yet committed. */
    public synchronized long pendingChunkBytes() {
        long n = 0;
        for (File f : uploads.listFiles()) {
            n += f.length();
        }
        return n;
    }

    /** The content of the Drive file titled title whose parent folder is titled folderTitle. */
    public synchronized File driveFile(String folderTitle, String title) {
        for (JsonObject f : driveFiles.values()) {
            if (title.equals(str(f, "title"))) {
                for (Object p : f.getAsJsonArray("parents")) {
                    JsonObject parent = driveFiles.get(str((JsonObject) p, "id"));
                    if (parent != null && folderTitle.equals(str(parent, "title"))) {
                        return new File(drive, str(f, "id"));
                    }
                }
            }
        }
        return null;
    }

    /** Makes a Drive file (or folder when content is null) as a client's insert would. */
    public synchronized String putDriveFile(String title, String mimeType, String parentId, byte[] content) throws IOException {
        JsonObject meta = new JsonObject();
        meta.addProperty("title", title);
        meta.addProperty("mimeType", mimeType);
        if (parentId != null) {
            JsonArray parents = new JsonArray();
            JsonObject parent = new JsonObject();
            parent.addProperty("id", parentId);
            parents.add(parent);
            meta.add("parents", parents);
        }
        return str(insert(meta, content), "id");
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- Dropbox v1 ----

    private void dropbox(HttpExchange ex, String path) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("OAuth ") || auth.contains("oauth_token=\"\"") || !auth.contains("oauth_token=")) {
            reply(ex, 401, error("Unauthorized"));
            return;
        }
        Map<String, String> params = query(ex.getRequestURI().getRawQuery());
        byte[] body = body(ex);
        if ("POST".equals(ex.getRequestMethod())) {
            params.putAll(query(new String(body, StandardCharsets.UTF_8)));
        }
        synchronized (this) {
            if (path.startsWith("/chunked_upload")) {
                chunk(ex, params, body);
            } else if (path.startsWith("/commit_chunked_upload/")) {
                commit(ex, params, appPath(path.substring("/commit_chunked_upload/".length())));
            } else if (path.startsWith("/metadata/")) {
                String p = appPath(path.substring("/metadata/".length()));
                File f = dropboxFile(p);
                if (!f.exists()) {
                    reply(ex, 404, error("Path '" + p + "' not found"));
                } else {
                    reply(ex, 200, entry(p, f, !"false".equals(params.get("list"))));
                }
            } else if (path.equals("/fileops/delete")) {
                String p = params.get("path");
                File f = dropboxFile(p);
                if (!f.exists()) {
                    reply(ex, 404, error("Path '" + p + "' not found"));
                    return;
                }
                JsonObject e = entry(p, f, false);
                e.addProperty("is_deleted", true);
                FileUtils.forceDelete(f);
                reply(ex, 200, e);
            } else {
                reply(ex, 404, error("Unknown call"));
            }
        }
    }

    private void chunk(HttpExchange ex, Map<String, String> params, byte[] body) throws IOException {
        if (failingChunks > 0) {
            failingChunks--;
            reply(ex, 503, error("Service unavailable"));
            return;
        }
        String id = params.get("upload_id");
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        File part = new File(uploads, id);
        if (!part.exists() && params.containsKey("upload_id")) {
            reply(ex, 404, error("The requested upload_id was not found"));
            return;
        }
        long offset = params.containsKey("offset") ? Long.parseLong(params.get("offset")) : 0;
        JsonObject answer = new JsonObject();
        answer.addProperty("upload_id", id);
        if (offset != part.length()) {
            answer.addProperty("offset", part.length());
            reply(ex, 400, answer);
            return;
        }
        try (OutputStream out = new FileOutputStream(part, true)) {
            out.write(body);
        }
        answer.addProperty("offset", part.length());
        answer.addProperty("expires", date(System.currentTimeMillis() + 86400000L));
        reply(ex, 200, answer);
    }

    private void commit(HttpExchange ex, Map<String, String> params, String path) throws IOException {
        File part = new File(uploads, String.valueOf(params.get("upload_id")));
        if (!part.exists()) {
            reply(ex, 400, error("Invalid upload_id"));
            return;
        }
        File target = dropboxFile(path);
        // Without overwrite, an existing file is replaced only when the client names its rev;
        // otherwise the upload gets a new name beside it.
        if (target.exists() && !"true".equals(params.get("overwrite")) && !rev(path).equals(params.get("parent_rev"))) {
            int dot = path.lastIndexOf('.');
            path = dot > path.lastIndexOf('/') ? path.substring(0, dot) + " (1)" + path.substring(dot) : path + " (1)";
            target = dropboxFile(path);
        }
        target.getParentFile().mkdirs();
        FileUtils.deleteQuietly(target);
        FileUtils.moveFile(part, target);
        Integer r = revisions.get(path);
        revisions.put(path, r == null ? 1 : r + 1);
        reply(ex, 200, entry(path, target, false));
    }

    private String rev(String path) {
        Integer r = revisions.get(path);
        return Integer.toHexString(r == null ? 1 : r) + "0standin";
    }

    private JsonObject entry(String path, File f, boolean list) {
        JsonObject e = new JsonObject();
        e.addProperty("path", path);
        e.addProperty("is_dir", f.isDirectory());
        e.addProperty("bytes", f.isDirectory() ? 0 : f.length());
        e.addProperty("size", (f.isDirectory() ? 0 : f.length()) + " bytes");
        e.addProperty("rev", rev(path));
        e.addProperty("revision", revisions.containsKey(path) ? revisions.get(path) : 1);
        e.addProperty("root", "app_folder");
        e.addProperty("icon", f.isDirectory() ? "folder" : "page_white");
        e.addProperty("thumb_exists", false);
        e.addProperty("modified", date(f.lastModified()));
        if (!f.isDirectory()) {
            e.addProperty("mime_type", "application/octet-stream");
        } else if (list) {
            JsonArray contents = new JsonArray();
            String base = path.endsWith("/") ? path : path + "/";
            for (File child : f.listFiles()) {
                contents.add(entry(base + child.getName(), child, false));
            }
            e.add("contents", contents);
            e.addProperty("hash", Integer.toHexString(contents.hashCode()));
        }
        return e;
    }

    /** "sandbox/2BOrange Backup/a.zip" gives "/2BOrange Backup/a.zip". */
    private static String appPath(String rootAndPath) {
        int slash = rootAndPath.indexOf('/');
        return slash < 0 ? "/" : rootAndPath.substring(slash);
    }

    // ---- Drive v2 ----

    private void drive(HttpExchange ex, String path) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer stand-in.")) {
            reply(ex, 401, driveError(401, "Invalid Credentials"));
            return;
        }
        String method = ex.getRequestMethod();
        Map<String, String> params = query(ex.getRequestURI().getRawQuery());
        byte[] body = body(ex);
        synchronized (this) {
            if (path.equals("/drive/v2/files") && method.equals("GET")) {
                JsonObject list = new JsonObject();
                list.addProperty("kind", "drive#fileList");
                // pages of maxResults (100 by default) in insertion order; pageToken is the next page's start
                int max = params.containsKey("maxResults") ? Integer.parseInt(params.get("maxResults")) : 100;
                int from = params.containsKey("pageToken") ? Integer.parseInt(params.get("pageToken")) : 0;
                JsonArray items = new JsonArray();
                for (JsonObject f : new ArrayList<JsonObject>(driveFiles.values()).subList(Math.min(from, driveFiles.size()),
                        Math.min(from + max, driveFiles.size()))) {
                    items.add(f);
                }
                list.add("items", items);
                if (from + max < driveFiles.size()) {
                    list.addProperty("nextPageToken", String.valueOf(from + max));
                }
                reply(ex, 200, list);
            } else if (path.equals("/drive/v2/files") && method.equals("POST")) {
                reply(ex, 200, insert(json(body), null));
            } else if (path.startsWith("/drive/v2/files/") && method.equals("DELETE")) {
                String id = path.substring("/drive/v2/files/".length());
                if (driveFiles.remove(id) == null) {
                    reply(ex, 404, driveError(404, "File not found: " + id));
                } else {
                    FileUtils.deleteQuietly(new File(drive, id));
                    reply(ex, 204, null);
                }
            } else if (path.equals("/upload/drive/v2/files") && "resumable".equals(params.get("uploadType"))) {
                resumable(ex, method, params, body);
            } else {
                reply(ex, 404, driveError(404, "Not Found"));
            }
        }
    }

    private void resumable(HttpExchange ex, String method, Map<String, String> params, byte[] body) throws IOException {
        String id = params.get("upload_id");
        if (method.equals("POST") && id == null) {
            JsonObject session = new JsonObject();
            session.add("meta", json(body));
            String length = ex.getRequestHeaders().getFirst("X-Upload-Content-Length");
            session.addProperty("length", length == null ? -1 : Long.parseLong(length));
            id = UUID.randomUUID().toString().replace("-", "");
            driveSessions.put(id, session);
            new File(uploads, id).createNewFile();
            ex.getResponseHeaders().set("Location",
                    "https://www.googleapis.com/upload/drive/v2/files?uploadType=resumable&upload_id=" + id);
            reply(ex, 200, null);
            return;
        }
        JsonObject session = driveSessions.get(id);
        if (session == null || !method.equals("PUT")) {
            reply(ex, 404, driveError(404, "No such upload session"));
            return;
        }
        File part = new File(uploads, id);
        // Content-Range: "bytes first-last/total", "bytes first-last/*" or "bytes */total"
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        String spec = range == null ? "*/*" : range.substring(range.indexOf(' ') + 1);
        String total = spec.substring(spec.indexOf('/') + 1);
        if (!spec.startsWith("*")) {
            long first = Long.parseLong(spec.substring(0, spec.indexOf('-')));
            if (first != part.length()) {
                reply(ex, 400, driveError(400, "Invalid Content-Range " + range));
                return;
            }
            try (OutputStream out = new FileOutputStream(part, true)) {
                out.write(body);
            }
        }
        if (!total.equals("*") && part.length() == Long.parseLong(total)) {
            driveSessions.remove(id);
            JsonObject file = insert(session.getAsJsonObject("meta"), null);
            FileUtils.moveFile(part, new File(drive, str(file, "id")));
            file.addProperty("fileSize", String.valueOf(Long.parseLong(total)));
            reply(ex, 200, file);
            return;
        }
        if (part.length() > 0) {
            ex.getResponseHeaders().set("Range", "bytes=0-" + (part.length() - 1));
        }
        reply(ex, 308, null);
    }

    private JsonObject insert(JsonObject meta, byte[] content) throws IOException {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        meta.addProperty("id", id);
        meta.addProperty("kind", "drive#file");
        meta.addProperty("explicitlyTrashed", false);
        if (!meta.has("parents") || meta.getAsJsonArray("parents").size() == 0) {
            JsonArray parents = new JsonArray();
            JsonObject root = new JsonObject();
            root.addProperty("id", "root");
            root.addProperty("isRoot", true);
            parents.add(root);
            meta.add("parents", parents);
        }
        if (content != null) {
            FileUtils.writeByteArrayToFile(new File(drive, id), content);
        }
        driveFiles.put(id, meta);
        return meta;
    }

    private static JsonObject driveError(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject e = new JsonObject();
        e.add("error", error);
        return e;
    }

    // ---- HTTP ----

    private static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOUtils.copy(in, out);
        return out.toByteArray();
    }

    private static JsonObject json(byte[] body) {
        JsonObject o = body.length == 0 ? null : GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        return o == null ? new JsonObject() : o;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void reply(HttpExchange ex, int code, JsonObject json) throws IOException {
        byte[] out = json == null ? new byte[0] : GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        if (json != null) {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        }
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            ex.getResponseBody().write(out);
        }
    }

    private static JsonObject error(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("error", message);
        return e;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String date(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        return f.format(new Date(ms));
    }
}
