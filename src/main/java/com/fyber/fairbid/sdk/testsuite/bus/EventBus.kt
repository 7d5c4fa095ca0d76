package com.fyber.fairbid.sdk.testsuite.bus

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The test suite's messages, posted on the main thread to the receivers of each message code. */
object EventBus {
    /**
     * Receivers may register or unregister from any thread while the main thread walks these
     * lists.
     */
    private val receivers = ConcurrentHashMap<Int, MutableList<Handler.Callback>>()

    /** Hands each message to every receiver registered for its code, on the main thread. */
    @JvmStatic
    val eventBusMainThread: Handler = Handler(Looper.getMainLooper()) { message ->
        receivers[message.what]?.forEach { it.handleMessage(message) }
        // Returning true tells the Handler the message was handled, so Handler.handleMessage isn't
        // called.
        true
    }

    /** Whether a screen listens to messages of [code], so that they are worth making. */
    @JvmStatic
    fun hasReceivers(code: Int): Boolean = receivers[code]?.isNotEmpty() == true

    @JvmStatic
    fun registerReceiver(code: Int, receiver: Handler.Callback) {
        // Lists are never removed, even once they are empty, so hasReceivers checks isNotEmpty
        // rather than just the key.
        receivers.getOrPut(code) { CopyOnWriteArrayList() }.add(receiver)
    }

    @JvmStatic
    fun unregisterReceiver(code: Int, receiver: Handler.Callback) {
        receivers[code]?.remove(receiver)
    }
}
