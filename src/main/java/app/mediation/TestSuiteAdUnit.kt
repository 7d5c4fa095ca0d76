/*
 * Holds one ad unit's numeric id and name plus its waterfall, programmatic and non-traditional
 * AdInstance lists; unitIdString is the id as decimal text.
 */
package app.mediation

data class TestSuiteAdUnit(
        val id: Int,
        val name: String,
        val waterfallInstances: @kotlin.jvm.JvmSuppressWildcards List<AdInstance>,
        val programmaticInstances: @kotlin.jvm.JvmSuppressWildcards List<AdInstance>,
        val nonTraditionalInstances: @kotlin.jvm.JvmSuppressWildcards List<AdInstance>,
) {
    val unitIdString = id.toString()
}
