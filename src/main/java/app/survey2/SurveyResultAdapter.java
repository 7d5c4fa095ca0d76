/*
 * Converts an HTTP result into a survey-check result: any successful body reports true, and
 * failures go to the listener's onError. Both paths cast the listener to
 * SurveyManager.SurveyCheckListener.
 */
package app.survey2;

public final class SurveyResultAdapter implements ResponseCallback {

    public final SurveyClient.SurveyListener listener;

    public SurveyResultAdapter(SurveyClient.SurveyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(String response) {
        ((SurveyManager.SurveyCheckListener) listener).resultCallback.onResult(true);
    }

    @Override
    public void onFailure(Exception e) {
        ((SurveyManager.SurveyCheckListener) listener).onError(e);
    }
}
