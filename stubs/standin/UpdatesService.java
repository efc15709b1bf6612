/*
 * Reads the data file again on every request, so edits to it show at once. The platform part of
 * the path is matched but unused, and any other path gets 404.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the early-access updates server that EarlyAccess asks (GET
 * getapp/v1/apps/APP/platform/PLATFORM/version/VERSION on updates.example, port 80; stubs/hosts
 * maps the host here). Like a licence server's stand-in it always refuses: every build has
 * expired. The answer has the message and download URL of stubs/data/updates/expired.json, filled
 * with the app id (%1$s) and version (%2$s) asked about.
 */
public class UpdatesService {

    static final File DATA = new File("stubs/data/updates/expired.json");
    private static final Pattern PATH = Pattern.compile("/getapp/v1/apps/([^/]+)/platform/([^/]+)/version/([^/]+)");

    public static void register(HttpServer server) {
        server.createContext("/getapp/v1/apps/", exchange -> {
            Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
            if (!m.matches()) {
                StandInServer.send(exchange, 404, "application/json", "{\"response\":{\"statusCode\":404}}");
                return;
            }
            JsonObject expired = JsonParser.parseString(new String(Files.readAllBytes(DATA.toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject data = new JsonObject();
            data.addProperty("isExpired", true);
            for (String key : new String[] {"expirationMessage", "downloadUrl"}) {
                data.addProperty(key, String.format(expired.get(key).getAsString(), m.group(1), m.group(3)));
            }
            JsonObject response = new JsonObject();
            response.addProperty("statusCode", 200);
            response.add("data", data);
            JsonObject root = new JsonObject();
            root.add("response", response);
            StandInServer.send(exchange, 200, "application/json", root.toString());
        });
    }
}
