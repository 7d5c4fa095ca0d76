package com.fyber.fairbid.adtransparency.interceptors.ironsource

import android.webkit.WebView
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.internal.Constants

/**
 * Receives the traffic of ironSource's web ads: the messages from the page, the pages loaded and the
 * scripts sent to it. When an interstitial is shown, what was gathered since the last one is its metadata.
 * Arguments that come as the SDK types them are taken as any object and kept as text.
 */
object IronSourceInterceptor : AbstractInterceptor() {
    /**
     * Every access locks the list itself.
     */
    private val traffic = mutableListOf<String>()

    fun javascriptMessage(sourceClass: String, method: String, message: Any?, params: Any?) = record("$message $params")

    fun onPageFinished(sourceClass: String, method: String, webView: WebView?, url: String?) = record(url)

    fun injectJavascript(sourceClass: String, method: String, script: String?) = record(script)

    fun javascriptInterface(sourceClass: String, method: String, shown: Any?, source: Any?) {
        // The join and the clear happen under one lock, so traffic recorded in between goes to the
        // next interstitial and isn't dropped.
        val gathered = synchronized(traffic) { traffic.joinToString("\n").also { traffic.clear() } }
        metadataStore.setMetadata(Constants.AdType.INTERSTITIAL, null, MetadataReport(gathered))
    }

    private fun record(data: String?) {
        // Null data is skipped, so it never shows up as the text "null".
        if (data != null) synchronized(traffic) { traffic.add(data) }
    }
}
