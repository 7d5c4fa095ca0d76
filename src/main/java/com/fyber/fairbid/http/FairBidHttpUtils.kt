package com.fyber.fairbid.http

import android.security.NetworkSecurityPolicy

object FairBidHttpUtils {
    /** Whether the app lets the SDK talk plain HTTP to [host]. */
    @JvmStatic
    fun isCleartextPermitted(host: String): Boolean =
        NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(host)
}
