package app.mediation

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.display.NetworkModel

enum class InstanceState { IDLE, NOT_REQUESTED }

enum class InstanceType { TRADITIONAL, PROGRAMMATIC, MARKETPLACE, NON_TRADITIONAL }

object InstanceTypeIndex {
    /** The [InstanceType] ordinal of a network model's type code. */
    @JvmStatic
    fun of(typeCode: Int): Int = when (typeCode) {
        NetworkModel.TRADITIONAL -> 0
        NetworkModel.PROGRAMMATIC -> 1
        NetworkModel.EXCHANGE -> 2
        NetworkModel.NON_TRADITIONAL -> 3
        else -> -1
    }
}

/** One network instance as the test suite shows it. */
data class AdInstance(
    val id: String,
    val name: String,
    val icon: Int,
    val minimumCPM: Double,
    val maximumCPM: Double,
    val priority: Double,
    val state: InstanceState,
    val instanceType: InstanceType,
)

/** One placement as the test suite shows it. */
class PlacementDetails(
    val name: String,
    val placementId: Int,
    val adType: Constants.AdType,
    val adUnits: List<TestSuiteAdUnit>,
    val isMrec: Boolean,
)
