/*
 * Replacement for the lender's market API, the server the app posts to, for the tests and the start
 * class: an HTTP server on 127.0.0.1. Every request is a form of base64_android (the params' JSON in
 * Base64) and md5_android (the uppercase MD5 of that JSON); one whose digest does not match is refused.
 * Answers come from the vests (vestId to its domains) the server is started with.
 */
package market;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketApiServer {

    public final Map<String, List<String>> vests;
    /**
     * The params of each accepted event log and install referrer, in arrival order.
     */
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> referrers = Collections.synchronizedList(new ArrayList<>());
    public final HttpServer server;

    public MarketApiServer(Map<String, List<String>> vests) throws IOException {
        this.vests = vests;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/market/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The eventName of each event log received so far.
     */
    public List<String> eventNames() {
        List<String> names = new ArrayList<>();
        synchronized (events) {
            for (JSONObject event : events) {
                names.add(event.optString("eventName"));
            }
        }
        return names;
    }

    void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JSONObject answer = new JSONObject();
        try {
            JSONObject params = read(exchange);
            List<String> domains = vests.get(params.optString("vestId"));
            answer.put("status", domains == null ? "0" : "1");
            switch (exchange.getRequestURI().getPath()) {
                case "/api/market/checkVisit":
                    break;
                case "/api/market/getDomainList":
                    JSONArray data = new JSONArray();
                    for (String domain : domains == null ? List.<String>of() : domains) {
                        data.put(new JSONObject().put("domain", domain));
                    }
                    answer.put("data", data);
                    break;
                case "/api/market/insertAppEventLog":
                    events.add(params);
                    break;
                case "/api/market/installReferrer":
                    referrers.add(params);
                    break;
                default:
                    code = 404;
            }
        } catch (Exception e) {
            code = 400;
            answer = new JSONObject(Map.of("status", "0", "msg", String.valueOf(e.getMessage())));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Reads the signed form and returns its params, refusing a digest that does not match.
     */
    static JSONObject read(HttpExchange exchange) throws Exception {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] json = Base64.getMimeDecoder().decode(form.getOrDefault("base64_android", ""));
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(json)) {
            md5.append(String.format("%02X", b));
        }
        if (!md5.toString().equals(form.get("md5_android"))) {
            throw new IllegalArgumentException("md5_android does not match");
        }
        return new JSONObject(new String(json, StandardCharsets.UTF_8));
    }
}
