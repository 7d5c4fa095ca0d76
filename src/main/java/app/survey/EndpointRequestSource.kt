package app.survey

import org.json.JSONObject

/**
 * A request's own parameters and the parameters every request carries, both as JSON text.
 */
data class EndpointRequestSource(val params: String, val baseParams: String)

class ParamsJsonReader(private val json: String) {
    /**
     * Throws JSONException when the text is not a single JSON object.
     */
    fun parse() = JSONObject(json)
}
