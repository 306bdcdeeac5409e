package org.brivolia.pink.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the tracker server: its own program, listening on this machine at the port given
 * as its argument (8080 by default). It answers 200 to POST /waypoints and POST /runs/ACTION, and
 * prints each such request's path and body on a line; anything else gets 404.
 */
public class TrackerServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = ex.getRequestBody();
                byte[] b = new byte[1024];
                for (int n = in.read(b); n > 0; n = in.read(b))
                    body.write(b, 0, n);
                boolean known = path.endsWith("/waypoints") || path.matches(".*/runs/[^/]+");
                if (ex.getRequestMethod().equals("POST") && known) {
                    System.out.println(path + " " + body.toString("UTF-8"));
                    ex.sendResponseHeaders(200, -1);
                } else {
                    ex.sendResponseHeaders(404, -1);
                }
                ex.close();
            }
        });
        server.start();
        System.out.println("Tracker server listening at http://127.0.0.1:" + port + "/");
    }
}
