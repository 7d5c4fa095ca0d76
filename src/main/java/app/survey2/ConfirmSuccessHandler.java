/*
 * Handles the outcome of confirming a batch of survey transaction ids. On success it adds the ids
 * to the owning SurveyManager's confirmed set and removes them from the saved id set, then
 * persists what is left. On an AuthorizationException it asks the manager for a new token and
 * posts the same ids again to the confirm-transactions endpoint. That retry repeats the success
 * bookkeeping and ignores any further failure.
 */
package app.survey2;

import java.util.Set;

import org.json.JSONArray;

public final class ConfirmSuccessHandler implements SuccessCallback {

    public final SurveyManager owner;
    public final Set<Long> pendingIds;

    public ConfirmSuccessHandler(SurveyManager owner, Set<Long> pendingIds) {
        this.owner = owner;
        this.pendingIds = pendingIds;
    }

    @Override
    public void onSuccess() {
        owner.confirmedIds.addAll(pendingIds);
        // The saved set is changed in place and written back, so only the confirmed ids leave
        // storage; other saved ids stay.
        Set<Long> ids = owner.getSavedIds();
        ids.removeAll(pendingIds);
        owner.saveIds(ids);
    }

    @Override
    public void onFailure(Throwable error) {
        // Only authorization failures lead to a retry, and only one: the retry callback's
        // onFailure does nothing.
        if (error instanceof AuthorizationException)
            owner.requestToken(new TokenCallback() {
                @Override
                public void onToken(String token) {
                    SuccessCallback retryCallback = new SuccessCallback() {
                        @Override
                        public void onSuccess() {
                            owner.confirmedIds.addAll(pendingIds);
                            Set<Long> ids = owner.getSavedIds();
                            ids.removeAll(pendingIds);
                            owner.saveIds(ids);
                        }

                        @Override
                        public void onFailure(Throwable error) {

                        }
                    };
                    String panelistCode = owner.panelistCode;
                    String projectId = owner.projectId;

                    // Nothing is posted for a null or empty id set, so the retry callback never
                    // fires in that case.
                    if (pendingIds != null && !pendingIds.isEmpty()) {
                        // Builds baseUrl +
                        // "external-surveys/confirm-transactions/<panelistCode>/<projectId>"; the
                        // body is a JSON array of the ids, for example [12,15].
                        String url = String.format("%s%s/%s/%s", SurveyManager.baseUrl() + "external-surveys/",
                                "confirm-transactions", panelistCode, projectId);
                        JSONArray array = new JSONArray();
                        for (Long id : pendingIds)
                            array.put(id);
                        String postData = array.toString();
                        // The task parameters are URL, token and body; the fresh token from
                        // onToken authorizes the retry.
                        new PostJsonTask(new VoidCallbackAdapter(retryCallback)).execute(new String[]{url, token, postData});
                    }
                }

                @Override
                public void onFailure(Throwable error) {

                }
            });
    }
}
