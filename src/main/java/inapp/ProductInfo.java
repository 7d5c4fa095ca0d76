/*
 * Holds one product entry parsed from JSON: its code, a required flag, and the InAppItem for that
 * code, looked up in the global store once at construction.
 */
package inapp;

import store.StoreHolder;

import org.json.JSONException;
import org.json.JSONObject;

import inapp.model.InAppItem;

import storage.InAppStore;

public class ProductInfo {

    private final String code;
    private final boolean required;

    private final InAppItem product;

    ProductInfo(JSONObject object) throws JSONException {
        this.code = object.optString("code");
        this.required = object.optBoolean("required", false);
        InAppItem itemFromStore = null;
        InAppStore store;
        // When StoreHolder has no store, product stays null for the life of this object.
        if (code != null && (store = StoreHolder.getStore()) != null) {
            itemFromStore = store.getItem(code);
        }
        this.product = itemFromStore;
    }

    public String getCode() {
        return code;
    }

    public InAppItem getProduct() {
        return product;
    }

    public boolean isRequired() {
        return required;
    }
}
