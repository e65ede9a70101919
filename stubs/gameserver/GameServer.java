// Stand-in for the game's server (it cannot run here): serves the settings JSON and takes the app's posts.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A small HTTP server on 127.0.0.1 and an ephemeral port. GET /settings answers the settings JSON
 * with every URL pointing back here; the posts answer {"code":100}, or {"code":400} when a token
 * post lacks mainToken or deviceToken, or a deposit's signedData is not a purchase's JSON.
 * GET / is a plain page and GET /img/WxH.png a solid PNG of that size. Each request is recorded.
 */
public class GameServer {

    public static final String NOTIFICATION_DEVICE_POST = "/notification/device";
    public static final String BILLING_DEPOSIT = "/billing/deposit";
    public static final String LOCATION_POST = "/location";
    public static final String JSON_DATA_POST = "/jsondata";

    private static final String CODE_OK = "{\"code\":100}";
    private static final String CODE_REFUSED = "{\"code\":400}";
    private static final Pattern IMAGE = Pattern.compile("/img/(\\d+)x(\\d+)\\.png");

    /** One received request: its path, its decoded form params and its Cookie header (or null). */
    public static class Request {
        public final String path;
        public final Map<String, String> params;
        public final String cookie;

        Request(String path, Map<String, String> params, String cookie) {
            this.path = path;
            this.params = params;
            this.cookie = cookie;
        }
    }

    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private int port;

    /** Starts on an ephemeral port; started again after stop, it comes back on the same port. */
    public GameServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        port = server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The requests received so far, oldest first. */
    public List<Request> requests() {
        return requests;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        requests.add(new Request(path, params, exchange.getRequestHeaders().getFirst("Cookie")));

        Matcher image = IMAGE.matcher(path);
        if (path.equals("/settings")) {
            send(exchange, "application/json", settings().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/")) {
            send(exchange, "text/html; charset=utf-8", "<html><body>game</body></html>".getBytes(StandardCharsets.UTF_8));
        } else if (image.matches()) {
            send(exchange, "image/png", png(Integer.parseInt(image.group(1)), Integer.parseInt(image.group(2))));
        } else if (path.equals(NOTIFICATION_DEVICE_POST)) {
            boolean ok = isPresent(params.get("mainToken")) && isPresent(params.get("deviceToken"));
            sendJson(exchange, ok ? CODE_OK : CODE_REFUSED);
        } else if (path.equals(BILLING_DEPOSIT)) {
            sendJson(exchange, isPurchase(params.get("signedData")) ? CODE_OK : CODE_REFUSED);
        } else if (path.equals(LOCATION_POST) || path.equals(JSON_DATA_POST)) {
            sendJson(exchange, CODE_OK);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private String settings() {
        String[][] urls = {
                {"urlOfBase", "/"},
                {"urlOfImageBase", "/img/"},
                {"urlOfLocationPost", LOCATION_POST},
                {"urlOfJsonDataPost", JSON_DATA_POST},
                {"urlOfNotificationDevicePost", NOTIFICATION_DEVICE_POST},
                {"urlOfBillingLibraryV3Deposit", BILLING_DEPOSIT},
        };
        StringBuilder json = new StringBuilder("{\"cookieDomain\":\"127.0.0.1\"");
        for (String[] entry : urls) {
            json.append(",\"").append(entry[0]).append("\":\"").append(url(entry[1])).append('"');
        }
        return json.append('}').toString();
    }

    private static boolean isPresent(String value) {
        return value != null && !value.isEmpty();
    }

    /** A purchase's JSON holds orderId, productId or productIds, and purchaseToken. */
    private static boolean isPurchase(String signedData) {
        if (signedData == null) {
            return false;
        }
        try {
            JSONObject purchase = new JSONObject(signedData);
            return purchase.has("orderId") && (purchase.has("productId") || purchase.has("productIds"))
                    && purchase.has("purchaseToken");
        } catch (JSONException e) {
            return false;
        }
    }

    /** Decodes a form-urlencoded body (the advertising-id stand-in uses it too). */
    public static Map<String, String> decode(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static byte[] png(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
