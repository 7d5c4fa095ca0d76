/*
 * Maps a test-suite ad unit to its id and name, in that order.
 */
package app.mediation

object DisplayKeysMapper : (TestSuiteAdUnit) -> List<String> {
    override fun invoke(adUnit: TestSuiteAdUnit): List<String> {
        return listOf(adUnit.unitIdString, adUnit.unitName)
    }
}
