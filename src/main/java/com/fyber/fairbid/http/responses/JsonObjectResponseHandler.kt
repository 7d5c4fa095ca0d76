package com.fyber.fairbid.http.responses

import org.json.JSONObject
import java.io.InputStream

/** Takes an HTTP answer whose body is a JSON object. */
interface JsonObjectResponseHandler {
    /** Reads the body; an empty one gives null, a body that is no JSON object throws. */
    fun process(statusCode: Int, method: String?, content: InputStream): JSONObject? =
        content.bufferedReader().readText().takeIf { it.isNotBlank() }?.let { JSONObject(it) }

    /**
     * Called for 2xx only; response is null for an empty body or none.
     */
    fun onSuccess(statusCode: Int, headers: Map<String, List<String>>, response: JSONObject?)

    /**
     * Also called when no answer came, with status -1.
     */
    fun onError(statusCode: Int, headers: Map<String, List<String>>, response: JSONObject?, message: String?)
}
