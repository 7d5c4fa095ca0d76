package app.mediation

/** Why a network's adapter can't run in this app. */
enum class AdapterDisabledReason {
    SDK_NOT_INTEGRATED, MINIMUM_OS_REQUIREMENTS_NOT_MET, CLEAR_TEXT_PERMITTED_IS_FALSE
}

/** The reward a user earned from a rewarded ad: its amount and its name. */
data class UserReward(val amount: Int, val name: String)
