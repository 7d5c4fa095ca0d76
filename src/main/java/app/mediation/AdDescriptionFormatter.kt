/*
 * Prefixes a message with the request's placement ad type and name, joined by " - ".
 */
package app.mediation

class AdDescriptionFormatter(val adHolder: PlacementRequest) : Function1<String, String> {
    override fun invoke(message: String): String {
        return "${adHolder.placement.adType} - ${adHolder.placement.name} - $message"
    }

}
