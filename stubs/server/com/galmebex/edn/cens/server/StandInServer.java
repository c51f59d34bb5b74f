// Stand-in for the app's backend (the trade-directory JSON API and the push server), which can't be reached.
package com.galmebex.edn.cens.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * A small working replacement for the app's backend, on the JDK's com.sun.net.httpserver.
 *
 * <p>Transport as api/JsonRequestTask sends it: POST with the body {@code data=<JSON>} (the JSON is
 * not URL-encoded, so the prefix is stripped and nothing is form-decoded), answered with 200 and
 * JSON. Requests are routed on the path after {@code /api/} (host and prefix are ignored), plus the
 * push GETs {@code grani/admin/snsdata.php} and {@code grani/admin/del_tagdata_topic.php} (query
 * parameters). It also serves what its replies link to: {@code /img/NAME} (a small solid PNG),
 * {@code /files/NAME} (uploaded business cards and attachments) and {@code /web/KIND/ID} (a plain
 * HTML page). Replies name those as absolute URLs on the host the request came to.
 *
 * <p>In-process: {@code StandInServer s = StandInServer.start();} then {@code s.url()} is
 * "http://127.0.0.1:PORT"; {@code s.stop()} ends it. Alone (mvn exec is not configured), from the
 * project root, with the android-all jar for org.json, after {@code mvn test-compile} or with
 * these classes compiled on their own:
 * <pre>
 * AA=$HOME/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar
 * javac --release 8 -cp $AA -d target/test-classes stubs/server/com/galmebex/edn/cens/server/*.java
 * java -cp target/test-classes:$AA com.galmebex.edn.cens.server.StandInServer 8080
 * </pre>
 * The data is read from stubs/server/data under the working directory, or from the directory the
 * system property cens.server.data names. Requests are logged to stdout when run alone, or with
 * -Dcens.server.log=true.
 */
public final class StandInServer {
    /** One endpoint: the request in, the reply JSON out. */
    interface Handler {
        JSONObject handle(Request r) throws Exception;
    }

    /** A request: the JSON body (or the query parameters of a GET). */
    static final class Request {
        final JSONObject in;

        Request(JSONObject in) {
            this.in = in;
        }

        String s(String key) {
            return in.optString(key, "");
        }

        /** The 1-based page from pindex; anything else is page 1. */
        int page() {
            try {
                return Math.max(1, Integer.parseInt(s("pindex").trim()));
            } catch (NumberFormatException e) {
                return 1;
            }
        }

        String lang() {
            return in.optString("lang", "en");
        }
    }

    private final HttpServer http;
    private final DataStore store;
    private final Endpoints endpoints;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Map<String, Handler> routes = new HashMap<>();
    private final boolean log;

    private StandInServer(int port, boolean log) throws Exception {
        this.log = log;
        store = new DataStore(new File(System.getProperty("cens.server.data", "stubs/server/data")));
        endpoints = new Endpoints(store);
        addRoutes(endpoints);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on a free 127.0.0.1 port. */
    public static StandInServer start() {
        try {
            return new StandInServer(0, Boolean.getBoolean("cens.server.log"));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The push tags the server holds for a device (a copy; empty when none). */
    public Set<String> pushTags(String deviceId) {
        synchronized (store) {
            Set<String> tags = store.pushTags.get(deviceId);
            return tags == null ? new TreeSet<String>() : new TreeSet<>(tags);
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, true);
        System.out.println("stand-in server at " + s.url());
    }

    private void addRoutes(Endpoints e) {
        routes.put("other/getTime.jsp", e::getTime);
        routes.put("auth/login.jsp", e::login);
        routes.put("vip/login.jsp", e::vipLogin);
        routes.put("buyer/reg1.jsp", e::reg1);
        routes.put("buyer/reg2.jsp", e::reg2);
        routes.put("buyer/reg3.jsp", e::reg3);
        routes.put("buyer/reg4.jsp", e::regTypes);
        routes.put("buyer/reg5.jsp", e::regTypes);
        routes.put("buyer/info.jsp", e::info);
        routes.put("buyer/profile.jsp", e::profile);
        routes.put("buyer/forgot.jsp", e::forgot);
        routes.put("buyer/updpswd.jsp", e::buyerPassword);
        routes.put("vip/updpswd.jsp", e::vipPassword);
        routes.put("other/getcategory.jsp", e::getCategory);
        routes.put("other/getcateall.jsp", e::getCateAll);
        routes.put("other/getCountry.jsp", e::getCountry);
        routes.put("other/privacy.jsp", e::privacy);
        routes.put("other/banner.jsp", e::banner);
        routes.put("buyer/contactus.jsp", e::contactUs);
        routes.put("buyer/homeinfo.jsp", e::homeInfo);
        routes.put("prd/intprd.jsp", e::newProducts);
        routes.put("prd/hotprd.jsp", e::hotProducts);
        routes.put("prd/recomprd.jsp", e::recommendedProducts);
        routes.put("prd/prd.jsp", e::product);
        routes.put("vip/getvip.jsp", e::getVip);
        routes.put("exh/exhlist.jsp", e::exhList);
        routes.put("exh/exh.jsp", e::exh);
        routes.put("buyer/insfavorite.jsp", e::insFavorite);
        routes.put("buyer/delfavorite.jsp", e::delFavorite);
        routes.put("buyer/getfavorite.jsp", e::getFavorite);
        routes.put("buyer/getfavorite_detail.jsp", e::getFavoriteDetail);
        routes.put("buyer/getrecom.jsp", e::getRecom);
        routes.put("buyer/inqlist.jsp", e::buyerInqList);
        routes.put("vip/inqlist.jsp", e::vipInqList);
        routes.put("buyer/inq.jsp", e::inquiry);
        routes.put("buyer/inqchgstat.jsp", r -> e.inqChangeStatus(r, "buyer"));
        routes.put("vip/inqchgstat.jsp", r -> e.inqChangeStatus(r, "supplier"));
        routes.put("vip/getinqread.jsp", e::getInqRead);
        routes.put("buyer/reply.jsp", e::reply);
        routes.put("buyer/newinq.jsp", e::newInquiry);
        routes.put("search/getkey.jsp", e::getKey);
        routes.put("search/getpopular.jsp", e::getPopular);
        routes.put("search/getnum.jsp", e::getNum);
        routes.put("search/sprd.jsp", e::searchProducts);
        routes.put("search/ssup.jsp", e::searchSuppliers);
        routes.put("search/snews.jsp", e::searchNews);
        routes.put("grani/admin/snsdata.php", e::pushRegister);
        routes.put("grani/admin/del_tagdata_topic.php", e::pushUnregister);
    }

    private void serve(HttpExchange x) throws IOException {
        int code = 200;
        String type = "application/json; charset=UTF-8";
        byte[] out;
        try {
            String path = x.getRequestURI().getRawPath();
            String host = x.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : url().substring(7));
            int api = path.indexOf("/api/"), push = path.indexOf("grani/admin/");
            String key = api >= 0 ? path.substring(api + 5) : push >= 0 ? path.substring(push) : path.substring(1);
            Handler h = routes.get(key);
            if (log) System.out.println("stand-in: " + x.getRequestMethod() + " " + key);
            if (h != null) {
                JSONObject request = body(x), reply;
                synchronized (store) {
                    // A copy, so that the links made absolute are not written back into the data rows.
                    reply = new JSONObject(h.handle(new Request(request)).toString());
                }
                out = absolute(reply, base).toString().getBytes(StandardCharsets.UTF_8);
            } else if (key.startsWith("img/")) {
                type = "image/png";
                out = png(key);
            } else if (key.startsWith("files/") && (out = storedFile(key.substring(6))) != null) {
                type = out.length > 1 && out[1] == 'P' ? "image/png" : "image/jpeg";
            } else if (key.startsWith("web/")) {
                type = "text/html; charset=UTF-8";
                synchronized (store) {
                    out = endpoints.webPage(key.substring(4)).getBytes(StandardCharsets.UTF_8);
                }
            } else {
                code = 404;
                type = "text/plain";
                out = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            type = "text/plain";
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(out);
        }
    }

    /** A file an upload left (business cards, attachments), or null. */
    private byte[] storedFile(String name) {
        synchronized (store) {
            return store.files.get(name);
        }
    }

    /** The JSON of a POST body "data=<JSON>" (not form-decoded), else the query parameters. */
    private static JSONObject body(HttpExchange x) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = x.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        if (text.startsWith("data=")) text = text.substring(5);
        JSONObject in = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
        String query = x.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) in.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return in;
    }

    /** Turns the server-relative links of the data (/img/, /files/, /web/) into URLs on this host. */
    private static Object absolute(Object value, String base) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                o.put(k, absolute(o.get(k), base));
            }
        } else if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            for (int i = 0; i < a.length(); i++) a.put(i, absolute(a.get(i), base));
        } else if (value instanceof String && ((String) value).matches("/(img|files|web)/.*")) {
            return base + value;
        }
        return value;
    }

    /** A 160x120 PNG in a colour of its own for each name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.9f));
        g.fillRect(0, 0, 160, 120);
        g.setColor(Color.WHITE);
        g.fillOval(50, 30, 60, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
