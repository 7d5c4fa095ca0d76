/*
 * Holds one fixed int constant under a layout-id class name.
 */
package app.resources;

public final class LayoutIds {

    public static final int value=2130969433;
}
