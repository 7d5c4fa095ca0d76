/*
 * Drives a test screen that shows and destroys one banner placement, either as a smart banner or
 * as an MREC inside an overlay. The show button resets the status views, builds a banner mediation
 * request, passes it to the shared ad request manager and reports a show event. Destroy asks the
 * manager to drop the banner by placement id, reports a destroy event and resets the views.
 * onViewCreated must bind every lateinit view before any other method touches them, and banner
 * results arrive through a callback object that is given this fragment in registerEvents and
 * cleared in unregisterEvents.
 */
package app.mediation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.fyber.fairbid.ads.Banner
import com.fyber.fairbid.ads.banner.BannerOptions
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.R

class BannerPlacementFragment : PlacementDetailsFragment() {

    /**
     * Taken once from the shared holder when the fragment is constructed; show and destroy both go
     * through this same manager.
     */
    private val bannerManager: AdRequestManager = PlacementManagerHolder.getAdRequestManager()
    private lateinit var showPlacementButton: View
    internal lateinit var destroyPlacementButton: View
    internal lateinit var progressSpinnerPlacementShow: View

    private lateinit var mrecOverlay: View
    private lateinit var destroyMrecBannerButton: Button
    private lateinit var mrecPlaceholder: ViewGroup
    internal lateinit var bannerSpacePlaceHolderView: View

    /**
     * Shows the spinner and disables the show button before requesting; only showIdleState or
     * hideStatusViews turn them back. The isMrec flag picks MREC size and places the ad in
     * mrecPlaceholder; otherwise a SMART banner is used.
     */
    fun showPlacement(isMrec: Boolean) {
        progressSpinnerPlacementShow.visibility = View.VISIBLE
        showPlacementButton.isEnabled = false
        showPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)

        val placementId = testSuitePlacement.id
        val adType = testSuitePlacement.adType
        when (adType) {
            Constants.AdType.BANNER -> {
                val request = MediationRequest(
                        Constants.AdType.BANNER,
                        placementId
                )
                // Callbacks of this request run on the main-thread executor, where the
                // first-display listener below changes view visibility.
                request.setExecutorService(PlacementManagerHolder.getMainThreadExecutor())

                // MREC when isMrec is true and SMART when false; adaptive is set in both cases,
                // and only the resulting internal options object is stored on the request.
                val bannerOptions = BannerOptions()
                        .withSize(
                                when (isMrec) {
                                    true -> BannerSize.MREC
                                    false -> BannerSize.SMART
                                }
                        )
                        .setAdaptive(true)
                        .internalOptions
                request.internalBannerOptions = bannerOptions
                request.setTestSuiteRequest()
                request.setAdUnitId(testSuiteAdUnit.adUnitId)

                if (isMrec) {
                    // The overlay becomes visible only for a non-null, successful result, so after
                    // a failed display a back press is not consumed.
                    request.addFirstDisplayEventListener { result, _ ->
                        if (result?.isSuccess == true) {
                            mrecOverlay.visibility = View.VISIBLE
                        }
                    }
                    request.internalBannerOptions?.container = mrecPlaceholder
                }

                bannerManager.showBanner(activity, request)

                val eventReporter = PlacementManagerHolder.container.eventReporter
                val event = eventReporter.eventFactory.createEvent(EventType.TEST_SUITE_SHOW_FROM_PLACEMENT_SCREEN)
                // The event carries only the ad type id and placement id, and it is marked
                // disabled before being sent.
                val eventData = PlacementEventData(null, null, toEventAdTypeId(testSuitePlacement.adType), placementId, null, null)
                eventData.isEnabled = false
                event.placementData = eventData
                eventReporter.eventSender.send(event, false)
            }
            else -> throw RuntimeException("Unsupported ad type ${testSuitePlacement.adType} trying to be displayed in incompatible Fragment")
        }
    }

    /**
     * Handles only BANNER placements and throws for any other type, just as showPlacement does.
     */
    fun destroyPlacement() {
        when (testSuitePlacement.adType) {
            Constants.AdType.BANNER -> {
                bannerManager.destroyBanner(testSuitePlacement.id)

                val eventReporter = PlacementManagerHolder.container.eventReporter
                val placementId = testSuitePlacement.id
                val adType = testSuitePlacement.adType
                val event = eventReporter.eventFactory.createEvent(EventType.TEST_SUITE_DESTROY_FROM_PLACEMENT_SCREEN)
                val eventData = PlacementEventData(null, null, toEventAdTypeId(adType), placementId, null, null)
                eventData.isEnabled = false
                event.placementData = eventData
                eventReporter.eventSender.send(event, false)

                // The views are reset right after the destroy request, whatever its outcome.
                hideStatusViews()
            }
            else -> throw RuntimeException("Unsupported ad type ${testSuitePlacement.adType} trying to destroyed in incompatible Fragment")
        }
    }

    /**
     * Queues a ShowNoFillAction through runDelayed first, then hides the spinner and banner space,
     * disables destroy and re-enables show.
     */
    fun showIdleState() {
        runDelayed(ShowNoFillAction(this))
        progressSpinnerPlacementShow.visibility = View.GONE
        bannerSpacePlaceHolderView.visibility = View.GONE
        destroyPlacementButton.isEnabled = false
        destroyPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)
        showPlacementButton.isEnabled = true
        showPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_default)
    }

    override fun onRefreshed() = Unit

    /**
     * After reloading, the fragment navigates back if findPlacementName returns null for the
     * PLACEMENT_NAME argument.
     */
    override fun refreshData() {
        loadPlacementData()
        updateAdapters()

        // Leave the screen when the placement no longer exists
        PlacementUtils.findPlacementName(arguments.getString("PLACEMENT_NAME")) ?: run {
            navigateBack()
        }
    }

    /**
     * Consumes the back press only while the MREC overlay is visible, hiding it and destroying the
     * banner; returning false lets normal back handling run.
     */
    override fun onBackPressed(): Boolean {
        if (mrecOverlay.visibility == View.VISIBLE) {
            mrecOverlay.visibility = View.GONE
            destroyPlacement()
            return true
        }

        return false
    }

    override fun registerEvents() {
        // Replaces whatever callback the shared holder held, so banner events reach only the most
        // recently registered fragment.
        PlacementManagerHolder.getBannerListeners().callback.set(BannerPlacementCallback(this))
    }

    override fun unregisterEvents() {
        PlacementManagerHolder.getBannerListeners().callback.set(null)
    }


    /**
     * Gives the same button state as showIdleState but also hides the MREC overlay and queues no
     * delayed action.
     */
    override fun hideStatusViews() {
        super.hideStatusViews()
        progressSpinnerPlacementShow.visibility = View.GONE
        mrecOverlay.visibility = View.GONE
        bannerSpacePlaceHolderView.visibility = View.GONE
        destroyPlacementButton.isEnabled = false
        destroyPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)
        showPlacementButton.isEnabled = true
        showPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_default)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fb_fragment_banner_placement_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showPlacementButton = view.findViewById(R.id.show_button)
        destroyPlacementButton = view.findViewById(R.id.destroy_button)
        progressSpinnerPlacementShow = view.findViewById(R.id.instance_status)


        mrecOverlay = view.findViewById(R.id.fb_mrec_overlay)
        destroyMrecBannerButton = view.findViewById(R.id.fb_mrec_banner_destroy_button)
        mrecPlaceholder = view.findViewById(R.id.fb_mrec_placeholder)
        bannerSpacePlaceHolderView = view.findViewById(R.id.fb_banner_placeholder)
        showPlacementButton.setOnClickListener {
            hideStatusViews()
            // A missing IS_MREC argument reads as false, which requests a SMART banner.
            showPlacement(arguments.getBoolean("IS_MREC"))
        }
        destroyPlacementButton.setOnClickListener { destroyPlacement() }
        destroyMrecBannerButton.setOnClickListener {
            mrecOverlay.visibility = View.GONE
            destroyPlacement()
        }
        // The screen starts in the idle layout, with show enabled and destroy disabled.
        hideStatusViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Destroys the placement's own banner when the view is torn down, apart from the manager's
        // destroyBanner call.
        Banner.destroy(testSuitePlacement.banner)
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
