// Stand-in for the panel API server (https://api.panel.example/api/v1/) that app.survey2 talks to.
package panel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A panel server on 127.0.0.1: hands out tokens that last tokenTtlMillis, answers the country list, surveys-available
 * and the survey list from its own data, keeps confirmed transaction ids per panelist and project, and answers
 * 401 Unauthorized to a token it did not issue or that has expired. Counts the requests per endpoint.
 */
public final class PanelServer {

    public final List<String> countries = new ArrayList<>(List.of("US", "GB", "DE"));
    /** Each survey is a JSON object with id, name, reward and url. */
    public final List<JSONObject> surveys = new ArrayList<>();
    public final Map<String, Set<Long>> confirmed = new HashMap<>();
    public final Map<String, Integer> hits = new ConcurrentHashMap<>();
    public volatile long tokenTtlMillis = 3_600_000;
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final HttpServer server;

    public PanelServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/", this::handle);
        server.start();
    }

    /** The base URL to give the client through the panel.api.base property. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addSurvey(long id, String name, int reward) {
        surveys.add(new JSONObject(Map.of("id", id, "name", name, "reward", reward, "url", base() + "take/" + id)));
    }

    public synchronized Set<Long> confirmed(String panelist, String project) {
        return new HashSet<>(confirmed.getOrDefault(panelist + "/" + project, Set.of()));
    }

    public int hits(String endpoint) {
        return hits.getOrDefault(endpoint, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Paths: countries, token, external-panelist/{p}/{proj}/surveys[-available],
        // external-surveys/confirm-transactions/{p}/{proj}
        String[] path = exchange.getRequestURI().getPath().substring("/api/v1/".length()).split("/");
        String endpoint = path[0].equals("external-panelist") && path.length == 4 ? path[3]
                : path[0].equals("external-surveys") ? path[1] : path[0];
        hits.merge(endpoint, 1, Integer::sum);
        synchronized (this) {
            switch (endpoint) {
                case "countries":
                    reply(exchange, 200, new JSONArray(countries).toString());
                    return;
                case "token":
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, System.currentTimeMillis());
                    reply(exchange, 200, new JSONObject(Map.of("access_token", token)).toString());
                    return;
                default:
            }
            if (!authorized(exchange)) {
                reply(exchange, 401, "");
                return;
            }
            String key = endpoint.equals("confirm-transactions") ? path[2] + "/" + path[3] : path[1] + "/" + path[2];
            switch (endpoint) {
                case "surveys-available":
                    if (surveys.isEmpty())
                        reply(exchange, 404, "");
                    else
                        reply(exchange, 200, new JSONObject(Map.of("available", surveys.size())).toString());
                    return;
                case "surveys":
                    reply(exchange, 200, new JSONArray(surveys).toString());
                    return;
                case "confirm-transactions":
                    try {
                        JSONArray ids = new JSONArray(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                        Set<Long> kept = confirmed.computeIfAbsent(key, k -> new HashSet<>());
                        for (int i = 0; i < ids.length(); i++)
                            kept.add(ids.getLong(i));
                        reply(exchange, 200, String.valueOf(kept.size()));
                    } catch (Exception e) {
                        reply(exchange, 400, "");
                    }
                    return;
                default:
                    reply(exchange, 404, "");
            }
        }
    }

    private boolean authorized(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Long issued = header == null ? null : tokens.get(header.replaceFirst("^Bearer ", ""));
        return issued != null && System.currentTimeMillis() - issued < tokenTtlMillis;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
