@file:JvmName("ChartboostInjectorKt")

package com.fyber.fairbid.plugin.adtransparency.mediation

/**
 * Fully qualified names used as pool keys and as entries in the transformed set, so they must
 * match the SDK class names exactly.
 */
const val interstitialClass = "com.chartboost.sdk.ads.Interstitial"
const val rewardedClass = "com.chartboost.sdk.ads.Rewarded"
