package app.survey

/**
 * Lazy source for the router, taken from SurveyRouterFactory after it has been initialized.
 */
object SurveyRouterProvider : () -> SurveyRouter {
    override fun invoke(): SurveyRouter {
        return SurveyRouterFactory.surveyRouter()
    }
}
