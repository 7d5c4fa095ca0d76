package com.fyber.fairbid.sdk.testsuite.bus

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap

/** The test suite's messages, posted on the main thread to the receivers of each message code. */
object EventBus {
    @JvmStatic
    val eventBusMainThread: Handler = Handler(Looper.getMainLooper())

    private val receivers = ConcurrentHashMap<Int, MutableList<Handler.Callback>>()

    /** Whether a screen listens to messages of [code], so that they are worth making. */
    @JvmStatic
    fun hasReceivers(code: Int): Boolean = receivers[code]?.isNotEmpty() == true
}
