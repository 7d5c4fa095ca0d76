/*
 * Returns ProviderFactory's network client and throws a plain Exception when it is null.
 */
package app.survey

object NetworkClientProvider : () -> NetworkClientImpl {
    override fun invoke(): NetworkClientImpl {
        return ProviderFactory.networkClient() ?: throw Exception()
    }
}
