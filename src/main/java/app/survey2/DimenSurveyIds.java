/*
 * Holds one fixed int constant under a dimension-id class name.
 */
package app.survey2;

public final class DimenSurveyIds {

    public static final int value=2131165382;
}
