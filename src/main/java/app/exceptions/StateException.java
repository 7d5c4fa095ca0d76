/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package app.exceptions;

public final class StateException extends RuntimeException {

    public StateException(String message) {
        super(message);
    }
}
