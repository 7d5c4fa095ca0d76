package com.fyber.fairbid.sdk.testsuite.bus

import android.os.Handler
import android.os.Looper

/** The test suite's messages, posted on the main thread. */
object EventBus {
    @JvmStatic
    val eventBusMainThread: Handler = Handler(Looper.getMainLooper())
}
