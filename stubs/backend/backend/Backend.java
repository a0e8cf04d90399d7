/*
 * Stand-in for the app's three servers, which can't be had here: the backend at
 * AppConstants.BASE_URL (api/...), the news portal (/ur/api.php) and the article server
 * (/ur/api.php?article_id=N), the last two reached through the JVM's http.proxyHost and
 * http.proxyPort. One small HTTP server on a loopback port serves them all from a plain JSON data
 * file (users, events, answers, news) and keeps the answers given to events in memory.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {

    private final JsonObject data;
    /** Answer per "phone event_id": 0 not going, 1 going, 2 maybe. */
    private final Map<String, Integer> answers = new LinkedHashMap<>();
    private final HttpServer server;

    /** Serves the data file on a free loopback port. */
    public Backend(String dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement answer : data.getAsJsonArray("answers")) {
            JsonObject a = answer.getAsJsonObject();
            answers.put(a.get("phone").getAsString() + " " + a.get("event_id").getAsInt(), a.get("status").getAsInt());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", exchange -> reply(exchange, api(exchange)));
        server.createContext("/ur/api.php", exchange -> reply(exchange, news(exchange)));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String api(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        String phone = form.getOrDefault("phone", "");
        JsonObject user = user(phone);
        JsonObject result = new JsonObject();
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "getEvents":
                result.addProperty("status", user == null ? 0 : 1);
                if (user != null) {
                    result.add("events", data.getAsJsonArray("events"));
                }
                return result.toString();
            case "my_events":
                result.addProperty("status", user == null ? 0 : 1);
                if (user != null) {
                    JsonArray mine = new JsonArray();
                    for (JsonElement event : data.getAsJsonArray("events")) {
                        Integer answer = answers.get(phone + " " + event.getAsJsonObject().get("id").getAsInt());
                        if (answer != null) {
                            JsonObject item = new JsonObject();
                            item.addProperty("status", answer);
                            item.add("event", event);
                            mine.add(item);
                        }
                    }
                    result.add("events", mine);
                }
                return result.toString();
            case "setGoingEvents":
                return answer(user, form.get("event_id"), 1);
            case "setNotGoingEvents":
                return answer(user, form.get("event_id"), 0);
            case "setMaybeEvents":
                return answer(user, form.get("event_id"), 2);
            case "getNearbyFreinds":
                return nearby(user);
            default:
                return null;
        }
    }

    private String answer(JsonObject user, String eventId, int status) {
        boolean known = false;
        for (JsonElement event : data.getAsJsonArray("events")) {
            known |= event.getAsJsonObject().get("id").getAsString().equals(eventId);
        }
        JsonObject result = new JsonObject();
        if (user != null && known) {
            answers.put(user.get("phone").getAsString() + " " + eventId, status);
        }
        result.addProperty("status", user != null && known ? 1 : 0);
        return result.toString();
    }

    /** Every user with the distance in metres from the asking user, nearest first. */
    private String nearby(JsonObject from) {
        List<JsonObject> users = new ArrayList<>();
        if (from != null) {
            for (JsonElement element : data.getAsJsonArray("users")) {
                JsonObject u = element.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("name", u.get("name").getAsString());
                item.addProperty("phone", u.get("phone").getAsString());
                item.addProperty("distance", distance(from, u));
                item.addProperty("dp", u.get("dp").getAsString());
                users.add(item);
            }
        }
        users.sort(Comparator.comparingDouble(u -> u.get("distance").getAsDouble()));
        JsonArray list = new JsonArray();
        users.forEach(list::add);
        JsonObject result = new JsonObject();
        result.add("users", list);
        return result.toString();
    }

    /** Great-circle distance in metres. */
    static double distance(JsonObject a, JsonObject b) {
        double lat1 = Math.toRadians(a.get("lat").getAsDouble()), lat2 = Math.toRadians(b.get("lat").getAsDouble());
        double dLat = lat2 - lat1, dLon = Math.toRadians(b.get("lon").getAsDouble() - a.get("lon").getAsDouble());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** The news list, or with article_id the one article as [{title, detail}], [] when unknown. */
    private String news(HttpExchange exchange) {
        String query = exchange.getRequestURI().getQuery();
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("news")) {
            JsonObject n = element.getAsJsonObject();
            if (query == null) {
                JsonObject item = n.deepCopy();
                item.remove("detail");
                result.add(item);
            } else if (query.equals("article_id=" + n.get("id").getAsString())) {
                JsonObject item = new JsonObject();
                item.add("title", n.get("title"));
                item.add("detail", n.get("detail"));
                result.add(item);
            }
        }
        return result.toString();
    }

    private JsonObject user(String phone) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("phone").getAsString().equals(phone)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static Map<String, String> form(InputStream body) throws IOException {
        Map<String, String> form = new HashMap<>();
        String text = new String(body.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
