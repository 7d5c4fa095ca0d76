package com.fyber

import app.mediation.ServiceLocator
import com.fyber.fairbid.internal.Framework

/**
 * JvmStatic lets Java call these as plain static methods on SdkStatus.
 */
object SdkStatus {
    /** The version of the framework plugin the host runs the SDK through, or "" for none. */
    @JvmStatic
    fun pluginVersion(): String = Framework.pluginVersion ?: ""

    /** Whether crash reports are sent now: once the SDK has started; before that they are only saved. */
    @JvmStatic
    fun isStarted(): Boolean = ServiceLocator.instance.fairBidState.isStarted
}
