/*
 * When the future's result is true, it posts a tracking payload to url if url is non-empty, then
 * reports the ad completion with its latency. Any other result only logs the error.
 */
package app.mediation

import android.text.TextUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.http.connection.HttpClient
import com.fyber.fairbid.http.requests.JsonPostBodyProvider
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import org.json.JSONException
import org.json.JSONObject
import java.util.Date
import java.util.Locale

internal class RewardListener(
    private val reporter: TrackingEventReporter,
    future: SettableFuture<*>,
    private val url: String?,
    private val placementShow: FetchResultInfo
) : FutureUtils.FutureRequest<Any?>(future) {
    override fun onResult(result: Any?, error: Exception?) {
        // The result is compared with the Boolean true, so a null or non-Boolean result takes the
        // failure branch.
        if (result == true) {
            // completion callback was successful, send custom tracking and additional events
            if (!TextUtils.isEmpty(url)) {
                val options = placementShow.showOptions
                val payload = TrackingPayload().apply {
                    // takeIf drops empty parameters, so no custom_parameters key is written for
                    // them.
                    options?.customParameters?.takeIf { it.isNotEmpty() }?.run {
                        try {
                            json.put("custom_parameters", JSONObject(this))
                        } catch (e: JSONException) {

                        }
                    }
                    try {
                        val date = Date()
                        // Milliseconds are cut down to whole seconds, e.g. 12345678 becomes 12345.
                        json.put("timestamp", date.time / 1000)
                        val formattedDate = TrackingPayload.DATE_FORMAT.format(date)
                        // The SHA512 input is url, then the formatted date, then a fixed suffix.
                        // It uses the same Date as the timestamp.
                        val hash = Utils.generateDigestForString(String.format(
                            Locale.ENGLISH,
                            "%s%sHASH_SALT_PLACEHOLDER",
                            url,
                            formattedDate
                        ), "SHA512")
                        json.put("hash_value", hash)
                    } catch (e: JSONException) {}
                }
                // The request runs on the reporter's executor, and its response is not awaited
                // here.
                HttpClient.createHttpConnectionBuilder(url)
                    .withPostBodyProvider(JsonPostBodyProvider(payload.json))
                    .build().trigger(reporter.executor)
            }
            // The latency counts from the show start to now, and it is reported even when url is
            // empty.
            val latency = System.currentTimeMillis() - placementShow.showStartTime
            reporter.analyticsReporter.sendAdCompletionEvent(placementShow, latency)
        } else {
            Logger.debug("TrackingEventReporter - Completion callback not successful - $error")
        }
    }
}
