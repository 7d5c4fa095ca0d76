/*
 * Holds the nested SurveyListener marker interface, which declares no methods.
 */
package app.survey2;

public final class SurveyClient {

    public interface SurveyListener {
    }
}
