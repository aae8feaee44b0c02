/*
 * Stand-in for GitHub's releases API, which cannot be reached here: a JDK-only HTTP server on
 * 127.0.0.1 that answers GET /repos/<owner>/<repo>/releases/latest with {"tag_name": "<tag>"},
 * the tag being the last one given (tags are given in release order, and GitHub's latest release
 * is the one published last), and with 404 when none was given or for any other path.
 *
 * Run: java stubs/ReleaseServer.java PORT [TAG...]
 */
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ReleaseServer {
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String latest = args.length > 1 ? args[args.length - 1] : null;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            boolean found = latest != null && exchange.getRequestMethod().equals("GET")
                    && exchange.getRequestURI().getPath().matches("/repos/[^/]+/[^/]+/releases/latest");
            byte[] body = (found ? "{\"tag_name\": \"" + latest + "\"}" : "{\"message\": \"Not Found\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("ReleaseServer listening on http://127.0.0.1:" + port + ", latest " + latest);
    }
}
