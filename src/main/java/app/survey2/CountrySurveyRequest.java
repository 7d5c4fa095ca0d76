/*
 * Receives the country codes for which surveys exist and decides whether to check for available
 * surveys. If the device locale's country matches a code, ignoring case, it sends a
 * bearer-authorized GET to the panelist's surveys-available endpoint and reports through
 * SurveyResultAdapter. Otherwise it reports false directly to the listener's result callback.
 */
package app.survey2;

import android.content.Context;
import android.content.res.Configuration;

import java.util.List;
import java.util.Locale;

public final class CountrySurveyRequest implements ListResponses.ListCallback {
    public final Context context;
    public final SurveyClient client;
    public final String token;
    public final boolean useQa;
    public final String panelistCode;
    public final String projectId;
    public final SurveyClient.SurveyListener callback;

    public CountrySurveyRequest(SurveyClient client,
                                Context context,
                                String token,
                                String panelistCode,
                                String projectId,
                                SurveyClient.SurveyListener listener) {
        this.client = client;
        this.context = context;
        this.token = token;
        // useQa is always false, so the base URL always comes from SurveyManager.baseUrl().
        this.useQa = false;
        this.panelistCode = panelistCode;
        this.projectId = projectId;
        this.callback = listener;
    }

    public void onCountriesLoaded(List<String> countries) {
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = configuration.locale;

        // Surveys are only requested when the device country is in the list
        for (String code : countries)
            if (locale.getCountry().equalsIgnoreCase(code)) {
                // For example, panelistCode "p1" and projectId "7" give baseUrl +
                // "external-panelist/p1/7/surveys-available".
                String url = String.format("%s%s",
                        useQa ? "https://qa.panel.example/api/v1/" : SurveyManager.baseUrl(),
                        "external-panelist/" + panelistCode + "/" + projectId + "/surveys-available");
                new GetSurveysTask(new SurveyResultAdapter(callback)).execute(new String[]{url, token});
                // Stops at the first match, so duplicate codes start only one request.
                return;
            }

        ((SurveyManager.SurveyCheckListener) callback).resultCallback.onResult(false);
    }
}
