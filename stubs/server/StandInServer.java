// Stand-in for the app's servers, which can't be had here: the rider portal
// (https://www.rider-portal.example: configuration, version check, auth codes, page packages),
// the tracker (http://geo.rider-portal.example/api/v1/...) and the video services (settings,
// play info, analytics, a licence server that always refuses, media files). It answers from the
// files in its data folder and keeps what it is posted in memory. How to run it: README.md here.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    private final Path data;
    private JSONObject versions;
    private JSONArray accounts;
    private final Set<String> issuedCodes = new HashSet<>();
    private final Map<String, JSONObject> playInfo = new LinkedHashMap<>();
    private final JSONArray events = new JSONArray();
    private final JSONArray licenceRequests = new JSONArray();
    private final SecureRandom random = new SecureRandom();

    StandInServer(Path data) throws IOException {
        this.data = data.toAbsolutePath().normalize();
        reset();
    }

    /** Args: data dir, keystore (PKCS12, or "-" for no HTTPS), its password, https port, http port. */
    public static void main(String[] args) throws Exception {
        Path data = Path.of(args.length > 0 ? args[0] : "stubs/server/data");
        String keystore = args.length > 1 ? args[1] : "-";
        String password = args.length > 2 ? args[2] : "";
        int httpsPort = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        int httpPort = args.length > 4 ? Integer.parseInt(args[4]) : 80;
        StandInServer handler = new StandInServer(data);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", handler::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        if (!"-".equals(keystore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(keystore)) {
                ks.load(in, password.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", handler::handle);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        }
        System.out.println("StandInServer ready: http " + httpPort + (!"-".equals(keystore) ? ", https " + httpsPort : ""));
    }

    private synchronized void reset() throws IOException {
        versions = JSON.parseObject(read("versions.json"), Feature.OrderedField);
        accounts = JSON.parseArray(read("accounts.json"));
        issuedCodes.clear();
        playInfo.clear();
        events.clear();
        licenceRequests.clear();
    }

    private String read(String name) throws IOException {
        return Files.readString(data.resolve(name));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            String base = (ex instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://")
                    + ex.getRequestHeaders().getFirst("Host");
            // The tracker's parameters may come as a query, a form body or a JSON body.
            Map<String, String> params = params(ex.getRequestURI().getRawQuery(),
                    path.startsWith("/api/v1/") ? body : new byte[0], ex.getRequestHeaders().getFirst("Content-Type"));
            synchronized (this) {
                route(ex, method, path, params, body, base);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", JSON.toJSONString(status(1, String.valueOf(e))));
        }
    }

    private void route(HttpExchange ex, String method, String path, Map<String, String> p, byte[] body, String base) throws Exception {
        switch (path) {
            case "/api/configuration/app": {
                JSONObject tenant = JSON.parseObject(read("config.json"), Feature.OrderedField).getJSONObject(p.get("tenantHost"));
                json(ex, 200, tenant == null ? status(1, "unknown tenant") : ok(tenant));
                return;
            }
            case "/api/app/version/check":
                json(ex, 200, checkVersion(p.get("appName"), p.get("verNo"), base));
                return;
            case "/api/auth/generateauthcode": {
                String code = newCode();
                issuedCodes.add(code);
                json(ex, 200, ok(code));
                return;
            }
            case "/api/auth/authCodeLogin":
                json(ex, 200, authCodeLogin(JSON.parseObject(new String(body, StandardCharsets.UTF_8))));
                return;
            case "/api/v1/schedule/op-track":
                json(ex, 200, scheduleTrack(p));
                return;
            case "/api/v1/bus/op-track":
                json(ex, 200, busTrack(p));
                return;
            case "/services/s3services/mobile/settings":
                file(ex, data.resolve("settings"), "default.json", base);
                return;
            case "/services/s3services/mobile/playinfo": {
                JSONObject info = playInfo.get(playInfoKey(ex.getRequestURI().getRawQuery()));
                if (info == null) {
                    send(ex, 404, "text/plain", "no play info");
                } else {
                    json(ex, 200, info);
                }
                return;
            }
            case "/services/s3services/mobile/postplayinfo": {
                JSONObject info = JSON.parseObject(new String(body, StandardCharsets.UTF_8), Feature.OrderedField);
                playInfo.put(info.getString("DeviceId") + "\n" + info.getString("ContentUrl") + "\n" + info.getIntValue("ContentId"), info);
                json(ex, 200, status(0, "stored"));
                return;
            }
            case "/Analytics/PushEvent/": {
                JSONObject event = JSON.parseObject(new String(body, StandardCharsets.UTF_8), Feature.OrderedField);
                event.put("receivedAt", System.currentTimeMillis());
                events.add(event);
                json(ex, 200, status(0, "stored"));
                return;
            }
            case "/_admin/versions":
                if ("POST".equals(method)) {
                    versions.putAll(JSON.parseObject(new String(body, StandardCharsets.UTF_8), Feature.OrderedField));
                }
                json(ex, 200, versions);
                return;
            case "/_admin/accounts":
                if ("POST".equals(method)) {
                    for (Object o : JSON.parseArray(new String(body, StandardCharsets.UTF_8))) {
                        JSONObject account = (JSONObject) o;
                        accounts.removeIf(a -> ((JSONObject) a).getString("id").equals(account.getString("id")));
                        accounts.add(account);
                    }
                }
                json(ex, 200, accounts);
                return;
            case "/_admin/events":
                json(ex, 200, events);
                return;
            case "/_admin/playinfo":
                json(ex, 200, playInfo.values());
                return;
            case "/_admin/licence":
                json(ex, 200, licenceRequests);
                return;
            case "/_admin/reset":
                reset();
                json(ex, 200, status(0, "reset"));
                return;
            default:
        }
        if (path.startsWith("/licence/")) {
            // A licence server stand-in: it records the request and always refuses with 403; only the
            // refusal's body comes from licence.json.
            JSONObject request = new JSONObject(true);
            request.put("path", path);
            request.put("portal", ex.getRequestHeaders().getFirst("SWANKPORTAL"));
            request.put("bytes", body.length);
            licenceRequests.add(request);
            json(ex, 403, JSON.parseObject(read("licence.json"), Feature.OrderedField));
        } else if (path.startsWith("/download/") && path.endsWith(".zip")) {
            String[] parts = path.substring("/download/".length(), path.length() - 4).split("/");
            byte[] zip = parts.length == 2 ? pagePackage(parts[0], parts[1]) : null;
            if (zip == null) {
                send(ex, 404, "text/plain", "no such package");
            } else {
                send(ex, 200, "application/zip", zip);
            }
        } else if (path.startsWith("/settings/") || path.startsWith("/media/")) {
            file(ex, data.resolve(path.substring(1, path.indexOf('/', 1))), path.substring(path.indexOf('/', 1) + 1), base);
        } else {
            // Any other path (any host, e.g. the movie host) is served from data/www.
            file(ex, data.resolve("www"), path.equals("/") ? "index.html" : path.substring(1), base);
        }
    }

    private JSONObject checkVersion(String appName, String verNo, String base) {
        JSONArray held = appName == null ? null : versions.getJSONArray(appName);
        if (held == null || held.isEmpty() || verNo == null) {
            return status(1, "unknown app or version");
        }
        JSONObject newest = null;
        boolean force = false;
        for (int i = 0; i < held.size(); i++) {
            JSONObject v = held.getJSONObject(i);
            if (compare(v.getString("verNo"), verNo) > 0) {
                force |= v.getBooleanValue("forceUpdate");
                if (newest == null || compare(v.getString("verNo"), newest.getString("verNo")) > 0) {
                    newest = v;
                }
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("hasNewVersion", newest != null);
        result.put("forceUpdate", force);
        result.put("downloadUrl", newest == null ? "" : newest.getString("downloadUrl") != null
                ? newest.getString("downloadUrl").replace("{base}", base)
                : base + "/download/" + appName + "/" + newest.getString("verNo") + ".zip");
        return ok(result);
    }

    /** Compares dotted version numbers part by part; missing parts count as 0. */
    private static int compare(String a, String b) {
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long m = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long n = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (m != n) {
                return Long.compare(m, n);
            }
        }
        return 0;
    }

    /** The page package of a held version: data/packages/<appName>/ plus page/version. */
    private byte[] pagePackage(String appName, String verNo) throws IOException {
        JSONArray held = versions.getJSONArray(appName);
        Path dir = data.resolve("packages").resolve(appName);
        if (held == null || !Files.isDirectory(dir)
                || held.stream().noneMatch(v -> verNo.equals(((JSONObject) v).getString("verNo")))) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(dir)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(dir.relativize(f).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(f));
            }
            zip.putNextEntry(new ZipEntry("page/version"));
            zip.write(verNo.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private JSONObject authCodeLogin(JSONObject request) {
        String code = request == null ? null : request.getString("authCode");
        for (int i = 0; code != null && i < accounts.size(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (code.equals(account.getString("authCode"))) {
                account.put("authCode", newCode());
                JSONObject profile = new JSONObject(true);
                for (String k : new String[]{"id", "account", "firstName", "lastName", "phone", "purePhone", "email"}) {
                    profile.put(k, account.getString(k));
                }
                profile.put("sessionId", UUID.randomUUID().toString());
                profile.put("authCode", account.getString("authCode"));
                profile.put("thirdPartyLogin", account.getBooleanValue("thirdPartyLogin"));
                return ok(profile);
            }
        }
        return status(401, "unknown auth code");
    }

    private JSONObject scheduleTrack(Map<String, String> p) throws IOException {
        JSONObject reply = new JSONObject(true);
        Date now = new Date();
        reply.put("date", new SimpleDateFormat("MM/dd/yyyy").format(now));
        reply.put("time", new SimpleDateFormat("HH:mm").format(now));
        JSONArray schedules = JSON.parseObject(read("tracker.json"), Feature.OrderedField).getJSONArray("schedules");
        for (int i = 0; i < schedules.size(); i++) {
            JSONObject s = schedules.getJSONObject(i);
            if (p.get("route_id") != null && matches(s, p, "cust_id", "route_id", "date")) {
                JSONObject result = new JSONObject(true);
                result.put("scheduleTracker", s.getJSONObject("scheduleTracker"));
                reply.put("status", status(0, null).get("status"));
                reply.put("result", result);
                return reply;
            }
        }
        reply.put("status", status(404, "no such schedule").get("status"));
        return reply;
    }

    private JSONObject busTrack(Map<String, String> p) throws IOException, ParseException {
        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        f.setLenient(false);
        Date from = f.parse(p.get("fromDate") + " " + p.get("fromTime"));
        Date to = f.parse(p.get("toDate") + " " + p.get("toTime"));
        JSONArray positions = JSON.parseObject(read("tracker.json"), Feature.OrderedField).getJSONArray("positions");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < positions.size(); i++) {
            JSONObject pos = positions.getJSONObject(i);
            Date at = f.parse(pos.getString("time"));
            if (p.get("busId") != null && matches(pos, p, "cust_id", "busId") && !at.before(from) && !at.after(to)) {
                found.add(pos);
            }
        }
        found.sort((a, b) -> a.getString("time").compareTo(b.getString("time")));
        JSONArray list = new JSONArray();
        for (JSONObject pos : found) {
            JSONObject point = new JSONObject(true);
            point.put("lat", pos.getDouble("lat"));
            point.put("lng", pos.getDouble("lng"));
            list.add(point);
        }
        JSONObject result = new JSONObject(true);
        result.put("data", list);
        return ok(result);
    }

    /** Each of the keys that the entry holds must equal the request's value. */
    private static boolean matches(JSONObject entry, Map<String, String> p, String... keys) {
        for (String k : keys) {
            if (entry.containsKey(k) && !entry.getString(k).equals(p.get(k))) {
                return false;
            }
        }
        return true;
    }

    /** The query is DeviceId=..&ContentUrl=..&ContentId=.., its values URL-encoded. */
    private static String playInfoKey(String rawQuery) {
        String q = rawQuery == null ? "" : rawQuery;
        int u = q.indexOf("&ContentUrl=");
        int c = q.lastIndexOf("&ContentId=");
        if (!q.startsWith("DeviceId=") || u < 0) {
            return "";
        }
        String device = decode(q.substring("DeviceId=".length(), u));
        String url = decode(c > u ? q.substring(u + "&ContentUrl=".length(), c) : q.substring(u + "&ContentUrl=".length()));
        int id = c > u ? Integer.parseInt(q.substring(c + "&ContentId=".length())) : 0;
        return device + "\n" + url + "\n" + id;
    }

    private static Map<String, String> params(String rawQuery, byte[] body, String contentType) {
        Map<String, String> p = new LinkedHashMap<>();
        form(rawQuery, p);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            JSON.parseObject(text).forEach((k, v) -> p.put(k, String.valueOf(v)));
        } else if (contentType == null || contentType.contains("x-www-form-urlencoded")) {
            form(text, p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private String newCode() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static JSONObject status(int code, String message) {
        JSONObject status = new JSONObject(true);
        status.put("code", code);
        if (message != null) {
            status.put("message", message);
        }
        JSONObject reply = new JSONObject(true);
        reply.put("status", status);
        return reply;
    }

    private static JSONObject ok(Object result) {
        JSONObject reply = status(0, null);
        reply.put("result", result);
        return reply;
    }

    /** Serves a data file; in text files {base} becomes this server's address as the client named it. */
    private void file(HttpExchange ex, Path dir, String name, String base) throws IOException {
        Path file = dir.resolve(name).normalize();
        if (!file.startsWith(dir) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = switch (ext) {
            case "json" -> "application/json";
            case "xml" -> "application/xml";
            case "mpd" -> "application/dash+xml";
            case "vtt" -> "text/vtt";
            case "html" -> "text/html; charset=utf-8";
            case "mp4" -> "video/mp4";
            default -> "application/octet-stream";
        };
        byte[] bytes = Files.readAllBytes(file);
        if (type.startsWith("text/") || type.startsWith("application/json") || type.endsWith("xml")) {
            bytes = new String(bytes, StandardCharsets.UTF_8).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
        }
        send(ex, 200, type, bytes);
    }

    private static void json(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", JSON.toJSONString(body));
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
