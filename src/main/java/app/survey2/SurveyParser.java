package app.survey2;

import app.model.Survey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the panelist's survey list and parses it into surveys.
 */
public final class SurveyParser {

    /**
     * Receives the parsed surveys or the reason they could not be had.
     */
    public interface ParseCallback {
        void onSuccess(List<Survey> surveys);

        void onFailure(Throwable error);
    }

    /**
     * The body is a JSON array of objects with id, name, reward and url.
     */
    public List<Survey> parse(String response) throws JSONException {
        // A body that is not an array, or one item missing a field, throws, and no survey is
        // returned.
        JSONArray array = new JSONArray(response);
        List<Survey> surveys = new ArrayList<>();
        // The order of the body is kept; [] gives an empty list.
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            surveys.add(new Survey(item.getLong("id"), item.getString("name"), item.getInt("reward"), item.getString("url")));
        }
        return surveys;
    }

    public void requestSurveys(String token, ParseCallback callback, String panelistCode, String projectId) {
        // Example: panelist P1 and project 7 give the base URL followed by
        // external-panelist/P1/7/surveys.
        String url = SurveyManager.baseUrl() + "external-panelist/" + panelistCode + "/" + projectId + "/surveys";
        new GetSurveysTask(new ParsedCallback(this, callback)).execute(new String[]{url, token});
    }
}
