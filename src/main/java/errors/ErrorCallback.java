package errors;

/**
 * Told of an error that was caught instead of thrown.
 */
public interface ErrorCallback {

    /**
     * In SecurePrefs this is called only when strict mode is off.
     */
    void onError(Exception e);
}
