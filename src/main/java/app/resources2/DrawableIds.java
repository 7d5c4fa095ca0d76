/*
 * Compile-time integer resource ids for four drawables.
 */
package app.resources2;

public final class DrawableIds {

    public static final int DRAWABLE_ONE = 2130837532;
    public static final int DRAWABLE_TWO = 2130837533;
    public static final int DRAWABLE_THREE = 2130837534;
    public static final int DRAWABLE_FOUR = 2130837535;
}
