/*
 * Holds one fixed int constant under a string-id class name.
 */
package app.survey2;

public final class StringIds {

    public static final int value=2131951945;
}
