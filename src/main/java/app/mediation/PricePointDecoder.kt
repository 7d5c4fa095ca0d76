/*
 * Maps an encoded price point to its price, or -1.0 if absent.
 */
package app.mediation

class PricePointDecoder(private val adapter: AmazonAdapter) : (String) -> Double {
    override fun invoke(encodedPricePoint: String) =
        adapter.pricePoints.getOrElse(encodedPricePoint) { -1.0 }
}
