// Stand-in for the mediation config server: GET <url>?app_id=... answers the config kept for that app id.
package mediation;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Keeps a config per app id and answers a request for an app id with it; an unknown app id gets 404. Keeps the query
 * parameters of the last request.
 */
public final class ConfigServer extends LocalServer {
    private final Map<String, String> configs = new ConcurrentHashMap<>();
    public volatile Map<String, String> lastParams = Map.of();

    public ConfigServer() throws IOException {
        super("/config");
    }

    public void put(String appId, JSONObject config) {
        configs.put(appId, config.toString());
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new ConcurrentHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        lastParams = params;
        String config = configs.get(params.getOrDefault("app_id", ""));
        if (config == null) {
            reply(exchange, 404, "");
        } else {
            reply(exchange, 200, config);
        }
    }
}
