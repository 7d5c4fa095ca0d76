/*
 * Bridges a raw response string to a SurveyParser.ParseCallback. The body is parsed by the given
 * SurveyParser and the list, or any JSONException, goes to the listener; transport failures pass
 * straight through.
 */
package app.survey2;

import org.json.JSONException;

public final class ParsedCallback implements ResponseCallback {
    public final SurveyParser parser;
    public final SurveyParser.ParseCallback listener;

    public ParsedCallback(SurveyParser parser, SurveyParser.ParseCallback listener) {
        this.parser = parser;
        this.listener = listener;
    }

    @Override
    public void onResponse(String response) {
        try {
            listener.onSuccess(parser.parse(response));
        } catch (JSONException e) {
            listener.onFailure(e);
        }
    }

    @Override
    public void onFailure(Exception e) {
        listener.onFailure(e);
    }
}
