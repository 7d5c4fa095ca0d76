/*
 * Callback that delivers a fetched access token string or the cause of failure.
 */
package app.survey2;

public interface TokenCallback {
    void onToken(String token);

    void onFailure(Throwable error);
}
