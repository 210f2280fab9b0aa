// Stands in for the app's server (its API and its image hosts), which is not available here: a
// small in-memory HTTP server on localhost that answers every HttpService call and serves the
// image files, computing each answer from stubs/server/catalogue.csv and the request.
package ru.pelvaFen.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Serves the app's HTTP API and image files from memory, using data read once from
 * stubs/server/catalogue.csv at construction. start binds localhost on the base URL's port once
 * per JVM; if that port is taken, it returns an instance with no listener of its own. handle
 * merges query and form parameters, with body values replacing query values of the same name. It
 * then routes by path to a JSON answer or to a generated image. Any RuntimeException becomes a 500
 * plain-text reply. Shared mutable state is the per-image user votes, which rate stores and top()
 * averages with the catalogue score, and the set of issued captcha numbers, from which forgot
 * removes a number only when the password matches, so each number passes at most once.
 */
public class StandInServer {

    /** The app's password (HttpHelper.PASS) and the header key (EncryptHelper). */
    static final String PASS = "fon-app-2";
    static final byte[] KEY = "pelva".getBytes(StandardCharsets.US_ASCII);
    /** Images per page: a page ends at spn and holds spn - PAGE .. spn - 1. */
    static final int PAGE = 100;

    private static StandInServer sRunning;

    static class Image {
        String id, name, author, license;
        int lang, section, width, height, crop, likes, down, votes, score;
        int[][] colors;
        final Map<String, Integer> userVotes = new ConcurrentHashMap<>();

        synchronized float top() {
            int count = votes + userVotes.size();
            int sum = score;
            for (int v : userVotes.values()) sum += v;
            return count == 0 ? 0 : Math.round(sum * 10f / count) / 10f;
        }
    }

    private final String mBase;
    private final Gson mGson = new Gson();
    private final List<Image> mImages = new ArrayList<>();
    private final Map<Integer, String[]> mSections = new HashMap<>();
    private final Map<String, String[]> mDevices = new LinkedHashMap<>();
    private final Map<String, String> mUsers = new ConcurrentHashMap<>();
    private final Set<Integer> mCaptchas = Collections.synchronizedSet(new HashSet<>());
    private final Random mRandom = new Random();
    /** The developers' message sent with each page of images (data line "warn"), or null. */
    private Map<String, String> mWarning;
    private HttpServer mHttp;

    private StandInServer(String baseUrl) throws IOException {
        mBase = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        for (String line : Files.readAllLines(Paths.get("stubs/server/catalogue.csv"), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] f = line.split(";");
            switch (f[0]) {
                case "sec":
                    mSections.put(Integer.parseInt(f[1]), new String[]{f[2], f[3]});
                    break;
                case "res":
                    mDevices.put(f[1], new String[]{f[2], f[3], f[4]});
                    break;
                case "user":
                    mUsers.put(f[1], f[2]);
                    break;
                case "warn":
                    mWarning = new HashMap<>();
                    mWarning.put("bg-color", f[1]);
                    mWarning.put("font-color", f[2]);
                    mWarning.put("en", f[3]);
                    mWarning.put("ru", f[4]);
                    mWarning.put("ua", f[5]);
                    break;
                case "img":
                    Image im = new Image();
                    im.id = f[1];
                    im.name = f[2];
                    im.lang = Integer.parseInt(f[3]);
                    im.section = Integer.parseInt(f[4]);
                    im.width = Integer.parseInt(f[5]);
                    im.height = Integer.parseInt(f[6]);
                    String[] cs = f[7].split(" ");
                    im.colors = new int[cs.length][];
                    for (int i = 0; i < cs.length; i++) im.colors[i] = rgb(cs[i]);
                    im.crop = Integer.parseInt(f[8]);
                    im.likes = Integer.parseInt(f[9]);
                    im.down = Integer.parseInt(f[10]);
                    im.votes = Integer.parseInt(f[11]);
                    im.score = Integer.parseInt(f[12]);
                    im.author = f[13];
                    im.license = f[14];
                    mImages.add(im);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts the server on the port of baseUrl (once per JVM). If the port is already served, by a
     * stand-in loaded in another class loader, that one keeps serving.
     */
    public static synchronized StandInServer start(String baseUrl) {
        if (sRunning != null) return sRunning;
        try {
            StandInServer server = new StandInServer(baseUrl);
            URI uri = URI.create(server.mBase);
            try {
                server.mHttp = HttpServer.create(new InetSocketAddress("localhost", uri.getPort()), 0);
            } catch (BindException e) {
                sRunning = server;
                return server;
            }
            server.mHttp.createContext("/", server::handle);
            server.mHttp.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            server.mHttp.start();
            sRunning = server;
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (sRunning != null && sRunning.mHttp != null) sRunning.mHttp.stop(0);
        sRunning = null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = params(ex);
            String path = ex.getRequestURI().getPath();
            switch (path) {
                case "/api/images":
                    json(ex, 200, images(p));
                    return;
                case "/api/info":
                    Image im = find(p.get("id"));
                    Map<String, Object> res = new HashMap<>();
                    res.put("id", im == null ? null : info(im, p.get("user"), p.get("lang")));
                    json(ex, 200, res);
                    return;
                case "/api/rate":
                    rate(ex, p);
                    return;
                case "/api/sections":
                    json(ex, 200, sections(p.get("lang"), p.get("langDef")));
                    return;
                case "/api/captcha":
                    captcha(ex);
                    return;
                case "/api/forgot":
                    json(ex, 200, forgot(p));
                    return;
                case "/api/reg":
                    String id = p.get("id");
                    boolean ok = !empty(p.get("key")) && !empty(id);
                    if (ok) mUsers.putIfAbsent(id, "");
                    json(ex, 200, ok ? "ok" : "error");
                    return;
                case "/api/delete":
                    String user = p.get("user");
                    boolean known = user != null && mUsers.remove(user) != null;
                    json(ex, 200, Collections.singletonMap("mess", known ? "ok" : "Unknown user"));
                    return;
                default:
                    imageFile(ex, path);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    /** One page of the catalogue, filtered and ordered by the search parameters. */
    private Map<String, Object> images(Map<String, String> p) {
        Map<String, Object> res = new HashMap<>();
        int spn = num(p.get("spn"), 0);
        if (spn <= 0) {
            res.put("mass", "Bad page");
            return res;
        }
        List<Image> list = new ArrayList<>();
        String text = p.get("sch");
        int lang = num(p.get("lang"), 0);
        List<String> words = new ArrayList<>();
        if (!empty(text)) {
            Matcher m = Pattern.compile("%(\\d+)%").matcher(text);
            if (m.find()) lang = Integer.parseInt(m.group(1));
            for (String w : m.replaceAll(" ").toLowerCase(Locale.ROOT).split("[\\s,]+")) {
                if (!w.isEmpty()) words.add(w);
            }
        }
        int[] color = empty(p.get("color")) ? null : color(p.get("color"));
        Image sim = empty(p.get("sim")) ? null : find(p.get("sim"));
        int section = num(p.get("nrzr"), 0);
        int w = num(p.get("w"), 0), h = num(p.get("h"), 0);
        for (Image im : mImages) {
            if (section > 0 && im.section != section) continue;
            if (lang > 0 && !words.isEmpty() && im.lang != lang) continue;
            if (!words.stream().allMatch(word -> tags(im).stream().anyMatch(t -> t.contains(word)))) continue;
            if (color != null && nearest(im, color) > 100) continue;
            if (sim != null && (sim == im || im.section != sim.section)) continue;
            if (w > 0 && h > 0 && !fits(im, w, h)) continue;
            list.add(im);
        }
        switch (num(p.get("top"), 0)) {
            case 1:
                list.sort(Comparator.comparingInt((Image i) -> i.down).reversed());
                break;
            case 2:
                list.sort(Comparator.comparingDouble((Image i) -> i.top()).reversed());
                break;
            case 3:
                String seed = p.get("seed");
                Collections.shuffle(list, empty(seed) ? mRandom : new Random(seed.hashCode()));
                break;
            default:
                Collections.reverse(list);
        }
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = Math.max(0, spn - PAGE); i < Math.min(spn, list.size()); i++) {
            Image im = list.get(i);
            Map<String, Object> o = new HashMap<>();
            o.put("id", im.id);
            o.put("top", im.top());
            o.put("like", im.likes);
            o.put("down", im.down);
            o.put("crop", im.crop);
            o.put("vote", vote(im, p.get("user")));
            // the app reports no likes to the server, so none is recorded for any user
            o.put("liked", "no");
            page.add(o);
        }
        res.put("id", page);
        if (mWarning != null) res.put("warning", mWarning);
        return res;
    }

    private Map<String, Object> info(Image im, String user, String lang) {
        Map<String, Object> o = new HashMap<>();
        o.put("id", im.id);
        o.put("crop", im.crop);
        o.put("domain", mBase + "s1/");
        List<String> res = new ArrayList<>();
        for (String[] group : mDevices.values()) {
            for (String r : group[2].split(" ")) {
                int[] s = size(r);
                if (fits(im, s[0], s[1]) && !res.contains(r)) res.add(r);
            }
        }
        o.put("res", String.join(",", res));
        o.put("name", im.name);
        o.put("lang", im.lang);
        String[] names = mSections.get(im.section);
        o.put("rzr", names == null ? null : names["ru".equals(lang) ? 1 : 0]);
        o.put("nrzr", im.section);
        o.put("user", im.author);
        o.put("license", im.license);
        o.put("likes", im.likes);
        o.put("down", im.down);
        String[] colors = new String[im.colors.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = im.colors[i][0] + "," + im.colors[i][1] + "," + im.colors[i][2];
        }
        o.put("colors", colors);
        o.put("vote", vote(im, user));
        o.put("top", im.top());
        o.put("like", "no");
        return o;
    }

    /** Stores the user's vote (1..10, a later vote replaces it) and answers the new average. */
    private void rate(HttpExchange ex, Map<String, String> p) throws IOException {
        Image im = find(p.get("id"));
        int rating = num(p.get("rating"), 0);
        if (im == null || rating < 1 || rating > 10) {
            json(ex, 400, Collections.singletonMap("mass", "Bad rating"));
            return;
        }
        synchronized (im) {
            im.userVotes.put(empty(p.get("user")) ? "" : p.get("user"), rating);
        }
        Map<String, Object> o = new HashMap<>();
        o.put("id", im.id);
        o.put("vote", rating);
        o.put("top", im.top());
        json(ex, 200, o);
    }

    private Map<String, Object> sections(String lang, String langDef) {
        String l = "ru".equals(lang) || (empty(lang) && "ru".equals(langDef)) ? "ru" : "en";
        Map<String, Object> options = new LinkedHashMap<>();
        for (Map.Entry<String, String[]> e : mDevices.entrySet()) {
            List<Map<String, Integer>> img = new ArrayList<>();
            for (String r : e.getValue()[2].split(" ")) {
                int[] s = size(r);
                Map<String, Integer> m = new LinkedHashMap<>();
                m.put("width", s[0]);
                m.put("height", s[1]);
                img.add(m);
            }
            Map<String, Object> option = new LinkedHashMap<>();
            option.put("name", e.getValue()["ru".equals(l) ? 1 : 0]);
            option.put("img", img);
            options.put(e.getKey(), option);
        }
        return Collections.singletonMap("value", Collections.singletonMap("option", options));
    }

    private static final String[] DIGITS = {"01110100011001110101110011000101110", "00100011000010000100001000010001110",
            "01110100010000100010001000100011111", "11111000100010000010000011000101110", "00010001100101010010111110001000010",
            "11111100001111000001000011000101110", "00110010001000011110100011000101110", "11111000010001000100010000100001000",
            "01110100011000101110100011000101110", "01110100011000101111000010001001100"};

    /** A random number drawn as a PNG; the number goes, encrypted, into the "Captcha" header. */
    private void captcha(HttpExchange ex) throws IOException {
        int number = 1000 + mRandom.nextInt(9000);
        mCaptchas.add(number);
        String text = String.valueOf(number);
        BufferedImage img = new BufferedImage(140, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(235, 235, 225));
        g.fillRect(0, 0, 140, 50);
        g.setColor(new Color(60, 60, 120));
        for (int d = 0; d < text.length(); d++) {
            String bits = DIGITS[text.charAt(d) - '0'];
            for (int i = 0; i < bits.length(); i++) {
                if (bits.charAt(i) == '1') g.fillRect(12 + d * 32 + (i % 5) * 4, 11 + (i / 5) * 4 + mRandom.nextInt(3), 4, 4);
            }
        }
        for (int i = 0; i < 4; i++) g.drawLine(0, mRandom.nextInt(50), 140, mRandom.nextInt(50));
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) data[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        send(ex, 200, "image/png", out.toByteArray(), Base64.getEncoder().encodeToString(data));
    }

    private Map<String, Object> forgot(Map<String, String> p) {
        Map<String, Object> o = new HashMap<>();
        boolean isRu = "ru".equals(p.get("lang"));
        String login = p.get("login") == null ? "" : p.get("login").trim();
        if (!PASS.equals(p.get("pass"))) {
            o.put("mass", "Access denied");
        } else if (!mCaptchas.remove(num(p.get("captcha"), -1))) {
            o.put("mass", isRu ? "Неверный код с картинки" : "Wrong code from the picture");
        } else if (!mUsers.containsValue(login.toLowerCase(Locale.ROOT)) || login.isEmpty()) {
            o.put("mass", isRu ? "Пользователь с таким e-mail не найден" : "No account with this e-mail");
        } else {
            o.put("success", true);
            return o;
        }
        o.put("success", false);
        return o;
    }

    /** /sN/WxH/id.jpg (preview) or /sN/id.jpg (original size): a plain JPEG in the image's colour. */
    private void imageFile(HttpExchange ex, String path) throws IOException {
        Matcher m = Pattern.compile("/s\\d+/(?:(\\d+)x(\\d+)/)?([^/]+)\\.jpg").matcher(path);
        Image im = m.matches() ? find(m.group(3)) : null;
        if (im == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        int w = m.group(1) == null ? im.width : Math.min(4000, Integer.parseInt(m.group(1)));
        int h = m.group(1) == null ? im.height : Math.min(4000, Integer.parseInt(m.group(2)));
        BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(im.colors[0][0], im.colors[0][1], im.colors[0][2]));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        send(ex, 200, "image/jpeg", out.toByteArray(), null);
    }

    // --- helpers ---

    /** The vote the user has given the image, 0 when none. */
    private static int vote(Image im, String user) {
        Integer vote = user == null ? null : im.userVotes.get(user);
        return vote == null ? 0 : vote;
    }

    private Image find(String id) {
        for (Image im : mImages) if (im.id.equals(id)) return im;
        return null;
    }

    private static List<String> tags(Image im) {
        List<String> tags = new ArrayList<>();
        for (String t : im.name.toLowerCase(Locale.ROOT).split(",")) tags.add(t.trim());
        return tags;
    }

    /** The image covers a w x h screen in either orientation. */
    private static boolean fits(Image im, int w, int h) {
        return Math.max(im.width, im.height) >= Math.max(w, h) && Math.min(im.width, im.height) >= Math.min(w, h);
    }

    private static double nearest(Image im, int[] c) {
        double best = Double.MAX_VALUE;
        for (int[] k : im.colors) {
            best = Math.min(best, Math.sqrt(Math.pow(k[0] - c[0], 2) + Math.pow(k[1] - c[1], 2) + Math.pow(k[2] - c[2], 2)));
        }
        return best;
    }

    /** "r,g,b" or an Android colour int; "0" means no colour. */
    private static int[] color(String s) {
        if (s.contains(",")) return rgb(s);
        long v = Long.parseLong(s.trim());
        if (v == 0) return null;
        return new int[]{(int) (v >> 16) & 0xff, (int) (v >> 8) & 0xff, (int) v & 0xff};
    }

    private static int[] rgb(String s) {
        String[] p = s.split(",");
        return new int[]{Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim())};
    }

    private static int[] size(String wxh) {
        String[] p = wxh.split("x");
        return new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1])};
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty() || s.equals("0");
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        byte[] body = ex.getRequestBody().readAllBytes();
        for (String part : new String[]{query, new String(body, StandardCharsets.UTF_8)}) {
            if (part == null || part.isEmpty()) continue;
            for (String kv : part.split("&")) {
                int i = kv.indexOf('=');
                if (i <= 0) continue;
                p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return p;
    }

    private void json(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", mGson.toJson(body).getBytes(StandardCharsets.UTF_8), null);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body, String captcha) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (captcha != null) ex.getResponseHeaders().set("Captcha", captcha);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
