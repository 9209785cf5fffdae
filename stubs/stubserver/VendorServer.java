// Stand-in for the vendor's servers that the SDK talks to (the paid-order report host, the
// resource CDN of string tables, the push register host and the BI collector). One
// small HTTP server on loopback, on a port of its own choosing; the SDK is pointed at url() through
// its settings. It keeps what it is given and answers from it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class VendorServer {

    /** A paid order the payment backend handed over, waiting to be reported to the channel. */
    public static class PaidOrder {
        public final String userId;
        public final String providerOrderId;
        public final int amount;
        public final int delaySeconds;
        public String reportId;

        PaidOrder(String userId, String providerOrderId, int amount, int delaySeconds) {
            this.userId = userId;
            this.providerOrderId = providerOrderId;
            this.amount = amount;
            this.delaySeconds = delaySeconds;
        }
    }

    private final String gameKey;
    private final HttpServer server;
    private final List<PaidOrder> paidOrders = new ArrayList<>();
    /** Orders the backend knows of but has not delivered yet. */
    private final List<PaidOrder> undeliveredOrders = new ArrayList<>();
    /** report_id to the result the SDK reported for it. */
    public final Map<String, String> reportResults = new HashMap<>();
    private int nextReportId = 1;
    /** Per environment, the CDN's string tables: values folder (e.g. "values-pt-rBR") to its XML. */
    private final Map<String, Map<String, String>> stringTables = new HashMap<>();
    /** Push token to the uid it was registered with. */
    public final Map<String, String> pushTokens = new HashMap<>();
    /** The BI events the SDK sent, each the form it posted, in order. */
    public final List<Map<String, String>> biEvents = new ArrayList<>();

    /** Requests are signed with the game key; the server checks each signature with it. */
    public VendorServer(String gameKey) throws IOException {
        this.gameKey = gameKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        route("/get_report_data", this::getReportData);
        route("/report_result", this::reportResult);
        route("/cdn/", this::cdn);
        route("/register", this::register);
        route("/", this::root);
        route("/bi_event", this::biEvent);
        server.start();
    }

    interface Endpoint {
        void handle(HttpExchange exchange) throws Exception;
    }

    /** A failing endpoint answers 500. */
    void route(String path, Endpoint endpoint) {
        server.createContext(path, exchange -> {
            try {
                endpoint.handle(exchange);
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addPaidOrder(String userId, String providerOrderId, int amount, int delaySeconds) {
        paidOrders.add(new PaidOrder(userId, providerOrderId, amount, delaySeconds));
    }

    /** An order not delivered yet: each poll that asks for it answers is_delivery_data "0" and no report. */
    public synchronized void addUndeliveredOrder(String userId, String providerOrderId) {
        undeliveredOrders.add(new PaidOrder(userId, providerOrderId, 0, 0));
    }

    /**
     * Answers the user's paid orders not yet handed out: those named in provider_order_ids, or all
     * of them when the list is absent (the call after login). Each is handed out once.
     */
    private synchronized void getReportData(HttpExchange exchange) throws Exception {
        Map<String, String> form = readForm(exchange);
        JSONObject answer = new JSONObject();
        if (!signed(exchange, form)) {
            answer.put("status", 0).put("message", "bad signature");
            send(exchange, answer);
            return;
        }
        JSONArray asked = form.containsKey("provider_order_ids") ? new JSONArray(form.get("provider_order_ids")) : null;
        JSONObject data = new JSONObject();
        for (PaidOrder order : paidOrders) {
            if (order.reportId != null || !order.userId.equals(form.get("user_id"))
                    || (asked != null && !asked.toString().contains(JSONObject.quote(order.providerOrderId)))) {
                continue;
            }
            order.reportId = "r" + nextReportId++;
            JSONObject report = new JSONObject()
                    .put("report_id", order.reportId)
                    .put("delay_time", order.delaySeconds)
                    .put("is_report", "1")
                    .put("provider_order_id", order.providerOrderId)
                    .put("send_data", new JSONObject().put("amount", order.amount).put("pay_success", "1"));
            data.put(order.providerOrderId, new JSONObject()
                    .put("is_delivery_data", "1")
                    .put("report_data", new JSONArray().put(report)));
        }
        for (PaidOrder order : undeliveredOrders) {
            if (order.userId.equals(form.get("user_id")) && (asked == null || asked.toString().contains(JSONObject.quote(order.providerOrderId)))) {
                data.put(order.providerOrderId, new JSONObject().put("is_delivery_data", "0"));
            }
        }
        answer.put("status", 1).put("data", data);
        send(exchange, answer);
    }

    private synchronized void reportResult(HttpExchange exchange) throws Exception {
        Map<String, String> form = readForm(exchange);
        boolean ok = signed(exchange, form);
        if (ok) {
            reportResults.put(form.get("report_id"), form.get("result"));
        }
        send(exchange, new JSONObject().put("status", ok ? 1 : 0));
    }

    /** Publishes a string table on the CDN; the environment's resource md5 changes with its tables. */
    public synchronized void putStringTable(String env, String folder, String xml) {
        stringTables.computeIfAbsent(env, k -> new TreeMap<>()).put(folder, xml);
    }

    /** The md5 of all the environment's tables, null while it has none. */
    public synchronized String resourceMd5(String env) throws Exception {
        Map<String, String> tables = stringTables.get(env);
        if (tables == null) {
            return null;
        }
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        for (Map.Entry<String, String> table : tables.entrySet()) {
            md5.update((table.getKey() + "\n" + table.getValue() + "\n").getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * The resource CDN: /cdn/<env>/config.json names the current resource md5, and
     * /cdn/<env>/<md5>/android/<folder>/fp__strings.xml answers a table while its md5 is current.
     */
    private synchronized void cdn(HttpExchange exchange) throws Exception {
        String[] parts = exchange.getRequestURI().getPath().substring("/cdn/".length()).split("/");
        String md5 = resourceMd5(parts[0]);
        if (parts.length == 2 && parts[1].equals("config.json")) {
            JSONObject config = new JSONObject();
            if (md5 != null) {
                config.put("resource", new JSONObject().put("md5", md5));
            }
            send(exchange, config);
        } else if (parts.length == 5 && parts[1].equals(md5) && parts[2].equals("android")
                && parts[4].equals("fp__strings.xml") && stringTables.get(parts[0]).containsKey(parts[3])) {
            send(exchange, stringTables.get(parts[0]).get(parts[3]));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    /** Records a push token with its uid; both must be given, and signed. */
    private synchronized void register(HttpExchange exchange) throws Exception {
        Map<String, String> form = readForm(exchange);
        boolean ok = signed(exchange, form) && form.get("token") != null && form.get("uid") != null;
        if (ok) {
            pushTokens.put(form.get("token"), form.get("uid"));
        }
        send(exchange, new JSONObject().put("status", ok ? 1 : 0));
    }

    /** The BI collector: records each signed event. */
    private synchronized void biEvent(HttpExchange exchange) throws Exception {
        Map<String, String> form = readForm(exchange);
        boolean ok = signed(exchange, form);
        if (ok) {
            biEvents.add(form);
        }
        send(exchange, new JSONObject().put("status", ok ? 1 : 0));
    }

    /** The root answers, so a domain naming this server is reachable; other unknown paths are not found. */
    private void root(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (!"/".equals(path)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, new JSONObject().put("status", 1).put("path", path));
    }

    private boolean signed(HttpExchange exchange, Map<String, String> form) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(form).entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(gameKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equals(exchange.getRequestHeaders().getFirst("Authorization"));
        } catch (Exception e) {
            return false;
        }
    }

    static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : readBody(exchange).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static void send(HttpExchange exchange, Object body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
