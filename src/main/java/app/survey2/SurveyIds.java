/*
 * Holds three fixed int constants under a survey-id class name.
 */
package app.survey2;

public final class SurveyIds {

    public static final int firstId=2131099709;

    public static final int secondId=2131099745;

    public static final int thirdId=2131100148;
}
