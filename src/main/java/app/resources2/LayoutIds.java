/*
 * Compile-time integer resource ids, three of them, held as constants.
 */
package app.resources2;

public final class LayoutIds {

    public static final int RESOURCE_ONE = 2131427332;
    public static final int RESOURCE_TWO = 2131427359;
    public static final int RESOURCE_THREE = 2131427371;
}
