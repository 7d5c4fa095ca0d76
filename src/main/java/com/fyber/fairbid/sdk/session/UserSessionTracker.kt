package com.fyber.fairbid.sdk.session

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Utils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicInteger

/** Keeps the user's session of this process: when it started, its auctions, and what was shown, clicked and completed. */
class UserSessionTracker(
    executorService: ScheduledExecutorService,
    private val clock: Utils.ClockHelper,
    userSessionManager: UserSessionManager,
    storage: UserSessionStorage,
) {
    /** One session: its start, its auctions, and its impressions and clicks by ad type and its completions. */
    inner class UserSession(val startTime: Long) {
        val auctions = AtomicInteger()
        /**
         * Counts change through merge, which is atomic for each key, so impressions or clicks
         * tracked at the same time aren't lost.
         */
        val impressions = ConcurrentHashMap<Constants.AdType, Int>()
        val clicks = ConcurrentHashMap<Constants.AdType, Int>()
        val completionCount = AtomicInteger()

        val completions: Int
            get() = completionCount.get()

        /**
         * This is measured from the clock on every read, so two reads differ. getAge uses the
         * caller's time, so several values can agree.
         */
        val duration: Long
            get() = clock.currentTimeMillis() - startTime

        fun getAge(now: Long): Long = now - startTime

        fun impressionsFor(adType: Constants.AdType): Int = impressions[adType] ?: 0

        fun clicksFor(adType: Constants.AdType): Int = clicks[adType] ?: 0
    }

    /**
     * The session starts when the tracker is created, and there is only this one.
     */
    val currentSession = UserSession(clock.currentTimeMillis())

    /** The sessions up to the current one. */
    val allSessions: List<UserSession>
        get() = listOf(currentSession)

    fun trackAuction() {
        currentSession.auctions.incrementAndGet()
    }

    fun trackImpression(adType: Constants.AdType) {
        // The first impression of an ad type stores 1, and each later one adds 1.
        currentSession.impressions.merge(adType, 1, Int::plus)
    }

    fun trackClick(adType: Constants.AdType) {
        currentSession.clicks.merge(adType, 1, Int::plus)
    }

    fun trackCompletion() {
        currentSession.completionCount.incrementAndGet()
    }

    /** The current session as the request events tell it. */
    fun getSessionData(): Map<String, Any?> =
        mapOf("start" to currentSession.startTime, "duration" to currentSession.duration, "auctions" to currentSession.auctions.get())
}
