/*
 * Stand-in for the app's listings REST server, which can't be had here: a small working
 * replacement written from the app's callers (see the README). JDK only. Data is held in memory,
 * seeded from stubs/server/seed.json; seed pictures come from stubs/server/images/, uploads are kept
 * in memory. It routes by path and ignores the host, so the app reaches it through the JVM's HTTP
 * proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=<port>).
 *
 * Run alone:  java stubs/server/ListingsServer.java [port] [--stop_beta=0] [--app_version=0]
 *             [--app_URl=software.solrivo.cars] [--apiUrl=http://api.example/api/]
 * From Java:  ListingsServer.start(0, "--app_version=5").port() ... stop()
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ListingsServer {

    private static final int PAGE_SIZE = 20;
    private static final Pattern SYNC = Pattern.compile("/api/cars/(brand|model|color|struct)/next/(.*)");
    private static final Pattern IMAGE = Pattern.compile("/storage/(?:gimages/large|brand)/([\\w.-]+)");
    // request key -> stored key, as cars/create and cars/editcars send them and the car parser reads them
    private static final String[][] CAR_FIELDS = {{"name", "name"}, {"year", "year"}, {"kilo", "kilomters"},
            {"transimation", "transimation"}, {"body", "body"}, {"price", "price"}, {"status", "status"},
            {"brand_id", "brand_id"}, {"model_id", "model_id"}, {"city_id", "city_id"}, {"color_id", "color_id"},
            {"oil_type", "oil_type"}, {"phone", "phone"}, {"whatsapp", "whatsup"}, {"boston", "boston"},
            {"currency", "currency"}};
    private static final List<String> TEXT_FIELDS = Arrays.asList("name", "year", "body", "phone", "whatsup");

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, String> settings = new HashMap<>();
    private final Map<String, Object> data;
    private final File images;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final double[] rates; // YER per unit of YER, USD, SR
    private long nextImageId, nextCarId, nextUserId;

    public static void main(String[] args) throws IOException {
        int port = 8080;
        for (String a : args) {
            if (!a.startsWith("--")) port = Integer.parseInt(a);
        }
        ListingsServer s = start(port, args);
        System.out.println("ListingsServer on 127.0.0.1:" + s.port() + " (set http.proxyHost=127.0.0.1 http.proxyPort=" + s.port() + ")");
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port); options as on the command line, --key=value. */
    public static ListingsServer start(int port, String... options) throws IOException {
        return new ListingsServer(port, options);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    @SuppressWarnings("unchecked")
    private ListingsServer(int port, String[] options) throws IOException {
        settings.put("stop_beta", "0");
        settings.put("app_version", "0");
        settings.put("app_URl", "software.solrivo.cars");
        settings.put("apiUrl", "http://api.example/api/");
        for (String o : options) {
            int eq = o.indexOf('=');
            if (o.startsWith("--") && eq > 2) settings.put(o.substring(2, eq), o.substring(eq + 1));
        }
        File seed = new File("stubs/server/seed.json");
        images = new File(seed.getAbsoluteFile().getParentFile(), "images");
        data = (Map<String, Object>) new Json(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).value();
        Map<String, Object> r = (Map<String, Object>) data.get("rates");
        rates = new double[]{1, num(r.get("USD")), num(r.get("SR"))};
        for (Map<String, Object> c : rows("cars")) {
            nextCarId = Math.max(nextCarId, id(c));
            nextImageId = Math.max(nextImageId, (long) num(c.get("cover_image_id")));
            for (Map<String, Object> g : gallery(c)) {
                g.put("p_id", id(c));
                nextImageId = Math.max(nextImageId, id(g));
            }
        }
        for (Map<String, Object> u : rows("users")) nextUserId = Math.max(nextUserId, id(u));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            Matcher m;
            if (x.getRequestMethod().equals("GET")) {
                if ((m = IMAGE.matcher(path)).matches()) {
                    byte[] b;
                    synchronized (this) {
                        b = uploads.get(m.group(1));
                    }
                    File f = new File(images, m.group(1));
                    if (b == null && f.isFile()) b = Files.readAllBytes(f.toPath());
                    send(x, b == null ? 404 : 200, m.group(1).endsWith(".png") ? "image/png" : "image/jpeg", b == null ? new byte[0] : b);
                } else if ((m = SYNC.matcher(path)).matches()) {
                    List<Object> out = new ArrayList<>();
                    synchronized (this) {
                        for (Map<String, Object> row : rows(m.group(1).equals("brand") ? "brands" : m.group(1) + "s")) {
                            if (str(row.get("updated_at")).compareTo(m.group(2)) > 0) out.add(row);
                        }
                    }
                    json(x, 200, obj("data", out));
                } else if (path.equals("/remote-config")) {
                    json(x, 200, obj("stop_beta", settings.get("stop_beta"), "app_version", settings.get("app_version"),
                            "app_URl", settings.get("app_URl"), "apiUrl", settings.get("apiUrl")));
                } else {
                    json(x, 404, obj("msg", "not found"));
                }
                return;
            }
            Map<String, String> form = new HashMap<>();
            Map<String, byte[]> files = new TreeMap<>(Comparator.comparingInt(ListingsServer::imageIndex).thenComparing(k -> k));
            String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = readAll(x.getRequestBody());
            if (type.startsWith("multipart/form-data")) {
                multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), form, files);
            } else {
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            Object answer;
            synchronized (this) {
                answer = x.getRequestMethod().equals("POST") && path.startsWith("/api/") ? post(path.substring(5), form, files) : null;
            }
            json(x, answer == null ? 404 : 200, answer == null ? obj("msg", "not found") : answer);
        } catch (Exception e) {
            e.printStackTrace();
            json(x, 500, obj("msg", String.valueOf(e)));
        } finally {
            x.close();
        }
    }

    /** Answers one API call; null when there is no such endpoint. */
    private Object post(String path, Map<String, String> f, Map<String, byte[]> files) {
        Map<String, Object> user, car;
        switch (path) {
            case "cars/filter2":
                return obj("data", filter(f));
            case "user/reg":
                if (text(f.get("email")).isEmpty() || text(f.get("password")).isEmpty()) return obj("msg", "يرجى إدخال البريد وكلمة المرور");
                if (userByEmail(f.get("email")) != null) return obj("msg", "هذا البريد مسجل مسبقاً");
                user = obj("id", ++nextUserId, "name", text(f.get("name")), "email", f.get("email").trim(), "password", f.get("password"),
                        "image", "", "tel", "", "whatsup", "", "type", 0L);
                rows("users").add(user);
                return obj("msg", "1", "userid", id(user));
            case "user/login":
                user = userByEmail(f.get("email"));
                if (user == null || !user.get("password").equals(f.get("password"))) return obj("msg", "0");
                return obj("msg", "1", "user", pick(user, "id", "name", "email", "image", "tel", "whatsup", "type"));
            case "user/edit":
                user = find(rows("users"), f.get("id"));
                if (user == null) return null;
                for (String k : new String[]{"name", "tel", "whatsup"}) {
                    if (f.containsKey(k)) user.put(k, text(f.get(k)));
                }
                if (!text(f.get("password")).isEmpty()) user.put("password", f.get("password"));
                if (f.containsKey("type")) user.put("type", (long) num(f.get("type")));
                if (files.containsKey("image")) user.put("image", store(files.get("image"), ++nextImageId));
                return obj("data", "تم تعديل بياناتك بنجاح", "user", pick(user, "id", "name", "image", "tel", "whatsup", "type"));
            case "user":
                List<Object> mine = new ArrayList<>();
                for (Map<String, Object> c : sorted(0)) {
                    if (num(c.get("user_id")) == num(f.get("id"))) mine.add(carJson(c));
                }
                return obj("data", mine);
            case "cars/create":
                if (find(rows("users"), f.get("id")) == null || text(f.get("name")).isEmpty() || files.isEmpty()) {
                    return obj("status", 0, "msg", "تعذر نشر الاعلان");
                }
                car = obj("id", ++nextCarId, "user_id", (long) num(f.get("id")), "confirm", 1L, "images", new ArrayList<Object>());
                for (String[] k : CAR_FIELDS) setField(car, k[1], f.get(k[0]));
                car.put("created_at", now());
                boolean cover = true;
                for (byte[] b : files.values()) {
                    if (cover) setCover(car, b);
                    else addImage(car, b);
                    cover = false;
                }
                rows("cars").add(car);
                return obj("status", 1, "msg", "تم نشر الاعلان بنجاح", "data", carJson(car));
            case "cars/editcars":
                car = find(rows("cars"), f.get("id"));
                if (car == null || num(car.get("user_id")) != num(f.get("uid"))) return obj("status", 0, "msg", "الاعلان غير موجود");
                for (String[] k : CAR_FIELDS) {
                    if (f.containsKey(k[0])) setField(car, k[1], f.get(k[0]));
                }
                for (Map.Entry<String, byte[]> e : files.entrySet()) {
                    if (e.getKey().equals("image")) {
                        gallery(car).add(obj("id", car.get("cover_image_id"), "p_id", id(car), "name", car.get("cover_image")));
                        setCover(car, e.getValue());
                    } else if (e.getKey().matches("image\\d+")) {
                        addImage(car, e.getValue());
                    }
                }
                return obj("status", 1, "msg", "تم تعديل الاعلان بنجاح");
            case "cars/delete":
                car = ownCar(f);
                if (car == null) return obj("status", 0, "msg", "الاعلان غير موجود");
                rows("cars").remove(car);
                return obj("status", 1, "msg", "تم حذف الاعلان بنجاح");
            case "user/items/gimages/edit":
                car = ownCar(f);
                Map<String, Object> g = car == null ? null : image(car, f.get("iid"));
                if (g == null && car != null && (num(f.get("iid")) == 0 || num(f.get("iid")) == num(car.get("cover_image_id")))) {
                    if (files.containsKey("image")) {
                        setCover(car, files.get("image"));
                        return obj("status", 1, "url", car.get("cover_image"), "iid", car.get("cover_image_id"));
                    }
                } else if (g != null && files.containsKey("image")) {
                    g.put("id", ++nextImageId);
                    g.put("name", store(files.get("image"), nextImageId));
                    touch(car);
                    return obj("status", 1, "url", g.get("name"), "iid", g.get("id"));
                }
                return obj("status", 0, "msg", "الصورة غير موجودة");
            case "user/items/gimages/delete":
                car = ownCar(f);
                g = car == null ? null : image(car, f.get("iid"));
                if (g == null) return obj("status", 0, "msg", "الصورة غير موجودة");
                gallery(car).remove(g);
                touch(car);
                return obj("status", 1, "msg", "ok");
            case "cars/image/change":
                car = ownCar(f);
                g = car == null ? null : image(car, f.get("iid"));
                if (g == null) return obj("status", 0, "msg", "الصورة غير موجودة");
                Object name = g.get("name"), iid = g.get("id");
                g.put("name", car.get("cover_image"));
                g.put("id", car.get("cover_image_id"));
                car.put("cover_image", name);
                car.put("cover_image_id", iid);
                touch(car);
                return obj("status", 1, "msg", "ok");
            default:
                return null;
        }
    }

    /** cars/filter2: confirmed cars matching every given field, sorted, one page of PAGE_SIZE. */
    private List<Object> filter(Map<String, String> f) {
        int currency = (int) num(f.get("currency"));
        if (currency < 0 || currency > 2) currency = 0;
        String name = text(f.get("name")).toLowerCase();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : sorted((int) num(f.get("sort")))) {
            double price = Math.round(prices(c)[currency]);
            if (num(c.get("confirm")) != 1
                    || !same(c, "brand_id", f.get("brand"), 0, 1e18) || !same(c, "model_id", f.get("model"), 0, 1e18)
                    || !same(c, "city_id", f.get("city"), 0, 1e18) || !same(c, "color_id", f.get("color"), 0, 1e18)
                    || !same(c, "transimation", f.get("transimation"), -1, 2) || !same(c, "status", f.get("status"), -1, 2)
                    || !same(c, "oil_type", f.get("oil_type"), -1, 4)
                    || !inRange(num(c.get("year")), f.get("fromyear"), f.get("toyear"))
                    || !inRange(num(c.get("kilomters")), f.get("fromkm"), f.get("tokm"))
                    || !inRange(price, f.get("fromprice"), f.get("toprice"))
                    || !name.isEmpty() && !(str(c.get("name")) + "\n" + str(c.get("body"))).toLowerCase().contains(name)) {
                continue;
            }
            out.add(carJson(c));
        }
        int from = Math.max(0, (int) num(f.get("last_id"))) * PAGE_SIZE;
        return new ArrayList<>(out.subList(Math.min(from, out.size()), Math.min(from + PAGE_SIZE, out.size())));
    }

    /** A filter value outside (low, high) means "any". */
    private static boolean same(Map<String, Object> c, String key, String want, double low, double high) {
        double v = num(want, low);
        return v <= low || v >= high || num(c.get(key)) == v;
    }

    /** Inclusive bounds; 0, "" and "null" mean no bound. */
    private static boolean inRange(double v, String from, String to) {
        return (num(from) <= 0 || v >= num(from)) && (num(to) <= 0 || v <= num(to));
    }

    private List<Map<String, Object>> sorted(int sort) {
        List<Map<String, Object>> cars = new ArrayList<>(rows("cars"));
        Comparator<Map<String, Object>> newest = Comparator.comparing((Map<String, Object> c) -> str(c.get("created_at"))).thenComparingLong(ListingsServer::id).reversed();
        Comparator<Map<String, Object>> cheap = Comparator.comparingDouble(c -> prices(c)[0]);
        cars.sort(sort == 1 ? cheap.thenComparing(newest) : sort == 2 ? cheap.reversed().thenComparing(newest) : newest);
        return cars;
    }

    /** The car's price in YER, USD and SR, converted with the server's rates. */
    private double[] prices(Map<String, Object> c) {
        int cur = (int) num(c.get("currency"));
        double yer = num(c.get("price")) * rates[cur >= 0 && cur <= 2 ? cur : 0];
        return new double[]{yer, yer / rates[1], yer / rates[2]};
    }

    private Map<String, Object> carJson(Map<String, Object> c) {
        Map<String, Object> o = new LinkedHashMap<>(c);
        double[] p = prices(c);
        o.put("YER", Math.round(p[0]));
        o.put("USD", Math.round(p[1]));
        o.put("SR", Math.round(p[2]));
        Map<String, Object> u = find(rows("users"), str(c.get("user_id")));
        if (u != null) o.put("user", pick(u, "id", "name", "tel", "image"));
        return o;
    }

    private void setField(Map<String, Object> car, String key, String value) {
        if (TEXT_FIELDS.contains(key)) car.put(key, text(value));
        else if (key.equals("price") || key.equals("kilomters")) car.put(key, num(value));
        else car.put(key, (long) num(value));
        touch(car);
    }

    private void setCover(Map<String, Object> car, byte[] b) {
        car.put("cover_image_id", ++nextImageId);
        car.put("cover_image", store(b, nextImageId));
        touch(car);
    }

    private void addImage(Map<String, Object> car, byte[] b) {
        gallery(car).add(obj("id", ++nextImageId, "p_id", id(car), "name", store(b, nextImageId)));
        touch(car);
    }

    /** Keeps an upload in memory under a new name, served back under /storage/gimages/large/. */
    private String store(byte[] b, long imageId) {
        String name = "up" + imageId + ".jpg";
        uploads.put(name, b);
        return name;
    }

    private void touch(Map<String, Object> car) {
        car.put("updated_at", now());
    }

    private Map<String, Object> ownCar(Map<String, String> f) {
        Map<String, Object> car = find(rows("cars"), f.get("cid"));
        return car != null && num(car.get("user_id")) == num(f.get("uid")) ? car : null;
    }

    private Map<String, Object> image(Map<String, Object> car, String iid) {
        return find(gallery(car), iid);
    }

    private Map<String, Object> userByEmail(String email) {
        for (Map<String, Object> u : rows("users")) {
            if (str(u.get("email")).equalsIgnoreCase(text(email).trim())) return u;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> rows(String table) {
        return (List<Map<String, Object>>) (List<?>) data.get(table);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> gallery(Map<String, Object> car) {
        return (List<Map<String, Object>>) (List<?>) car.get("images");
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String id) {
        for (Map<String, Object> m : list) {
            if (id(m) == num(id) && id(m) > 0) return m;
        }
        return null;
    }

    private static Map<String, Object> pick(Map<String, Object> m, String... keys) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (String k : keys) o.put(k, m.get(k));
        return o;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static long id(Map<String, Object> m) {
        return (long) num(m.get("id"));
    }

    /** A number from a JSON value or a request field; anything else is 0. */
    private static double num(Object v) {
        return num(v, 0);
    }

    private static double num(Object v, double otherwise) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        try {
            return Double.parseDouble(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String str(Object v) {
        return v == null ? "" : String.valueOf(v);
    }

    /** A request text; a missing value and the literal "null" are empty. */
    private static String text(String v) {
        return v == null || v.equals("null") ? "" : v;
    }

    private static int imageIndex(String key) {
        String digits = key.replaceAll("\\D", "");
        return digits.isEmpty() ? -1 : Integer.parseInt(digits);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** multipart/form-data: text parts into form (UTF-8), parts with a filename into files, bytes as sent. */
    private static void multipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> files) {
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') return;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headersEnd);
            if (headersEnd < 0 || next < 0) return;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(headers);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
            if (name.find()) {
                if (headers.matches("(?is).*filename=.*")) files.put(name.group(1), content);
                else form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static void json(HttpExchange x, int code, Object value) throws IOException {
        StringBuilder b = new StringBuilder();
        Json.write(b, value);
        send(x, code, "application/json; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    /** A small JSON reader (objects as LinkedHashMap, arrays as ArrayList, Long or Double) and writer. */
    private static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                boolean isObject = c == '{';
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == (isObject ? '}' : ']')) {
                    i++;
                } else {
                    do {
                        if (isObject) {
                            String k = (String) value();
                            ws();
                            if (s.charAt(i++) != ':') throw new IllegalArgumentException("':' expected at " + i);
                            m.put(k, value());
                        } else {
                            l.add(value());
                        }
                        ws();
                    } while (s.charAt(i++) == ',');
                    if (s.charAt(i - 1) != (isObject ? '}' : ']')) throw new IllegalArgumentException("bad JSON at " + i);
                }
                return isObject ? m : l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; (c = s.charAt(i++)) != '"'; ) {
                    if (c != '\\') {
                        b.append(c);
                        continue;
                    }
                    c = s.charAt(i++);
                    if (c == 'u') {
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    } else {
                        b.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
                    }
                }
                return b.toString();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("bad JSON at " + i);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        static void write(StringBuilder b, Object v) {
            if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep);
                    write(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                String sep = "";
                for (Object o : (List<?>) v) {
                    b.append(sep);
                    write(b, o);
                    sep = ",";
                }
                b.append(']');
            } else if (v instanceof Double && (Double) v == Math.rint((Double) v) && Math.abs((Double) v) < 1e15) {
                b.append(((Double) v).longValue());
            } else if (v == null || v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else {
                b.append('"');
                for (char c : v.toString().toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }
    }
}
