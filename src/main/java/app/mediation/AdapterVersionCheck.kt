package app.mediation

import com.fyber.fairbid.mediation.abstr.NetworkAdapter

/**
 * Wraps the adapter's integrated-version-below-minimum check as a no-argument function and returns
 * that check's result.
 */
class AdapterVersionCheck(private val adapter: NetworkAdapter) : () -> ConsentState {
    override fun invoke(): ConsentState {
        return adapter.isIntegratedVersionBelowMinimum()
    }
}
