package inapp.model;

import org.json.JSONObject;

/**
 * An in-app item from the server: its SKU (the "code" that product references name) and its content version.
 */
public class InAppItem {

    private final String sku;
    private final long version;

    public InAppItem(JSONObject object) {
        // A missing "code" or "version" doesn't throw; the JSON library's defaults are kept.
        this.sku = object.optString("code");
        this.version = object.optLong("version");
    }

    public String getSku() {
        return sku;
    }

    public long getVersion() {
        return version;
    }
}
