// Stand-in for the app's back end (api.example, server.example, upload.example, files.example, ... and
// 203.0.113.10:8080 are all this one server): state in memory, every reply computed from what was sent before.
// Requests are matched by path whatever the host; the app reaches it through the JVM's http proxy setting.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class GuardsServer {
    private static final double NEARBY_KM = 5;
    private static final int NEWS_PAGE = 10;
    private static final Random RND = new Random();

    static class User { String name, nick, security, session; int sex; }
    static class Bind { String user, contact, nick; int type; }
    static class Ev { String id, user, lat, lng, address; long time; boolean end; List<Map<String, Object>> pics = new ArrayList<>(); }
    static class Fo { String id, user, lat, lng, address; long start; Long end; Set<String> invited = new LinkedHashSet<>(), members = new LinkedHashSet<>(); }

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Gson gson = new Gson();
    private long seq = 1000;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<Bind> binds = new ArrayList<>();
    private final List<Ev> events = new ArrayList<>();
    private final Map<String, Fo> follows = new LinkedHashMap<>();
    private final Map<String, String[]> locations = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>(); // "upload/a/b/c", "avatar/<user>.jpg", "release/<path>"
    private final List<String[]> feedback = new ArrayList<>();
    private final List<Map<String, Object>> news = new ArrayList<>();
    private final List<String[]> releases = new ArrayList<>(); // {path, log, version}

    private GuardsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free port and points the JVM's http proxy setting at it. */
    public static GuardsServer start() {
        try {
            GuardsServer s = new GuardsServer(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(s.getPort()));
            System.clearProperty("http.nonProxyHosts");
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    // ---- Java API for tests and the start class ----

    public synchronized void addNews(long time, String image, String title, int type, String url) {
        news.add(map("time", "" + time, "image", image, "title", title, "type", type, "url", url));
    }

    public synchronized void addRelease(String path, String log, String version, byte[] content) {
        releases.add(new String[]{path, log, version});
        files.put("release/" + path, content);
    }

    /** The user's last position as sent, {latitude, longitude}, or null. */
    public synchronized String[] location(String userName) {
        return locations.get(userName);
    }

    /** The last SMS code sent to the phone, or null. */
    public synchronized String sms(String userName) {
        return codes.get(userName);
    }

    /** The user's security code as last set, or null. */
    public synchronized String security(String userName) {
        User u = users.get(userName);
        return u == null ? null : u.security;
    }

    public synchronized List<String> feedback(String userName) {
        List<String> l = new ArrayList<>();
        for (String[] f : feedback) if (f[0].equals(userName)) l.add(f[1]);
        return l;
    }

    /** The user's events as digests, newest first, each with its evidence paths under "pictures". */
    public synchronized List<Map<String, Object>> events(String userName) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Ev e : sorted(events, false)) {
            if (!e.user.equals(userName)) continue;
            Map<String, Object> d = digest(e);
            List<Object> pics = new ArrayList<>();
            for (Map<String, Object> p : e.pics) pics.add(p.get("picture"));
            d.put("pictures", pics);
            l.add(d);
        }
        return l;
    }

    /** Ends the user's open SOS event (the app has no call for it). */
    public synchronized void endEvent(String userName) {
        Ev e = openEvent(userName);
        if (e != null) e.end = true;
    }

    // ---- HTTP ----

    private void handle(HttpExchange x) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = x.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            Map<String, Object[]> f = new HashMap<>();
            parse(x, p, f);
            Object r = route(path, p, f);
            if (r == null) {
                code = 404;
                type = "text/plain; charset=utf-8";
                out = ("not found: " + path).getBytes(UTF_8);
            } else if (r instanceof byte[]) {
                type = path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
                out = (byte[]) r;
            } else {
                out = gson.toJson(r).getBytes(UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            type = "text/plain; charset=utf-8";
            out = String.valueOf(e).getBytes(UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        if (out.length > 0) x.getResponseBody().write(out);
        x.close();
    }

    private static void parse(HttpExchange x, Map<String, String> p, Map<String, Object[]> f) throws IOException {
        form(x.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        InputStream in = x.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        byte[] body = bo.toByteArray();
        String ct = x.getRequestHeaders().getFirst("Content-Type");
        if (ct == null || body.length == 0) return;
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (ct.startsWith("multipart/") && b.find()) {
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = new String(part.substring(0, h).getBytes(ISO_8859_1), UTF_8), val = part.substring(h + 4);
                if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
                Matcher n = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(head), fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (!n.find()) continue;
                if (fn.find()) f.put(n.group(1), new Object[]{fn.group(1), val.getBytes(ISO_8859_1)});
                else p.put(n.group(1), new String(val.getBytes(ISO_8859_1), UTF_8));
            }
        } else if (ct.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, UTF_8), p);
        }
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private synchronized Object route(String path, Map<String, String> p, Map<String, Object[]> f) {
        String u = p.get("userName"), c = p.get("contact");
        User us = u == null ? null : users.get(u);
        Bind bd = find(u, c);
        Fo fo = p.get("followId") == null ? null : follows.get(p.get("followId"));
        switch (path) {
            case "/guards/api/smscode": {
                if (empty(u)) return err("请输入手机号");
                String code = String.format("%06d", RND.nextInt(1000000));
                codes.put(u, code);
                return ok("error", code);
            }
            case "/guards/api/login": {
                String code = codes.get(u);
                if (code == null || !code.equals(p.get("password"))) return err("验证码错误");
                if (us == null) return map("isSuccess", 3, "error", "该号码未注册");
                us.session = UUID.randomUUID().toString();
                return ok("sessionId", us.session, "user", map("userName", us.name, "nickName", us.nick, "sex", us.sex));
            }
            case "/guards/api/register": {
                if (empty(u)) return err("请输入手机号");
                if (us != null) return err("该号码已注册");
                us = new User();
                us.name = u;
                users.put(u, us);
                us.nick = p.get("nickName");
                us.security = p.get("security");
                us.sex = num(p.get("sex"));
                us.session = UUID.randomUUID().toString();
                return ok("sessionId", us.session);
            }
            case "/guards/api/setinfo":
                if (us == null) return err("用户不存在");
                us.nick = p.get("nickName");
                us.sex = num(p.get("sex"));
                return ok();
            case "/guards/api/setavatar":
                if (us == null || f.get("file") == null) return err("上传失败");
                files.put("avatar/" + u + ".jpg", (byte[]) f.get("file")[1]);
                return ok();
            case "/guards/api/setsecurity": {
                String code = codes.get(u);
                if (us == null || code == null || !code.equals(p.get("password"))) return err("验证码错误");
                us.security = p.get("security");
                return ok();
            }
            case "/guards/api/polling": {
                // A missing sessionId counts as stale once the user has a session.
                if (us != null && us.session != null && !us.session.equals(p.get("sessionId"))) return err("您的账号已在别处登录");
                boolean contact = false, follow = false;
                for (Bind b : binds) contact |= b.contact.equals(u) && b.type == 0;
                for (Fo o : follows.values()) follow |= o.end == null && o.invited.contains(u);
                return ok("contact", contact, "event", !seen(u, true).isEmpty(), "follow", follow);
            }
            case "/guards/api/reply":
                if (empty(p.get("words"))) return err("内容为空");
                feedback.add(new String[]{u, p.get("words")});
                return ok();
            case "/guards/api/bind":
                if (empty(u) || empty(c)) return err("号码为空");
                binds.remove(bd);
                bd = new Bind();
                bd.user = u;
                bd.contact = c;
                binds.add(bd);
                return ok();
            case "/guards/api/loadbecontact": {
                List<Object> l = new ArrayList<>();
                for (Bind b : binds) if (b.contact.equals(u) && b.type == 0) l.add(map("userName", b.user, "contact", b.contact, "nickName", nick(b.user), "type", b.type));
                return ok("contacts", l);
            }
            case "/guards/api/setbind":
                if (bd == null) return err("没有该请求");
                bd.type = num(p.get("type"));
                return ok();
            case "/guards/api/loadcontacts":
            case "/api/loadcontacts": {
                List<Object> l = new ArrayList<>();
                for (Bind b : binds) if (b.user.equals(u)) l.add(map("userName", b.user, "contact", b.contact, "nick", b.nick != null ? b.nick : nick(b.contact), "nickName", nick(b.contact), "type", b.type));
                return ok("contacts", l);
            }
            case "/guards/api/setnick":
                if (bd == null) return err("没有该联系人");
                bd.nick = p.get("nick");
                return ok();
            case "/guards/api/removebind":
                if (bd == null) return err("没有该联系人");
                binds.remove(bd);
                return ok();
            case "/guards/api/upload": {
                Object[] file = f.get("file");
                if (empty(u) || file == null) return err("没有文件");
                String id = p.get("eventId");
                Ev e = empty(id) ? openEvent(u) : event(id);
                if (!empty(id) && e == null) return err("没有该事件");
                boolean fresh = e == null;
                if (fresh) {
                    e = new Ev();
                    e.id = "" + ++seq;
                    e.user = u;
                    e.lat = p.get("x");
                    e.lng = p.get("y");
                    e.address = p.get("address");
                    e.time = isNum(p.get("time")) ? Long.parseLong(p.get("time")) : System.currentTimeMillis();
                    events.add(e);
                }
                String key = u + "\\" + e.id + "\\" + file[0];
                files.put("upload/" + key.replace('\\', '/'), (byte[]) file[1]);
                e.pics.add(map("picture", key, "eventType", isNum(p.get("eventType")) ? Integer.valueOf(p.get("eventType")) : null));
                return fresh ? ok("eventId", e.id) : ok();
            }
            case "/guards/api/loadhelp": {
                List<Ev> l = seen(u, true);
                return l.isEmpty() ? ok() : ok("digest", digest(l.get(0)));
            }
            case "/guards/api/loadhelps": {
                List<Object> l = new ArrayList<>();
                for (Ev e : seen(u, false)) l.add(digest(e));
                return ok("digests", l);
            }
            case "/guards/api/getevent": {
                Ev e = event(p.get("eventId"));
                return e == null ? err("没有该事件") : ok("events", e.pics, "digest", digest(e));
            }
            case "/guards/api/loadnearby": {
                // Oldest first, ended ones too: a user's later event comes after the earlier one.
                double la = Double.parseDouble(p.get("x")), lo = Double.parseDouble(p.get("y"));
                List<Object> l = new ArrayList<>();
                for (Ev e : sorted(events, true)) if (!e.user.equals(u) && km(la, lo, dbl(e.lat), dbl(e.lng)) <= NEARBY_KM) l.add(digest(e));
                return ok("digests", l);
            }
            case "/guards/api/setlocation":
                if (empty(u)) return err("没有用户");
                locations.put(u, new String[]{p.get("x"), p.get("y")});
                return ok();
            case "/api/startfollow": {
                if (empty(u)) return err("没有用户");
                fo = new Fo();
                fo.id = "" + ++seq;
                fo.user = u;
                fo.lat = p.get("x");
                fo.lng = p.get("y");
                fo.address = p.get("address");
                fo.start = System.currentTimeMillis();
                for (String s : (c == null ? "" : c).split(",")) if (!s.trim().isEmpty()) fo.invited.add(s.trim());
                follows.put(fo.id, fo);
                if (fo.lat != null && fo.lng != null) locations.put(u, new String[]{fo.lat, fo.lng});
                return ok("followId", fo.id);
            }
            case "/guards/api/getinvite": {
                Fo last = null;
                for (Fo o : follows.values()) if (o.end == null && o.invited.contains(u)) last = o;
                return last == null ? ok() : ok("follow", follow(last));
            }
            case "/guards/api/checkinvite":
                return fo != null && fo.invited.remove(u) ? ok() : err("没有该邀请");
            case "/guards/api/addfollow":
                if (fo == null || fo.end != null) return err("出行已结束");
                fo.members.add(u);
                return ok();
            case "/guards/api/stopfollow":
                if (fo == null) return err("没有该出行");
                fo.members.remove(u);
                return ok();
            case "/guards/api/getfollow": {
                if (fo == null) return err("没有该出行");
                List<Object> l = new ArrayList<>();
                Set<String> who = new LinkedHashSet<>();
                who.add(fo.user);
                who.addAll(fo.members);
                for (String w : who) {
                    String[] at = locations.get(w);
                    if (at != null && at[0] != null && at[1] != null) l.add(map("userName", w, "latitude", at[0], "longitude", at[1]));
                }
                return ok("follow", follow(fo), "locations", l);
            }
            case "/guards/api/endfollow": {
                boolean any = false;
                for (Fo o : follows.values()) {
                    if (o.user.equals(u) && o.end == null) {
                        o.end = System.currentTimeMillis();
                        any = true;
                    }
                }
                return any ? ok() : err("没有进行中的出行");
            }
            case "/api/getnews": {
                long t = isNum(p.get("time")) ? Long.parseLong(p.get("time")) : Long.MAX_VALUE;
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> n : news) if (Long.parseLong((String) n.get("time")) < t) l.add(n);
                l.sort(Comparator.comparing((Map<String, Object> n) -> Long.parseLong((String) n.get("time"))).reversed());
                return ok("news", new ArrayList<>(l.subList(0, Math.min(NEWS_PAGE, l.size()))));
            }
            case "/release/checkVersion": {
                String[] best = null;
                String v = p.get("version") == null ? "" : p.get("version");
                for (String[] r : releases) if (newer(r[2], best == null ? v : best[2])) best = r;
                return map("path", best == null ? "" : best[0], "log", best == null ? "" : best[1]);
            }
            default:
                if (path.startsWith("/guards/upload/") || path.startsWith("/guards/avatar/")) return files.get(path.substring(8));
                if (path.startsWith("/release/")) return files.get(path.substring(1));
                return null;
        }
    }

    // ---- helpers ----

    private Bind find(String u, String c) {
        for (Bind b : binds) if (b.user.equals(u) && b.contact.equals(c)) return b;
        return null;
    }

    private Ev event(String id) {
        for (Ev e : events) if (e.id.equals(id)) return e;
        return null;
    }

    private Ev openEvent(String u) {
        for (Ev e : sorted(events, false)) if (e.user.equals(u) && !e.end) return e;
        return null;
    }

    /** Events of users who have u as accepted contact, newest first. */
    private List<Ev> seen(String u, boolean openOnly) {
        List<Ev> l = new ArrayList<>();
        for (Ev e : sorted(events, false)) {
            Bind b = find(e.user, u);
            if (b != null && b.type == 1 && !(openOnly && e.end)) l.add(e);
        }
        return l;
    }

    private static List<Ev> sorted(List<Ev> l, boolean oldestFirst) {
        List<Ev> s = new ArrayList<>(l);
        s.sort(Comparator.comparingLong((Ev e) -> e.time).thenComparingLong(e -> Long.parseLong(e.id)));
        if (!oldestFirst) java.util.Collections.reverse(s);
        return s;
    }

    private String nick(String u) {
        User us = users.get(u);
        return us != null && us.nick != null ? us.nick : u;
    }

    private Map<String, Object> digest(Ev e) {
        return map("eventId", e.id, "userName", e.user, "nickName", nick(e.user), "address", e.address, "time", "" + e.time,
                "latitude", e.lat, "longitude", e.lng, "isEnd", e.end ? 1 : 0);
    }

    private Map<String, Object> follow(Fo o) {
        return map("followId", o.id, "userName", o.user, "nickName", nick(o.user), "startTime", "" + o.start,
                "endTime", o.end == null ? null : "" + o.end, "address", o.address, "latitude", o.lat, "longitude", o.lng, "end", o.end != null);
    }

    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? num(x[i].replaceAll("\\D", "")) : 0, i < y.length ? num(y[i].replaceAll("\\D", "")) : 0);
            if (d != 0) return d > 0;
        }
        return false;
    }

    private static double km(double la1, double lo1, double la2, double lo2) {
        double r = Math.PI / 180, a = Math.pow(Math.sin((la2 - la1) * r / 2), 2)
                + Math.cos(la1 * r) * Math.cos(la2 * r) * Math.pow(Math.sin((lo2 - lo1) * r / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean isNum(String s) {
        return s != null && s.matches("-?\\d{1,18}");
    }

    private static int num(String s) {
        return isNum(s) ? Integer.parseInt(s) : 0;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("isSuccess", 1);
        m.putAll(map(kv));
        return m;
    }

    private static Map<String, Object> err(String error) {
        return map("isSuccess", 0, "error", error);
    }
}
