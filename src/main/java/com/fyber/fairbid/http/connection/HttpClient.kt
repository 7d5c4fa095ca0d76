/*
 * Builder gathers the URL, response handler, body provider, User-Agent provider and headers, and
 * build() hands them to a Connection. trigger() runs the request on the given executor. The
 * request sends the User-Agent, then the headers, then the POST body if one is given. It then
 * reads the status and response headers, lets the handler parse the body, and calls onSuccess for
 * 2xx or onError for anything else. Any exception becomes onError, with the status as far as it
 * was read.
 */
package com.fyber.fairbid.http.connection

import com.fyber.fairbid.http.requests.DefaultUserAgentProvider
import com.fyber.fairbid.http.requests.JsonPostBodyProvider
import com.fyber.fairbid.http.responses.JsonObjectResponseHandler
import com.fyber.fairbid.internal.Logger
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executor

/**
 * The SDK's HTTP requests: a GET, or a POST when a body is given, with the headers and User-Agent given; the answer goes
 * to the response handler.
 */
object HttpClient {
    /** A call of [url]; a null one is empty, and fails. */
    @JvmStatic
    fun createHttpConnectionBuilder(url: String?) = Builder(url.orEmpty())

    /**
     * Each with-call replaces the value set before it. build() also works with nothing set: the
     * result is a GET, and with no handler its answer is never read.
     */
    class Builder(private val url: String) {
        private var responseHandler: JsonObjectResponseHandler? = null
        private var postBodyProvider: JsonPostBodyProvider? = null
        private var userAgentProvider: DefaultUserAgentProvider? = null
        private var headers: Map<String, String> = emptyMap()

        fun withResponseHandler(handler: JsonObjectResponseHandler) = apply { responseHandler = handler }

        fun withPostBodyProvider(provider: JsonPostBodyProvider) = apply { postBodyProvider = provider }

        fun withUserAgentProvider(provider: DefaultUserAgentProvider) = apply { userAgentProvider = provider }

        fun withHeaders(headers: Map<String, String>) = apply { this.headers = headers }

        fun build() = Connection(url, responseHandler, postBodyProvider, userAgentProvider, headers)
    }

    class Connection(
        private val url: String,
        private val responseHandler: JsonObjectResponseHandler?,
        private val postBodyProvider: JsonPostBodyProvider?,
        private val userAgentProvider: DefaultUserAgentProvider? = null,
        private val headers: Map<String, String> = emptyMap(),
    ) {
        /** Sends the request on [executor]. A failed connection or an unreadable answer goes to onError. */
        fun trigger(executor: Executor) = executor.execute { run() }

        private fun run() {
            var statusCode = -1
            var responseHeaders: Map<String, List<String>> = emptyMap()
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                userAgentProvider?.let { connection.setRequestProperty("User-Agent", it.userAgent) }
                // The headers are set after the User-Agent, so a "User-Agent" entry in them
                // overrides the provider's value.
                headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
                postBodyProvider?.let {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", it.contentType)
                    // The body is written before responseCode is read, because reading the
                    // response is what sends the request.
                    connection.outputStream.use { out -> out.write(it.body()) }
                }
                statusCode = connection.responseCode
                // HttpURLConnection keys the status line under null, so dropping that key leaves
                // only named headers.
                responseHeaders = connection.headerFields.filterKeys { it != null }
                // A status of 400 or above has its body on errorStream, which can be null; the
                // body is then null.
                val stream = if (statusCode < 400) connection.inputStream else connection.errorStream
                val body = stream?.use { responseHandler?.process(statusCode, connection.requestMethod, it) }
                // A 3xx such as 304 is read from inputStream but still goes to onError.
                if (statusCode in 200..299) {
                    responseHandler?.onSuccess(statusCode, responseHeaders, body)
                } else {
                    responseHandler?.onError(statusCode, responseHeaders, body, connection.responseMessage)
                }
            } catch (e: Exception) {
                Logger.debug("HttpClient - $url failed: $e")
                // statusCode is still -1 if the failure came before any response, such as an empty
                // URL. A body that fails to parse arrives here with its real status.
                responseHandler?.onError(statusCode, responseHeaders, null, e.message)
            }
        }
    }
}
