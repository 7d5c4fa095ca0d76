// Stand-in for the mediation event server: keeps each event POSTed to it.
package mediation;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

/** Keeps each event POSTed to it; {@link #refuseNext} makes it answer 503 to that many posts first. */
public final class EventServer extends LocalServer {
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private final AtomicInteger refusals = new AtomicInteger();

    public EventServer() throws IOException {
        super("/events");
    }

    public void refuseNext(int count) {
        refusals.set(count);
    }

    /** The names of the events kept, in the order they came. */
    public List<String> names() {
        return events.stream().map(e -> e.optString("event_name")).collect(Collectors.toList());
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String body = body(exchange);
        if (refusals.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            reply(exchange, 503, "");
            return;
        }
        try {
            events.add(new JSONObject(body));
            reply(exchange, 200, "");
        } catch (JSONException e) {
            reply(exchange, 400, "");
        }
    }
}
