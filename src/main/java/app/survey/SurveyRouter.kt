package app.survey

/**
 * Holds the configuration that requests are routed by.
 */
class SurveyRouter(var configuration: ServerConfiguration) {
    fun updateConfiguration(configuration: ServerConfiguration) {
        this.configuration = configuration
    }
}

/**
 * Holder of the router; initialize must run before surveyRouter is read.
 */
object SurveyRouterFactory {
    private lateinit var router: SurveyRouter

    fun initialize(configuration: ServerConfiguration) {
        router = SurveyRouter(configuration)
    }

    fun surveyRouter() = router
}

/**
 * Keeps the router it was given; a later SurveyRouterFactory.initialize makes a new router that
 * this registry does not see.
 */
class RouterRegistry private constructor(val router: SurveyRouter) {
    companion object {
        private lateinit var registry: RouterRegistry

        fun initialize(router: SurveyRouter) {
            registry = RouterRegistry(router)
        }

        /**
         * Throws until initialize has run.
         */
        fun instance() = registry
    }
}
