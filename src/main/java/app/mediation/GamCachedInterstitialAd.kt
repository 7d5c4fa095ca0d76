/*
 * Wraps one Google Ad Manager interstitial for the mediation SDK. A fetch goes through load, or
 * through loadPmn when bid markup is attached first, and completes the caller's future from the
 * load callback. Whether the ad can be shown depends only on the public ad field being non-null.
 * show always returns the shared adDisplay and reports failures on its event stream right away; a
 * real display is posted to uiExecutor, where showAd installs the full-screen callback and, when
 * enabled, the activity interceptor.
 */
package app.mediation

import android.app.Activity
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.sdk.ads.PMNAd
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import java.util.concurrent.ExecutorService

class GamCachedInterstitialAd(
	private val networkInstanceId: String,
	private val contextReference: ContextReference,
	private val uiExecutor: ExecutorService,
	private val interstitialAdActivityInterceptor: InterstitialActivityInterceptor,
	private val adapter: GamNetworkAdapter,
	metadataProvider: AdMetadataProvider,
	val adDisplay: AdDisplay
) : CachedAd<AdManagerInterstitialAd>() {

	/**
	 * The constructor argument is kept only under the library's MetadataProvider interface type.
	 */
	private val metadataProvider: MetadataProvider = metadataProvider

	var ad: AdManagerInterstitialAd? = null
	override fun isAvailable(): Boolean = ad != null

	/** Loads the ad unit's interstitial; the callback completes [fetchResult]. */
	fun load(adRequestBuilder: AdManagerAdRequest.Builder, fetchResult: SettableFuture<DisplayableFetchResult>) {
		AdManagerInterstitialAd.load(contextReference.applicationContext, networkInstanceId, adRequestBuilder.build(),
			GamInterstitialLoadCallback(this, fetchResult))
	}

	/** Loads the interstitial of the bid's markup. */
	fun loadPmn(adRequestBuilder: AdManagerAdRequest.Builder, pmnAd: PMNAd, fetchResult: SettableFuture<DisplayableFetchResult>) {
		// This changes the caller's builder, so the markup is in the request that load builds.
		adRequestBuilder.setAdString(pmnAd.markup)
		load(adRequestBuilder, fetchResult)
	}

	override fun show(): AdDisplay {
		Logger.debug("GAMCachedInterstitialAd - show() called")
		// Every branch returns this same adDisplay instance. Early failures are sent before
		// returning, while a successful show is reported later from the UI task.
		return adDisplay.apply {
			if (isAvailable()) {
				val activity: Activity? = contextReference.foregroundActivity
				if (activity != null) {
					// The activity is taken now, but ad is read again inside showAd because the
					// task runs later.
					uiExecutor.execute { showAd(this@GamCachedInterstitialAd, activity) }
				} else {
					displayEventStream.sendEvent(
						DisplayResult(
							DisplayResult.Error(
								DisplayResult.ErrorType.INTERNAL_ERROR,
								"There's no activity to start showing the ad",
								RequestFailure.INTERNAL
							)
						)
					)
				}
			} else {
				// Reached whenever ad is null, so the caller receives NOT_READY rather than an
				// error.
				displayEventStream.sendEvent(DisplayResult.NOT_READY)
			}
		}
	}

	private companion object {

		fun showAd(cachedAd: GamCachedInterstitialAd, activity: Activity) {
			// If ad has become null by the time this runs, only a log line is written and no event
			// goes to adDisplay.
			cachedAd.ad?.let { ad ->
				if (cachedAd.adapter.isAdTransparencyEnabledFor(Constants.AdType.INTERSTITIAL)) {
					// The interceptor is registered before show so the activity that show starts
					// can be observed.
					cachedAd.contextReference.addActivityListener(cachedAd.interstitialAdActivityInterceptor)
				}
				// The callback is set before show so that no full-screen event arrives without a
				// listener.
				ad.fullScreenContentCallback = CachedInterstitialCallback(cachedAd)
				ad.show(activity)
			} ?: Logger.error("GAMCachedInterstitialAd - Interstitial ad was not loaded")
		}
	}
}
