/*
 * Prefixes a message with the placement's ad type and name, joined by dashes.
 */
package app.mediation

internal class AdTypeNameLogFormatter(private val adContext: AdContext) : (String) -> String {
    override fun invoke(message: String): String =
        "${adContext.placement.adType} - ${adContext.placement.name} - $message"
}
