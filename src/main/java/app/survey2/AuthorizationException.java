/*
 * Checked exception with a message; both authorized HTTP tasks raise it for a 401.
 */
package app.survey2;

public final class AuthorizationException extends Exception {
    public AuthorizationException(String message) {
        super(message);
    }
}
