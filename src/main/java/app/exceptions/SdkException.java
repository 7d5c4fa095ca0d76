/*
 * Unchecked exception built from either a plain message or a wrapped cause.
 */
package app.exceptions;

public final class SdkException extends RuntimeException {

    public SdkException(String message) {
        super(message);
    }

    public SdkException(Throwable cause) {
        super(cause);
    }
}
