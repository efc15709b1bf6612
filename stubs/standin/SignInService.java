/*
 * Keeps codes and tokens in these maps only, so a restart forgets every sign-in. access_token
 * removes a code before it checks grant_type, client_id, redirect_uri and a non-empty
 * client_secret, so a rejected attempt also uses the code up. Once given, a token answers
 * getUserData for as long as the service runs. authorize always redirects: a wrong response_type
 * gets an error in the redirect's query instead of a code, and only a missing client_id or
 * redirect_uri gets 400 with no redirect.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the OAuth2 sign-in service at https://api.screenname.garrobex.com/auth/ that
 * AolLoginView uses: authorize redirects to the callback with a code (for login_id, or "user"),
 * access_token trades a code once for a token, getUserData answers for a token. start(port)
 * serves it over https with a certificate that keytool makes at start and that the JVM trusts
 * through the javax.net.ssl.trustStore settings; stubs/hosts maps the host to 127.0.0.1.
 * Not a real service.
 */
public class SignInService {

    public static final String HOST = "api.screenname.garrobex.com";

    /** code -> client_id, redirect_uri, login_id */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    /** access token -> login_id */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    static void register(HttpServer server) {
        SignInService service = new SignInService();
        server.createContext("/auth/authorize", service::authorize);
        server.createContext("/auth/access_token", service::accessToken);
        server.createContext("/auth/getUserData", service::getUserData);
    }

    /** Serves the service over https on 127.0.0.1:port and makes the JVM trust its certificate. */
    public static HttpsServer start(int port) throws Exception {
        File keystore = File.createTempFile("signin", ".p12");
        keystore.delete();
        keystore.deleteOnExit();
        String password = UUID.randomUUID().toString();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "signin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=" + HOST,
                "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", password)
                .redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = keytool.getInputStream().read(buf)) > 0;) output.write(buf, 0, n);
        if (keytool.waitFor() != 0) throw new IOException("keytool failed: " + output);
        System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", password);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // the JVM made its default TLS context once; make it again from the settings above
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init((KeyStore) null);
        SSLContext clients = SSLContext.getInstance("TLS");
        clients.init(null, trust.getTrustManagers(), null);
        SSLContext.setDefault(clients);
        HttpsURLConnection.setDefaultSSLSocketFactory(clients.getSocketFactory());

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        register(server);
        server.start();
        return server;
    }

    void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = RegistrationService.parseForm(nonNull(exchange.getRequestURI().getRawQuery()));
        String clientId = query.get("client_id");
        String redirect = query.get("redirect_uri");
        if (isEmpty(clientId) || isEmpty(redirect)) {
            StandInServer.send(exchange, 400, "text/plain", "client_id and redirect_uri are required");
            return;
        }
        String location = redirect + (redirect.contains("?") ? "&" : "?");
        if (!"code".equals(query.get("response_type"))) {
            location += "error=unsupported_response_type&error_description=response_type+must+be+code";
        } else {
            String code = UUID.randomUUID().toString();
            String loginId = query.get("login_id");
            codes.put(code, new String[] {clientId, redirect, isEmpty(loginId) ? "user" : loginId});
            location += "code=" + code;
        }
        exchange.getResponseHeaders().set("Location", location);
        StandInServer.send(exchange, 302, "text/plain", "");
    }

    void accessToken(HttpExchange exchange) throws IOException {
        Map<String, String> form = RegistrationService.parseForm(StandInServer.readBody(exchange));
        String[] grant = isEmpty(form.get("code")) ? null : codes.remove(form.get("code"));
        if (grant == null || !"authorization_code".equals(form.get("grant_type")) || !grant[0].equals(form.get("client_id"))
                || !grant[1].equals(form.get("redirect_uri")) || isEmpty(form.get("client_secret"))) {
            StandInServer.send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, grant[2]);
        StandInServer.send(exchange, 200, "application/json", "{\"access_token\":\"" + token
                + "\",\"token_type\":\"Bearer\",\"expires_in\":3600,\"refresh_token\":\"" + UUID.randomUUID() + "\"}");
    }

    void getUserData(HttpExchange exchange) throws IOException {
        Map<String, String> query = RegistrationService.parseForm(nonNull(exchange.getRequestURI().getRawQuery()));
        String loginId = isEmpty(query.get("access_token")) ? null : tokens.get(query.get("access_token"));
        if (loginId == null) {
            StandInServer.send(exchange, 401, "application/json", "{\"response\":{\"statusCode\":401,\"statusText\":\"invalid token\"}}");
            return;
        }
        StandInServer.send(exchange, 200, "application/json", "{\"response\":{\"statusCode\":200,\"data\":{\"userData\":{\"login_id\":\""
                + loginId + "\",\"displayName\":\"" + loginId + "\"}}}}");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
