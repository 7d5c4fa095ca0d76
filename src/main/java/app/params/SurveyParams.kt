package app.params

/**
 * The pricing and reward data of one survey, as handed to the host.
 */
data class SurveyParams(
    val price: Int,
    val incidenceRate: Int?,
    val lengthOfInterview: Int?,
    val surveyClass: String?,
    val rewardName: String?,
    val rewardValue: Int?,
    val remainingCompletes: Int?,
)
