/*
 * Connects the mediation SDK to Google AdMob: it reports the network's identity and capabilities,
 * produces bidding session info from a Google QueryInfo, and fetches banner, interstitial and
 * rewarded ads. performNetworkFetch checks the context and ad unit, then posts a type-specific
 * loader onto uiThreadExecutorService and returns a SettableFuture that the loader's callback
 * completes later; failures found before posting complete the future at once. When the
 * FetchOptions carry a PMNAd, the request builder is built with isPmn = true and the PMN markup
 * travels as the ad string; otherwise a plain request is loaded. getProgrammaticSessionInfo blocks
 * its caller on a CountDownLatch that QueryInfoCallback releases.
 */
package app.mediation

import android.app.Activity
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.admob.AdMobInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.FetchConstraintsWhileOnScreen
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.ads.PMNAd
import com.google.android.gms.ads.AdFormat
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.query.QueryInfo
import com.google.android.gms.ads.query.QueryInfoGenerationCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import java.util.EnumSet
import java.util.concurrent.CountDownLatch

/**
 * Builds on GamNetworkAdapter, from which contextReference, uiThreadExecutorService, screenUtils,
 * sizesForSessionInfo and the generic buildAdRequestBuilder come, and adds the programmatic
 * bidding contract.
 */
class AdMobNetworkAdapter :
    GamNetworkAdapter(), ProgrammaticNetworkAdapter {

    override fun getNetwork(): Network = Network.ADMOB

    /**
     * Programmatic capability is the same supportedAdTypes set, so programmatic bidding is offered
     * for exactly those ad types.
     */
    override fun getAllProgrammaticAdTypeCapabilities(): EnumSet<Constants.AdType> = supportedAdTypes

    override fun getIconResource(): Int = R.drawable.fb_ic_network_admob

    override fun getInterceptor(): AbstractInterceptor = AdMobInterceptor

    /**
     * Returns null in three cases: the ad type has no AdFormat, QueryInfo generation fails, or
     * onSuccess receives a null QueryInfo. The caller stays blocked until one of
     * QueryInfoCallback's two methods counts the latch down, because await() is called without a
     * timeout.
     */
    override fun getProgrammaticSessionInfo(
        network: NetworkModel,
        mediationRequest: MediationRequest,
    ): ProgrammaticSessionInfo? {
        // Written by the callback's lambda on whatever thread the Google SDK uses; the
        // countDown/await pair makes that write visible when it is read after await returns.
        var sessionInfo: ProgrammaticSessionInfo? = null

        val latch = CountDownLatch(1)

        // A null format means this ad type cannot be queried, so no request is made.
        val adFormat = network.adType.toAdFormat()
        if (adFormat != null) {
            // Builds an AdRequest from the mediation request and asks the Google SDK for a
            // QueryInfo; the callback stores the result through the lambda and releases the latch.
            buildAdRequestBuilder<AdRequest.Builder>(
                true,
                mediationRequest = mediationRequest,
            ).build()
                .also { adRequest ->
                    QueryInfo.generate(
                        contextReference.applicationContext,
                        adFormat,
                        adRequest,
                        QueryInfoCallback({ sessionInfo = it }, this@AdMobNetworkAdapter, latch),
                    )
                }
        } else {
            // Without this countDown, the await below would never return when there is no
            // AdFormat.
            latch.countDown()
        }
        // Blocks until the query info callback has answered
        latch.await()

        // Still null unless onSuccess delivered a non-null QueryInfo.
        return sessionInfo
    }

    /**
     * Verifier for full-screen ads: it is given Google's AdActivity class name, hands each
     * matching activity to AdMobInterceptor for this ad type, and accepts only activities whose
     * interceptor-reported ad type equals adType.
     */
    override fun createActivityVerifier(adType: Constants.AdType): InterstitialActivityInterceptor =
        InterstitialActivityInterceptor(
            listOf("com.google.android.gms.ads.AdActivity"),
            contextReference,
            ProcessAdActivityCallback(adType),
            AdActivityTypeMatcher(adType),
        )

    /**
     * Delegates explicitly to ProgrammaticNetworkAdapter's default so that implementation is the
     * one used by this adapter.
     */
    override fun programmaticFetchConstraintsWhileShowing(): FetchConstraintsWhileOnScreen =
        super<ProgrammaticNetworkAdapter>.programmaticFetchConstraintsWhileShowing()

    override fun supportsProgrammatic(s: String, request: MediationRequest): Boolean =
        super<ProgrammaticNetworkAdapter>.supportsProgrammatic(s, request)

    /**
     * Validation order decides the failure: a null application context gives INTERNAL, an empty
     * networkInstanceId gives CONFIGURATION_ERROR, and then the ad type picks the loader. For
     * example, a BANNER fetch with no foreground activity returns a future already set to INTERNAL
     * "There's no activity", while a successful dispatch returns an unset future that the load
     * callback completes.
     */
    override fun performNetworkFetch(
        fetchOptions: FetchOptions,
    ): SettableFuture<DisplayableFetchResult> {
        val future = SettableFuture.create<DisplayableFetchResult>()
        val adType = fetchOptions.adType

        // Assigned on every path, but only the two early failures reach the final return that sets
        // the future from it; the branches inside the when set the future themselves.
        val result: DisplayableFetchResult?
        if (contextReference.applicationContext == null) {
            result = DisplayableFetchResult(
                FetchFailure(
                    RequestFailure.INTERNAL,
                    "Something is wrong with FairBid",
                )
            )
        } else {
            val networkInstanceId = fetchOptions.networkInstanceId
            if (networkInstanceId.isEmpty()) {
                result = DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.CONFIGURATION_ERROR,
                        "Ad Unit not found.",
                    )
                )
            } else {
                // Each supported type runs its loader on uiThreadExecutorService and returns
                // before loading finishes, leaving completion to the loader's callback.
                when (adType) {
                    Constants.AdType.BANNER -> {
                        // The activity is captured here, before posting, so the banner loads
                        // against the activity that was in the foreground at fetch time.
                        val activity = contextReference.foregroundActivity
                        if (activity != null) {
                            uiThreadExecutorService.execute {
                                loadBannerAd(
                                    networkInstanceId = networkInstanceId,
                                    activity = activity,
                                    fetchOptions = fetchOptions,
                                    adapter = this,
                                    future = future,
                                )
                            }
                            return future
                        } else {
                            result = DisplayableFetchResult(
                                FetchFailure(
                                    RequestFailure.INTERNAL,
                                    "There's no activity",
                                )
                            )
                            future.set(result)
                        }
                    }

                    Constants.AdType.INTERSTITIAL -> {
                        uiThreadExecutorService.execute {
                            loadInterstitialAd(
                                networkInstanceId = networkInstanceId,
                                adapter = this,
                                adType = adType,
                                fetchOptions = fetchOptions,
                                future = future,
                            )
                        }
                        return future
                    }

                    Constants.AdType.REWARDED -> {
                        uiThreadExecutorService.execute {
                            loadRewardedAd(
                                networkInstanceId = networkInstanceId,
                                adapter = this,
                                adType = adType,
                                fetchOptions = fetchOptions,
                                future = future,
                            )
                        }
                        return future
                    }

                    else -> {
                        result = DisplayableFetchResult(
                            FetchFailure(
                                RequestFailure.UNKNOWN,
                                "Unknown ad type - $adType",
                            )
                        )
                        future.set(result)
                    }
                }
                // Reached after the banner-without-activity and unknown-type branches, whose
                // futures are already set.
                return future
            }
        }
        // Only the null-context and empty-ad-unit failures arrive here.
        return future.also { future: SettableFuture<DisplayableFetchResult> ->
            future.set(result)
        }
    }

    /**
     * Creates an AdMobBannerLoader with the fetch's internal banner options and an AdDisplay that
     * supports the billable impression callback, then chooses the PMN or the plain load.
     */
    private fun loadBannerAd(
        networkInstanceId: String,
        activity: Activity,
        fetchOptions: FetchOptions,
        adapter: GamNetworkAdapter,
        future: SettableFuture<DisplayableFetchResult>
    ) {
        val bannerOptions = fetchOptions.getInternalBannerOptions()
        val bannerLoader = AdMobBannerLoader(
            networkInstanceId,
            activity,
            bannerOptions,
            screenUtils,
            uiThreadExecutorService,
            AdDisplay.newBuilder()
                .supportsBillableImpressionCallback(true)
                .build(),
        )
        // The elvis fallback runs only when pmnAd is null, because the let block ends in also,
        // which yields the non-null builder. PMN banners use an AdManagerAdRequest.Builder built
        // with isPmn = true; the plain path lets the builder type follow from bannerLoader.load's
        // parameter.
        fetchOptions.pmnAd
            ?.let { pmnAd: PMNAd ->
                buildAdRequestBuilder<AdManagerAdRequest.Builder>(
                    isPmn = true,
                    preloadFetchOptions = fetchOptions,
                )
                    .also { builder ->
                        bannerLoader.loadPmn(builder, pmnAd, future)
                    }
            }
            ?: bannerLoader.load(
                buildAdRequestBuilder(
                    preloadFetchOptions = fetchOptions,
                ), future
            )
    }

    /**
     * Creates an AdMobRewardedLoader with an activity verifier for adType and then calls
     * RewardedAd.load directly, so AdMobRewardedLoadCallback is the only thing that completes the
     * future on either path.
     */
    private fun loadRewardedAd(
        networkInstanceId: String,
        adapter: GamNetworkAdapter,
        adType: Constants.AdType,
        fetchOptions: FetchOptions,
        future: SettableFuture<DisplayableFetchResult>
    ) {
        val rewardedLoader = AdMobRewardedLoader(
            networkInstanceId,
            contextReference,
            uiThreadExecutorService,
            adapter.createActivityVerifier(adType),
            this,
            AdMobInterceptor,
            AdDisplay.newBuilder()
                .supportsBillableImpressionCallback(true)
                .build(),
        )
        fetchOptions.pmnAd
            ?.let { pmnAd: PMNAd ->
                buildAdRequestBuilder<AdRequest.Builder>(
                    isPmn = true,
                    preloadFetchOptions = fetchOptions,
                )
                    .also { builder ->
                        Logger.debug("AdMobCachedRewardedAd - loadPmn() called. PMN = $pmnAd")

                        val markup = pmnAd.markup

                        // A null or empty markup fails the future with INTERNAL without calling
                        // the Google SDK; an empty string is handled the same as null.
                        if (markup.isNullOrEmpty()) {
                            Logger.debug("AdMobCachedRewardedAd - markup is null.")
                            future.set(
                                DisplayableFetchResult(
                                    FetchFailure(
                                        RequestFailure.INTERNAL,
                                        "PMN markup is null"
                                    )
                                )
                            )
                        } else {
                            // PMN path: the markup is attached to the request as its ad string,
                            // and the app context and ad unit come from the loader.
                            builder.let { builder: AdRequest.Builder ->
                                val adLoadCallback = AdMobRewardedLoadCallback(rewardedLoader, future)
                                builder.setAdString(pmnAd.markup)
                                RewardedAd.load(
                                    rewardedLoader.contextReference.applicationContext,
                                    rewardedLoader.adUnitId,
                                    builder.build(),
                                    adLoadCallback
                                )
                            }
                        }
                    }
            }
            ?: buildAdRequestBuilder<AdRequest.Builder>(
                preloadFetchOptions = fetchOptions,
            )
                .also { builder: AdRequest.Builder ->
                    Logger.debug("AdMobCachedRewardedAd - load() called")
                    // Plain path, used when fetchOptions carries no PMNAd: the request has no ad
                    // string.
                    builder.let { builder: AdRequest.Builder ->
                        val adLoadCallback = AdMobRewardedLoadCallback(rewardedLoader, future)
                        RewardedAd.load(
                            rewardedLoader.contextReference.applicationContext,
                            rewardedLoader.adUnitId,
                            builder.build(),
                            adLoadCallback
                        )
                    }
                }
    }

    /**
     * Follows the same steps as loadRewardedAd, with InterstitialAd.load and
     * AdMobInterstitialLoadCallback completing the future.
     */
    private fun loadInterstitialAd(
        networkInstanceId: String,
        adapter: GamNetworkAdapter,
        adType: Constants.AdType,
        fetchOptions: FetchOptions,
        future: SettableFuture<DisplayableFetchResult>
    ) {
        val interstitialLoader = AdMobInterstitialLoader(
            networkInstanceId,
            contextReference,
            uiThreadExecutorService,
            adapter.createActivityVerifier(adType),
            this,
            AdMobInterceptor,
            AdDisplay.newBuilder()
                .supportsBillableImpressionCallback(true)
                .build(),
        )
        fetchOptions.pmnAd
            ?.let { pmnAd: PMNAd ->
                buildAdRequestBuilder<AdRequest.Builder>(
                    isPmn = true,
                    preloadFetchOptions = fetchOptions,
                )
                    .also { builder ->
                        Logger.debug("AdMobCachedInterstitialAd - loadPmn() called. PMN = $pmnAd")

                        val markup = pmnAd.markup

                        // A null or empty markup fails the future with INTERNAL before any
                        // interstitial request is made.
                        if (markup.isNullOrEmpty()) {
                            Logger.debug("AdMobCachedInterstitialAd - markup is null.")
                            future.set(
                                DisplayableFetchResult(
                                    FetchFailure(
                                        RequestFailure.INTERNAL,
                                        "PMN markup is null"
                                    )
                                )
                            )
                        } else {
                            // PMN path: the builder gets the markup as its ad string before
                            // InterstitialAd.load runs.
                            builder.let { builder: AdRequest.Builder ->
                                val adLoadCallback =
                                    AdMobInterstitialLoadCallback(interstitialLoader, future)
                                builder.setAdString(pmnAd.markup)
                                InterstitialAd.load(
                                    interstitialLoader.contextReference.applicationContext,
                                    interstitialLoader.adUnitId,
                                    builder.build(),
                                    adLoadCallback
                                )
                            }
                        }
                    }
            }
            ?: buildAdRequestBuilder<AdRequest.Builder>(
                preloadFetchOptions = fetchOptions,
            )
                .also { builder: AdRequest.Builder ->
                    Logger.debug("AdMobCachedInterstitialAd - load() called")
                    // Plain path, used when no PMNAd is present: the interstitial request carries
                    // no ad string.
                    builder.let { builder: AdRequest.Builder ->
                        val adLoadCallback = AdMobInterstitialLoadCallback(interstitialLoader, future)
                        InterstitialAd.load(
                            interstitialLoader.contextReference.applicationContext,
                            interstitialLoader.adUnitId,
                            builder.build(),
                            adLoadCallback
                        )
                    }
                }
    }

    /**
     * Bridges the asynchronous QueryInfo generation back to the blocked
     * getProgrammaticSessionInfo. Each of its two methods counts the latch down once, and only a
     * non-null success passes a value to sessionInfoConsumer.
     */
    private class QueryInfoCallback(
        private val sessionInfoConsumer: (ProgrammaticSessionInfo) -> Unit,
        private val adapter: AdMobNetworkAdapter,
        private val latch: CountDownLatch,
    ) : QueryInfoGenerationCallback() {

        override fun onSuccess(queryInfo: QueryInfo?) {
            queryInfo?.let { queryInfo: QueryInfo ->
                val queryId = queryInfo.query
                // The adapter's session sizes drive the price floor levels stored alongside the
                // query.
                val sizes = adapter.sizesForSessionInfo.toTypedArray()
                // Records network info under a LookupKey of this network and the query string, so
                // the entry can later be found by that same pair.
                MediationSessionNetworkInfoLookup.setSessionNetworkInfo(
                    LookupKey(
                        adapter.network,
                        queryId,
                    ),
                    adapter.network,
                    false,
                    queryId,
                    AdMobBannerLoader.getPriceFloorLevelsForAdSizes(sizes),
                )
                // Session info combines the adapter version, the query string, the request agent
                // and the adapter's sizes.
                sessionInfoConsumer(
                    ProgrammaticSessionInfo(
                        adapter.version,
                        queryId,
                        queryInfo.requestAgent,
                        adapter.sizesForSessionInfo,
                    ),
                )
            }
            // Placed outside the let block so that a null QueryInfo still releases the waiting
            // caller.
            latch.countDown()
        }

        /**
         * Failure only logs; sessionInfo stays null, and the caller receives null once the latch
         * opens.
         */
        override fun onFailure(errorMessage: String) {
            Logger.debug("Could not create query info for AdMob programmatic ads with error: $errorMessage")
            latch.countDown()
        }

    }

    /**
     * Function object that the activity verifier invokes with a detected ad activity; it forwards
     * the activity to AdMobInterceptor tagged with this ad type.
     */
    private class ProcessAdActivityCallback(
        private val adType: Constants.AdType,
    ) : (Activity) -> Unit {

        override fun invoke(activity: Activity) {
            AdMobInterceptor.processAdActivity(activity, adType)
        }

    }

    /**
     * Returns true only when AdMobInterceptor reports the same ad type for the activity.
     * Interstitial and rewarded ads share the AdActivity class name, so this check tells them
     * apart.
     */
    private class AdActivityTypeMatcher(
        private val adType: Constants.AdType,
    ) : (Activity) -> Boolean {

        override fun invoke(activity: Activity): Boolean = AdMobInterceptor.getAdTypeFromActivity(activity) == adType

    }

}
