package app.api

/**
 * Where the overlay sits on the screen.
 */
enum class Position {
    /**
     * Three rows, each on the left or right edge; SdkParams defaults to MIDDLE_RIGHT.
     */
    TOP_LEFT,
    TOP_RIGHT,
    MIDDLE_LEFT,
    MIDDLE_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
}
