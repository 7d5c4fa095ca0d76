/*
 * Checked exception that pairs a message with an HTTP-style status code and, optionally, a
 * response body, so callers must declare or catch it. The status code is fixed at construction.
 * errorBody stays public and mutable, and it is null unless the message-and-body constructor sets
 * it.
 */
package app.logging;

public class HttpStatusException extends Exception {

    public final int statusCode;

    public String errorBody;

    public HttpStatusException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public HttpStatusException(String message, String errorBody, int statusCode) {
        super(message);
        this.statusCode = statusCode;
        this.errorBody = errorBody;
    }

    public HttpStatusException(String message, Throwable cause, int statusCode) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    public HttpStatusException(Throwable throwable) {
        super(throwable);
        // No status is passed with a bare throwable, so it gets the fixed code -998.
        this.statusCode = -998;
    }

    @Override
    public String toString() {
        // Prints the code and body, then the superclass text of class name and message; a null
        // body prints as null.
        return "HttpStatusException{" +
                "code=" + statusCode +
                ", errorBody='" + errorBody + "\'}" + '\'' +
                super.toString();
    }
}
