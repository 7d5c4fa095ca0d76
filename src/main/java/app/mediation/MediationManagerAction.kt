package app.mediation

import com.fyber.fairbid.mediation.MediationManager

/**
 * Calls finishStart(true) on the wrapped MediationManager each time it is invoked.
 */
class MediationManagerAction(private val manager: MediationManager) : () -> Unit {
    override fun invoke() {
        manager.finishStart(true)
    }
}
