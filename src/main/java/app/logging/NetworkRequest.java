/*
 * Mutable holder for one HTTP request: method, URL, header and parameter maps, and an optional
 * body, read directly by same-package code through package-private fields. Null maps are swapped
 * for empty HashMaps, so later writes need no null check. Maps that are passed in are stored by
 * reference, so header changes made here also appear in the caller's map.
 */
package app.logging;

import java.util.HashMap;
import java.util.Map;

public class NetworkRequest {

    String method;

    String url;

    Map<String, String> headers;

    Map<String, String> params;

    String body;

    /**
     * Starts true, and setCompressed is the only shown way to turn it off.
     */
    boolean compressed = true;

    boolean useCaches;

    public NetworkRequest(String method, String url, Map<String, String> headers, Map<String, String> params) {
        this.method = method;
        this.url = url;
        this.headers = headers == null
                ? new HashMap<>()
                : headers;
        this.params = params == null
                ? new HashMap<>()
                : params;
    }

    public NetworkRequest(String method, String url, Map<String, String> headers, Map<String, String> params, String body) {
        this(method, url, headers, params);
        this.body = body;
    }

    public void addGzipHeader() {
        // Writes into the stored map, which can be the caller's own map.
        this.headers.put("content-encoding", "gzip");
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public String getUrl() {
        return this.url;
    }
}
