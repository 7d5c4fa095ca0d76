package com.fyber.fairbid.user;

/** The host app's id for its user, as the host sets it. */
public final class UserInfo {
    /**
     * Volatile so a value set on one thread is seen by readers on others. The fields are set and
     * read with no other locking.
     */
    private static volatile String userId;
    private static volatile boolean isChild;

    private UserInfo() {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /** The id as the host set it, or null. */
    public static String getRawUserId() {
        return userId;
    }

    /** The host's id for its user, as the show's events carry it, or null. */
    public static String getUserId() {
        // This returns the same value as getRawUserId.
        return userId;
    }

    /** Whether the host says its user is a child, so ad networks treat them under child privacy rules. */
    public static boolean isChild() {
        return isChild;
    }

    public static void setIsChild(boolean child) {
        isChild = child;
    }
}
