package app.mediation

import kotlin.jvm.internal.Intrinsics

object EventPublisher  {

    @JvmStatic
    fun dispatch(
        eventSender: BlockingEventSender,
        callbackEvent: EventRecord?,
        parameterName: String,
        payload: EventRecord,
        isDebug: Boolean,
    ) {
        // Reports a missing callback event under the caller-supplied parameter name.
        Intrinsics.checkNotNullParameter(callbackEvent, parameterName)
        // payload is sent as given. callbackEvent is only checked, never sent.
        eventSender.outputEvent(payload, isDebug)
    }
}
