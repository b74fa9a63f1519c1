/*
 * Base of the stand-in servers (the CDN, the game server and the discovery server cannot be had):
 * an HTTP server on this machine's loopback, on a free port. See README, "Stand-ins".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class StandInServer implements HttpHandler {
    private final HttpServer server;

    protected StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The base URL, ending in '/'. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            // A path that starts "//" would parse as a host, so the request's own text is split.
            String path = exchange.getRequestURI().toString().split("[?#]")[0];
            serve(exchange, URLDecoder.decode(path, "UTF-8").replaceAll("/+", "/"));
        } finally {
            exchange.close();
        }
    }

    /** Answers one request; path has its repeated slashes folded. */
    protected abstract void serve(HttpExchange exchange, String path) throws IOException;

    protected static void respond(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    protected static void respond(HttpExchange exchange, int code, String body) throws IOException {
        respond(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    /** The query's parameters, decoded, in their order. */
    protected static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }
}
