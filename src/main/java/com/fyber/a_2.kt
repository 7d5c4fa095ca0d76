package com.fyber

import app.mediation.ServiceLocator
import com.fyber.fairbid.internal.Framework

object a_2 {
    /** The version of the framework plugin the host runs the SDK through, or "" for none. */
    @JvmStatic
    fun e(): String = Framework.pluginVersion ?: ""

    /** Whether crash reports are sent now: once the SDK has started; before that they are only saved. */
    @JvmStatic
    fun f(): Boolean = ServiceLocator.instance.fairBidState.isStarted
}
