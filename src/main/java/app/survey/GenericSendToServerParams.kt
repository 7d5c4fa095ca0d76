/*
 * Bundles an endpoint, a params string and a ServerConfiguration as a value object implementing
 * SendToServerParams.
 */
package app.survey

data class GenericSendToServerParams(
    override val endpoint: String,
    override val params: String,
    override val configuration: ServerConfiguration
) : SendToServerParams
