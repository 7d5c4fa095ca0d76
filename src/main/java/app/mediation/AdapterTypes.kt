package app.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/** Why a network's adapter can't run in this app. */
enum class AdapterDisabledReason {
    /**
     * These are reasons an adapter can't run at all, as opposed to AdapterErrorType, which tells
     * why a start failed: a missing SDK, too old an OS, or cleartext traffic not permitted.
     */
    SDK_NOT_INTEGRATED, MINIMUM_OS_REQUIREMENTS_NOT_MET, CLEAR_TEXT_PERMITTED_IS_FALSE
}

/** The reward a user earned from a rewarded ad: its amount and its name. */
data class UserReward(val amount: Int, val name: String)

/** A fetch that failed before its network was asked. */
internal fun failedFetch(failure: RequestFailure, message: String): SettableFuture<DisplayableFetchResult> =
    SettableFuture.create<DisplayableFetchResult>().apply { set(DisplayableFetchResult(FetchFailure(failure, message))) }

/** The fetch failure of an ad type a network doesn't have. */
internal fun unsupportedAdType(adType: AdType) = failedFetch(RequestFailure.UNSUPPORTED_AD_TYPE, "$adType is not supported")
