package com.fyber.fairbid.user;

/** The host app's id for its user, as the host sets it. */
public final class UserInfo {
    private static volatile String userId;
    private static volatile boolean child;

    private UserInfo() {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /** Tells the SDK that the app's user is a child, whose ads are restricted. */
    public static void setIsChild(boolean isChild) {
        child = isChild;
    }

    public static boolean isChild() {
        return child;
    }

    /** The id as the host set it, or null. */
    public static String getRawUserId() {
        return userId;
    }
}
