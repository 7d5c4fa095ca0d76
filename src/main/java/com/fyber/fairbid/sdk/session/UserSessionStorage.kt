package com.fyber.fairbid.sdk.session

import android.content.Context
import android.content.SharedPreferences

/** Where the user's sessions are kept: the app's private prefs file of the SDK's sessions. */
class UserSessionStorage(val prefs: SharedPreferences) {
    companion object {
        /**
         * JvmStatic lets Java call UserSessionStorage.sharedPrefs. A null context throws
         * IllegalArgumentException.
         */
        @JvmStatic
        fun sharedPrefs(context: Context?): SharedPreferences =
            requireNotNull(context) { "No context to keep user sessions in" }
                .getSharedPreferences("fairbid_user_sessions", Context.MODE_PRIVATE)
    }
}
