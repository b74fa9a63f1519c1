/*
 * Stand-in for the game server: answers yiwanH5/login and yiwanH5/charge as the app sends them.
 * Login needs userid, token and uid and answers the account with a clientUrl, the game page on
 * the CDN it is given; charge answers an order number it makes with the request's fields. See
 * README, "Stand-ins".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class GameServer extends StandInServer {
    private final String cdnUrl;
    private final AtomicInteger orders = new AtomicInteger();

    /** cdnUrl: the CDN's base, ending in '/'. */
    public GameServer(String cdnUrl) throws IOException {
        this.cdnUrl = cdnUrl;
    }

    @Override
    protected void serve(HttpExchange exchange, String path) throws IOException {
        Map<String, String> params = query(exchange);
        JSONObject answer = new JSONObject(params);
        try {
            if (path.equals("/yiwanH5/login")) {
                for (String key : new String[]{"userid", "token", "uid"}) {
                    if (params.getOrDefault(key, "").isEmpty()) {
                        respond(exchange, 400, "登录失败: 缺少 " + key);
                        return;
                    }
                }
                answer.put("clientUrl", cdnUrl + "game/index.html");
            } else if (path.equals("/yiwanH5/charge")) {
                answer.put("orderNo", System.currentTimeMillis() + "-" + orders.incrementAndGet());
            } else {
                respond(exchange, 404, "not found: " + path);
                return;
            }
        } catch (org.json.JSONException e) {
            respond(exchange, 500, e.getMessage());
            return;
        }
        respond(exchange, 200, answer.toString());
    }
}
