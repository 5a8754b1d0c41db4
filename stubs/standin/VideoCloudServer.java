/*
 * Stand-in for the video cloud's server (mobile.php, the v1 stream and camera API, the alarm map,
 * the geocoder, a home camera's Wi-Fi form and the push-to-talk audio receiver). The real cloud,
 * which signs users in and commands their cameras, can't be had here, so this one keeps accounts,
 * cameras and alarm events in memory, loaded from a seed file (alarm times in seconds before the
 * server's start; a camera is by default online, stream type "1", 1280x720, private, not PTZ), and
 * computes every answer from that state and the request.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class VideoCloudServer {

    static class Alarm { long ago, len, start, end; int depth; }
    static class Cam {
        String devcode, name, stream_type, url, pzt, pzt_port, latitude, longitude, address, pub_flag, cloud_id;
        Integer status;
        int width, height;
        List<Alarm> alarms;
    }
    static class Sub { int id; String login, password; List<String> cameras; }
    static class Account {
        int id; String login, password, allcost; List<Sub> subs; List<Cam> cameras;
        /** A billing answer, never read from the seed: every account starts unpaid. */
        transient String balance = "0.00";
    }
    static class Seed { List<Account> accounts; }
    static class Reply {
        final int code; final String type; final byte[] body;
        Reply(int code, String type, String body) { this(code, type, body.getBytes(StandardCharsets.UTF_8)); }
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    private static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8";
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<Account> accounts;
    private final Map<String, List<String>> ptz = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> audio = new HashMap<>();
    private Map<String, String> wifi;
    private int added;
    private HttpServer http;
    private ServerSocket audioSocket;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private VideoCloudServer(String seedFile) throws IOException {
        try (Reader r = new FileReader(seedFile, StandardCharsets.UTF_8)) {
            accounts = gson.fromJson(r, Seed.class).accounts;
        }
        long now = System.currentTimeMillis() / 1000;
        for (Account a : accounts) {
            a.password = md5(a.password);
            if (a.subs == null) a.subs = new ArrayList<>();
            if (a.cameras == null) a.cameras = new ArrayList<>();
            for (Sub s : a.subs) s.password = md5(s.password);
            for (Cam c : a.cameras) {
                fill(c);
                for (Alarm al : c.alarms) {
                    al.start = now - al.ago;
                    al.end = al.start + al.len;
                }
            }
        }
    }

    public static VideoCloudServer start(int port, int audioPort, String seedFile) throws IOException {
        final VideoCloudServer s = new VideoCloudServer(seedFile);
        s.audioSocket = new ServerSocket(audioPort);
        s.http = HttpServer.create(new InetSocketAddress(port), 0);
        s.http.setExecutor(s.pool);
        s.http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                s.serve(ex);
            }
        });
        s.http.start();
        s.pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = s.audioSocket.accept();
                        s.pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                s.receiveAudio(socket);
                            }
                        });
                    }
                } catch (IOException closed) {
                    // stop() closed the socket
                }
            }
        });
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public int audioPort() { return audioSocket.getLocalPort(); }

    public void stop() {
        http.stop(0);
        try {
            audioSocket.close();
        } catch (IOException ignored) {
            // already closed
        }
        pool.shutdownNow();
    }

    public synchronized List<String> ptzCommands(String ip) {
        return ptz.containsKey(ip) ? new ArrayList<>(ptz.get(ip)) : new ArrayList<String>();
    }

    public synchronized Map<String, String> wifiSettings() { return wifi; }

    public byte[] audio(String cloudId) {
        synchronized (audio) {
            return audio.containsKey(cloudId) ? audio.get(cloudId).toByteArray() : new byte[0];
        }
    }

    /** Accounts start unpaid; only a caller such as a test tops one up. */
    public synchronized void setBalance(int uid, String balance) {
        for (Account a : accounts) if (a.id == uid) a.balance = balance;
    }

    public synchronized void addAlarm(String devcode, long startSec, long endSec, int depth) {
        Alarm a = new Alarm();
        a.start = startSec;
        a.end = endSec;
        a.depth = depth;
        camera(devcode).alarms.add(a);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        VideoCloudServer s = start(port, args.length > 2 ? Integer.parseInt(args[2]) : port + 1, args[1]);
        System.out.println("Video cloud stand-in on http://0.0.0.0:" + s.port() + "/ (mobile.php, v1/, device/alarm/map/,"
                + " geocode/, form/WifiCfg), push-to-talk receiver on TCP port " + s.audioPort());
    }

    // Push-to-talk: the first line names the cloud id, the rest of the connection is u-law audio.
    private void receiveAudio(Socket socket) {
        try (Socket sk = socket; InputStream in = sk.getInputStream()) {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) line.write(c);
            String id = line.toString("UTF-8").trim();
            byte[] buf = new byte[4096];
            for (int n = in.read(buf); n != -1; n = in.read(buf)) {
                synchronized (audio) {
                    if (!audio.containsKey(id)) audio.put(id, new ByteArrayOutputStream());
                    audio.get(id).write(buf, 0, n);
                }
            }
        } catch (IOException ignored) {
            // the sender went away
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            List<String> p = new ArrayList<>();
            for (String seg : ex.getRequestURI().getRawPath().substring(1).split("/", -1)) {
                p.add(URLDecoder.decode(seg.replace("+", "%2B"), "UTF-8"));
            }
            InetAddress local = ex.getLocalAddress().getAddress();
            String ip = local instanceof Inet4Address ? local.getHostAddress() : "127.0.0.1";
            synchronized (this) {
                r = answer(p, q, ex.getRequestHeaders().getFirst("Host"), ip);
            }
        } catch (RuntimeException e) {
            r = new Reply(400, TEXT, "bad request: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        ex.getResponseBody().write(r.body);
        ex.close();
    }

    private Reply answer(List<String> p, Map<String, String> q, String hostPort, String ip) throws IOException {
        String host = hostPort.replaceAll(":\\d+$", "");
        String path = String.join("/", p);
        if (path.equals("mobile.php")) return mobile(q.get("request"), q);
        if (path.equals("geocode/json")) return geocode(q.get("latlng"));
        if (path.equals("form/WifiCfg")) {
            wifi = new LinkedHashMap<>(q);
            String ssid = q.get("WifiSSID");
            return text(ssid == null || ssid.isEmpty() ? "Enter the network name" : "The camera will restart and join " + ssid);
        }
        if (p.size() == 6 && path.startsWith("device/alarm/map/")) {
            return alarmMap(camera(p.get(3)), Long.parseLong(p.get(4)), Long.parseLong(p.get(5)));
        }
        if (p.size() < 4 || !p.get(0).equals("v1")) return notFound();
        String what = p.get(1) + "/" + p.get(2);
        if (what.equals("camera/ptz_to_rtsp")) {
            if (p.size() != 7 || p.subList(3, 7).contains("")) {
                return json("Fill in the camera's address, port, login and password");
            }
            return json("rtsp://" + p.get(5) + ":" + p.get(6) + "@" + p.get(3) + ":" + p.get(4) + "/onvif1");
        }
        if (what.equals("camera/get_cloud_server")) {
            String cloudId = String.join("/", p.subList(3, p.size()));
            for (Account a : accounts) for (Cam c : a.cameras) if (c.cloud_id.equals(cloudId)) return json(host);
            return notFound();
        }
        if (what.equals("stream/ptz") && p.size() == 9) {
            String cam = p.get(5);
            if (!ptz.containsKey(cam)) ptz.put(cam, new ArrayList<String>());
            ptz.get(cam).add(p.get(4));
            return json(p.get(4) + " sent to " + cam + ":" + p.get(6));
        }
        // thumb/{n}/{scale}/{devcode} and poster/{n}/{devcode} end with the devcode, the others start with it
        Cam c = camera(p.get(what.equals("stream/thumb") || what.equals("stream/poster") ? p.size() - 1 : 3));
        if (c == null) return notFound();
        switch (what) {
            case "stream/url_rtmp":
                return json("rtmp://" + host + ":1935/live");
            case "stream/url_hls":
                return json("http://" + hostPort + "/v1/stream/live/" + c.devcode + "/index.m3u8");
            case "stream/url_dvr_hls":
                return json("http://" + hostPort + "/v1/stream/dvr/" + c.devcode + "/" + p.get(4) + "/" + p.get(5) + "/index.m3u8");
            case "stream/live":
                long seq = System.currentTimeMillis() / 10000;
                return playlist(c.devcode, seq * 10, 30, seq, "");
            case "stream/dvr":
                return playlist(c.devcode, Long.parseLong(p.get(4)), Long.parseLong(p.get(5)), 0, "#EXT-X-ENDLIST\n");
            case "stream/info":
                Map<String, Integer> video = new LinkedHashMap<>();
                video.put("width", c.width);
                video.put("height", c.height);
                return json(one("orign", one("message", one("codec", one("video", video)))));
            case "stream/server":
                return json(ip);
            case "stream/thumb":
                return png(c, 160, 90);
            case "stream/poster":
                return png(c, 320, 180);
            case "camera/get_cloud_id":
                return json(c.cloud_id);
            default:
                return notFound();
        }
    }

    private Reply mobile(String request, Map<String, String> q) {
        String login = q.get("login"), pass = q.get("password"), email = q.get("email");
        if ("auth".equals(request)) {
            for (Account a : accounts) {
                if (a.login.equals(login) && a.password.equalsIgnoreCase(pass)) return text("" + a.id);
                for (Sub s : a.subs) {
                    if (s.login.equals(login) && s.password.equalsIgnoreCase(pass)) return text(a.id + "," + s.id);
                }
            }
            return text("");
        }
        if ("reg".equals(request)) {
            if (email == null || email.trim().isEmpty() || pass == null || pass.isEmpty()) {
                return text("Enter an e-mail and a password");
            }
            int id = 0;
            for (Account a : accounts) {
                id = Math.max(id, a.id);
                boolean taken = a.login.equalsIgnoreCase(email);
                for (Sub s : a.subs) {
                    id = Math.max(id, s.id);
                    taken |= s.login.equalsIgnoreCase(email);
                }
                if (taken) return text("An account with " + email + " already exists");
            }
            Account a = new Account();
            a.id = id + 1;
            a.login = email;
            a.password = pass;
            a.allcost = "0.00";
            a.subs = new ArrayList<>();
            a.cameras = new ArrayList<>();
            accounts.add(a);
            return text("Account " + email + " created, you can sign in now");
        }
        if ("pubDevices".equals(request)) {
            List<Map<String, String>> list = new ArrayList<>();
            for (Account acc : accounts) {
                for (Cam c : acc.cameras) {
                    if (!"1".equals(c.pub_flag) || c.latitude == null || c.longitude == null) continue;
                    Map<String, String> m = new LinkedHashMap<>();
                    m.put("devcode", c.devcode);
                    m.put("name", c.name);
                    m.put("url", c.url);
                    m.put("lat", c.latitude);
                    m.put("lon", c.longitude);
                    m.put("address", c.address);
                    list.add(m);
                }
            }
            return json(list);
        }
        Account a = null;
        for (Account x : accounts) if (String.valueOf(x.id).equals(q.get("uid"))) a = x;
        if (a == null) return "adddev".equals(request) || "dev_edit".equals(request) ? text("Unknown user") : notFound();
        if ("account".equals(request)) {
            Calendar midnight = Calendar.getInstance();
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            Map<String, String> m = new LinkedHashMap<>();
            m.put("balance", a.balance);
            m.put("last_discount_date", "" + midnight.getTimeInMillis() / 1000);
            m.put("allcost", a.allcost);
            return json(m);
        }
        if ("dev".equals(request)) {
            String sub = q.get("sub_user");
            List<String> only = sub == null ? null : new ArrayList<String>();
            for (Sub s : a.subs) if (String.valueOf(s.id).equals(sub)) only = s.cameras;
            List<Map<String, Object>> list = new ArrayList<>();
            for (Cam c : a.cameras) {
                if (only != null && !only.contains(c.devcode)) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("devcode", c.devcode);
                m.put("stream_type", c.stream_type);
                m.put("url", c.url);
                m.put("name", c.name);
                m.put("pzt", c.pzt);
                m.put("pzt_port", c.pzt_port);
                m.put("latitude", c.longitude == null ? null : c.latitude);
                m.put("longitude", c.latitude == null ? null : c.longitude);
                m.put("pub_flag", c.pub_flag);
                m.put("status", c.status);
                list.add(m);
            }
            return json(list);
        }
        if ("adddev".equals(request)) {
            String url = new String(Base64.getMimeDecoder().decode(q.get("url")), StandardCharsets.UTF_8).trim();
            // rtsp://[login:password@]host[:port][/path]
            Matcher m = Pattern.compile("(?i)rtsp://(?:.*@)?([^:/@]+)(?::\\d*)?(?:/.*)?").matcher(url);
            String camHost = m.matches() ? m.group(1) : null;
            if (camHost == null) return text("The camera was not added: " + url + " is not an rtsp:// address with a host");
            Cam c = new Cam();
            c.devcode = "dev" + (++added);
            c.name = camHost;
            c.url = url;
            fill(c);
            a.cameras.add(c);
            return text("Camera <b>" + camHost + "</b> added as " + c.devcode);
        }
        if ("dev_edit".equals(request)) {
            Cam c = null;
            for (Cam x : a.cameras) if (x.devcode.equals(q.get("devcode"))) c = x;
            if (c == null) return text("Camera " + q.get("devcode") + " not found");
            if (q.containsKey("name") && !q.get("name").isEmpty()) c.name = q.get("name");
            if (!q.containsKey("latitude")) return text("Camera " + c.name + " saved");
            c.latitude = q.get("latitude");
            c.longitude = q.get("longitude");
            c.address = q.get("address");
            c.pub_flag = "1".equals(q.get("pub_flag")) ? "1" : "0";
            return text("Camera " + c.name + " placed on the " + (c.pub_flag.equals("1") ? "public " : "") + "map");
        }
        return notFound();
    }

    // Starts within [start, end] give s=1 with the depth, ends give s=0; each value is itself JSON text.
    private Reply alarmMap(Cam c, long start, long end) {
        if (c == null) return notFound();
        Map<String, String> message = new TreeMap<>();
        for (Alarm a : c.alarms) {
            if (a.start >= start && a.start <= end) {
                Map<String, String> v = new LinkedHashMap<>();
                v.put("s", "1");
                v.put("p", gson.toJson(one("Area", one("ActivePrecent", a.depth))));
                message.put("" + a.start, gson.toJson(v));
            }
            if (a.end >= start && a.end <= end) message.put("" + a.end, gson.toJson(one("s", "0")));
        }
        Map<String, Object> doc = new LinkedHashMap<>();
        doc.put("code", 200);
        doc.put("message", message);
        return json(gson.toJson(doc));
    }

    private Reply geocode(String latlng) {
        List<Object> results = new ArrayList<>();
        try {
            String[] ll = latlng.split(",");
            double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
            // Google's Geocoding API answers a reverse lookup with street addresses, but this stub
            // only restates the coordinates. For example, latlng "-33.5,151.25" gives "33.50000 S,
            // 151.25000 E". A latlng that is missing or does not split into two numbers gives no
            // result and the status INVALID_REQUEST.
            results.add(one("formatted_address", String.format(Locale.US, "%.5f %s, %.5f %s",
                    Math.abs(lat), lat < 0 ? "S" : "N", Math.abs(lng), lng < 0 ? "W" : "E")));
        } catch (RuntimeException e) {
            results.clear();
        }
        Map<String, Object> doc = new LinkedHashMap<>();
        doc.put("results", results);
        doc.put("status", results.isEmpty() ? "INVALID_REQUEST" : "OK");
        return json(doc);
    }

    private Reply playlist(String devcode, long from, long length, long sequence, String end) {
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:" + sequence + "\n");
        for (long t = 0; t < length; t += 10) {
            b.append("#EXTINF:").append(Math.min(10, length - t)).append(".0,\n").append(devcode).append('_').append(from + t).append(".ts\n");
        }
        return new Reply(200, "application/vnd.apple.mpegurl", b + end);
    }

    // A flat picture in a colour taken from the devcode, dimmed while the camera is offline.
    private Reply png(Cam c, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((c.devcode.hashCode() & 0xff) / 255f, 0.6f, c.status > 0 ? 0.9f : 0.35f);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    private void fill(Cam c) {
        if (c.stream_type == null) c.stream_type = "1";
        if (c.status == null) c.status = 1;
        if (c.pzt == null) c.pzt = "0";
        if (c.pzt_port == null) c.pzt_port = "";
        if (c.pub_flag == null) c.pub_flag = "0";
        if (c.cloud_id == null) c.cloud_id = c.devcode;
        if (c.width == 0) { c.width = 1280; c.height = 720; }
        if (c.alarms == null) c.alarms = new ArrayList<>();
    }

    private Cam camera(String devcode) {
        for (Account a : accounts) for (Cam c : a.cameras) if (c.devcode.equals(devcode)) return c;
        return null;
    }

    private static Map<String, Object> one(String key, Object value) { return Collections.singletonMap(key, value); }

    private static Reply text(String s) { return new Reply(200, TEXT, s); }

    private Reply json(Object o) { return new Reply(200, JSON, gson.toJson(o)); }

    private static Reply notFound() { return new Reply(404, TEXT, "not found"); }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] p = kv.split("=", 2);
            m.put(URLDecoder.decode(p[0], "UTF-8"), p.length < 2 ? "" : URLDecoder.decode(p[1], "UTF-8"));
        }
        return m;
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
