/*
 * Wraps a plain callback in a class that runs it when invoked.
 */
package app.survey

class CallbackAction(val callback: () -> Unit) : () -> Unit {
    override fun invoke() = callback()
}
