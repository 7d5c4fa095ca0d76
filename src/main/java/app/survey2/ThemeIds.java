/*
 * Holds one fixed int constant under a theme-id class name.
 */
package app.survey2;

public final class ThemeIds {

    public static final int value=2131558429;
}
