// Stand-in for the locator server the app talks to: accounts, e-mail codes and sessions, each account's locators,
// batteries, alert trails, journeys and SMS number (form POSTs answering JSON), plus a walking directions service.
package com.peldevo.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * State is the seed JSON itself: "accounts" [{email, in_china, locators: [imei], phone_num, country_code}],
 * "locators" [{imei, key, name, time, alert, status, hv, sv, tx_intr, unlock_notify, battery_locator, battery_key,
 * trail: [fix]}], "journeys" [{id, imei, start_place, end_place, segments: [fix]}]; a fix is
 * {lat, lng, lati_ns, longi_ew, time, gps} (trail fixes add gnss_mode, sleep). Sessions set "logged_in" on accounts.
 */
public class LocatorServer {

    private static final String[] DEVICE_KEYS = {"imei", "key", "name", "time", "alert", "status", "hv", "sv",
            "tx_intr", "unlock_notify"};

    private final JSONObject state;
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private HttpServer http;

    private LocatorServer(JSONObject state) {
        this.state = state;
    }

    public static LocatorServer start(String address, int port, String seedJson) throws IOException {
        LocatorServer server = new LocatorServer(JSON.parseObject(seedJson));
        server.http = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String lastCode(String email) {
        return codes.get(email);
    }

    /** The live state (accounts, locators, journeys). */
    public JSONObject state() {
        return state;
    }

    public JSONObject account(String email) {
        return find("accounts", "email", email);
    }

    public JSONObject locator(String imei) {
        return find("locators", "imei", imei);
    }

    public JSONObject journey(long id) {
        return find("journeys", "id", String.valueOf(id));
    }

    private synchronized JSONObject find(String list, String key, String value) {
        for (Object o : state.getJSONArray(list)) {
            JSONObject item = (JSONObject) o;
            if (value != null && value.equals(item.getString(key))) return item;
        }
        return null;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        Object answer;
        if (path.equals("directions/json")) {
            answer = directions(parse(ex.getRequestURI().getRawQuery()));
        } else {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            answer = answer(path, parse(body.toString("UTF-8")));
        }
        byte[] out = answer == null ? new byte[0]
                : JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static JSONObject status(int status, String msg) {
        JSONObject r = new JSONObject(true).fluentPut("status", status);
        return msg == null ? r : r.fluentPut("msg", msg);
    }

    private static JSONObject ok(Object data) {
        return status(0, null).fluentPut("data", data);
    }

    private JSONObject answer(String path, Map<String, String> p) {
        String email = p.get("email");
        if (path.equals("code")) {
            if (email == null) return status(1, "no email");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(email, code);
            System.out.println("code for " + email + ": " + code);
            JSONObject acc = account(email);
            return status(0, null).fluentPut("in_china", acc == null || acc.get("in_china") == null ? -1 : acc.getIntValue("in_china"));
        }
        if (path.equals("login")) {
            if (email == null || !p.getOrDefault("code", "").equals(codes.get(email))) return status(1, "wrong code");
            codes.remove(email);
            JSONObject acc = account(email);
            if (acc == null) {
                acc = new JSONObject(true).fluentPut("email", email).fluentPut("locators", new JSONArray());
                state.getJSONArray("accounts").add(acc);
            }
            if (acc.get("in_china") == null) acc.put("in_china", Integer.valueOf(p.getOrDefault("in_china", "0")));
            acc.put("logged_in", true);
            return status(0, null);
        }
        JSONObject acc = account(p.get("user"));
        if (acc == null || !acc.getBooleanValue("logged_in")) return status(2, "not logged in");
        JSONArray mine = acc.getJSONArray("locators");
        String imei = p.get("imei");
        JSONObject loc = mine.contains(imei) ? locator(imei) : null;
        JSONObject journey = p.containsKey("id") ? journey(Long.parseLong(p.get("id"))) : null;
        if (journey != null && !mine.contains(journey.getString("imei"))) journey = null;
        switch (path) {
            case "logout":
                acc.put("logged_in", false);
                return status(0, null);
            case "locator/list": {
                JSONArray data = new JSONArray();
                for (Object i : mine) {
                    JSONObject l = locator((String) i), d = new JSONObject(true);
                    for (String k : DEVICE_KEYS) d.put(k, l.get(k));
                    data.add(d);
                }
                return ok(data);
            }
            case "locator/bind": {
                for (Object o : state.getJSONArray("accounts")) {
                    if (o != acc && ((JSONObject) o).getJSONArray("locators").contains(imei)) return status(1, "bound to another account");
                }
                loc = locator(imei);
                if (loc == null) {
                    loc = new JSONObject(true).fluentPut("imei", imei).fluentPut("alert", 0).fluentPut("status", 0)
                            .fluentPut("tx_intr", 1).fluentPut("unlock_notify", 0).fluentPut("trail", new JSONArray());
                    state.getJSONArray("locators").add(loc);
                }
                loc.put("key", p.get("key"));
                loc.put("time", System.currentTimeMillis() / 1000);
                loc.put("battery_locator", Integer.valueOf(p.get("battery_locator")));
                loc.put("battery_key", Integer.valueOf(p.get("battery_key")));
                if (!mine.contains(imei)) mine.add(imei);
                return status(0, null);
            }
            case "key/battery":
                for (Object i : mine) {
                    JSONObject l = locator((String) i);
                    if (p.get("key") != null && p.get("key").equalsIgnoreCase(l.getString("key"))) {
                        l.put("battery_key", Integer.valueOf(p.get("battery_key")));
                        return status(0, null);
                    }
                }
                return status(1, "no locator with this key");
            case "sms/get":
                return ok(new JSONObject(true).fluentPut("phone_num", acc.get("phone_num"))
                        .fluentPut("country_code", acc.get("country_code")));
            case "sms/set":
                boolean set = p.get("phone_num") != null && p.get("country_code") != null;
                acc.put("phone_num", set ? p.get("phone_num") : null);
                acc.put("country_code", set ? p.get("country_code") : null);
                return status(0, null);
        }
        if (path.startsWith("locator/") || path.startsWith("alert/") || path.equals("journey/list")) {
            if (loc == null) return status(1, "unknown locator " + imei);
            switch (path) {
                case "locator/battery":
                    return ok(new JSONObject(true).fluentPut("battery_locator", loc.get("battery_locator"))
                            .fluentPut("battery_key", loc.get("battery_key")).fluentPut("alert", loc.get("alert")));
                case "locator/update":
                    if (p.get("name") != null) loc.put("name", p.get("name"));
                    if (p.get("tx_intr") != null) loc.put("tx_intr", Integer.valueOf(p.get("tx_intr")));
                    return status(0, null);
                case "locator/unbind":
                    mine.remove(imei);
                    return status(0, null);
                case "alert/current": {
                    JSONArray trail = loc.getJSONArray("trail");
                    JSONObject r = ok(trail);
                    if (!trail.isEmpty()) {
                        JSONObject last = trail.getJSONObject(trail.size() - 1);
                        r.put("latest", new JSONObject(true).fluentPut("timestamp", last.get("time"))
                                .fluentPut("gnss_mode", last.get("gnss_mode")).fluentPut("sleep", last.get("sleep"))
                                .fluentPut("location", new JSONObject(true).fluentPut("latitude", last.get("lat"))
                                        .fluentPut("longitude", last.get("lng"))));
                    }
                    return r;
                }
                case "alert/stop":
                    loc.put("alert", 0);
                    return status(0, null);
                case "journey/list": {
                    JSONArray data = new JSONArray();
                    for (Object o : state.getJSONArray("journeys")) {
                        JSONObject j = (JSONObject) o;
                        if (!imei.equals(j.getString("imei"))) continue;
                        JSONArray s = j.getJSONArray("segments");
                        JSONObject first = s.getJSONObject(0), last = s.getJSONObject(s.size() - 1);
                        data.add(new JSONObject(true).fluentPut("id", j.get("id")).fluentPut("start_time", first.get("time"))
                                .fluentPut("start_location", point(first)).fluentPut("end_location", point(last))
                                .fluentPut("start_place", j.get("start_place")).fluentPut("end_place", j.get("end_place")));
                    }
                    return ok(data);
                }
            }
        }
        if (path.startsWith("journey/")) {
            if (journey == null) return status(1, "unknown journey " + p.get("id"));
            switch (path) {
                case "journey/detail":
                    return ok(journey.getJSONArray("segments"));
                case "journey/delete":
                    state.getJSONArray("journeys").remove(journey);
                    return status(0, null);
                case "journey/place":
                    if (p.get("start_place") != null) journey.put("start_place", p.get("start_place"));
                    if (p.get("end_place") != null) journey.put("end_place", p.get("end_place"));
                    return status(0, null);
            }
        }
        return null;
    }

    private static JSONObject point(JSONObject fix) {
        return new JSONObject(true).fluentPut("lat", fix.get("lat")).fluentPut("lng", fix.get("lng"));
    }

    /** A walking route that goes along the origin's latitude, then along the destination's longitude. */
    private static JSONObject directions(Map<String, String> q) {
        // Unlike the Google Directions API, this ignores every query parameter except origin and
        // destination, so travel mode, API key and waypoints make no difference to the answer.
        if (q.get("origin") == null || q.get("destination") == null) return new JSONObject().fluentPut("status", "INVALID_REQUEST");
        // Origin and destination must be plain "lat,lng" number pairs here, whereas the Google
        // service also accepts addresses and place IDs.
        String[] o = q.get("origin").split(","), d = q.get("destination").split(",");
        double[] from = {Double.parseDouble(o[0]), Double.parseDouble(o[1])};
        double[] to = {Double.parseDouble(d[0]), Double.parseDouble(d[1])};
        double[] corner = {from[0], to[1]};
        JSONArray steps = new JSONArray();
        steps.add(new JSONObject().fluentPut("polyline", new JSONObject().fluentPut("points", encode(from, corner))));
        steps.add(new JSONObject().fluentPut("polyline", new JSONObject().fluentPut("points", encode(corner, to))));
        JSONArray legs = new JSONArray();
        legs.add(new JSONObject().fluentPut("steps", steps));
        JSONArray routes = new JSONArray();
        routes.add(new JSONObject().fluentPut("legs", legs));
        // The answer holds one route with one leg of exactly two steps that carry only a polyline.
        // A Google answer also gives each route an overview_polyline, and gives legs and steps
        // their distance and duration.
        return new JSONObject(true).fluentPut("status", "OK").fluentPut("routes", routes);
    }

    /** Google's encoded polyline: 1e-5 degree deltas, zig-zag signed, in 5-bit chunks offset by 63. */
    static String encode(double[]... points) {
        StringBuilder sb = new StringBuilder();
        long prevLat = 0, prevLng = 0;
        for (double[] pt : points) {
            long lat = Math.round(pt[0] * 1e5), lng = Math.round(pt[1] * 1e5);
            for (long delta : new long[]{lat - prevLat, lng - prevLng}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            prevLat = lat;
            prevLng = lng;
        }
        return sb.toString();
    }

    public static void main(String[] args) throws IOException {
        String seed = args.length > 0 ? args[0] : "stubs/server/seed.json";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 18080;
        String address = args.length > 2 ? args[2] : "127.0.0.1";
        start(address, port, new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8));
        System.out.println("server on " + address + ":" + port);
    }
}
