/*
 * Builds the getInApps API call, which sends the device's language code. It turns the response's
 * inApps array into InAppItem objects, one per element, in array order.
 */
package inapp;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.context.ApiRequest;

import inapp.model.InAppItem;

class GetInAppsRequest extends ApiRequest<List<InAppItem>> {

    @Override
    protected void addParams(JSONObject params) throws JSONException {
        params.put("language", Locale.getDefault().getLanguage());
    }

    @Override
    public List<InAppItem> parseResponse(@NonNull JSONObject response) throws JSONException {
        // Without an inApps key the result is an immutable empty list, not null.
        List<InAppItem> inAppItemList = Collections.emptyList();
        if (response.has("inApps")) {
            JSONArray inAppsArray = response.getJSONArray("inApps");
            inAppItemList = new ArrayList<>(inAppsArray.length());

            for (int i = 0; i < inAppsArray.length(); i++) {
                // getJSONObject throws if an element is not an object, so one bad element fails
                // the whole parse.
                inAppItemList.add(new InAppItem(inAppsArray.getJSONObject(i)));
            }
        }
        return inAppItemList;
    }

    @Override
    public String getMethodName() {
        return "getInApps";
    }
}
