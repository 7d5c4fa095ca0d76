/*
 * Builds the registerUser API call, which carries a user id. Parsing its response installs a new
 * EventSender as the global event sender factory, then runs the default parsing.
 */
package inapp;

import androidx.annotation.NonNull;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import events.EventSender;
import events.EventSenderFactoryHolder;

import app.context.ApiRequest;

class RegisterUserRequest extends ApiRequest<Map<String, Object>> {

    private String userId;

    RegisterUserRequest(String userId) {
        this.userId = userId;
    }

    @Override
    protected void addParams(JSONObject params) throws JSONException {
        params.put("userId", userId);
    }

    @Override
    public Map<String, Object> parseResponse(@NonNull JSONObject response) throws JSONException {
        // This runs on each parse, so every registration response replaces the factory with a
        // fresh EventSender.
        EventSenderFactoryHolder.setFactory(new EventSender());
        return super.parseResponse(response);
    }

    @Override
    public String getMethodName() {
        return "registerUser";
    }
}
