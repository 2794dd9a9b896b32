/*
 * Stand-in for the app's backend API (HOST + /api/api_json.php and /api/api_json_new.php, reached as
 * http://dev.shop.example through the JVM's http proxy setting) and for the booking.com city autocomplete
 * host (https://service.booking.example:8443/hotel/autocomplete3.json, mapped to 127.0.0.1 by
 * -Djdk.net.hosts.file=stubs/server/hosts). Every answer is computed from the request and from the data
 * file standin/data.json that ships next to it (config, regions, categories, products, banners, top10,
 * world cities, members). Answers are URL-encoded JSON, as the app URL-decodes every body.
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.SecureRandom;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    static final String BOOKING_HOST = "service.booking.example";
    static final int BOOKING_PORT = 8443;
    static final String PASS = "standin";

    private final JSONObject data;
    private final List<String> calls = new ArrayList<>();
    /** session value -> member id */
    private final Map<String, String> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private static File tlsDir;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    private StandInServer(JSONObject data) {
        this.data = data;
    }

    public static StandInServer start() throws Exception {
        InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("standin/data.json");
        if (in == null) throw new IOException("standin/data.json is not on the class path");
        StandInServer s = new StandInServer(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        in.close();
        s.listen();
        return s;
    }

    private void listen() throws Exception {
        // Another run on this machine may hold the port for a while: wait for it, up to two minutes.
        for (long end = System.currentTimeMillis() + 120000; https == null; Thread.sleep(500)) {
            try {
                https = HttpsServer.create(new InetSocketAddress("127.0.0.1", BOOKING_PORT), 0);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw new IOException("stand-in server: port " + BOOKING_PORT + " on 127.0.0.1 is taken (needed for "
                            + BOOKING_HOST + "): " + e.getMessage(), e);
                }
            }
        }
        // One certificate per JVM: the platform's default SSL context reads the trust store only once.
        if (tlsDir == null) {
            tlsDir = Files.createTempDirectory("standin-tls").toFile();
            tlsDir.deleteOnExit();
            new File(tlsDir, "server.p12").deleteOnExit();
            new File(tlsDir, "trust.p12").deleteOnExit();
        }
        File dir = tlsDir;
        // Robolectric puts Conscrypt first among the JVM's security providers. The JDK's own TLS,
        // which this server speaks, sets up its key-exchange groups once per JVM and fails on
        // Conscrypt's EC parameters, so the context is made (and that set-up run) without it.
        Provider conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
        try {
            SSLContext ctx = tls(dir);
            ctx.createSSLEngine();
            https.setHttpsConfigurator(new HttpsConfigurator(ctx));
        } catch (Exception e) {
            https.stop(0);
            throw e;
        } finally {
            if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        https.createContext("/", this::autocomplete);
        https.setExecutor(executor);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::api);
        http.setExecutor(executor);
        http.start();
        https.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("javax.net.ssl.trustStore", new File(dir, "trust.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /**
     * Makes a key pair for service.booking.example with keytool (server.p12), and a trust store holding its
     * certificate (trust.p12), in dir.
     */
    private SSLContext tls(File dir) throws Exception {
        File keys = new File(dir, "server.p12");
        if (!keys.exists()) {
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + BOOKING_HOST, "-ext", "SAN=dns:" + BOOKING_HOST,
                    "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS)
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream f = new FileInputStream(keys)) {
            ks.load(f, PASS.toCharArray());
        }
        KeyStore ts = KeyStore.getInstance("PKCS12");
        ts.load(null, null);
        ts.setCertificateEntry("standin", ks.getCertificate("standin"));
        try (FileOutputStream f = new FileOutputStream(new File(dir, "trust.p12"))) {
            ts.store(f, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    public void stop() {
        String port = String.valueOf(port());
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
        if (port.equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public JSONObject config() {
        return data.optJSONObject("config");
    }

    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public JSONObject data() {
        return data;
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start();
        System.out.println("stand-in server: http proxy on 127.0.0.1:" + s.port() + ", https on 127.0.0.1:" + BOOKING_PORT);
        Thread.currentThread().join();
    }

    // ---- transport ----

    private void api(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath();
        if (!"/api/api_json.php".equals(path) && !"/api/api_json_new.php".equals(path)) {
            send(ex, 404, "not found", "text/plain; charset=UTF-8");
            return;
        }
        String raw = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        Map<String, String> q = query(raw);
        String answer;
        synchronized (this) {
            calls.add(q.getOrDefault("type", "") + "?" + raw);
            try {
                answer = answer(q, cookies(ex.getRequestHeaders()), ex.getResponseHeaders()).toString();
            } catch (Exception e) {
                answer = "{\"result\":\"FAIL\",\"code\":\"500\",\"msg\":" + JSONObject.quote("server error: " + e) + "}";
            }
        }
        send(ex, 200, URLEncoder.encode(answer, "UTF-8"), "text/plain; charset=UTF-8");
    }

    private void autocomplete(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        if (!"/hotel/autocomplete3.json".equals(ex.getRequestURI().getPath())) {
            send(ex, 404, "not found", "text/plain; charset=UTF-8");
            return;
        }
        String raw = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        String answer;
        synchronized (this) {
            calls.add("autocomplete?" + raw);
            try {
                answer = cities(query(raw).getOrDefault("searchName", "")).toString();
            } catch (Exception e) {
                answer = "{\"city\":[]}";
            }
        }
        send(ex, 200, URLEncoder.encode(answer, "UTF-8"), "application/json; charset=UTF-8");
    }

    private static void send(HttpExchange ex, int status, String body, String type) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            q.put(decode(i < 0 ? part : part.substring(0, i)), i < 0 ? "" : decode(part.substring(i + 1)));
        }
        return q;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static Map<String, String> cookies(Headers h) {
        Map<String, String> c = new HashMap<>();
        List<String> values = h.get("Cookie");
        if (values == null) return c;
        for (String v : values) {
            for (String pair : v.split(";")) {
                int i = pair.indexOf('=');
                if (i > 0) c.put(pair.substring(0, i).trim(), pair.substring(i + 1).trim());
            }
        }
        return c;
    }

    // ---- API ----

    private JSONObject answer(Map<String, String> q, Map<String, String> cookie, Headers out) throws Exception {
        String type = q.getOrDefault("type", "");
        switch (type) {
            case "cate_all": return cateAll();
            case "standby": return ok("").put("standby", standby());
            case "login_etc": return ok("").put("login_etc", pick(config().getJSONObject("login_etc"), "find_idpw join login_nonmember"));
            case "lo_cate_renew": return cateRenew(p(q, "cuid"));
            case "location_news": return ok("").put("location", locations());
            case "get_latitude": return latitude(p(q, "pcode"));
            case "location_based": return locationBased(q);
            case "location_based_detail": return locationDetail(q);
            case "product_list": return productList(q);
            case "search": return search(q, p(q, "search_type"), p(q, "search_word"));
            case "share": return share(p(q, "pcode"));
            case "today_hot": return todayHot(q);
            case "coord_to_address": return coordToAddress(p(q, "latitude"), p(q, "longitude"));
            case "top10": return top10();
            case "login": return login(p(q, "sns_type"), p(q, "email"), p(q, "password"), out);
            case "logout": return logout(cookie, out);
            case "get_name": return getName(cookie);
            case "save_wish": return wish(cookie, p(q, "pcode"), true);
            case "wish_yn": return wish(cookie, p(q, "pcode"), false);
            case "update_cnt": return updateCount(q);
            case "push_product": return pushProduct(p(q, "device_id"), p(q, "pcode"), p(q, "user_id"));
            case "push_setting": return pushSetting(p(q, "device_id"), p(q, "push_token"), p(q, "push_yn"));
            default: return fail("99", "unknown type: " + type);
        }
    }

    private JSONObject cateAll() throws Exception {
        return ok("").put("standby", standby())
                .put("version", pick(config(), "android_ver_now android_ver_old android_update iphone_ver_now iphone_ver_old iphone_update"))
                .put("info_update_msg", pick(config(), "android_update_msg iphone_update_msg"))
                .put("todayhot_info", pick(config(), "android_todayhot_open android_todayhot_menu iphone_todayhot_open iphone_todayhot_menu"))
                .put("location", locations());
    }

    /** A new object with the given keys (space separated) of o, as strings. */
    private static JSONObject pick(JSONObject o, String keys) throws Exception {
        JSONObject r = new JSONObject();
        for (String k : keys.split(" ")) r.put(k, o.optString(k));
        return r;
    }

    private JSONObject standby() throws Exception {
        JSONObject c = config();
        String now = c.optString("server_time");
        if (now.isEmpty()) {
            now = ZonedDateTime.now(ZoneId.of("Asia/Seoul")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        }
        return new JSONObject().put("server_time", now).put("work_start", c.optString("work_start"))
                .put("work_stop", c.optString("work_stop"));
    }

    private JSONArray locations() throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject r : list("regions")) {
            a.put(pick(r, "city_name cuid").put("main_yn", Integer.parseInt(r.getString("cuid")) < 100 ? "Y" : "N"));
        }
        return a;
    }

    private JSONObject cateRenew(String cuid) throws Exception {
        JSONObject region = region(cuid);
        if (region == null) return fail("3", "지역 정보가 없습니다.");
        String group = group(cuid);
        JSONArray cats = new JSONArray();
        for (JSONObject c : list("categories")) {
            if (!contains(c.getJSONArray("cities"), group)) continue;
            cats.put(pick(c, "cate_service_type cate_code cate_name page_img pmage_url calendar_type"));
        }
        return ok("").put("cuid", cuid).put("lo_name", region.getString("city_name")).put("category", cats);
    }

    private JSONObject latitude(String pcode) throws Exception {
        JSONObject p = product(pcode);
        if (p == null) return fail("3", "상품 정보가 없습니다.");
        return ok("").put("latitude", String.valueOf(p.getDouble("lat"))).put("longitude", String.valueOf(p.getDouble("lng")));
    }

    private JSONObject locationBased(Map<String, String> q) throws Exception {
        String cuid = p(q, "cuid");
        double[] at = point(p(q, "latitude"), p(q, "longitude"));
        double limit = number(p(q, "distance"), 10);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : filter(q)) {
            if (at == null || km(at, p) <= limit) found.add(p);
        }
        if (at == null && region(cuid) != null) {
            // no point given: the whole region, nearest to its centre first
            at = new double[]{region(cuid).getDouble("lat"), region(cuid).getDouble("lng")};
        }
        if (at != null) {
            final double[] c = at;
            found.sort(Comparator.comparingDouble(p -> km(c, p)));
        }
        JSONArray items = new JSONArray();
        for (JSONObject p : found) {
            items.put(item(p, at, q, "service_type pcode product_name main_image price latitude longitude location address id"
                    + " pro_idx booking_class reviewScore reviewScoreText reviewCount pubPrice dis_rate"));
        }
        JSONObject cat = category(p(q, "cate_code"));
        JSONObject r = found.isEmpty() ? ok("주변에 상품이 없습니다.").put("code", "2") : ok("");
        return r.put("cate_code", p(q, "cate_code")).put("cuid", cuid)
                .put("cate_name", cat == null ? "" : cat.getString("cate_name")).put("lo_name", regionName(cuid))
                .put("check_in", p(q, "check_in")).put("check_out", p(q, "check_out")).put("future_date", p(q, "future_date"))
                .put("latitude", at == null ? "" : String.valueOf(at[0])).put("longitude", at == null ? "" : String.valueOf(at[1]))
                .put("total_cnt", found.size()).put("distance", plain(limit) + "km").put("location_based", items);
    }

    private JSONObject locationDetail(Map<String, String> q) throws Exception {
        JSONObject p = product(p(q, "pcode"));
        if (p == null && !p(q, "id").isEmpty()) {
            for (JSONObject x : list("products")) if (p(q, "id").equals(x.optString("id"))) p = x;
        }
        if (p == null) return fail("3", "상품 정보가 없습니다.");
        JSONObject item = item(p, null, q, "service_type pcode product_name price app_link main_image type_desc type_color comment"
                + " latitude longitude address id pro_idx is_stay reviewScore reviewScoreText reviewCount pubPrice dis_rate booking_class");
        return ok("").put("pcode", p.getString("pcode")).put("check_in", p(q, "check_in")).put("check_out", p(q, "check_out"))
                .put("future_date", p(q, "future_date")).put("latitude", item.getString("latitude"))
                .put("longitude", item.getString("longitude")).put("total_cnt", 1).put("distance", "")
                .put("location_based_detail", item);
    }

    private JSONObject productList(Map<String, String> q) throws Exception {
        String cuid = p(q, "cuid");
        JSONObject cat = category(p(q, "cate_code"));
        double[] at = point(p(q, "latitude"), p(q, "longitude"));
        List<JSONObject> found = filter(q);
        String sortType = p(q, "list_sort_type");
        boolean desc = "desc".equalsIgnoreCase(p(q, "list_sort"));
        Comparator<JSONObject> order = null;
        if ("price".equals(sortType)) order = Comparator.comparingLong(StandInServer::price);
        if ("location".equals(sortType) && at != null) order = Comparator.comparingDouble(p -> km(at, p));
        if (order != null) found.sort(desc ? order.reversed() : order);
        JSONObject r = ok("");
        JSONArray items = new JSONArray();
        for (JSONObject p : page(q, found, r)) {
            items.put(item(p, at, q, "service_type pcode product_name price is_soldout app_link main_image room_price_link promotion"
                    + " cate_desc type_desc type_color comment p_latitude p_longitude location address id pro_idx is_stay reviewScore"
                    + " reviewScoreText reviewCount pubPrice dis_rate booking_class smart_price_yn smart_price_url"));
        }
        JSONArray banners = new JSONArray();
        for (JSONObject b : list("banners")) {
            String bc = b.optString("cate_code"), bu = b.optString("cuid");
            if ((bc.isEmpty() || bc.equals(p(q, "cate_code"))) && (bu.isEmpty() || bu.equals(group(cuid)))) {
                banners.put(pick(b, "image url target"));
            }
        }
        if (items.length() == 0) r.put("code", "2").put("msg", "상품이 없습니다.");
        return r.put("cate_code", p(q, "cate_code")).put("cuid", cuid)
                .put("cate_name", cat == null ? "" : cat.getString("cate_name")).put("lo_name", regionName(cuid))
                .put("check_in", p(q, "check_in")).put("check_out", p(q, "check_out")).put("future_date", p(q, "future_date"))
                .put("latitude", p(q, "latitude")).put("longitude", p(q, "longitude")).put("sub_cate", p(q, "sub_cate"))
                .put("calendar_type", cat == null ? "0" : cat.getString("calendar_type"))
                .put("sub_cate_list", cat == null ? new JSONArray() : new JSONArray(cat.getJSONArray("sub_cate_list").toString()))
                .put("product_list", items)
                .put("banner_list", new JSONObject().put("total_cnt", banners.length()).put("item_list", banners));
    }

    /** Products matching the request's cate_code, cuid (a group takes its districts), sub_cate and service_type. */
    private List<JSONObject> filter(Map<String, String> q) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        String cate = p(q, "cate_code"), cuid = p(q, "cuid"), sub = p(q, "sub_cate"), st = p(q, "service_type");
        for (JSONObject p : list("products")) {
            if (!cate.isEmpty() && !cate.equals(p.getString("cate_code"))) continue;
            if (!sub.isEmpty() && !sub.equals(p.optString("sub_cate"))) continue;
            if (!st.isEmpty() && !st.equalsIgnoreCase(p.getString("service_type"))) continue;
            if (!cuid.isEmpty() && !cuid.equals(p.optString("cuid")) && !cuid.equals(group(p.optString("cuid")))) continue;
            found.add(p);
        }
        return found;
    }

    private JSONObject search(Map<String, String> q, String mode, String word) throws Exception {
        JSONArray items = new JSONArray();
        String w = word.trim().toLowerCase(Locale.ROOT);
        for (JSONObject p : list("products")) {
            String field = "address".equals(mode) ? p.getString("address") : p.getString("name");
            if (w.isEmpty() || !field.toLowerCase(Locale.ROOT).contains(w)) continue;
            items.put(item(p, null, q, "service_type pcode product_name price is_soldout app_link main_img address is_stay"));
        }
        JSONObject r = items.length() > 0 ? ok("") : ok("검색 결과가 없습니다.").put("code", "2");
        return r.put("total_cnt", items.length()).put("search_st", items);
    }

    private JSONObject share(String pcode) throws Exception {
        JSONObject p = product(pcode);
        if (p == null) return fail("3", "상품 정보가 없습니다.");
        return ok("").put("name", p.getString("name")).put("price", String.valueOf(price(p)))
                .put("msg", p.getString("name") + "#" + p.optString("comment") + "#" + won(price(p)) + "원");
    }

    private JSONObject todayHot(Map<String, String> q) throws Exception {
        JSONObject m = memberById(p(q, "user_id"));
        List<JSONObject> hot = new ArrayList<>();
        for (JSONObject p : list("products")) if ("Y".equals(p.optString("today_hot"))) hot.add(p);
        JSONObject r = ok("");
        JSONArray items = new JSONArray();
        for (JSONObject p : page(q, hot, r)) {
            items.put(item(p, null, q, "pcode product_name n_price p_price is_soldout app_link main_image comment address id pro_idx"
                    + " is_stay pubPrice dis_rate"));
        }
        if (items.length() == 0) r.put("code", "2").put("msg", "오늘의 특가 상품이 없습니다.");
        return r.put("grade", m != null && "Premium".equalsIgnoreCase(m.optString("grade")) ? "Premium" : "Normal")
                .put("product_list", items);
    }

    /** The request's page of a list; puts total_cnt, page, page_size, next_list_yn and next_list into r. */
    private List<JSONObject> page(Map<String, String> q, List<JSONObject> all, JSONObject r) throws Exception {
        int size = (int) Math.max(1, number(p(q, "page_size"), config().optInt("default_page_size", 20)));
        int page = (int) Math.max(1, number(p(q, "page"), 1));
        int from = Math.min((page - 1) * size, all.size()), to = Math.min(from + size, all.size());
        boolean more = to < all.size();
        r.put("total_cnt", all.size()).put("page", String.valueOf(page)).put("page_size", String.valueOf(size))
                .put("next_list_yn", more ? "Y" : "N").put("next_list", more ? String.valueOf(page + 1) : "");
        return all.subList(from, to);
    }

    /** A product as the app's item classes name its fields, holding only the given keys (space separated). */
    private JSONObject item(JSONObject p, double[] at, Map<String, String> q, String keys) throws Exception {
        String lat = String.valueOf(p.getDouble("lat")), lng = String.valueOf(p.getDouble("lng"));
        Object[] kv = {"service_type", p.getString("service_type"), "pcode", p.getString("pcode"),
                "product_name", p.getString("name"), "price", won(price(p)), "n_price", won(price(p)), "p_price", won(premium(p)),
                "pubPrice", pubPrice(p), "dis_rate", disRate(p), "is_soldout", p.optString("soldout", "N"), "is_stay", isStay(p),
                "app_link", appLink(p, q), "main_image", image(p), "main_img", image(p), "room_price_link", "",
                "promotion", p.optString("promotion"), "cate_desc", district(p), "type_desc", p.optString("type_desc"),
                "type_color", p.optString("type_color"), "comment", p.optString("comment"), "latitude", lat, "longitude", lng,
                "p_latitude", lat, "p_longitude", lng, "location", at == null ? "" : distance(km(at, p)),
                "address", p.getString("address"), "id", p.optString("id"), "pro_idx", p.optString("pro_idx"),
                "booking_class", p.optString("booking_class", "0"), "reviewScore", p.optString("review_score"),
                "reviewScoreText", p.optString("review_text"), "reviewCount", p.optString("review_count"),
                "smart_price_yn", "N", "smart_price_url", ""};
        Map<String, Object> all = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) all.put((String) kv[i], kv[i + 1]);
        JSONObject o = new JSONObject();
        for (String k : keys.split(" ")) o.put(k, all.get(k));
        return o;
    }

    private JSONObject coordToAddress(String lat, String lng) throws Exception {
        double[] at = point(lat, lng);
        if (at == null) return fail("3", "좌표가 올바르지 않습니다.");
        JSONObject best = null;
        for (JSONObject r : list("regions")) if (best == null || km(at, r) < km(at, best)) best = r;
        return ok("").put("address", best.getString("address"));
    }

    private JSONObject top10() throws Exception {
        List<JSONObject> all = list("top10");
        all.sort(Comparator.comparingInt(d -> Integer.parseInt(d.optString("index"))));
        JSONArray items = new JSONArray();
        for (JSONObject d : all.subList(0, Math.min(10, all.size()))) {
            JSONObject item = new JSONObject(d.toString());
            if (!item.has("dis_rate_style") && data.has("top10_style")) {
                item.put("dis_rate_style", new JSONObject(data.getJSONObject("top10_style").toString()));
            }
            items.put(item);
        }
        return ok("").put("top10", items);
    }

    // ---- members ----

    private JSONObject login(String sns, String email, String password, Headers out) throws Exception {
        JSONObject found = null;
        for (JSONObject m : list("members")) {
            boolean own = sns.isEmpty() && m.optString("sns_type").isEmpty() && !email.isEmpty()
                    && email.equalsIgnoreCase(m.optString("email")) && password.equals(m.optString("password"));
            boolean social = !sns.isEmpty() && sns.equals(m.optString("sns_type")) && !password.isEmpty()
                    && password.equals(m.optString("sns_id"));
            if (own || social) found = m;
        }
        if (found == null) return fail("1", "아이디 또는 비밀번호가 일치하지 않습니다.");
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sess = new StringBuilder();
        for (byte x : b) sess.append(String.format("%02x", x));
        String mid = found.getString("mid");
        sessions.put(sess.toString(), mid);
        out.add("Set-Cookie", "auth_memberid=" + mid + "; Path=/");
        out.add("Set-Cookie", "auth_memberid_sess=" + sess + "; Path=/");
        return ok("로그인되었습니다.").put("auth_memberid", mid).put("auth_memberid_sess", sess.toString())
                .put("grade", found.optString("grade", "Normal"));
    }

    private JSONObject logout(Map<String, String> cookie, Headers out) throws Exception {
        if (member(cookie) != null) sessions.remove(cookie.get("auth_memberid_sess"));
        out.add("Set-Cookie", "auth_memberid=; Path=/; Max-Age=0");
        out.add("Set-Cookie", "auth_memberid_sess=; Path=/; Max-Age=0");
        return ok("로그아웃되었습니다.");
    }

    /** The member whose session the cookie carries, or null. */
    private JSONObject member(Map<String, String> cookie) throws Exception {
        String mid = cookie.get("auth_memberid"), sess = cookie.get("auth_memberid_sess");
        if (mid == null || sess == null || !mid.equals(sessions.get(sess))) return null;
        return memberById(mid);
    }

    private JSONObject memberById(String mid) throws Exception {
        for (JSONObject m : list("members")) if (m.getString("mid").equals(mid)) return m;
        return null;
    }

    private JSONObject getName(Map<String, String> cookie) throws Exception {
        JSONObject m = member(cookie);
        if (m == null) return fail("2", "로그인이 필요합니다.");
        return ok("").put("get_name", new JSONObject().put("name", m.getString("name")).put("grade", m.optString("grade", "Normal")));
    }

    private JSONObject wish(Map<String, String> cookie, String pcode, boolean toggle) throws Exception {
        JSONObject m = member(cookie);
        if (m == null) return fail("2", "로그인이 필요합니다.");
        if (product(pcode) == null) return fail("3", "상품 정보가 없습니다.");
        if (!m.has("wishes")) m.put("wishes", new JSONArray());
        JSONArray w = m.getJSONArray("wishes");
        int at = -1;
        for (int i = 0; i < w.length(); i++) if (pcode.equals(w.getString(i))) at = i;
        if (toggle) {
            if (at >= 0) w.remove(at);
            else w.put(pcode);
            // DetailActivity tells the new state by the message's first word: "선택하신" added, "찜에서" removed.
            return ok(at >= 0 ? "찜에서 삭제되었습니다." : "선택하신 상품을 찜했습니다.");
        }
        return ok(at >= 0 ? "Y" : "N");
    }

    // ---- cart counts ----

    private JSONObject updateCount(Map<String, String> q) throws Exception {
        String action = p(q, "type_val");
        JSONObject p = product(p(q, "code"));
        boolean addOn = "Y".equalsIgnoreCase(p(q, "add_option"));
        JSONObject unit = null;
        for (JSONObject x : p == null ? list("products") : List.of(p)) {
            for (int i = 0; i < x.getJSONArray("rooms").length() && !addOn && unit == null; i++) {
                JSONObject r = x.getJSONArray("rooms").getJSONObject(i);
                if (r.getString("uid").equals(p(q, "uid"))) unit = r;
            }
            for (int i = 0; i < x.getJSONArray("options").length() && unit == null; i++) {
                JSONObject o = x.getJSONArray("options").getJSONObject(i);
                if (o.getString("pouid").equals(p(q, "pouid")) || o.getString("pouid").equals(p(q, "uid"))) unit = o;
            }
        }
        if (unit == null) return fail("3", "객실 또는 옵션 정보가 없습니다.");
        int cnt;
        try {
            cnt = Integer.parseInt(p(q, "cnt").trim());
        } catch (NumberFormatException e) {
            return fail("3", "수량이 올바르지 않습니다.");
        }
        int max = config().optInt("update_cnt_max", 1000);
        int next;
        String msg;
        if ("up".equals(action)) {
            next = cnt + 1;
            if (next > max) return fail("1000", "최대 " + max + "개까지 구매할 수 있습니다.");
            msg = "수량이 변경되었습니다.";
        } else if ("down".equals(action)) {
            next = cnt - 1;
            if (next < 1) return fail("1001", "최소 1개 이상 구매해야 합니다.");
            msg = "수량이 변경되었습니다.";
        } else if ("del".equals(action)) {
            next = 0;
            msg = "삭제되었습니다.";
        } else {
            return fail("3", "알 수 없는 요청입니다: " + action);
        }
        int dates = 0;
        for (String d : p(q, "date_list").split("#")) if (!d.trim().isEmpty()) dates++;
        long price = unit.getLong("price") * next * Math.max(1, dates);
        JSONObject item = new JSONObject().put("type_val", action).put("price", price).put("code", p(q, "code"))
                .put("uid", p(q, "uid")).put("pouid", p(q, "pouid")).put("cnt", String.valueOf(next));
        return ok(msg).put("update_cnt", new JSONArray().put(item));
    }

    // ---- push ----

    private JSONObject pushProduct(String device, String pcode, String user) throws Exception {
        JSONObject p = product(pcode);
        if (p == null) return fail("3", "상품 정보가 없습니다.");
        if (!data.has("product_views")) data.put("product_views", new JSONArray());
        JSONArray views = data.getJSONArray("product_views");
        views.put(new JSONObject().put("device_id", device).put("pcode", pcode).put("user_id", user));
        int n = 0;
        for (int i = 0; i < views.length(); i++) {
            JSONObject v = views.getJSONObject(i);
            if (device.equals(v.getString("device_id")) && pcode.equals(v.getString("pcode"))) n++;
        }
        return ok("조회 기록: " + p.getString("name") + " (" + n + "회)");
    }

    private JSONObject pushSetting(String device, String token, String yn) throws Exception {
        if (device.isEmpty()) return fail("3", "기기 정보가 없습니다.");
        if (!data.has("push_devices")) data.put("push_devices", new JSONObject());
        JSONObject devices = data.getJSONObject("push_devices");
        if (!devices.has(device)) devices.put(device, new JSONObject().put("push_token", "").put("push_yn", "Y"));
        JSONObject d = devices.getJSONObject(device);
        if (!token.isEmpty()) d.put("push_token", token);
        if ("Y".equalsIgnoreCase(yn) || "N".equalsIgnoreCase(yn)) d.put("push_yn", yn.toUpperCase(Locale.ROOT));
        return ok("").put("push_yn", d.getString("push_yn"));
    }

    // ---- autocomplete ----

    private JSONObject cities(String text) throws Exception {
        String t = text.trim().toLowerCase(Locale.ROOT);
        boolean korean = t.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HANGUL);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : list("world_cities")) {
            String kor = c.getString("name_kor"), eng = c.getString("name_eng").toLowerCase(Locale.ROOT);
            if (t.isEmpty() || !(kor.contains(t) || eng.contains(t))) continue;
            int hotels = c.getInt("nr_hotels");
            double score = (kor.startsWith(t) || eng.startsWith(t) ? 100 : 50) + hotels / 1000.0;
            String name = korean ? kor : c.getString("name_eng");
            String country = korean ? c.getString("country_kor") : c.getString("country_eng");
            int i = name.toLowerCase(Locale.ROOT).indexOf(t);
            String hl = i < 0 ? name : name.substring(0, i) + "<b>" + name.substring(i, i + t.length()) + "</b>" + name.substring(i + t.length());
            found.add(new JSONObject().put("__score", score).put("cc1", c.getString("cc1")).put("dest_id", c.getString("dest_id"))
                    .put("dest_type", "city").put("genius_hotels", String.valueOf(hotels / 3)).put("hotels", String.valueOf(hotels))
                    .put("label", name + ", " + country).put("label_highlighted", hl + ", " + country)
                    .put("label_multiline", "<span>" + name + "</span> " + country).put("nr_hotels", String.valueOf(hotels))
                    .put("nr_hotels_25", String.valueOf(hotels / 4)).put("region_id", c.getString("region_id")).put("type", "ci"));
        }
        found.sort(Comparator.comparingDouble((JSONObject c) -> c.optDouble("__score")).reversed());
        return new JSONObject().put("city", new JSONArray(found));
    }

    // ---- data helpers ----

    private static String p(Map<String, String> q, String name) {
        return q.getOrDefault(name, "");
    }

    private static JSONObject ok(String msg) throws Exception {
        return new JSONObject().put("result", "SUCCESS").put("code", "1").put("msg", msg);
    }

    private static JSONObject fail(String code, String msg) throws Exception {
        return new JSONObject().put("result", "FAIL").put("code", code).put("msg", msg);
    }

    private List<JSONObject> list(String key) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = data.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private static boolean contains(JSONArray a, String v) throws Exception {
        for (int i = 0; i < a.length(); i++) if (a.getString(i).equals(v)) return true;
        return false;
    }

    private JSONObject product(String pcode) throws Exception {
        for (JSONObject p : list("products")) if (p.getString("pcode").equals(pcode)) return p;
        return null;
    }

    private JSONObject category(String code) throws Exception {
        for (JSONObject c : list("categories")) if (c.getString("cate_code").equals(code)) return c;
        return null;
    }

    private JSONObject region(String cuid) throws Exception {
        for (JSONObject r : list("regions")) if (r.getString("cuid").equals(cuid)) return r;
        return null;
    }

    private String regionName(String cuid) throws Exception {
        JSONObject r = region(cuid);
        return r == null ? "" : r.getString("city_name");
    }

    /** The group cuid (< 100) a region belongs to: itself for a group, else the last group listed before it. */
    private String group(String cuid) throws Exception {
        String group = "";
        for (JSONObject r : list("regions")) {
            String c = r.getString("cuid");
            if (Integer.parseInt(c) < 100) group = c;
            if (c.equals(cuid)) return group;
        }
        return "";
    }

    /** Lowest room price of a product. */
    static long price(JSONObject p) {
        long min = Long.MAX_VALUE;
        JSONArray rooms = p.optJSONArray("rooms");
        for (int i = 0; rooms != null && i < rooms.length(); i++) min = Math.min(min, rooms.optJSONObject(i).optLong("price"));
        return min == Long.MAX_VALUE ? 0 : min;
    }

    /** The price for premium members: premium_rate percent off, rounded to 100 won. */
    private long premium(JSONObject p) throws Exception {
        return Math.round(price(p) * (100 - config().optInt("premium_rate", 0)) / 10000.0) * 100;
    }

    private static String pubPrice(JSONObject p) throws Exception {
        long pub = p.optLong("pub_price", 0);
        return pub > price(p) ? won(pub) : "";
    }

    private static String disRate(JSONObject p) throws Exception {
        long pub = p.optLong("pub_price", 0), price = price(p);
        return pub > price ? String.valueOf((pub - price) * 100 / pub) : "";
    }

    private String isStay(JSONObject p) throws Exception {
        JSONObject c = category(p.getString("cate_code"));
        return c != null && "1".equals(c.getString("calendar_type")) ? "Y" : "N";
    }

    /**
     * The product's page with what the app reads from it: name, image path (the app puts it after the
     * shop's host) and the request's dates; a hotel's page holds the request's stay (tonight when it names
     * none) and guests (the default adults of the config when it names none).
     */
    private String appLink(JSONObject p, Map<String, String> q) throws Exception {
        if ("ST".equals(p.getString("service_type"))) {
            String link = "https://service.shop.example/m/?pn=product.view&pcode=" + p.getString("pcode")
                    + "&item_name=" + encode(p.getString("name")) + "&main_img=" + encode(java.net.URI.create(image(p)).getPath());
            for (String k : new String[]{"check_in", "check_out", "future_date"}) {
                if (!p(q, k).isEmpty()) link += "&" + k + "=" + p(q, k);
            }
            return link;
        }
        java.time.LocalDate today = ZonedDateTime.now(ZoneId.of("Asia/Seoul")).toLocalDate();
        String in = p(q, "check_in").isEmpty() ? today.toString() : p(q, "check_in");
        String out = p(q, "check_out").isEmpty() ? today.plusDays(1).toString() : p(q, "check_out");
        String adults = p(q, "adultNum").isEmpty() ? config().getString("default_adult_num") : p(q, "adultNum");
        return "https://service.hotelapp.example:8443/hotel/hotelDetail.st?hotelId=" + p.optString("id")
                + "&checkIn=" + in + "&checkOut=" + out + "&adultNum=" + adults + "&childNum=" + p(q, "childNum");
    }

    private static String encode(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    }

    private static String image(JSONObject p) throws Exception {
        if ("ST".equals(p.getString("service_type"))) {
            return "https://service.shop.example/upfiles/product/" + p.getString("pcode") + "_main.jpg";
        }
        return "https://service.hotelapp.example:8443/images/hotel/" + p.optString("id") + ".jpg";
    }

    /** The district word of a Korean address ("서울특별시 마포구 ..." gives "마포구"). */
    private static String district(JSONObject p) throws Exception {
        String[] w = p.getString("address").split(" ");
        return w.length > 1 ? w[1] : "";
    }

    static String won(long n) {
        return String.format(Locale.US, "%,d", n);
    }

    static String distance(double km) {
        return String.format(Locale.US, "%.1fkm", km);
    }

    static String plain(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    /** Leading number of a value like "5" or "5km"; the fallback when there is none. */
    static double number(String s, double fallback) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*(\\d+(\\.\\d+)?)").matcher(s);
        return m.find() ? Double.parseDouble(m.group(1)) : fallback;
    }

    /** A point from latitude and longitude texts; null when missing, unreadable or 0,0. */
    static double[] point(String lat, String lng) {
        try {
            double a = Double.parseDouble(lat.trim()), b = Double.parseDouble(lng.trim());
            if ((a == 0 && b == 0) || Double.isNaN(a) || Double.isNaN(b)) return null;
            return new double[]{a, b};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in km from a point to an entry's lat/lng. */
    static double km(double[] at, JSONObject o) {
        double la1 = Math.toRadians(at[0]), la2 = Math.toRadians(o.optDouble("lat"));
        double dla = la2 - la1, dlo = Math.toRadians(o.optDouble("lng") - at[1]);
        double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 2 * 6371.0088 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
