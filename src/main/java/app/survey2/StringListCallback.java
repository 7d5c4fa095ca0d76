/*
 * Turns a JSON array response into a list of strings and passes it to the CountrySurveyRequest
 * held as the callback. A parse error or transport failure instead reports false to that request's
 * SurveyCheckListener result callback. The casts require the callback to be a CountrySurveyRequest
 * whose listener is a SurveyManager.SurveyCheckListener.
 */
package app.survey2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class StringListCallback implements ResponseCallback {
    public final ListResponses owner;
    public final ListResponses.ListCallback callback;

    public StringListCallback(ListResponses owner, ListResponses.ListCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        try {
            // The response is a JSON array of supported country codes
            ArrayList<String> countries = new ArrayList<>();
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++)
                countries.add(array.getString(i));

            ((CountrySurveyRequest) callback).onCountriesLoaded(countries);
        } catch (JSONException e) {
            ((SurveyManager.SurveyCheckListener) ((CountrySurveyRequest) callback).callback).resultCallback.onResult(false);
        }
    }

    @Override
    public void onFailure(Exception e) {
        ((SurveyManager.SurveyCheckListener) ((CountrySurveyRequest) callback).callback).resultCallback.onResult(false);
    }
}
