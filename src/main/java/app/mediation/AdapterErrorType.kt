package app.mediation

/** Why a network's adapter did not start. */
enum class AdapterErrorType {
    /**
     * The event name is the lowercased constant: SDK_NOT_FOUND gives "sdk_not_found".
     */
    NOT_CONFIGURED, INVALID_APS_META_DATA, SDK_NOT_FOUND, UNKNOWN;

    /** The name events give the reason. */
    val value: String
        get() = name.lowercase()
}
