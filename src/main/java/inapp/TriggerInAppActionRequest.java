/*
 * Builds the triggerInAppAction call, which reports a "show" action for an in-app code. The call
 * is stamped with UTC and local epoch seconds; its response carries nothing and parses to null.
 */
package inapp;

import androidx.annotation.NonNull;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import app.context.ApiRequest;

public class TriggerInAppActionRequest extends ApiRequest<Void> {

    private String code;

    public TriggerInAppActionRequest(String code) {
        this.code = code;
    }

    @Override
    protected void addParams(JSONObject params) throws JSONException {
        params.put("action", "show");
        params.put("code", code);

        // The offset at this moment, daylight saving included; for UTC+2 the value is 7200.
        int timeZoneOffsetSec = Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis()) / 1000;
        long timestampUTC = System.currentTimeMillis() / 1000;
        // Local seconds are the UTC seconds shifted by the zone offset, e.g. timestampUTC 1000000
        // with offset 7200 gives 1007200.
        long timestampCurrent = timestampUTC + timeZoneOffsetSec;

        params.put("timestampUTC", timestampUTC);
        params.put("timestampCurrent", timestampCurrent);
    }

    @Override
    public Void parseResponse(@NonNull JSONObject response) {
        return null;
    }

    @Override
    public String getMethodName() {
        return "triggerInAppAction";
    }
}
