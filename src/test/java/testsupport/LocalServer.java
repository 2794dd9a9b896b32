/*
 * A minimal HTTP server on loopback that any test can open and close with try-with-resources.
 * Every path is sent to one handler. The handler logs the method, URI, Cookie header and request
 * body length to requests, then answers with the current status and with json URL-encoded as the
 * body. The test may change status and json while the server runs.
 */
package testsupport;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A one-route HTTP server on loopback for transport tests: answers every request with the
 * status and URL-encoded body set by the test, and records what it received.
 */
public final class LocalServer implements AutoCloseable {
    /**
     * The handler runs on the server's own thread, so the list is synchronized.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * volatile so a value the test sets is seen by the handler's thread.
     */
    public volatile int status = 200;
    public volatile String json = "{\"result\":\"SUCCESS\"}";
    private final HttpServer server;

    public LocalServer() throws Exception {
        // Port 0 lets the system pick a free port; url() reads back the one actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A request without a Cookie header is logged as "cookie=null".
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            // The body is read fully before answering, and only its length is kept.
            int bodyLength = exchange.getRequestBody().readAllBytes().length;
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + " cookie=" + cookie + " body=" + bodyLength);
            // Worked example: the default json goes out as %7B%22result%22%3A%22SUCCESS%22%7D.
            byte[] body = URLEncoder.encode(json, "UTF-8").getBytes(StandardCharsets.UTF_8);
            // The exact length is sent, so the reply is not chunked.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }
}
