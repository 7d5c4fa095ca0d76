/*
 * Turns the HTTP reply to an auction request into a result on completionFuture. process() parses
 * the raw stream, records the status code and skips parsing for 204. onSuccess completes the
 * future with an AuctionRequestResponse, and onError completes it exceptionally. Parse and I/O
 * failures also leave their message in errorMessage.
 */
package app.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.http.FairBidHttpUtils
import com.fyber.fairbid.http.responses.JsonObjectResponseHandler
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection

class AuctionResponseHandler(
    private val completionFuture: SettableFuture<AuctionRequestResponse>
) : JsonObjectResponseHandler {
    /**
     * Stays -1 until process() runs. After that it holds the status code passed there.
     */
    internal var statusCode: Int = -1
    /**
     * Message of the last JSONException or IOException caught in process(); null when neither
     * occurred.
     */
    internal var errorMessage: String? = null

    override fun onError(
        statusCode: Int,
        headers: Map<String, List<String>>,
        response: JSONObject?,
        message: String?
    ) {
        Logger.debug("AuctionRequestResponseHandler - onError")

        val logMessage = """
            AuctionRequestResponseHandler - auction request Failed: 
            Status code: $statusCode
            Error message: $message
            Server response:
            ${Utils.safeJsonPrettyPrint(response)}
            """.trimIndent()

        FairBidHttpUtils.concatenateListIntoString(headers)
        Logger.error(logMessage)
        // A 2xx code here means the server answered but the body could not be used, so it becomes
        // a ParsingException; e.g. 200 gives ParsingException, 500 gives HttpException.
        val exception: FetchException = if (statusCode in 200..299) {
            ParsingException(statusCode, message)
        } else {
            HttpException(statusCode, message)
        }

        completionFuture.setException(exception)
    }

    override fun onSuccess(
        statusCode: Int,
        headers: Map<String, List<String>>,
        response: JSONObject?
    ) {
        Logger.debug("AuctionRequestResponseHandler - onSuccess")
        // Headers are flattened to single strings so the result map has String values.
        val prettyHeaders = FairBidHttpUtils.concatenateListIntoString(headers)

        if (statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
            Logger.debug("Auction replied with a 204 (no fill)")
        }

        // A missing body, as with a 204 no-fill, becomes an empty JSONObject so the response field
        // is never null.
        completionFuture.set(AuctionRequestResponse(prettyHeaders, response ?: JSONObject(), statusCode))
    }

    override fun process(statusCode: Int, method: String?, content: InputStream): JSONObject? {
        this.statusCode = statusCode
        // A 204 reply carries no body, so parsing is skipped and null is returned.
        val json: JSONObject? = if (statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
            null
        } else {
            try {
                super.process(statusCode, method, content)
            } catch (e: JSONException) {
                Logger.error(
                    "AuctionRequestResponseHandler - There was an error while parsing the " +
                            "response - ${e.message}", e
                )

                errorMessage = e.message
                // JSON errors are rethrown as ParsingException carrying the status code and a
                // "statusCode method" message. IOException is rethrown unchanged once its message
                // is recorded.
                throw ParsingException(
                    statusCode,
                    "$statusCode $method"
                )
            } catch (e: IOException) {
                errorMessage = e.message

                throw e
            }
        }

        return json
    }
}
