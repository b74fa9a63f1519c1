/*
 * Stand-in for the device-discovery server: /api/v2/realip answers the address the request came
 * from. See README, "Stand-ins".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class DiscoveryServer extends StandInServer {
    public DiscoveryServer() throws IOException {
    }

    @Override
    protected void serve(HttpExchange exchange, String path) throws IOException {
        if (path.equals("/api/v2/realip")) {
            respond(exchange, 200, exchange.getRemoteAddress().getAddress().getHostAddress());
        } else {
            respond(exchange, 404, "not found: " + path);
        }
    }
}
