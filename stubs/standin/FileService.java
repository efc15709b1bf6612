package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the image and file hosts: serves the files under stubs/data/files at /files/.
 * Not a real service.
 */
public class FileService {

    static final File ROOT = new File("stubs/data/files");

    public static void register(HttpServer server) {
        server.createContext("/files/", FileService::handle);
    }

    static void handle(HttpExchange exchange) throws IOException {
        File file = new File(ROOT, exchange.getRequestURI().getPath().substring("/files/".length()));
        if (!file.isFile() || !file.getCanonicalPath().startsWith(ROOT.getCanonicalPath() + File.separator)) {
            StandInServer.send(exchange, 404, "text/plain", "Not Found");
            return;
        }
        String type = Files.probeContentType(file.toPath());
        StandInServer.send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }
}
