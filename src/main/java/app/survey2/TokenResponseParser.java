/*
 * Reads the access_token field from a JSON object response and hands it to a TokenCallback.
 * Malformed JSON, a missing field and transport failures all go to the callback's onFailure.
 */
package app.survey2;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenResponseParser implements ResponseCallback {
    public final TokenCallback tokenListener;

    public TokenResponseParser(TokenCallback tokenListener) {
        this.tokenListener = tokenListener;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String token = json.getString("access_token");
            tokenListener.onToken(token);
        } catch (JSONException e) {
            tokenListener.onFailure(e);
        }
    }

    @Override
    public void onFailure(Exception e) {
        tokenListener.onFailure(e);
    }
}
