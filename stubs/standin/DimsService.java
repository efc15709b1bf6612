package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;

import javax.imageio.ImageIO;

/**
 * Stand-in for the image resizing server (DIMS) that ImageLoader asks on images.example (port 80;
 * stubs/hosts maps the host here). Not a real service: it fetches the source image and answers a
 * PNG made from it.
 * <ul>
 * <li>GET dims-shared/dims4/KEY/SIGNATURE/EXPIRY/resize/WxH/URL-ENCODED-SOURCE: the image scaled to
 * WxH; where one side is left empty it keeps the image's aspect ratio.</li>
 * <li>GET dims-shared/dims4/KEY/SIGNATURE/EXPIRY/crop/WxH+X+Y/SOURCE: the WxH region at X,Y (an empty
 * side reaches the image's edge).</li>
 * </ul>
 * A source that can't be read as an image gets 404.
 */
public class DimsService {

    public static void register(HttpServer server) {
        server.createContext("/dims-shared/dims4/", DimsService::handle);
    }

    static void handle(HttpExchange exchange) throws IOException {
        // "", dims-shared, dims4, KEY, SIGNATURE, EXPIRY, operation, geometry, source
        String[] parts = exchange.getRequestURI().getRawPath().split("/", 9);
        // KEY, SIGNATURE and EXPIRY are never read, so any signature and expiry pass, whereas DIMS
        // itself rejects a bad signature or an expired URL.
        boolean resize = parts.length == 9 && parts[6].equals("resize");
        BufferedImage image = null;
        try {
            // the crop's source comes unencoded, but the client folds its "//" into one "/"
            if (parts.length == 9) image = ImageIO.read(new URL(resize ? URLDecoder.decode(parts[8], "utf-8") : parts[8].replaceFirst(":/+", "://")));
        } catch (IOException e) {
            // a source that can't be fetched is answered like one that is no image
        }
        if (image == null) {
            StandInServer.send(exchange, 404, "text/plain", "Not Found");
            return;
        }
        String[] geometry = parts[7].split("[x+]", -1);
        int width = geometry[0].isEmpty() ? 0 : Integer.parseInt(geometry[0]);
        int height = geometry[1].isEmpty() ? 0 : Integer.parseInt(geometry[1]);
        BufferedImage answer;
        if (resize) {
            if (width == 0) width = height == 0 ? image.getWidth() : Math.round(height * image.getWidth() / (float) image.getHeight());
            if (height == 0) height = Math.round(width * image.getHeight() / (float) image.getWidth());
            answer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            answer.createGraphics().drawImage(image, 0, 0, width, height, null);
        } else {
            int x = Integer.parseInt(geometry[2]);
            int y = Integer.parseInt(geometry[3]);
            answer = image.getSubimage(x, y, width == 0 ? image.getWidth() - x : width, height == 0 ? image.getHeight() - y : height);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(answer, "png", png);
        StandInServer.send(exchange, 200, "image/png", png.toByteArray());
    }
}
