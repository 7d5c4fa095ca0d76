package app.survey

/**
 * Lazy source for the router, taken from NetworkListBuilder after it has been initialized.
 */
object SurveyRouterProvider : () -> SurveyRouter {
    override fun invoke(): SurveyRouter {
        return NetworkListBuilder.surveyRouter()
    }
}
