/*
 * Function object that resets whichever ResettableAdapter it receives.
 */
package app.mediation

object AdapterResetAction : (ResettableAdapter) -> Unit {
    override fun invoke(adapter: ResettableAdapter) {
        adapter.reset()
    }
}
