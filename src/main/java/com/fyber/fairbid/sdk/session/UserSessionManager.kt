/*
 * Keeps the user sessions' storage, which callers read through storage.
 */
package com.fyber.fairbid.sdk.session

import com.fyber.fairbid.internal.Utils

class UserSessionManager(val storage: UserSessionStorage, clock: Utils.ClockHelper)
