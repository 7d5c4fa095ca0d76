package com.fyber.fairbid.internal

import app.mediation.MinOsVersionCheck

/** Where the SDK's start stands. It starts once, and only on an Android version it supports. */
class FairBidState(private val minOsVersionCheck: MinOsVersionCheck, utils: Utils) {
    enum class State { NOT_STARTED, STARTING, STARTED, FAILED }

    /**
     * Volatile so reads outside the synchronized methods see the latest state.
     */
    @Volatile
    var state = State.NOT_STARTED
        private set

    fun isFairBidSdkStartedOrStarting(): Boolean = state == State.STARTING || state == State.STARTED

    val isStarted: Boolean
        get() = state == State.STARTED

    /** Moves to STARTING unless the SDK is started or starting; false then, or when the OS is too old (FAILED). */
    @Synchronized
    fun beginStart(): Boolean {
        if (isFairBidSdkStartedOrStarting()) return false
        // An unsupported OS ends in FAILED with false returned. FAILED is neither started nor
        // starting, so a later call checks again.
        state = if (minOsVersionCheck.isSupported()) State.STARTING else State.FAILED
        return state == State.STARTING
    }

    @Synchronized
    fun finishStart(started: Boolean) {
        state = if (started) State.STARTED else State.FAILED
    }
}
