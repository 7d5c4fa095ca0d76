/*
 * Attaches OguryInterstitialAdListener to the shared Ogury listener wrapper for interstitials. It
 * passes the fetch future and cached ad to that wrapper and adds no behavior of its own.
 */
package app.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.ed.OguryInterstitialAdListener

internal class OguryInterstitialListener(fetchResult: SettableFuture<DisplayableFetchResult>,
                                cachedInterstitialAd: OguryCachedInterstitialAd) : OguryAdListenerWrapper<OguryCachedInterstitialAd>(fetchResult, cachedInterstitialAd), OguryInterstitialAdListener
