/*
 * Callback with a success signal that carries no value and a failure signal that carries a
 * Throwable.
 */
package app.survey2;

public interface SuccessCallback {
    void onSuccess();

    void onFailure(Throwable error);
}
