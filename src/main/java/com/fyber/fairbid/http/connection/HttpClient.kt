package com.fyber.fairbid.http.connection

import com.fyber.fairbid.http.requests.JsonPostBodyProvider
import com.fyber.fairbid.http.responses.JsonObjectResponseHandler
import com.fyber.fairbid.internal.Logger
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executor

/** The SDK's HTTP requests: a GET, or a POST when a body is given; the answer goes to the response handler. */
object HttpClient {
    @JvmStatic
    fun createHttpConnectionBuilder(url: String) = Builder(url)

    class Builder(private val url: String) {
        private var responseHandler: JsonObjectResponseHandler? = null
        private var postBodyProvider: JsonPostBodyProvider? = null

        fun withResponseHandler(handler: JsonObjectResponseHandler) = apply { responseHandler = handler }

        fun withPostBodyProvider(provider: JsonPostBodyProvider) = apply { postBodyProvider = provider }

        fun build() = Connection(url, responseHandler, postBodyProvider)
    }

    class Connection(
        private val url: String,
        private val responseHandler: JsonObjectResponseHandler?,
        private val postBodyProvider: JsonPostBodyProvider?,
    ) {
        /** Sends the request on [executor]. A failed connection or an unreadable answer goes to onError. */
        fun trigger(executor: Executor) = executor.execute { run() }

        private fun run() {
            var statusCode = -1
            var headers: Map<String, List<String>> = emptyMap()
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                postBodyProvider?.let {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", it.contentType)
                    connection.outputStream.use { out -> out.write(it.body()) }
                }
                statusCode = connection.responseCode
                headers = connection.headerFields.filterKeys { it != null }
                val stream = if (statusCode < 400) connection.inputStream else connection.errorStream
                val body = stream?.use { responseHandler?.process(statusCode, connection.requestMethod, it) }
                if (statusCode in 200..299) {
                    responseHandler?.onSuccess(statusCode, headers, body)
                } else {
                    responseHandler?.onError(statusCode, headers, body, connection.responseMessage)
                }
            } catch (e: Exception) {
                Logger.debug("HttpClient - $url failed: $e")
                responseHandler?.onError(statusCode, headers, null, e.message)
            }
        }
    }
}
