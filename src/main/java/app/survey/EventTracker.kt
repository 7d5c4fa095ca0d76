/*
 * Declares an empty event tracker interface and its implementation.
 */
package app.survey

interface EventTracker

class EventTrackerImpl : EventTracker
