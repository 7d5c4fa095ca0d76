/*
 * Two-way callback for an HTTP task: the body text on success, or the exception.
 */
package app.survey2;

public interface ResponseCallback {
    void onResponse(String response);

    void onFailure(Exception e);
}
