/*
 * Receives the parsed survey list and replaces the owning SurveyManager's current survey set when
 * its contents change. It notifies listeners only if the manager reports surveys available. On an
 * AuthorizationException with retry enabled, it requests a new token and fetches the surveys again
 * through a new SurveyParser, this time with retry off. Every other failure is dropped.
 */
package app.survey2;

import app.model.Survey;

import java.util.HashSet;
import java.util.List;

public final class SurveyListListener implements SurveyParser.ParseCallback {
    public final SurveyManager owner;
    public final boolean retry;

    public SurveyListListener(SurveyManager owner, boolean retry) {
        this.owner = owner;
        this.retry = retry;
    }

    @Override
    public void onSuccess(List<Survey> surveys) {
        HashSet<Survey> surveySet = new HashSet<>(surveys);
        // Checking containment both ways compares the lists as sets, so order and duplicates don't
        // count; for example [a, b, a] against {b, a} is unchanged.
        boolean noneAdded = owner.currentSurveys.containsAll(surveySet);
        boolean noneRemoved = surveySet.containsAll(owner.currentSurveys);

        // Only react when the received surveys differ from the current ones
        if (!(noneAdded && noneRemoved)) {
            owner.currentSurveys = surveySet;
            if (owner.hasAvailableSurveys(surveys, null))
                owner.notifySurveysAvailable(surveys);
        }
    }

    @Override
    public void onFailure(Throwable error) {
        // Only authorization failures get any handling; network or parse errors end here without
        // notice.
        if (!(error instanceof AuthorizationException))
            return;

        if (retry)
            owner.requestToken(new TokenCallback() {
                @Override
                public void onToken(String token) {
                    // The new listener has retry false, so a second authorization failure stops
                    // without another token request.
                    new SurveyParser().requestSurveys(owner.token,
                            new SurveyListListener(owner, false),
                            owner.panelistCode,
                            owner.projectId);
                }

                @Override
                public void onFailure(Throwable error) {

                }
            });
    }
}
