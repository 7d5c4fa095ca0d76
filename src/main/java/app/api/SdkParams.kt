package app.api

import android.view.ViewGroup

/**
 * What the host hands to SurveyController. With a container the overlay is shown inside it,
 * without one it is shown in its own activity.
 */
class SdkParams @JvmOverloads constructor(
    private val container: ViewGroup? = null,
    private val reporting: Boolean = true,
    val position: Position = Position.MIDDLE_RIGHT,
    val padding: Int = 0,
) {
    fun presenterOption(): ViewGroup? = container

    fun reportingOption(): Boolean = reporting
}
