/*
 * Stand-in for the file-sharing service's storage, used by StandInServer: a data folder of real
 * files. Each top-level folder is one user's account, named by the folder; below it, folders and
 * files as on disk (names starting with "." are left out). Ids are short and stable, made from the
 * relative path; an account's own id is "u" and its root folder's id, so it is none of theirs.
 * A folder holding a file named ".private" is private, and so is all below it.
 * It carries only what this project's requests need.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

class DataFolder {
    static final String API = "https://api.4shared.com";
    // Category ids as the resources' categoryid array numbers them (0 is every file, 1 audio,
    // 2 video), the extensions of each, and the link path SharedUrlHandler and
    // AppHelper.getFileTypeName read for it.
    private static final String[] CATEGORY_EXT = {"", "mp3 m4a ogg wav flac aac", "mp4 3gp webm mkv avi",
            "jpg jpeg png gif bmp webp", "pdf txt doc docx xls xlsx ppt pptx rtf odt", "zip rar 7z tar gz", "apk exe jar"};
    private static final String[] LINK_KIND = {"file", "mp3", "video", "photo", "document", "zip", "android"};

    final File root;
    final Map<String, Integer> downloads = new ConcurrentHashMap<>();

    DataFolder(File root) {
        this.root = root.getAbsoluteFile();
    }

    /** Every account, folder and file, in name order, each folder before what it holds. */
    List<File> all() {
        List<File> out = new ArrayList<>();
        for (File user : list(root)) {
            if (user.isDirectory()) {
                walk(user, out);
            }
        }
        return out;
    }

    private void walk(File f, List<File> out) {
        out.add(f);
        for (File child : list(f)) {
            walk(child, out);
        }
    }

    File[] list(File dir) {
        File[] children = dir.listFiles(f -> !f.getName().startsWith("."));
        if (children == null) {
            return new File[0];
        }
        Arrays.sort(children);
        return children;
    }

    File find(String id) {
        for (File f : all()) {
            if (id(f).equals(id)) {
                return f;
            }
        }
        return null;
    }

    String id(File f) {
        return String.format("%08x", root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/').hashCode());
    }

    String userId(File user) {
        return "u" + id(user);
    }

    /** The account with the given user id, or null. */
    File findUser(String userId) {
        for (File user : list(root)) {
            if (user.isDirectory() && userId(user).equals(userId)) {
                return user;
            }
        }
        return null;
    }

    boolean isUser(File f) {
        return f.isDirectory() && root.equals(f.getParentFile());
    }

    File account(File f) {
        return isUser(f) ? f : account(f.getParentFile());
    }

    boolean isPrivate(File f) {
        for (File dir = f.isDirectory() ? f : f.getParentFile(); !root.equals(dir); dir = dir.getParentFile()) {
            if (new File(dir, ".private").exists()) {
                return true;
            }
        }
        return false;
    }

    String mime(File f) {
        try {
            String type = Files.probeContentType(Path.of(f.getName()));
            return type == null ? "application/octet-stream" : type;
        } catch (IOException e) {
            return "application/octet-stream";
        }
    }

    String extension(File f) {
        String name = f.getName();
        return name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
    }

    int category(File f) {
        for (int i = 1; i < CATEGORY_EXT.length; i++) {
            if (!extension(f).isEmpty() && (" " + CATEGORY_EXT[i] + " ").contains(" " + extension(f) + " ")) {
                return i;
            }
        }
        return 0;
    }

    /** The item's page link, in a form SharedUrlHandler opens. */
    String link(File f) {
        String kind = f.isDirectory() ? "folder" : LINK_KIND[category(f)];
        return "https://www.4shared.com/" + kind + "/" + id(f) + "/" + URLEncoder.encode(f.getName(), StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** Where the file's bytes are served: downloads, previews and thumbnails. */
    String content(File f) {
        return API + "/get/" + id(f) + "/" + URLEncoder.encode(f.getName(), StandardCharsets.UTF_8).replace("+", "%20");
    }

    String md5(File f) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            try (InputStream in = new DigestInputStream(new FileInputStream(f), digest)) {
                in.transferTo(OutputStream.nullOutputStream());
            }
            return HexFormat.of().formatHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    JSONObject file(File f) throws JSONException, IOException {
        String mime = mime(f);
        JSONObject o = new JSONObject()
                .put("id", id(f))
                .put("name", f.getName())
                .put("size", f.length())
                .put("modified", Instant.ofEpochMilli(f.lastModified()).toString())
                .put("downloads", downloads.getOrDefault(id(f), 0))
                .put("mimeType", mime)
                .put("md5", md5(f))
                .put("ownerId", userId(account(f)))
                .put("parentId", id(f.getParentFile()))
                .put("downloadUrl", API + "/download/" + id(f));
        if (mime.startsWith("audio/") || mime.startsWith("video/")) {
            o.put("previewUrl", content(f));
        }
        if (mime.startsWith("image/")) {
            o.put("thumbnailUrl", content(f));
        }
        return o;
    }

    JSONObject folder(File d) throws JSONException {
        int folders = 0;
        for (File child : list(d)) {
            folders += child.isDirectory() ? 1 : 0;
        }
        JSONObject o = new JSONObject()
                .put("id", id(d))
                .put("access", isPrivate(d) ? "private" : "public")
                .put("name", d.getName())
                .put("ownerId", userId(account(d)))
                .put("numChildren", folders)
                .put("numFiles", list(d).length - folders)
                .put("modified", Instant.ofEpochMilli(d.lastModified()).toString())
                .put("folderLink", link(d))
                .put("description", "");
        if (!isUser(d)) {
            o.put("parentId", id(d.getParentFile()));
        }
        return o;
    }

    JSONObject user(File u) throws JSONException {
        List<File> items = new ArrayList<>();
        walk(u, items);
        int folders = 0;
        for (File f : items) {
            folders += f.isDirectory() ? 1 : 0;
        }
        return new JSONObject()
                .put("id", userId(u))
                .put("name", u.getName())
                .put("rootFolderId", id(u))
                .put("numFolders", folders - 1)
                .put("numFiles", items.size() - folders);
    }
}
