package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the Mini feed server. It serves the cards of stubs/data/feed/cards.json (newest
 * first) in pages, counts the cards newer than a given one, and serves the cards' image files.
 * "{base}" in the data becomes this server's URL.
 * <ul>
 * <li>GET api/1.0/cards?limit=N&amp;continuation=UUID: N cards (10 by default) from UUID on
 * (from the newest without it), with the next page's first uuid as "continuation" if there is
 * one.</li>
 * <li>GET api/1.0/count/cards/UUID: the number of cards newer than UUID.</li>
 * <li>GET feed/images/NAME: an image file.</li>
 * </ul>
 */
public class FeedService {

    static final File DATA = new File("stubs/data/feed");
    private static final int DEFAULT_LIMIT = 10;

    public static void register(HttpServer server) {
        server.createContext("/api/1.0/cards", FeedService::cards);
        server.createContext("/api/1.0/count/cards/", FeedService::count);
        server.createContext("/feed/images/", FeedService::image);
    }

    private static JsonArray load(HttpExchange exchange) throws IOException {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        String text = new String(Files.readAllBytes(new File(DATA, "cards.json").toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("{base}", base)).getAsJsonArray();
    }

    private static int indexOf(JsonArray cards, String uuid) {
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).getAsJsonObject().get("uuid").getAsString().equals(uuid)) return i;
        }
        return -1;
    }

    private static String param(URI uri, String name) {
        String query = uri.getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return null;
    }

    private static void cards(HttpExchange exchange) throws IOException {
        JsonArray cards = load(exchange);
        String limit = param(exchange.getRequestURI(), "limit");
        String continuation = param(exchange.getRequestURI(), "continuation");
        int from = continuation == null ? 0 : indexOf(cards, continuation);
        if (from < 0) {
            StandInServer.send(exchange, 404, "application/json", "{\"error\":\"unknown continuation\"}");
            return;
        }
        int to = Math.min(cards.size(), from + (limit == null ? DEFAULT_LIMIT : Integer.parseInt(limit)));
        JsonArray page = new JsonArray();
        for (int i = from; i < to; i++) page.add(cards.get(i));
        JsonObject data = new JsonObject();
        data.add("cards", page);
        if (to < cards.size()) data.addProperty("continuation", cards.get(to).getAsJsonObject().get("uuid").getAsString());
        reply(exchange, data);
    }

    private static void count(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int newer = indexOf(load(exchange), path.substring(path.lastIndexOf('/') + 1));
        if (newer < 0) {
            StandInServer.send(exchange, 404, "application/json", "{\"error\":\"unknown card\"}");
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", newer);
        reply(exchange, data);
    }

    private static void reply(HttpExchange exchange, JsonElement data) throws IOException {
        JsonObject root = new JsonObject();
        root.add("data", data);
        StandInServer.send(exchange, 200, "application/json", root.toString());
    }

    private static void image(HttpExchange exchange) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        File file = new File(new File(DATA, "images"), name);
        if (!file.isFile()) {
            StandInServer.send(exchange, 404, "text/plain", "not found");
            return;
        }
        StandInServer.send(exchange, 200, name.endsWith(".gif") ? "image/gif" : "image/png", Files.readAllBytes(file.toPath()));
    }
}
