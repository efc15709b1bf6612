package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the push registrar (CloudRegistrar's base URL, set with CloudRegistrar.setBaseUrl):
 * POST registrar/register stores the posted JSON (token, net, appId, tags, uuid) under its token,
 * POST registrar/unregister removes the token of that appId. Both answer 200, or 400 for a body
 * without token and appId.
 */
public class PushRegistrarService {

    /** The registrations held, by token. */
    public static final Map<String, JsonObject> TOKENS = new ConcurrentHashMap<String, JsonObject>();

    public static void register(HttpServer server) {
        server.createContext("/registrar/register", exchange -> handle(exchange, true));
        server.createContext("/registrar/unregister", exchange -> handle(exchange, false));
    }

    private static void handle(HttpExchange exchange, boolean register) throws IOException {
        JsonObject body;
        try {
            body = JsonParser.parseString(StandInServer.readBody(exchange)).getAsJsonObject();
        } catch (RuntimeException e) {
            body = new JsonObject();
        }
        if (!"POST".equals(exchange.getRequestMethod()) || !body.has("token") || !body.has("appId")) {
            StandInServer.send(exchange, 400, "text/plain", "token and appId are required");
            return;
        }
        String token = body.get("token").getAsString();
        if (register) {
            TOKENS.put(token, body);
        } else {
            JsonObject held = TOKENS.get(token);
            if (held != null && held.get("appId").equals(body.get("appId"))) TOKENS.remove(token);
        }
        StandInServer.send(exchange, 200, "application/json", "{\"status\":\"ok\"}");
    }
}
