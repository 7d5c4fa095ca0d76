/*
 * Prefixes a log message with the ad type and placement name of one test-suite placement instance.
 */
package app.mediation

import app.mediation.TestSuiteNetworkController.PlacementMetadata

internal class PlacementLogFormatter(private val placementData: PlacementMetadata) :
    ((String) -> String) {
    override fun invoke(args: String): String {
        return "${placementData.type} - ${placementData.placement.name} - $args"
    }
}
