/*
 * Holds one auction reply: flattened headers, parsed JSON body and HTTP status.
 */
package app.mediation

import org.json.JSONObject

data class AuctionRequestResponse(
    val headers: Map<String, String>,
    val response: JSONObject,
    val statusCode: Int
)
