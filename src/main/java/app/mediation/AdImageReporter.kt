package app.mediation

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import java.io.ByteArrayOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** Takes pictures of the screen a full-screen ad was clicked on, for ad transparency, and keeps them by ad shown. */
class AdImageReporter {
    /** The pictures taken, by the show of the ad they were taken of. */
    val images: MutableMap<FetchResultInfo, MutableList<ByteArray>> = ConcurrentHashMap()

    /**
     * Takes a picture of [activity]'s window [interval] seconds from now, in the [compressFormat] format ("jpeg", "png" or
     * "webp") at [quality] (0-100), unless [limit] pictures of this show were taken already.
     */
    fun report(
        activity: Activity,
        adapter: NetworkAdapter,
        adType: Constants.AdType,
        compressFormat: String,
        quality: Int,
        interval: Int,
        placementShow: FetchResultInfo,
        limit: Int,
    ) {
        // The list is made on the first call for a show and shared by later calls, so the limit
        // counts pictures across calls.
        val taken = images.getOrPut(placementShow) { CopyOnWriteArrayList() }
        val view = activity.window.decorView
        // The callback runs on the view's thread, so the size check and the add are not
        // interleaved. interval * 1000L is Long math: interval 3 gives a delay of 3000 ms.
        view.postDelayed({
            // The limit is checked when the picture is taken, not when it is scheduled; a limit of
            // 0 or less takes none. A view not laid out yet, with 0 width or height, is skipped,
            // since createBitmap would reject it.
            if (taken.size < limit && view.width > 0 && view.height > 0) {
                // ARGB_8888 uses 4 bytes per pixel: a 1080x1920 window needs 8,294,400 bytes
                // before compression.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val out = ByteArrayOutputStream()
                // PNG is lossless and ignores quality.
                bitmap.compress(format(compressFormat), quality, out)
                taken.add(out.toByteArray())
                // out.size() is the compressed size, the bytes just stored.
                Logger.debug("AdImageReporter - ${adapter.marketingName} $adType picture taken, ${out.size()} bytes")
            }
        }, interval * 1000L)
    }

    /**
     * The name is lowercased, so "PNG" matches. Any other name, "jpeg" included, gives JPEG.
     */
    private fun format(compressFormat: String): Bitmap.CompressFormat = when (compressFormat.lowercase()) {
        "png" -> Bitmap.CompressFormat.PNG
        "webp" -> Bitmap.CompressFormat.WEBP_LOSSY
        else -> Bitmap.CompressFormat.JPEG
    }
}
