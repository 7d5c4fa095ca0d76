/*
 * Enumerates the two overlay modes; this code attaches no behavior to either.
 */
package app.survey

enum class OverlayMode {
    ACTIVITY,
    EMBEDDED
}
