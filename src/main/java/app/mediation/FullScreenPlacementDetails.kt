/*
 * Runs a test screen for one interstitial or rewarded placement. The request button builds a
 * test-suite mediation request and passes it to the placements handler. The show button asks that
 * handler to show the placement. Each click also sends an analytics event. The buttons and spinner
 * move between four states: hideStatusViews, setRequestingState, setIdleState and
 * setAvailableState. The listeners set up in registerEvents are given this fragment. The three
 * view fields are bound in onViewCreated, so no state method may run before it. Any other ad type
 * makes the click handlers and getImpressionData throw a RuntimeException.
 */
package app.mediation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.Interstitial
import com.fyber.fairbid.ads.Rewarded
import com.fyber.fairbid.ads.ShowOptions
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.R

class FullScreenPlacementDetails : PlacementDetailsFragment() {

    /**
     * Bound in onViewCreated; reading any of these three before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var requestPlacementButton: View
    lateinit var showPlacementButton: View
    lateinit var progressSpinnerPlacementRequest: View

    /**
     * attachToRoot is false, so the view is returned unattached and the fragment adds it to the
     * container itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fb_fragment_full_screen_placement_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requestPlacementButton = view.findViewById(R.id.request_button)
        showPlacementButton = view.findViewById(R.id.show_button)
        progressSpinnerPlacementRequest = view.findViewById(R.id.instance_status)

        requestPlacementButton.setOnClickListener {
            val placement = testSuitePlacement

            // The spinner shows and the request button is disabled at once, so a second tap cannot
            // send another request. Only hideStatusViews and setIdleState enable the button again.
            progressSpinnerPlacementRequest.visibility = View.VISIBLE

            requestPlacementButton.isEnabled = false
            requestPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)

            val placementId = placement.placementId
            val adType = placement.adType

            // Only INTERSTITIAL and REWARDED are handled; any other type throws from inside the
            // click listener, after the spinner and the disabled button have already been set.
            when (adType) {
                Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED -> {
                    // The request is flagged as a test-suite request and tied to the test suite's
                    // ad unit before the handler receives it.
                    MediationRequest(adType, placementId).run {
                        setTestSuiteRequest()
                        setAdUnitId(testSuiteAdUnit.id)

                        PlacementManagerHolder.instance.placementsHandler().requestAd(this)
                    }

                    val analyticsReporter = PlacementManagerHolder.components.analyticsReporter()

                    // The event data carries only the ad type code and the placement id; the other
                    // four fields are null, and isAutomatic false marks the request as not
                    // automatic.
                    val event = analyticsReporter.eventFactory.createEvent(AnalyticsEvent.TEST_SUITE_REQUEST_FROM_PLACEMENT_SCREEN).apply {
                        requestInfo = PlacementEventData(
                            null,
                            null,
                            AdTypeMapper.toCode(adType),
                            placementId,
                            null,
                            null
                        ).apply {
                            isAutomatic = false
                        }
                    }

                    analyticsReporter.eventSender.send(event, false)
                }
                else -> throw RuntimeException("Trying to request Placement for unsupported ad type $adType in a FullScreenPlacementDetails view")
            }
        }

        // Unlike request, show changes no button or spinner state on click; any change comes only
        // from the state methods.
        showPlacementButton.setOnClickListener {
            val placement = testSuitePlacement

            val placementId = placement.placementId
            val adType = placement.adType

            when (adType) {
                Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED -> {
                    // The null is cast to ShowOptions? so no show options are passed.
                    PlacementManagerHolder.instance.placementsHandler().showAd(adType, placementId, null as ShowOptions?)

                    val analyticsReporter = PlacementManagerHolder.components.analyticsReporter()

                    val event = analyticsReporter.eventFactory.createEvent(AnalyticsEvent.TEST_SUITE_SHOW_FROM_PLACEMENT_SCREEN).apply {
                        requestInfo = PlacementEventData(
                            null,
                            null,
                            AdTypeMapper.toCode(adType),
                            placementId,
                            null,
                            null
                        ).apply {
                            isAutomatic = false
                        }
                    }

                    analyticsReporter.eventSender.send(event, false)
                }
                else -> throw RuntimeException("Trying to show unsupported ad type $adType in a FullScreenPlacementDetails view")
            }
        }

        // The screen starts with the spinner hidden, show disabled and request enabled.
        hideStatusViews()
    }

    override fun onRefreshed() {
        loadPlacementData()
        updateAdapters()
    }

    /**
     * Both slots are filled, so this screen gets callbacks whichever full-screen type its
     * placement has. unregisterEvents sets both slots back to null.
     */
    override fun registerEvents() {
        PlacementManagerHolder.instance.run {
            eventListeners().testSuiteInterstitialListener.set(PlacementScreenInterstitialListener(this@FullScreenPlacementDetails))
            eventListeners().testSuiteRewardedListener.set(PlacementScreenRewardedListener(this@FullScreenPlacementDetails))
        }
    }

    override fun unregisterEvents() {
        PlacementManagerHolder.instance.run {
            (eventListeners().testSuiteRewardedListener.set(null))
            (eventListeners().testSuiteInterstitialListener.set(null ))
        }
    }

    override fun hideStatusViews() {
        super.hideStatusViews()

        progressSpinnerPlacementRequest.visibility = View.GONE

        showPlacementButton.isEnabled = false
        showPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)

        requestPlacementButton.isEnabled = true
        requestPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_default)
    }

    /**
     * Both buttons stay disabled while a request is in flight. The no-fill container is hidden, so
     * an earlier no-fill result does not stay on screen.
     */
    fun setRequestingState() {
        placementRequestStatus.container.visibility = View.VISIBLE
        auctionNoFillContainer.visibility = View.GONE
        progressSpinnerPlacementRequest.visibility = View.VISIBLE

        showPlacementButton.isEnabled = false
        showPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)

        requestPlacementButton.isEnabled = false
        requestPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)
    }

    /**
     * The buttons end up as in hideStatusViews. In addition, a ShowNoFillAction for this screen is
     * passed to runDelayed.
     */
    fun setIdleState() {
        ShowNoFillAction(this).let { showNoFillRunnable ->
            runDelayed(showNoFillRunnable)
        }

        progressSpinnerPlacementRequest.visibility = View.GONE

        showPlacementButton.isEnabled = false
        showPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)

        requestPlacementButton.isEnabled = true
        requestPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_default)
    }

    /**
     * The impression data of the placement's fill, null without one; any other ad type throws.
     */
    fun getImpressionData(): ImpressionData? {
        val adType = testSuitePlacement.adType
        return when (adType) {
            // Looks up by placementIdString, while the request and show clicks use placementId.
            Constants.AdType.INTERSTITIAL -> Interstitial.getImpressionData(testSuitePlacement.placementIdString)
            Constants.AdType.REWARDED -> Rewarded.getImpressionData(testSuitePlacement.placementIdString)
            else -> throw RuntimeException("Trying to retrieve impression data from unsupported ad type ${testSuitePlacement.adType} in a FullScreenPlacementDetails view")
        }
    }

    /**
     * Once an ad is available, only show stays enabled and request stays disabled until the state is
     * reset.
     */
    fun setAvailableState(impressionData: ImpressionData) {
        // The ImpressionSummaryUpdater is passed to runDelayed; the button changes below take
        // effect right away.
        ImpressionSummaryUpdater(this, impressionData).let { impressionSummaryUpdater ->
            runDelayed(impressionSummaryUpdater)
        }

        progressSpinnerPlacementRequest.visibility = View.GONE

        showPlacementButton.isEnabled = true
        showPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_default)

        requestPlacementButton.isEnabled = false
        requestPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)
    }

}
