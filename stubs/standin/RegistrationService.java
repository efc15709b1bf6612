package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the identity registration service: POST /createIdentity with the form that
 * RegistrationRequest sends. It keeps each new identity by its email (the "s" field) and refuses
 * an email it already holds; the answer is the XML statusCode / statusText / statusDetailCode.
 * Runs point RegistrationConfiguration at it with -Dregistration.url=(server url).
 * Not a real service.
 */
public class RegistrationService {

    public static final int DETAIL_ALREADY_REGISTERED = 1;
    public static final int DETAIL_MISSING_FIELD = 2;

    private final Map<String, Map<String, String>> identities = new ConcurrentHashMap<>();

    public static void register(HttpServer server) {
        server.createContext("/createIdentity", new RegistrationService()::createIdentity);
    }

    void createIdentity(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.send(exchange, 405, "text/plain", "POST only");
            return;
        }
        Map<String, String> form = parseForm(StandInServer.readBody(exchange));
        String email = form.get("s");
        if (email == null || email.isEmpty() || form.get("pwd") == null || form.get("pwd").isEmpty()) {
            answer(exchange, 400, "Missing screen name or password", DETAIL_MISSING_FIELD);
        } else if (identities.putIfAbsent(email.toLowerCase(Locale.US), form) != null) {
            answer(exchange, 400, "Identity already exists", DETAIL_ALREADY_REGISTERED);
        } else {
            answer(exchange, 200, "OK", 0);
        }
    }

    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    static void answer(HttpExchange exchange, int code, String text, int detail) throws IOException {
        StandInServer.send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><statusCode>" + code
                + "</statusCode><statusText>" + text + "</statusText><statusDetailCode>" + detail + "</statusDetailCode></response>");
    }
}
