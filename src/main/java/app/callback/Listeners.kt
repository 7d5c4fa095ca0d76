package app.callback

// Host-implemented listener types; PollfishListeners registers an activity under each one it implements.

interface OpenedListener

/**
 * These have no methods; only whether a class implements them matters.
 */
interface ClosedListener

interface SurveyCompletedListener

interface SurveyReceivedListener

interface SurveyNotAvailableListener

interface UserNotEligibleListener

interface UserRejectedSurveyListener
