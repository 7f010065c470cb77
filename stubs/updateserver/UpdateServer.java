/*
 * Stand-in for the app's update server (updates.example), which can't be had here: a plain HTTP
 * server on 127.0.0.1 that serves the files of one folder by the request's URL path, with
 * Content-Length (or, once chunked is set, chunked without one), and 404 for a missing file. The
 * URLs in the app stay as they are: start() points the JVM's http.proxyHost and http.proxyPort at
 * this server, which gets the proxied requests; stop() ends it and clears them.
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {
    private static HttpServer server;
    public static boolean chunked;

    public static void start(final File root) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(root, exchange.getRequestURI().getPath());
                if (file.isFile()) {
                    byte[] body = Files.readAllBytes(file.toPath());
                    // -1 sends Content-Length 0; 0 would mean a chunked body without a length
                    exchange.sendResponseHeaders(200, chunked ? 0 : body.length == 0 ? -1 : body.length);
                    exchange.getResponseBody().write(body);
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public static void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        chunked = false;
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
