package com.fyber.fairbid.sdk.session

import com.fyber.fairbid.internal.Utils
import java.util.concurrent.ScheduledExecutorService

class UserSessionTracker(
    executorService: ScheduledExecutorService,
    clock: Utils.ClockHelper,
    userSessionManager: UserSessionManager,
    storage: UserSessionStorage,
)
