package app.mediation

/**
 * A one-method callback, so Kotlin lambdas and Java code can both pass one.
 */
fun interface FunctionCallback<I, O> {
    fun apply(input: I): O
}
