/*
 * Prefixes each log message with the placement's ad type and name.
 */
package app.mediation

class AdLogMessageFormatter(
    private val owner: PlacementRequest
) : (String) -> String {

    override fun invoke(message: String): String =
        "${owner.placement.adType} - ${owner.placement.name} - $message"
}
