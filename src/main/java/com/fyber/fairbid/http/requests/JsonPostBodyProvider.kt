package com.fyber.fairbid.http.requests

import org.json.JSONObject

/** A POST body of JSON. */
class JsonPostBodyProvider(private val json: JSONObject) {
    val contentType = "application/json"

    /**
     * Encoded as UTF-8, the default of Kotlin's toByteArray.
     */
    fun body(): ByteArray = json.toString().toByteArray()
}
