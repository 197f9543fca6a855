/*
 * Stand-in for the servers the app talks to: its backend (POST /4shared/4shared_v1.3.php) and the
 * file listing (GET /web/rest/v1_1/files.json) over http on port 80; the file-sharing REST API,
 * downloads, thumbnails and QR images (host api.4shared.com) and the search API (GET
 * /customsearch/v1element, host www.googleapis.com) over https on port 443. Every answer is
 * computed from a DataFolder; it carries only the requests and keys this project uses.
 */
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer implements HttpHandler {
    private static final String API = DataFolder.API + "/v1_2";
    private static final String XCLIENT = "1.0";
    private static final Pattern TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");

    private final DataFolder data;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final LinkedList<JSONObject> recents = new LinkedList<>();

    private StandInServer(File dataDir) {
        data = new DataFolder(dataDir);
    }

    /**
     * Serves dataDir with fresh state (tokens, recents, download counts). The ports are bound on
     * the first call in a JVM; the servers are kept in the system properties so that later calls,
     * from any class loader, re-point them. The key store comes from stub.keystore and
     * stub.keystore.password.
     */
    public static synchronized void start(File dataDir) {
        HttpServer[] servers = (HttpServer[]) System.getProperties().get("standin.servers");
        if (servers == null) {
            servers = bind();
            System.getProperties().put("standin.servers", servers);
        }
        StandInServer handler = new StandInServer(dataDir);
        for (HttpServer server : servers) {
            server.removeContext("/");
            server.createContext("/", handler);
        }
    }

    private static HttpServer[] bind() {
        try {
            char[] password = System.getProperty("stub.keystore.password").toCharArray();
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(KeyStore.getInstance(new File(System.getProperty("stub.keystore")), password), password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            HttpServer[] servers = new HttpServer[] {HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0), https};
            for (HttpServer server : servers) {
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread thread = new Thread(r, "stand-in server");
                    thread.setDaemon(true);
                    return thread;
                }));
                server.createContext("/");
                server.start();
            }
            return servers;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The backend's body codec: Base64 of (UTF-8 text XOR the key's bytes, repeated). */
    public static String encode(String key, String text) {
        return Base64.getEncoder().encodeToString(xor(key, text.getBytes(UTF_8)));
    }

    public static String decode(String key, String body) {
        return new String(xor(key, Base64.getDecoder().decode(body.replaceAll("\\s", ""))), UTF_8);
    }

    private static byte[] xor(String key, byte[] data) {
        byte[] k = key.getBytes(UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= k[i % k.length];
        }
        return data;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String[] part = path.split("/");
            if (path.equals("/4shared/4shared_v1.3.php")) {
                String key = ex.getRequestHeaders().getFirst("X-Client-Name");
                JSONObject request = new JSONObject(decode(key, new String(ex.getRequestBody().readAllBytes(), UTF_8)));
                send(ex, 200, "text/plain; charset=utf-8", encode(key, backend(request).toString()).getBytes(UTF_8));
            } else if (path.equals("/web/rest/v1_1/files.json")) {
                send(ex, 200, new JSONObject().put("files", listing(query)));
            } else if (path.equals("/customsearch/v1element")) {
                send(ex, 200, new JSONObject().put("results", search(query)));
            } else if (path.startsWith("/v1_2/")) {
                rest(ex, part, query);
            } else {
                // /download/<id> (counted, then redirected), /get/<id>/<name>, /qr/<id>.png
                File f = part.length > 2 ? data.find(part[2].replace(".png", "")) : null;
                if (f == null || !f.isFile()) {
                    restError(ex, 404, "Not found");
                } else if (part[1].equals("download")) {
                    data.downloads.merge(part[2], 1, Integer::sum);
                    redirect(ex, data.content(f));
                } else if (part[1].equals("get")) {
                    serve(ex, f);
                } else if (part[1].equals("qr")) {
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(data.link(f), BarcodeFormat.QR_CODE, 300, 300), "PNG", png);
                    send(ex, 200, "image/png", png.toByteArray());
                } else {
                    restError(ex, 404, "Not found");
                }
            }
        } catch (Exception e) {
            restError(ex, 500, e.toString());
        } finally {
            ex.close();
        }
    }

    private JSONObject backend(JSONObject request) throws Exception {
        String action = request.optString("action");
        if (action.equals("getToken")) {
            String token = UUID.randomUUID().toString().substring(0, 8);
            String secret = UUID.randomUUID().toString().substring(0, 8);
            tokens.add(token);
            return ok().put("oauth_token", token).put("oauth_token_secret", secret);
        }
        // The oauth values are handed on as given; the REST API refuses a token it did not issue.
        String oauth = "oauth_token=\"" + request.optString("oauth_token") + "\"";
        String folderId = request.optString("parentId");
        File folder = folderId.isEmpty() ? null : data.find(folderId);
        switch (action) {
            case "recentlist":
                synchronized (recents) {
                    return ok().put("data", new JSONArray(recents));
                }
            case "sendRecent":
                JSONObject recent = new JSONObject().put("fileid", request.optString("id")).put("name", request.optString("name"))
                        .put("info", request.optString("info")).put("thumb", request.optString("thumb")).put("icon", request.optString("icon"));
                synchronized (recents) {
                    recents.removeIf(r -> r.optString("fileid").equals(request.optString("id")));
                    recents.addFirst(recent);
                }
                return ok();
            case "addicon":
            case "reportLimit":
                return ok();
            case "searchFiles":
                return ok().put("xclient", XCLIENT).put("oauth", oauth).put("apiurl", API + "/files?query="
                        + URLEncoder.encode(request.optString("query"), UTF_8) + "&category=" + request.optInt("category")
                        + "&offset=" + request.optInt("offset") + "&limit=" + request.optInt("limit", 10));
            case "getFolder":
                if (folder == null || !folder.isDirectory()) {
                    return error("Folder not found: " + folderId);
                }
                return ok().put("xclient", XCLIENT)
                        .put("urlfolder", API + "/folders/" + folderId).put("oauthfolder", oauth)
                        .put("urlchildren", API + "/folders/" + folderId + "/children").put("oauthchildren", oauth)
                        .put("urlfiles", API + "/folders/" + folderId + "/files?offset=0&limit=10").put("oauthfiles", oauth);
            case "getFileInFolder":
                if (folder == null || !folder.isDirectory()) {
                    return error("Folder not found: " + folderId);
                }
                return ok().put("oauth", oauth)
                        .put("apiurl", API + "/folders/" + folderId + "/files?offset=" + request.optInt("offset") + "&limit=10");
            case "viewFiles":
                String fileId = request.optString("fileid");
                File file = data.find(fileId);
                if (file == null || !file.isFile()) {
                    return error("File not found: " + fileId);
                }
                return ok().put("xclient", XCLIENT).put("url", API + "/files/" + fileId).put("oauth", oauth)
                        .put("url_thumb", API + "/files/" + fileId + "/thumbnail").put("oauth_thumb", oauth)
                        .put("url_qrcode", DataFolder.API + "/qr/" + fileId + ".png");
            case "getUser":
                String userId = request.optString("ownerId");
                if (data.findUser(userId) == null) {
                    return error("User not found: " + userId);
                }
                return ok().put("xclient", XCLIENT).put("urluser", API + "/users/" + userId).put("oauthuser", oauth);
            default:
                return error("Unknown action: " + action);
        }
    }

    private void rest(HttpExchange ex, String[] part, Map<String, String> query) throws Exception {
        Matcher token = TOKEN.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
        String kind = part.length > 2 ? part[2] : "";
        String sub = part.length > 4 ? part[4] : "";
        File f = part.length <= 3 ? null : kind.equals("users") ? data.findUser(part[3]) : data.find(part[3]);
        if (!token.find() || !tokens.contains(token.group(1))) {
            restError(ex, 401, "Unauthorized");
        } else if (kind.equals("files") && part.length == 3) {
            String words = query.getOrDefault("query", "");
            int category = Integer.parseInt(query.getOrDefault("category", "0"));
            List<File> found = new ArrayList<>();
            for (File file : data.all()) {
                if (file.isFile() && !data.isPrivate(file) && matches(file, words) && (category == 0 || data.category(file) == category)) {
                    found.add(file);
                }
            }
            send(ex, 200, new JSONObject().put("files", files(found, query)));
        } else if (f == null) {
            restError(ex, 404, "Not found");
        } else if (kind.equals("files") && f.isFile() && sub.isEmpty()) {
            send(ex, 200, data.file(f));
        } else if (kind.equals("files") && f.isFile() && sub.equals("thumbnail") && data.mime(f).startsWith("image/")) {
            redirect(ex, data.content(f));
        } else if (kind.equals("folders") && f.isDirectory() && sub.isEmpty()) {
            send(ex, 200, data.folder(f));
        } else if (kind.equals("folders") && f.isDirectory() && sub.equals("children")) {
            JSONArray folders = new JSONArray();
            for (File child : data.list(f)) {
                if (child.isDirectory()) {
                    folders.put(data.folder(child));
                }
            }
            send(ex, 200, new JSONObject().put("folders", folders));
        } else if (kind.equals("folders") && f.isDirectory() && sub.equals("files")) {
            List<File> found = new ArrayList<>();
            for (File child : data.list(f)) {
                if (child.isFile()) {
                    found.add(child);
                }
            }
            send(ex, 200, new JSONObject().put("files", files(found, query)));
        } else if (kind.equals("users")) {
            send(ex, 200, data.user(f));
        } else {
            restError(ex, 404, "Not found");
        }
    }

    /** files.json: public files of a category (0 is all) or a file type (extension), by date or downloads. */
    private JSONArray listing(Map<String, String> query) throws Exception {
        List<File> found = new ArrayList<>();
        for (File f : data.all()) {
            if (f.isFile() && !data.isPrivate(f) && (query.containsKey("category")
                    ? query.get("category").equals("0") || query.get("category").equals(String.valueOf(data.category(f)))
                    : data.extension(f).equals(query.get("type")))) {
                found.add(f);
            }
        }
        Comparator<File> newest = Comparator.comparingLong(File::lastModified).reversed();
        found.sort("downloads".equals(query.get("sort"))
                ? Comparator.<File>comparingInt(f -> -data.downloads.getOrDefault(data.id(f), 0)).thenComparing(newest) : newest);
        return files(found, query);
    }

    /** The search API: public files and folders whose names hold every word, 20 a page from start. */
    private JSONArray search(Map<String, String> query) throws Exception {
        String words = query.getOrDefault("q", "");
        List<File> found = new ArrayList<>();
        for (File f : data.all()) {
            if (!data.isPrivate(f) && matches(f, words)) {
                found.add(f);
            }
        }
        // By relevance, names holding the whole query come first; by date, the newest.
        found.sort("date".equals(query.get("sort")) ? Comparator.comparingLong(File::lastModified).reversed()
                : Comparator.comparing(f -> !f.getName().toLowerCase().contains(words.toLowerCase())));
        JSONArray results = new JSONArray();
        int start = Integer.parseInt(query.getOrDefault("start", "0"));
        for (File f : found.subList(Math.min(start, found.size()), Math.min(start + 20, found.size()))) {
            JSONObject result = new JSONObject().put("titleNoFormatting", f.getName()).put("unescapedUrl", data.link(f));
            if (f.isFile() && data.mime(f).startsWith("image/")) {
                result.put("richSnippet", new JSONObject().put("cseImage", new JSONObject().put("src", data.content(f))));
            }
            results.put(result);
        }
        return results;
    }

    private boolean matches(File f, String words) {
        for (String word : words.toLowerCase().split("\\s+")) {
            if (!f.getName().toLowerCase().contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** The page of files from offset, limit (10 by default) at most. */
    private JSONArray files(List<File> found, Map<String, String> query) throws Exception {
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
        JSONArray page = new JSONArray();
        for (File f : found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()))) {
            page.put(data.file(f));
        }
        return page;
    }

    /** A file's bytes: 200 with the whole length, or 206 for a Range. */
    private void serve(HttpExchange ex, File f) throws IOException {
        long size = f.length();
        long start = 0;
        long end = size - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            start = Long.parseLong(bounds[0]);
            end = bounds[1].isEmpty() ? end : Math.min(end, Long.parseLong(bounds[1]));
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long length = end - start + 1;
        ex.sendResponseHeaders(status, length == 0 ? -1 : length);
        try (InputStream in = new FileInputStream(f); OutputStream out = ex.getResponseBody()) {
            in.skipNBytes(start);
            byte[] buffer = new byte[65536];
            for (long left = length; left > 0; ) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                out.write(buffer, 0, n);
                left -= n;
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
        }
        return map;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("error", false);
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error", true).put("msg", message);
    }

    private static void restError(HttpExchange ex, int status, String message) throws IOException {
        try {
            send(ex, status, new JSONObject().put("message", message).put("code", status));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    private static void send(HttpExchange ex, int status, JSONObject json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.toString().getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
