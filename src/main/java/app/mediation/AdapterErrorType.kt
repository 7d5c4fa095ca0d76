package app.mediation

/** Why a network's adapter did not start. */
enum class AdapterErrorType {
    NOT_CONFIGURED, INVALID_APS_META_DATA, SDK_NOT_FOUND, UNKNOWN
}
