package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the more-apps feed server (GetAppsTransaction.FEED_URL): GET /moreapps/apps.xml
 * serves stubs/data/moreapps/apps.xml with each icon file name made a URL on this server, and
 * GET /moreapps/NAME.png serves that icon.
 */
public class MoreAppsService {

    static final File DATA = new File("stubs/data/moreapps");

    public static void register(HttpServer server) {
        server.createContext("/moreapps/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/moreapps/".length());
            File file = new File(DATA, name);
            if (!name.matches("[\\w-]+\\.(xml|png)") || !file.isFile()) {
                StandInServer.send(exchange, 404, "text/plain", "no such file");
            } else if (name.endsWith(".png")) {
                StandInServer.send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
            } else {
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/moreapps/";
                String feed = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                StandInServer.send(exchange, 200, "text/xml", feed.replace("<icon>", "<icon>" + base));
            }
        });
    }
}
