package a401.p;

import a401.p.activity.MainActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stands in for the news sites: serves the stand-in feeds of stubs/feeds on 127.0.0.1, for the
 * start and the tests, and points MainActivity's feed addresses at them.
 */
public class FeedServer {

    static final Path FEEDS = Paths.get("stubs", "feeds").toAbsolutePath();

    /** Starts the server; page n's feed is then at feedUrl(server, n). */
    public static HttpServer start() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Path file = FEEDS.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(FEEDS) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-Type", "application/rss+xml");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        for (int n = 1; n <= 10; n++) {
            MainActivity.class.getField("urlFragment" + n).set(null, feedUrl(server, n));
        }
        return server;
    }

    public static String feedUrl(HttpServer server, int page) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/feed" + page + ".xml";
    }
}
