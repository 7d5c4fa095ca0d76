package com.fyber.fairbid.user;

/** The host app's id for its user, as the host sets it. */
public final class UserInfo {
    private static volatile String userId;

    private UserInfo() {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /** The id as the host set it, or null. */
    public static String getRawUserId() {
        return userId;
    }
}
