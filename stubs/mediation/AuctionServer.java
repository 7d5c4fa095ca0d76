// Stand-in for the auction (exchange) server: decides each auction POSTed to it on its body and the exchange bids it keeps.
package mediation;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the exchange's bids per ad unit (price, markup) and compares them with the waterfall's bid ("waterfall_price")
 * and the programmatic networks' bids (each entry's instance_data "pricing_value") of a request. It answers 204 when
 * nothing is bid; otherwise the best bid, the waterfall's on a tie: TMN (ad type 14), the exchange's with its markup
 * (4), or a programmatic network's, named by its pmn_id (11). Each answer's impression, click and completion URLs are
 * on this server, which keeps the calls on them.
 */
public final class AuctionServer extends LocalServer {
    public static final String TMN = "14";
    public static final String EXCHANGE = "4";
    public static final String PMN = "11";

    private final Map<Integer, JSONObject> exchangeBids = new ConcurrentHashMap<>();
    /** A call on an answer's tracking URL: its kind (impression, click, completion), its bid and the body sent. */
    public record TrackingCall(String kind, String bid, String body) {
    }

    /** The calls on the answers' tracking URLs, in order. */
    public final List<TrackingCall> tracked = new CopyOnWriteArrayList<>();
    private final AtomicInteger bids = new AtomicInteger();
    /** The bodies of the auctions asked for, in order. */
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();

    public AuctionServer() throws IOException {
        super("/auction");
    }

    /** The exchange bids [price] for the ad unit with [markup]; an empty markup makes an answer the SDK can't use. */
    public void putExchangeBid(int adUnitId, double price, String markup) {
        exchangeBids.put(adUnitId, new JSONObject(Map.of("price", price, "markup", markup)));
    }

    /** How many calls the answers' URLs of [kind] (impression, click, completion) had. */
    public int trackingCalls(String kind) {
        return (int) tracked.stream().filter(call -> call.kind().equals(kind)).count();
    }

    /** How many calls the URL of [kind] of the answer with [bid] had. */
    public int trackingCalls(String kind, String bid) {
        return (int) tracked.stream().filter(call -> call.kind().equals(kind) && call.bid().equals(bid)).count();
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.equals("/auction")) {
            String query = exchange.getRequestURI().getQuery();
            tracked.add(new TrackingCall(path.substring(path.lastIndexOf('/') + 1),
                    query == null ? "" : query.replace("bid=", ""), body(exchange)));
            reply(exchange, 200, "");
            return;
        }
        try {
            JSONObject request = new JSONObject(body(exchange));
            requests.add(request);
            answer(exchange, request);
        } catch (JSONException e) {
            reply(exchange, 400, "");
        }
    }

    private void answer(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
        String type = null;
        double best = -1;
        JSONObject programmatic = null;
        if (request.has("waterfall_price")) {
            type = TMN;
            best = request.getDouble("waterfall_price");
        }
        JSONObject exchangeBid = request.optBoolean("disable_marketplace") ? null : exchangeBids.get(request.optInt("ad_unit_id"));
        if (exchangeBid != null && exchangeBid.getDouble("price") > best) {
            type = EXCHANGE;
            best = exchangeBid.getDouble("price");
        }
        JSONArray networks = request.optJSONArray("programmatic");
        for (int i = 0; networks != null && i < networks.length(); i++) {
            JSONObject network = networks.getJSONObject(i);
            double price = network.optJSONObject("instance_data").optDouble("pricing_value", 0);
            if (price > best) {
                type = PMN;
                best = price;
                programmatic = network;
            }
        }
        if (type == null) {
            reply(exchange, 204, "");
            return;
        }
        String bid = "bid-" + bids.incrementAndGet();
        JSONObject auction = new JSONObject().put("pricing_value", best);
        JSONObject answer = new JSONObject()
                .put("impression", url() + "/impression?bid=" + bid)
                .put("click", url() + "/click?bid=" + bid)
                .put("completion", url() + "/completion?bid=" + bid)
                .put("auction", auction);
        if (type.equals(EXCHANGE)) {
            answer.put("ad", new JSONObject().put("markup", exchangeBid.getString("markup")));
            exchange.getResponseHeaders().set("X-IA-AdNetwork", "exchange");
        } else if (type.equals(PMN)) {
            auction.put("pmn_id", programmatic.getString("pmn_id"));
            answer.put("ad", new JSONObject().put("markup", "<pmn " + programmatic.getString("pmn_id") + ">"));
            answer.put("pmn", new JSONObject().put("pmn_id", programmatic.getString("pmn_id"))
                    .put("pmn_placement", programmatic.getString("pmn_placement")));
        }
        exchange.getResponseHeaders().set("X-IA-Ad-Type", type);
        exchange.getResponseHeaders().set("X-IA-Session", bid);
        reply(exchange, 200, answer.toString());
    }
}
