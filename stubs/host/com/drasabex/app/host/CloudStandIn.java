package com.drasabex.app.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * HOST SIDE, NOT PART OF THE APP: the stand-in for the cloud services the app calls, which can't be
 * had here. One small HTTPS server on a loopback address, port 443, serving the hosts the app's
 * code names (github.com, api.github.com, raw.githubusercontent.com, gitlab.com) over a folder of
 * files: {root}/github/{owner}/{repo}/... and {root}/gitlab/{namespace}/{project}/... are the
 * repositories and projects, listed, read and searched from that folder as it is on disk. A
 * repository or project holding a file ".starred" counts as starred, ".description" gives its
 * description. The sign-in is plain: a GitHub device code is approved at once (or after
 * {@link #approveDelayMs}, or denied by {@link #deny}) by the user whose owner folder comes first
 * under github/ (with none, by nobody), and its token is that user's (api.github.com/user answers
 * that login); a GitLab personal access token is made by {@link #gitLabPersonalToken()} as a user
 * would in GitLab's settings; every API call checks the token it carries against the ones issued here.
 *
 * The JVM reaches it through its hosts file (surefire's argLine sets -Djdk.net.hosts.file to
 * target/cloud-standin/hosts, which build/android.sh writes from src/test/cloud/hosts, naming these
 * hosts at a loopback address of this checkout's own) and trusts its certificate, made here with
 * keytool on first start, as the default trust store.
 */
public final class CloudStandIn {
    public static final String[] HOSTS = {"github.com", "api.github.com", "raw.githubusercontent.com", "gitlab.com"};
    private static final String PASSWORD = "standin";
    private static final String SERVER = "drasabex.cloud.standin";
    private static CloudStandIn instance;

    public volatile File root;
    /** How long after its issue a device code counts as approved by the user; -1 = never. */
    public volatile long approveDelayMs = 0;
    /** Lifetime of a device code in seconds, as the server tells it. */
    public volatile int deviceExpiresIn = 900;
    /** The poll interval the server tells; it answers slow_down to polls sooner than this plus {@link #extraIntervalSec}. */
    public volatile int deviceInterval = 5;
    public volatile int extraIntervalSec = 0;
    /** Every request seen, "METHOD host path?query", for the tests to read. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Every device-flow poll answer, in order. */
    public final List<String> pollAnswers = Collections.synchronizedList(new ArrayList<>());

    private final HttpsServer server;
    /** GitHub's tokens issued, each with the login of the user it was issued for. */
    private final Map<String, String> gitHubTokens = new ConcurrentHashMap<>();
    private final Set<String> gitLabTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, DeviceCode> deviceCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private static final class DeviceCode {
        final String deviceCode, userCode;
        final long issued = System.currentTimeMillis();
        final int expiresIn, interval;
        long lastPoll;
        boolean denied, used;
        DeviceCode(String deviceCode, String userCode, int expiresIn, int interval) {
            this.deviceCode = deviceCode; this.userCode = userCode; this.expiresIn = expiresIn; this.interval = interval;
            this.lastPoll = issued;
        }
    }

    /** Starts the one stand-in of this JVM (or returns it), serving {@code root}; resets its settings. */
    public static synchronized CloudStandIn start(File root) throws Exception {
        // Robolectric loads this class once per sandbox; the port is the JVM's, so the server of
        // another sandbox (kept in the system properties under SERVER) gives way to this one's.
        Object serving = System.getProperties().get(SERVER);
        if (instance == null || serving != instance.server) {
            if (serving instanceof HttpsServer) ((HttpsServer) serving).stop(0);
            instance = new CloudStandIn();
            System.getProperties().put(SERVER, instance.server);
        }
        instance.root = root;
        instance.approveDelayMs = 0;
        instance.deviceExpiresIn = 900;
        instance.deviceInterval = 5;
        instance.extraIntervalSec = 0;
        instance.requests.clear();
        instance.pollAnswers.clear();
        return instance;
    }

    private CloudStandIn() throws Exception {
        File dir = new File("target/cloud-standin");
        File keys = new File(dir, "keys.p12");
        if (!keys.exists()) {
            dir.mkdirs();
            StringBuilder san = new StringBuilder("SAN=dns:localhost");
            for (String host : HOSTS) san.append(",dns:").append(host);
            Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=cloud-standin", "-ext", san.toString(), "-storetype", "PKCS12",
                    "-keystore", keys.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) throw new IOException("keytool: " + out);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) { ks.load(in, PASSWORD.toCharArray()); }
        Certificate cert = ks.getCertificate("standin");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("standin", cert);
        File trustFile = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(trustFile)) { trust.store(out, PASSWORD.toCharArray()); }

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);
        // The JVM trusts the stand-in's certificate: the default context, HttpsURLConnection's
        // default, and the trust store that clients such as OkHttp load.
        SSLContext.setDefault(clientContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
        System.setProperty("javax.net.ssl.trustStore", trustFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        // The address the JVM's hosts file gives the cloud hosts: a loopback address of this checkout's.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOSTS[0]), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-standin");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    // ─── host controls ────────────────────────────────────────────────────────

    /** A GitLab personal access token, as a user makes one in GitLab's settings. */
    public String gitLabPersonalToken() {
        String token = "glpat-" + hex(10);
        gitLabTokens.add(token);
        return token;
    }

    /** The user denies the request of this user code in the browser. */
    public void deny(String userCode) {
        for (DeviceCode c : deviceCodes.values()) if (c.userCode.equals(userCode)) c.denied = true;
    }

    // ─── HTTP ─────────────────────────────────────────────────────────────────

    private static final class Reply {
        int status = 200;
        byte[] body = new byte[0];
        String type = "application/json; charset=utf-8";
        final Map<String, String> headers = new HashMap<>();
        static Reply json(int status, Object json) {
            Reply r = new Reply();
            r.status = status;
            r.body = json.toString().getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "";
        host = host.replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        requests.add(ex.getRequestMethod() + " " + host + path + (query == null ? "" : "?" + query));
        Map<String, String> params = parseQuery(query);
        byte[] body = ex.getRequestBody().readAllBytes();
        Reply reply;
        try {
            switch (host) {
                case "github.com": reply = gitHubWeb(ex, path, params, body); break;
                case "api.github.com": reply = gitHubApi(ex, path, params); break;
                case "raw.githubusercontent.com": reply = gitHubRaw(ex, path); break;
                case "gitlab.com": reply = gitLab(ex, path, params); break;
                default: reply = Reply.json(404, "{\"message\":" + JSONObject.quote("Unknown host " + host) + "}");
            }
        } catch (Exception e) {
            reply = Reply.json(500, "{\"message\":" + JSONObject.quote(String.valueOf(e)) + "}");
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(reply.body); }
    }

    // ─── GitHub: device flow on github.com ────────────────────────────────────

    private Reply gitHubWeb(HttpExchange ex, String path, Map<String, String> params, byte[] body) throws Exception {
        Map<String, String> form = formOrJson(ex, body);
        if (path.equals("/login/device/code") && ex.getRequestMethod().equals("POST")) {
            if (!form.containsKey("client_id")) return Reply.json(400, new JSONObject().put("error", "incorrect_client_credentials"));
            String userCode = (hex(2) + "-" + hex(2)).toUpperCase(Locale.ROOT);
            DeviceCode code = new DeviceCode(hex(20), userCode, deviceExpiresIn, deviceInterval);
            deviceCodes.put(code.deviceCode, code);
            return Reply.json(200, new JSONObject().put("device_code", code.deviceCode).put("user_code", userCode)
                    .put("verification_uri", "https://github.com/login/device")
                    .put("expires_in", code.expiresIn).put("interval", code.interval));
        }
        if (path.equals("/login/oauth/access_token") && ex.getRequestMethod().equals("POST")) {
            String answer;
            JSONObject json = new JSONObject();
            DeviceCode code = deviceCodes.get(form.getOrDefault("device_code", ""));
            long now = System.currentTimeMillis();
            if (!"urn:ietf:params:oauth:grant-type:device_code".equals(form.get("grant_type"))) {
                answer = "unsupported_grant_type";
            } else if (code == null || code.used) {
                answer = "bad_verification_code";
            } else if (now - code.issued > code.expiresIn * 1000L) {
                answer = "expired_token";
            } else if (code.denied) {
                answer = "access_denied";
            } else if (now - code.lastPoll < (code.interval + extraIntervalSec) * 1000L) {
                code.lastPoll = now;
                answer = "slow_down";
                json.put("interval", code.interval + 5);
            } else {
                code.lastPoll = now;
                File user = null;
                for (File owner : children(new File(root, "github"))) if (user == null && owner.isDirectory()) user = owner;
                if (approveDelayMs >= 0 && now - code.issued >= approveDelayMs && user != null) {
                    code.used = true;
                    String token = "gho_" + hex(18);
                    gitHubTokens.put(token, user.getName());
                    pollAnswers.add("access_token");
                    return Reply.json(200, new JSONObject().put("access_token", token).put("token_type", "bearer").put("scope", "repo"));
                }
                answer = "authorization_pending";
            }
            pollAnswers.add(answer);
            return Reply.json(200, json.put("error", answer).put("error_description", answer.replace('_', ' ')));
        }
        if (path.equals("/login/device")) {
            Reply r = new Reply();
            r.type = "text/html; charset=utf-8";
            r.body = "<html><body><h1>Device activation</h1><p>Stand-in: codes are approved as set by the host.</p></body></html>"
                    .getBytes(StandardCharsets.UTF_8);
            return r;
        }
        return Reply.json(404, new JSONObject().put("message", "Not Found"));
    }

    // ─── GitHub: REST API on api.github.com ───────────────────────────────────

    /** The login of the user whose token the request carries, or null. */
    private String gitHubUser(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null) return null;
        return gitHubTokens.get(auth.replaceFirst("^(?i)(bearer|token) ", ""));
    }

    private boolean gitHubAuthorized(HttpExchange ex) {
        return gitHubUser(ex) != null;
    }

    private Reply gitHubApi(HttpExchange ex, String path, Map<String, String> params) throws Exception {
        if (!gitHubAuthorized(ex)) return Reply.json(401, new JSONObject().put("message", "Bad credentials"));
        File base = new File(root, "github");
        if (path.equals("/user")) {
            return Reply.json(200, new JSONObject().put("login", gitHubUser(ex)).put("id", 1).put("name", "Stand-in User"));
        }
        if (path.equals("/user/repos") || path.equals("/user/starred")) {
            boolean starred = path.endsWith("starred");
            List<File> repos = new ArrayList<>();
            for (File repo : repos(base)) if (!starred || new File(repo, ".starred").exists()) repos.add(repo);
            return page(repos, params, "per_page", 30, this::gitHubRepoJson);
        }
        if (path.equals("/search/repositories")) {
            String q = params.getOrDefault("q", "").toLowerCase(Locale.ROOT);
            JSONArray items = new JSONArray();
            for (File repo : repos(base)) {
                if (repo.getName().toLowerCase(Locale.ROOT).contains(q) || description(repo).toLowerCase(Locale.ROOT).contains(q)) {
                    items.put(gitHubRepoJson(repo));
                }
            }
            int perPage = Integer.parseInt(params.getOrDefault("per_page", "30"));
            JSONArray shown = new JSONArray();
            for (int i = 0; i < Math.min(perPage, items.length()); i++) shown.put(items.get(i));
            return Reply.json(200, new JSONObject().put("total_count", items.length()).put("incomplete_results", false).put("items", shown));
        }
        String[] parts = path.split("/", 5); // "", repos, owner, repo, rest
        if (parts.length >= 4 && parts[1].equals("repos")) {
            File repo = new File(new File(base, decode(parts[2])), decode(parts[3]));
            if (!repo.isDirectory() || parts[2].startsWith(".")) return Reply.json(404, new JSONObject().put("message", "Not Found"));
            String rest = parts.length == 5 ? parts[4] : "";
            if (rest.isEmpty()) return Reply.json(200, gitHubRepoJson(repo));
            if (rest.equals("contents") || rest.startsWith("contents/")) {
                String rel = rest.equals("contents") ? "" : decode(rest.substring("contents/".length()));
                File f = inside(repo, rel);
                if (f == null || !f.exists()) return Reply.json(404, new JSONObject().put("message", "Not Found"));
                if (f.isDirectory()) {
                    JSONArray list = new JSONArray();
                    for (File child : children(f)) list.put(gitHubContentJson(repo, child, false));
                    return Reply.json(200, list);
                }
                return Reply.json(200, gitHubContentJson(repo, f, true));
            }
            if (rest.startsWith("git/trees/")) {
                JSONArray tree = new JSONArray();
                boolean recursive = params.containsKey("recursive");
                walk(repo, repo, recursive, f -> {
                    JSONObject entry = new JSONObject().put("path", rel(repo, f)).put("mode", f.isDirectory() ? "040000" : "100644")
                            .put("type", f.isDirectory() ? "tree" : "blob").put("sha", sha(f));
                    if (f.isFile()) entry.put("size", f.length());
                    tree.put(entry);
                });
                return Reply.json(200, new JSONObject().put("sha", sha(repo)).put("tree", tree).put("truncated", false));
            }
        }
        return Reply.json(404, new JSONObject().put("message", "Not Found"));
    }

    private Reply gitHubRaw(HttpExchange ex, String path) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && !gitHubAuthorized(ex)) return Reply.json(404, new JSONObject().put("message", "404: Not Found"));
        String[] parts = path.split("/", 5); // "", owner, repo, ref, path
        if (parts.length < 5) return Reply.json(404, new JSONObject().put("message", "404: Not Found"));
        File repo = new File(new File(new File(root, "github"), decode(parts[1])), decode(parts[2]));
        File f = inside(repo, decode(parts[4]));
        if (f == null || !f.isFile()) return Reply.json(404, new JSONObject().put("message", "404: Not Found"));
        Reply r = new Reply();
        r.type = "text/plain; charset=utf-8";
        r.body = Files.readAllBytes(f.toPath());
        return r;
    }

    private JSONObject gitHubRepoJson(File repo) throws Exception {
        String owner = repo.getParentFile().getName();
        return new JSONObject().put("id", Math.abs((owner + "/" + repo.getName()).hashCode())).put("name", repo.getName())
                .put("full_name", owner + "/" + repo.getName()).put("description", description(repo).isEmpty() ? JSONObject.NULL : description(repo))
                .put("private", false).put("default_branch", "main").put("updated_at", iso(repo, "yyyy-MM-dd'T'HH:mm:ss'Z'"))
                .put("owner", new JSONObject().put("login", owner)).put("stargazers_count", new File(repo, ".starred").exists() ? 1 : 0)
                .put("html_url", "https://github.com/" + owner + "/" + repo.getName());
    }

    private JSONObject gitHubContentJson(File repo, File f, boolean withContent) throws Exception {
        String owner = repo.getParentFile().getName();
        String rel = rel(repo, f);
        JSONObject json = new JSONObject().put("name", f.getName()).put("path", rel).put("sha", sha(f))
                .put("size", f.isFile() ? f.length() : 0).put("type", f.isDirectory() ? "dir" : "file")
                .put("url", "https://api.github.com/repos/" + owner + "/" + repo.getName() + "/contents/" + rel)
                .put("html_url", "https://github.com/" + owner + "/" + repo.getName() + (f.isDirectory() ? "/tree/main/" : "/blob/main/") + rel)
                .put("download_url", f.isDirectory() ? JSONObject.NULL : "https://raw.githubusercontent.com/" + owner + "/" + repo.getName() + "/HEAD/" + rel);
        if (withContent && f.isFile()) {
            json.put("encoding", "base64").put("content", Base64.getMimeEncoder().encodeToString(Files.readAllBytes(f.toPath())));
        }
        return json;
    }

    // ─── GitLab: /api/v4 on gitlab.com ────────────────────────────────────────

    private Reply gitLab(HttpExchange ex, String path, Map<String, String> params) throws Exception {
        if (!path.startsWith("/api/v4/")) return Reply.json(404, new JSONObject().put("message", "404 Not Found"));
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null ? auth.replaceFirst("^(?i)bearer ", "") : ex.getRequestHeaders().getFirst("PRIVATE-TOKEN");
        if (token == null || !gitLabTokens.contains(token)) return Reply.json(401, new JSONObject().put("message", "401 Unauthorized"));
        String rest = path.substring("/api/v4".length());
        List<File> projects = repos(new File(root, "gitlab"));
        if (rest.equals("/projects")) {
            List<File> shown = new ArrayList<>();
            String search = params.get("search");
            for (File p : projects) {
                if ("true".equals(params.get("starred")) && !new File(p, ".starred").exists()) continue;
                if (search != null && !p.getName().toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))
                        && !description(p).toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))) continue;
                shown.add(p);
            }
            if ("updated_at".equals(params.get("order_by")) || "last_activity_at".equals(params.get("order_by"))) {
                shown.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
                if ("asc".equals(params.get("sort"))) Collections.reverse(shown);
            }
            return page(shown, params, "per_page", 20, p -> gitLabProjectJson(p, projects));
        }
        String[] parts = rest.split("/", 4); // "", projects, id, rest
        if (parts.length >= 3 && parts[1].equals("projects")) {
            File project = gitLabProject(decode(parts[2]), projects);
            if (project == null) return Reply.json(404, new JSONObject().put("message", "404 Project Not Found"));
            String sub = parts.length == 4 ? parts[3] : "";
            if (sub.isEmpty()) return Reply.json(200, gitLabProjectJson(project, projects));
            if (sub.equals("repository/tree")) {
                File dir = inside(project, params.getOrDefault("path", ""));
                if (dir == null || !dir.isDirectory()) return Reply.json(404, new JSONObject().put("message", "404 Tree Not Found"));
                List<File> entries = new ArrayList<>();
                walk(project, dir, "true".equals(params.get("recursive")), entries::add);
                return page(entries, params, "per_page", 20, f -> new JSONObject().put("id", sha(f)).put("name", f.getName())
                        .put("type", f.isDirectory() ? "tree" : "blob").put("path", rel(project, f)).put("mode", f.isDirectory() ? "040000" : "100644"));
            }
            if (sub.startsWith("repository/files/")) {
                String file = sub.substring("repository/files/".length());
                boolean raw = file.endsWith("/raw");
                if (raw) file = file.substring(0, file.length() - "/raw".length());
                File f = inside(project, decode(file));
                if (f == null || !f.isFile()) return Reply.json(404, new JSONObject().put("message", "404 File Not Found"));
                byte[] bytes = Files.readAllBytes(f.toPath());
                if (raw) {
                    Reply r = new Reply();
                    r.type = "text/plain; charset=utf-8";
                    r.body = bytes;
                    return r;
                }
                return Reply.json(200, new JSONObject().put("file_name", f.getName()).put("file_path", rel(project, f)).put("size", bytes.length)
                        .put("encoding", "base64").put("content", Base64.getEncoder().encodeToString(bytes))
                        .put("ref", params.getOrDefault("ref", "HEAD")).put("blob_id", sha(f)).put("last_commit_id", sha(project)));
            }
        }
        return Reply.json(404, new JSONObject().put("message", "404 Not Found"));
    }

    private File gitLabProject(String id, List<File> projects) {
        for (int i = 0; i < projects.size(); i++) {
            File p = projects.get(i);
            if (id.equals(String.valueOf(i + 1)) || id.equals(p.getParentFile().getName() + "/" + p.getName())) return p;
        }
        return null;
    }

    private JSONObject gitLabProjectJson(File p, List<File> projects) throws Exception {
        String ns = p.getParentFile().getName();
        return new JSONObject().put("id", projects.indexOf(p) + 1).put("name", p.getName()).put("path", p.getName())
                .put("path_with_namespace", ns + "/" + p.getName()).put("description", description(p).isEmpty() ? JSONObject.NULL : description(p))
                .put("visibility", "private").put("default_branch", "main").put("last_activity_at", iso(p, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))
                .put("namespace", new JSONObject().put("path", ns).put("name", ns)).put("star_count", new File(p, ".starred").exists() ? 1 : 0)
                .put("web_url", "https://gitlab.com/" + ns + "/" + p.getName());
    }

    // ─── the folder ───────────────────────────────────────────────────────────

    private interface Json<T> { Object of(T t) throws Exception; }

    /** One page of a list, with GitHub's Link and GitLab's X-* paging headers. */
    private <T> Reply page(List<T> all, Map<String, String> params, String perPageKey, int defaultPerPage, Json<T> json) throws Exception {
        int perPage = Math.max(1, Math.min(100, Integer.parseInt(params.getOrDefault(perPageKey, String.valueOf(defaultPerPage)))));
        int page = Math.max(1, Integer.parseInt(params.getOrDefault("page", "1")));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) out.put(json.of(all.get(i)));
        Reply r = Reply.json(200, out);
        int pages = Math.max(1, (all.size() + perPage - 1) / perPage);
        r.headers.put("X-Page", String.valueOf(page));
        r.headers.put("X-Per-Page", String.valueOf(perPage));
        r.headers.put("X-Total", String.valueOf(all.size()));
        r.headers.put("X-Total-Pages", String.valueOf(pages));
        r.headers.put("X-Next-Page", page < pages ? String.valueOf(page + 1) : "");
        return r;
    }

    /** The repositories (or projects): the folders two levels under base, by name. */
    private static List<File> repos(File base) {
        List<File> out = new ArrayList<>();
        for (File owner : children(base)) {
            if (!owner.isDirectory()) continue;
            for (File repo : children(owner)) if (repo.isDirectory()) out.add(repo);
        }
        return out;
    }

    private static List<File> children(File dir) {
        File[] files = dir.listFiles();
        List<File> out = new ArrayList<>();
        if (files == null) return out;
        for (File f : files) if (!f.getName().startsWith(".")) out.add(f);
        out.sort((a, b) -> a.getName().compareTo(b.getName()));
        return out;
    }

    private interface Visit { void on(File f) throws Exception; }

    private static void walk(File repo, File dir, boolean recursive, Visit visit) throws Exception {
        for (File f : children(dir)) {
            visit.on(f);
            if (recursive && f.isDirectory()) walk(repo, f, true, visit);
        }
    }

    /** The file at rel inside base, or null when rel would leave it. */
    private static File inside(File base, String rel) throws IOException {
        File f = rel.isEmpty() ? base : new File(base, rel);
        String canonical = f.getCanonicalPath();
        String top = base.getCanonicalPath();
        if (!canonical.equals(top) && !canonical.startsWith(top + File.separator)) return null;
        for (String part : rel.split("/")) if (part.startsWith(".") && !part.isEmpty()) return null;
        return f;
    }

    private static String rel(File repo, File f) {
        return repo.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    }

    private static String description(File repo) throws IOException {
        File d = new File(repo, ".description");
        return d.isFile() ? new String(Files.readAllBytes(d.toPath()), StandardCharsets.UTF_8).trim() : "";
    }

    private static String iso(File f, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(f.lastModified()));
    }

    /** Git's blob id for a file; for a folder, the id of its path and listing. */
    private static String sha(File f) throws Exception {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        if (f.isFile()) {
            byte[] bytes = Files.readAllBytes(f.toPath());
            sha1.update(("blob " + bytes.length + "\0").getBytes(StandardCharsets.UTF_8));
            sha1.update(bytes);
        } else {
            sha1.update(("tree " + f.getPath()).getBytes(StandardCharsets.UTF_8));
            for (File c : children(f)) sha1.update(c.getName().getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : sha1.digest()) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> out = new HashMap<>();
        if (query == null) return out;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static Map<String, String> formOrJson(HttpExchange ex, byte[] body) throws Exception {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        Map<String, String> out = new HashMap<>();
        if (text.startsWith("{")) {
            JSONObject json = new JSONObject(text);
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                out.put(key, json.optString(key));
            }
            return out;
        }
        out.putAll(parseQuery(text));
        out.putAll(parseQuery(ex.getRequestURI().getRawQuery()));
        return out;
    }
}
