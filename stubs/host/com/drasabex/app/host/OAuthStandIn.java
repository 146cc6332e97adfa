/*
 * One loopback HTTP server imitates OAuth2 PKCE sign-in and the file calls of Dropbox and
 * Microsoft Graph, dispatching on the request path in handle. authorize stores a one-time code
 * with its challenge, redirect and client, and token consumes that code and checks the SHA-256 of
 * the verifier against it. issue records each access token's expiry, which authorized checks on
 * every file call. Dropbox calls read the dropbox folder under root and Graph calls read the
 * onedrive folder. start points each host's system property at the server, and requests logs every
 * call.
 */
package com.drasabex.app.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * HOST SIDE, NOT PART OF THE APP: a stand-in for Dropbox (www.dropbox.com, api.dropboxapi.com,
 * content.dropboxapi.com) and Microsoft's sign-in and Graph (login.microsoftonline.com,
 * graph.microsoft.com), which can't be had here. One plain HTTP server on this machine's loopback
 * at a free port; the app's URLs reach it through the per-service setting the app reads where it
 * builds them (system property drasabex.service.HOST, set by {@link #start}).
 *
 * Sign-in is OAuth2 PKCE as the services do it: authorize answers with a redirect to the
 * redirect_uri carrying a one-time code, the token endpoint checks the code, the redirect_uri
 * and the verifier against the S256 challenge, then issues an access token (with a lifetime) and
 * a refresh token; every file call checks the access token it carries. Files are the folder
 * {root}/dropbox/... and {root}/onedrive/..., listed, read and searched as they are on disk.
 */
public final class OAuthStandIn {
    public static final String[] HOSTS = {"www.dropbox.com", "api.dropboxapi.com", "content.dropboxapi.com",
            "login.microsoftonline.com", "graph.microsoft.com"};

    private static OAuthStandIn instance;

    public volatile File root;
    /** Lifetime of issued access tokens, seconds. */
    public volatile long expiresIn = 3600;
    /** Entries in one page of a Dropbox folder listing. */
    public volatile int pageSize = 3;
    /** Every request seen, "METHOD path", then " [auth]" when it carried an Authorization header. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    /** code -> {challenge, redirect_uri, client_id, service}. */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    /** access token -> expiry (ms). */
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    /** refresh token -> service. */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

    private OAuthStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The one stand-in of this JVM, over the folder {@code root}; the app's hosts point at it. */
    public static synchronized OAuthStandIn start(File root) throws IOException {
        if (instance == null) instance = new OAuthStandIn();
        instance.root = root;
        String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + instance.server.getAddress().getPort();
        for (String host : HOSTS) System.setProperty("drasabex.service." + host, base);
        return instance;
    }

    /** Ends every access token's life now (refresh tokens stay good). */
    public void expireAccessTokens() {
        accessTokens.replaceAll((t, exp) -> 0L);
    }

    /** Whether an API call carrying this access token would be let in. */
    public boolean accepts(String accessToken) {
        Long exp = accessToken == null ? null : accessTokens.get(accessToken);
        return exp != null && exp > System.currentTimeMillis();
    }

    /** What a user's browser does with the authorize URL: the redirect it is sent to. */
    public String browse(String authorizeUrl) throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(authorizeUrl).openConnection();
        c.setInstanceFollowRedirects(false);
        try {
            if (c.getResponseCode() != 302) throw new IOException("authorize answered " + c.getResponseCode());
            return c.getHeaderField("Location");
        } finally {
            c.disconnect();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        requests.add(ex.getRequestMethod() + " " + path + (ex.getRequestHeaders().containsKey("Authorization") ? " [auth]" : ""));
        try {
            if (path.equals("/oauth2/authorize") || path.equals("/consumers/oauth2/v2.0/authorize")) {
                authorize(ex, path.startsWith("/oauth2") ? "dropbox" : "onedrive");
            } else if (path.equals("/oauth2/token") || path.equals("/consumers/oauth2/v2.0/token")) {
                token(ex, path.startsWith("/oauth2") ? "dropbox" : "onedrive");
            } else if (path.startsWith("/download/")) {
                // a pre-authenticated download link, as Graph's content redirect gives: no token
                sendFile(ex, new File(root, "onedrive/" + URLDecoder.decode(path.substring(10), "UTF-8")));
            } else if (!authorized(ex)) {
                send(ex, 401, "{\"error\":\"invalid_access_token\"}");
            } else if (path.startsWith("/2/files/") || path.equals("/2/files/download")) {
                dropbox(ex, path.substring(9));
            } else if (path.startsWith("/v1.0/me/drive/root")) {
                graph(ex, URLDecoder.decode(path.substring(19).replace("+", "%2B"), "UTF-8"));
            } else {
                send(ex, 404, "{\"error\":\"not_found\"}");
            }
        } catch (Exception e) {
            send(ex, 500, "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}");
        }
    }

    private void authorize(HttpExchange ex, String service) throws IOException {
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String redirect = q.get("redirect_uri");
        // Requests without an S256 challenge are refused here, though both services also accept
        // the plain challenge method.
        if (!"code".equals(q.get("response_type")) || !"S256".equals(q.get("code_challenge_method"))
                || q.get("code_challenge") == null || redirect == null || q.get("client_id") == null) {
            send(ex, 400, "{\"error\":\"invalid_request\"}");
            return;
        }
        String code = newToken("code");
        codes.put(code, new String[]{q.get("code_challenge"), redirect, q.get("client_id"), service});
        // Redirects at once with only the code, while the real services first show a sign-in page
        // and also send back any state parameter they were given.
        ex.getResponseHeaders().add("Location", redirect + "?code=" + code);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private void token(HttpExchange ex, String service) throws Exception {
        Map<String, String> f = form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        String grant = f.get("grant_type");
        if ("authorization_code".equals(grant)) {
            String[] c = codes.remove(f.getOrDefault("code", ""));
            String verifier = f.get("code_verifier");
            if (c == null || !c[3].equals(service) || !c[1].equals(f.get("redirect_uri")) || !c[2].equals(f.get("client_id"))) {
                send(ex, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"code or redirect_uri\"}");
                return;
            }
            String challenge = verifier == null ? "" : Base64.getUrlEncoder().withoutPadding().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
            if (!challenge.equals(c[0])) {
                send(ex, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"invalid code verifier\"}");
                return;
            }
            issue(ex, service, true);
        } else if ("refresh_token".equals(grant) && service.equals(refreshTokens.get(f.getOrDefault("refresh_token", "")))) {
            issue(ex, service, service.equals("onedrive"));
        } else {
            send(ex, 400, "{\"error\":\"invalid_grant\"}");
        }
    }

    private void issue(HttpExchange ex, String service, boolean withRefresh) throws IOException {
        JSONObject o = new JSONObject();
        String access = newToken("at");
        accessTokens.put(access, System.currentTimeMillis() + expiresIn * 1000);
        put(o, "access_token", access);
        put(o, "token_type", "bearer");
        put(o, "expires_in", expiresIn);
        if (withRefresh) {
            String refresh = newToken("rt");
            refreshTokens.put(refresh, service);
            put(o, "refresh_token", refresh);
        }
        // A fixed account id, where Dropbox returns the signed-in user's own account id.
        if (service.equals("dropbox")) put(o, "account_id", "dbid:standin");
        send(ex, 200, o.toString());
    }

    private boolean authorized(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        return h != null && h.startsWith("Bearer ") && accepts(h.substring(7));
    }

    // ---- Dropbox API v2 over {root}/dropbox

    private void dropbox(HttpExchange ex, String call) throws Exception {
        File base = new File(root, "dropbox");
        if (call.equals("download")) {
            String p = new JSONObject(ex.getRequestHeaders().getFirst("Dropbox-API-Arg")).getString("path");
            File f = new File(base, p);
            if (!f.isFile()) send(ex, 409, "{\"error_summary\":\"path/not_found/\"}");
            else sendFile(ex, f);
            return;
        }
        JSONObject arg = new JSONObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        switch (call) {
            case "list_folder":
            case "list_folder/continue": {
                // Pages of {@link #pageSize} entries; the cursor names the folder and the next entry.
                String folder = arg.optString("path", "");
                int from = 0;
                if (call.endsWith("continue")) {
                    String[] c = new String(Base64.getUrlDecoder().decode(arg.getString("cursor")), StandardCharsets.UTF_8).split("\n", 2);
                    from = Integer.parseInt(c[0]);
                    folder = c[1];
                }
                File dir = new File(base, folder);
                if (!dir.isDirectory()) { send(ex, 409, "{\"error_summary\":\"path/not_found/\"}"); return; }
                List<File> all = sorted(dir);
                int to = Math.min(all.size(), from + pageSize);
                JSONArray entries = new JSONArray();
                for (File f : all.subList(from, to)) entries.put(dropboxEntry(base, f));
                JSONObject o = new JSONObject();
                put(o, "entries", entries);
                put(o, "has_more", to < all.size());
                put(o, "cursor", Base64.getUrlEncoder().encodeToString((to + "\n" + folder).getBytes(StandardCharsets.UTF_8)));
                send(ex, 200, o.toString());
                return;
            }
            case "get_metadata": {
                File f = new File(base, arg.getString("path"));
                if (!f.exists()) send(ex, 409, "{\"error_summary\":\"path/not_found/\"}");
                else send(ex, 200, dropboxEntry(base, f).toString());
                return;
            }
            case "search_v2": {
                String q = arg.getString("query").toLowerCase(Locale.ROOT);
                JSONArray matches = new JSONArray();
                List<File> found = new ArrayList<>();
                search(base, q, found);
                for (File f : found) {
                    JSONObject inner = new JSONObject();
                    put(inner, ".tag", "metadata");
                    put(inner, "metadata", dropboxEntry(base, f));
                    JSONObject m = new JSONObject();
                    put(m, "metadata", inner);
                    matches.put(m);
                }
                JSONObject o = new JSONObject();
                put(o, "matches", matches);
                put(o, "has_more", false);
                send(ex, 200, o.toString());
                return;
            }
            default:
                send(ex, 400, "{\"error_summary\":\"unknown call\"}");
        }
    }

    private JSONObject dropboxEntry(File base, File f) {
        JSONObject e = new JSONObject();
        String p = "/" + base.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
        put(e, ".tag", f.isDirectory() ? "folder" : "file");
        put(e, "name", f.getName());
        put(e, "path_display", p);
        put(e, "path_lower", p.toLowerCase(Locale.ROOT));
        // The id is a hash of the path, so it changes when an item is moved or renamed, unlike the
        // ids Dropbox and Graph keep for an item across moves.
        put(e, "id", "id:" + Integer.toHexString(p.hashCode()));
        if (f.isFile()) {
            put(e, "size", f.length());
            // Files get only size and client_modified here, while Dropbox file metadata also
            // carries server_modified, rev and content_hash.
            put(e, "client_modified", iso(f.lastModified()));
        }
        return e;
    }

    // ---- Microsoft Graph (drive root) over {root}/onedrive

    /** rest: "/children", ":/a/b:/children", ":/a/b", ":/a/b:/content", "/search(q='x')". */
    private void graph(HttpExchange ex, String rest) throws Exception {
        File base = new File(root, "onedrive");
        if (rest.startsWith("/search(q='")) {
            String q = rest.substring(11, rest.lastIndexOf("')")).toLowerCase(Locale.ROOT);
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            int top = Integer.parseInt(query.getOrDefault("$top", "200"));
            List<File> found = new ArrayList<>();
            search(base, q, found);
            JSONArray value = new JSONArray();
            for (File f : found.subList(0, Math.min(top, found.size()))) value.put(driveItem(base, f));
            send(ex, 200, new JSONObject().put("value", value).toString());
            return;
        }
        String itemPath = "";
        String op = rest;
        if (rest.startsWith(":")) {
            String r = rest.substring(1);
            int end = r.indexOf(":/");
            if (end >= 0) { itemPath = r.substring(0, end); op = r.substring(end + 1); }
            else { itemPath = r.endsWith(":") ? r.substring(0, r.length() - 1) : r; op = ""; }
        }
        File f = new File(base, itemPath);
        if (!f.exists()) { send(ex, 404, "{\"error\":{\"code\":\"itemNotFound\"}}"); return; }
        switch (op) {
            case "/children": {
                JSONArray value = new JSONArray();
                for (File c : sorted(f)) value.put(driveItem(base, c));
                send(ex, 200, new JSONObject().put("value", value).toString());
                return;
            }
            case "/content":
                // Graph answers with a pre-authenticated link on another host (here: this one by another name).
                ex.getResponseHeaders().add("Location", "http://localhost:" + server.getAddress().getPort()
                        + "/download/" + URLEncoder.encode(base.toPath().relativize(f.toPath()).toString(), "UTF-8"));
                ex.sendResponseHeaders(302, -1);
                ex.close();
                return;
            case "":
                send(ex, 200, driveItem(base, f).toString());
                return;
            default:
                send(ex, 400, "{\"error\":{\"code\":\"invalidRequest\"}}");
        }
    }

    private JSONObject driveItem(File base, File f) throws Exception {
        JSONObject o = new JSONObject();
        put(o, "name", f.getName());
        put(o, "id", Integer.toHexString(f.getPath().hashCode()));
        put(o, "lastModifiedDateTime", iso(f.lastModified()));
        if (f.isDirectory()) {
            String[] kids = f.list();
            put(o, "folder", new JSONObject().put("childCount", kids == null ? 0 : kids.length));
        } else {
            put(o, "size", f.length());
            // Every file is reported as application/octet-stream, whereas Graph gives a MIME type
            // that follows the file.
            put(o, "file", new JSONObject().put("mimeType", "application/octet-stream"));
        }
        String parent = "/" + base.toPath().relativize(f.getParentFile().toPath()).toString().replace(File.separatorChar, '/');
        put(o, "parentReference", new JSONObject().put("path", "/drive/root:" + (parent.equals("/") ? "" : parent)));
        return o;
    }

    // ---- helpers

    private static List<File> sorted(File dir) {
        File[] fs = dir.listFiles();
        List<File> l = new ArrayList<>();
        if (fs != null) Collections.addAll(l, fs);
        l.sort((a, b) -> a.getName().compareTo(b.getName()));
        return l;
    }

    /** Names containing q, or text files whose content contains it. */
    private static void search(File dir, String q, List<File> out) throws IOException {
        for (File f : sorted(dir)) {
            boolean hit = f.getName().toLowerCase(Locale.ROOT).contains(q);
            if (!hit && f.isFile() && f.getName().endsWith(".md")) {
                hit = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT).contains(q);
            }
            if (hit) out.add(f);
            if (f.isDirectory()) search(f, q, out);
        }
    }

    private String newToken(String kind) {
        byte[] b = new byte[18];
        random.nextBytes(b);
        return kind + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static String iso(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    private static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void sendFile(HttpExchange ex, File f) throws IOException {
        if (!f.isFile()) { send(ex, 404, "{\"error\":\"not_found\"}"); return; }
        byte[] b = Files.readAllBytes(f.toPath());
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }
}
