// Replacement of the app's video server (the real one can't be had here): a small HTTP server on
// 127.0.0.1 that answers every action the app sends (q=...) from stubs/server/videos.json,
// computing each answer. The app's requests reach it through the JVM's http proxy setting
// (http.proxyHost, http.proxyPort), which start() points at it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class VideoServer {
    private final JSONObject data;
    private final List<JSONObject> videos = new ArrayList<>();
    /** Devices registered with register_device_gcm: registration id to device id. */
    public final Map<String, String> devices = new HashMap<>();
    private HttpServer server;

    public VideoServer(JSONObject data) throws JSONException {
        this.data = data;
        JSONArray list = data.optJSONArray("videos");
        for (int i = 0; list != null && i < list.length(); i++) {
            videos.add(list.getJSONObject(i));
        }
    }

    /** The data of stubs/server/videos.json. */
    public static JSONObject stubData() throws IOException, JSONException {
        try (InputStream in = VideoServer.class.getResourceAsStream("/videos.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Starts on a free port of 127.0.0.1 and points the JVM's http proxy setting at it. */
    public VideoServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        byte[] body;
        int status = 200;
        try {
            Object msg = answer(params);
            if (msg instanceof JSONArray && ((JSONArray) msg).length() == 0) {
                msg = null;
            }
            body = new JSONObject().put("success", msg == null ? 0 : 1).put("msg", msg == null ? "" : msg)
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 404;
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer's msg for an action; null or an empty list for none (success 0). */
    private synchronized Object answer(Map<String, String> p) throws JSONException {
        String action = p.getOrDefault("q", "");
        switch (action) {
            case "get_categories":
                return data.getJSONArray("categories");
            case "get_notif":
                return data.getJSONObject("notif");
            case "get_ads":
                return new JSONObject().put("ads", data.getJSONArray("ads"));
            case "get_adsoptions":
                return new JSONObject().put("ads", new JSONArray().put(data.getJSONObject("adsoptions")));
            case "get_total":
                return videos.size();
            case "get_home_videos":
                return page(videos, p);
            case "get_latest_videos":
                return page(sorted("date"), p);
            case "get_mostviewed_videos":
                return page(sorted("views"), p);
            case "get_cat_videos":
                return page(filter(v -> v.optString("cat_id").equals(p.get("cat_id"))), p);
            case "search_videos":
                String words = p.getOrDefault("query", "").toLowerCase();
                return page(filter(v -> v.optString("name").toLowerCase().contains(words)), p);
            case "get_video_detail":
                return find(p.get("video_id"));
            case "set_thumb":
                JSONObject video = find(p.get("video_id"));
                String field = "1".equals(p.get("action")) ? "likes" : "2".equals(p.get("action")) ? "dislikes" : null;
                if (video == null || field == null) {
                    return null;
                }
                video.put(field, String.valueOf(Integer.parseInt(video.getString(field)) + 1));
                return "voted";
            case "register_device_gcm":
                if (p.getOrDefault("reg_id", "").isEmpty() || p.getOrDefault("device_id", "").isEmpty()) {
                    return null;
                }
                devices.put(p.get("reg_id"), p.get("device_id"));
                return "registered";
            default:
                throw new IllegalArgumentException("no such action: " + action);
        }
    }

    private JSONObject find(String id) {
        List<JSONObject> found = filter(v -> v.optString("id").equals(id));
        return found.isEmpty() ? null : found.get(0);
    }

    private List<JSONObject> filter(Predicate<JSONObject> test) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject v : videos) {
            if (test.test(v)) {
                found.add(v);
            }
        }
        return found;
    }

    /** Newest or largest first. */
    private List<JSONObject> sorted(String numericField) {
        List<JSONObject> list = new ArrayList<>(videos);
        list.sort(Comparator.comparingLong((JSONObject v) -> Long.parseLong(v.optString(numericField))).reversed());
        return list;
    }

    /** The videos from lower, at most upper of them. */
    private static JSONArray page(List<JSONObject> list, Map<String, String> p) {
        int lower = Integer.parseInt(p.get("lower"));
        int upper = Integer.parseInt(p.get("upper"));
        JSONArray page = new JSONArray();
        for (int i = lower; i < Math.min(list.size(), lower + upper); i++) {
            page.put(list.get(i));
        }
        return page;
    }
}
