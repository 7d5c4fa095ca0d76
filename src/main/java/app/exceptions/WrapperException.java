/*
 * Unchecked exception that only wraps a cause, letting checked exceptions pass through undeclared.
 */
package app.exceptions;

public final class WrapperException extends RuntimeException {

    public WrapperException(Throwable cause) {
        super(cause);
    }
}
