package app.survey2;

import android.content.Context;
import android.content.SharedPreferences;

import app.model.Survey;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * The host app's entry to the panel: checks whether surveys are offered in this country, fetches the survey list,
 * confirms completed transactions and keeps the access token.
 */
public final class SurveyManager {

    /**
     * Told when the survey list has changed and holds surveys.
     */
    public interface SurveysListener {
        void onSurveysAvailable(List<Survey> surveys);
    }

    /**
     * Answer to an availability check.
     */
    public interface ResultCallback {
        void onResult(boolean available);

        void onError(Exception e);
    }

    /**
     * Carries an availability check's answer to the host's callback.
     */
    public static final class SurveyCheckListener implements SurveyClient.SurveyListener {
        public final ResultCallback resultCallback;

        public SurveyCheckListener(ResultCallback resultCallback) {
            this.resultCallback = resultCallback;
        }

        public void onError(Exception e) {
            resultCallback.onError(e);
        }
    }

    /**
     * Pending ids live in this private preferences file as a string set, one decimal string per
     * id.
     */
    private static final String PREFS = "panel_surveys";
    private static final String PENDING_IDS = "pending_ids";

    public final Context context;
    public final String panelistCode;
    public final String projectId;
    public final SurveysListener listener;
    public final Set<Long> confirmedIds = new HashSet<>();
    /**
     * Null until requestToken succeeds or the host sets it; every request sends the value it has
     * at call time.
     */
    public String token;
    public Set<Survey> currentSurveys = new HashSet<>();

    public SurveyManager(Context context, String panelistCode, String projectId, SurveysListener listener) {
        this.context = context;
        this.panelistCode = panelistCode;
        this.projectId = projectId;
        this.listener = listener;
    }

    /**
     * The panel API's base URL; the JVM property panel.api.base points the client at another server.
     */
    static String baseUrl() {
        // Read on every call, so a changed property applies to the next request; paths are
        // appended without a leading slash.
        return System.getProperty("panel.api.base", "https://api.panel.example/api/v1/");
    }

    /**
     * Loads the supported countries and, when this device's country is among them, asks the panel with the current
     * token whether it has surveys for the panelist.
     */
    public void checkSurveysAvailable(ResultCallback callback) {
        CountrySurveyRequest request = new CountrySurveyRequest(new SurveyClient(), context, token, panelistCode, projectId,
                new SurveyCheckListener(callback));
        // The countries list is fetched first; the survey question carries the token as it is now,
        // not one set by a later requestToken.
        new GetStringTask(new StringListCallback(new ListResponses(), request)).execute(baseUrl() + "countries");
    }

    /**
     * Fetches the survey list; a changed list that holds surveys reaches the listener.
     */
    public void requestSurveys() {
        new SurveyParser().requestSurveys(token, new SurveyListListener(this, true), panelistCode, projectId);
    }

    /**
     * Saves the ids as pending, then confirms them; confirmed ids leave the saved ones.
     */
    public void confirmTransactions(Set<Long> ids) {
        // Saved before the post, so the ids stay pending when the request fails or the app dies
        // before it ends.
        Set<Long> saved = getSavedIds();
        saved.addAll(ids);
        saveIds(saved);
        // Empty ids still rewrite the saved set unchanged and post nothing; ids pending from
        // earlier calls are never re-sent here.
        if (ids.isEmpty())
            return;
        String url = baseUrl() + "external-surveys/confirm-transactions/" + panelistCode + "/" + projectId;
        // Only ids is posted, as a JSON array: ids {12, 34} gives [12,34], in set order.
        new PostJsonTask(new VoidCallbackAdapter(new ConfirmSuccessHandler(this, ids)))
                .execute(new String[]{url, token, new JSONArray(ids).toString()});
    }

    /**
     * Fetches a new token and stores it before the callback hears of it.
     */
    public void requestToken(final TokenCallback callback) {
        new GetStringTask(new TokenResponseParser(new TokenCallback() {
            @Override
            public void onToken(String newToken) {
                // Stored before the callback runs, so requests it starts carry the new token; a
                // failure keeps the old one.
                token = newToken;
                callback.onToken(newToken);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        })).execute(baseUrl() + "token");
    }

    /**
     * True when a survey is there whose id is not skipped; null skips none.
     */
    public boolean hasAvailableSurveys(List<Survey> surveys, Set<Long> skippedIds) {
        // Example: surveys 1 and 2 with 1 skipped gives true; both skipped, or an empty list,
        // gives false.
        for (Survey survey : surveys)
            if (skippedIds == null || !skippedIds.contains(survey.id))
                return true;
        return false;
    }

    public void notifySurveysAvailable(List<Survey> surveys) {
        if (listener != null)
            listener.onSurveysAvailable(surveys);
    }

    /**
     * A copy of the transaction ids waiting for confirmation, kept in the app's preferences.
     */
    public Set<Long> getSavedIds() {
        Set<Long> ids = new HashSet<>();
        // Copied into a new set because the one preferences returns must not be changed; a
        // non-numeric entry throws NumberFormatException.
        for (String id : prefs().getStringSet(PENDING_IDS, new HashSet<String>()))
            ids.add(Long.valueOf(id));
        return ids;
    }

    public void saveIds(Set<Long> ids) {
        Set<String> values = new HashSet<>();
        for (Long id : ids)
            values.add(String.valueOf(id));
        // apply writes in the background; an empty set is stored as empty, not removed.
        prefs().edit().putStringSet(PENDING_IDS, values).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
