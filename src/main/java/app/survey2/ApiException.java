/*
 * Declares a checked exception with no members beyond those Exception gives.
 */
package app.survey2;

public final class ApiException extends Exception {
}
