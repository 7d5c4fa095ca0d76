/*
 * Holds a raw params string and parsed base params, and merges them into one JSON object for a
 * request; both the secondary constructor and toJson can throw JSONException.
 */
package app.survey

import org.json.JSONException
import org.json.JSONObject

data class EndpointRequestSchema(
    val params: String,
    val baseParams: JSONObject
) {

    @Throws(JSONException::class)
    constructor(source: EndpointRequestSource) : this(
        params = source.params,
        baseParams = ParamsJsonReader(source.baseParams).parse(),
    )

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        // An empty params string yields an empty object, since parsing an empty string would
        // throw.
        val result =
            if (!params.isNullOrEmpty()) JSONObject(params)
            else JSONObject()
        result.copy(baseParams)
        return result
    }
}
