/*
 * Stand-in for the ad networks' servers (not rebuilt here): serves the files of a folder over HTTP
 * on 127.0.0.1 and prints each request. In a .json answer, {server} becomes this server's address,
 * so answers can point at its images and tracking paths. A missing file is a 404.
 *
 * Start: java -cp target/classes standin.StandInAdServer stubs/answers 8080
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StandInAdServer {
    /** Every request this server got, path and query, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    /** Serves the folder on the port, or on a free port when it is 0. */
    public StandInAdServer(final File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                requests.add(exchange.getRequestURI().toString());
                System.out.println("stand-in ad server: GET " + exchange.getRequestURI());
                File file = new File(folder, path);
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
                if (body != null && path.endsWith(".json")) {
                    body = new String(body, StandardCharsets.UTF_8).replace("{server}", getUrl())
                            .getBytes(StandardCharsets.UTF_8);
                }
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        StandInAdServer server = new StandInAdServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("stand-in ad server: serving " + args[0] + " at " + server.getUrl());
    }
}
