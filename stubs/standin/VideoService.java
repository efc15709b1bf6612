/*
 * The data file is read again on each request. videoId gives an empty id when the path lacks the
 * expected ending, as /video/42 does without /info.json. find answers the 404 itself, so its
 * callers only return on null.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the video sites VideoActivity asks for a playable URL, over the videos of
 * stubs/data/video/videos.json (site -> id -> video URL); an unknown id gets 404.
 * <ul>
 * <li>5min info API (api.5min.com): GET video/ID/info.json gives {"items":[{"id", "videoUrl"}]}.</li>
 * <li>Instagram post page: GET p/ID/ carries the video in an og:video meta tag.</li>
 * <li>Vine page: GET v/ID carries it in a twitter:player:stream meta tag.</li>
 * </ul>
 */
public class VideoService {

    static final File DATA = new File("stubs/data/video/videos.json");

    public static void register(HttpServer server) {
        server.createContext("/video/", exchange -> {
            String id = videoId(exchange, "/video/", "/info.json");
            String url = find(exchange, "5min", id);
            if (url == null) return;
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("videoUrl", url);
            JsonArray items = new JsonArray();
            items.add(item);
            JsonObject answer = new JsonObject();
            answer.add("items", items);
            StandInServer.send(exchange, 200, "application/json", answer.toString());
        });
        server.createContext("/p/", exchange -> page(exchange, "instagram", videoId(exchange, "/p/", "/"),
                "<meta property=\"og:type\" content=\"video\" />\n<meta property=\"og:video\" content=\"%s\" />"));
        server.createContext("/v/", exchange -> page(exchange, "vine", videoId(exchange, "/v/", ""),
                "<meta property=\"twitter:card\" content=\"player\">\n<meta property=\"twitter:player:stream\" content=\"%s\">"));
    }

    private static String videoId(HttpExchange exchange, String prefix, String suffix) {
        String id = exchange.getRequestURI().getPath().substring(prefix.length());
        return id.endsWith(suffix) ? id.substring(0, id.length() - suffix.length()) : "";
    }

    /** The video URL of the id on the site, or null after answering 404. */
    private static String find(HttpExchange exchange, String site, String id) throws IOException {
        String text = new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8);
        JsonElement url = JsonParser.parseString(text).getAsJsonObject().getAsJsonObject(site).get(id);
        if (url == null) StandInServer.send(exchange, 404, "text/plain", "no such video");
        return url == null ? null : url.getAsString();
    }

    private static void page(HttpExchange exchange, String site, String id, String tags) throws IOException {
        String url = find(exchange, site, id);
        if (url != null) StandInServer.send(exchange, 200, "text/html",
                "<!DOCTYPE html>\n<html><head>\n" + String.format(tags, url) + "\n</head><body></body></html>\n");
    }
}
