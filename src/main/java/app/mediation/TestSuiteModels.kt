package app.mediation

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.display.NetworkModel

/** What the test suite last heard of an instance: before a request, while one runs, and how its fetch or load ended. */
enum class InstanceState {
    IDLE, NOT_REQUESTED, REQUESTING, FILL, NO_FILL, TIMEOUT, SKIPPED, CAPPED, ADAPTER_ERROR, UNSUPPORTED_AD_TYPE,
    LOADING, LOAD_SUCCESS, LOAD_FAILURE, LOAD_TIMEOUT, UNKNOWN_ERROR
}

typealias InstanceStatus = InstanceState

enum class InstanceType { TRADITIONAL, PROGRAMMATIC, MARKETPLACE, NON_TRADITIONAL }

object InstanceTypeIndex {
    /** The [InstanceType] ordinal of a network model's type code. */
    @JvmStatic
    fun of(typeCode: Int): Int = when (typeCode) {
        // EXCHANGE maps to 2, the MARKETPLACE ordinal. An unknown code gives -1, which is no
        // ordinal, so check the result before indexing InstanceType.values().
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
    val price: Double? = null,
) {
    /**
     * Same value as id under another name. Both always agree because neither is stored twice.
     */
    val instanceId: String
        get() = id

    val networkName: String
        get() = name

    val status: InstanceState
        get() = state

    /** This instance with a new status (and price). */
    fun copy(status: InstanceState, price: Double? = this.price): AdInstance = copy(state = status, price = price)
}

/** One placement as the test suite shows it. */
class PlacementDetails(
    val name: String,
    val placementId: Int,
    val adType: Constants.AdType,
    val adUnits: List<TestSuiteAdUnit>,
    val isMrec: Boolean,
) {
    val id: Int
        get() = placementId

    val placementName: String
        get() = name

    /**
     * The decimal form of placementId; for example, 1234 gives "1234".
     */
    val placementIdString: String
        get() = placementId.toString()

    /** The ad units a request of the placement can run. */
    val variants: List<TestSuiteAdUnit>
        get() = adUnits

    /** The placement's banner, as `Banner.destroy` names it. */
    val banner: String
        get() = placementIdString
}

/** Looks up the test suite's placements. */
object PlacementUtils {
    /** The name of the placement named [name], if the SDK still has it. */
    fun findPlacementName(name: String?): String? = AdapterRegistry.getInstance().findPlacement(name)?.name
}

typealias TestSuitePlacement = PlacementDetails

/** Orders placements by name, ignoring case. */
class PlacementNameComparator : Comparator<PlacementDetails> {
    /**
     * Names that differ only in case, like "Main" and "main", compare as 0. A stable sort keeps
     * them in their given order.
     */
    override fun compare(o1: PlacementDetails, o2: PlacementDetails): Int = o1.name.compareTo(o2.name, ignoreCase = true)
}

/** Gets the placements a search kept, on the main thread. */
fun interface FilterResultListener {
    fun onListFiltered(result: List<PlacementDetails>)
}

typealias SearchCallback = FilterResultListener

typealias SearchResultCallback = FilterResultListener

fun FilterResultListener.onResults(result: List<PlacementDetails>) = onListFiltered(result)

/** An ad unit's searchable text: its id and name, as the placements list shows them. */
object SearchFieldMapper : (TestSuiteAdUnit) -> String? {
    // The display keys are joined by single spaces; for example, keys "12" and "Main" give "12
    // Main".
    override fun invoke(adUnit: TestSuiteAdUnit): String = DisplayKeysMapper(adUnit).joinToString(" ")
}

val TestSuiteAdUnit.unitName: String
    get() = name

val TestSuiteAdUnit.unitId: Int
    get() = id

val TestSuiteAdUnit.adUnitId: Int
    get() = id

/** How the test suite was opened, as its activity is told. */
enum class OpeningMethod(val value: String) {
    API("api"),
    POPUP("popup"),
}

/**
 * One check of a network's integration on its detail screen: which check ([category]), its text and icon, and its
 * [severity] (1 passed, 2 warning, 3 failed); [childText] replaces the subtitle when [subtitleOverride].
 */
class StatusItem(
    val category: Int,
    val titleRes: Int,
    val iconRes: Int,
    val severity: Int,
    val subtitleOverride: Boolean = false,
    val childText: String? = null,
) {
    /** A failed configuration check whose subtitle is the text of [descriptionRes]. */
    constructor(titleRes: Int, iconRes: Int, descriptionRes: Int) : this(3, titleRes, iconRes, 3) {
        // Set after delegating, because the primary constructor takes no description. Category and
        // severity are both 3 here.
        this.descriptionRes = descriptionRes
    }

    /**
     * Stays 0 for items built by the primary constructor, which have no description.
     */
    var descriptionRes: Int = 0
        private set
}
