/*
 * Reads a whole byte stream or a gzip-compressed byte array into memory and returns it as text.
 * Both methods copy in 1024-byte chunks into a ByteArrayOutputStream and build the result with
 * Kotlin's String(ByteArray), which decodes as UTF-8.
 */
package app.mediation

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.zip.GZIPInputStream

/**
 * Helpers for reading streams and decompressing gzip data as UTF-8 text.
 */
object GzipUtils {

    /**
     * A null stream yields an empty string. The stream is read until read returns -1 but is not
     * closed here, so the caller keeps ownership of it.
     */
    fun readStreamAsString(stream: InputStream?): String {
        val into = ByteArrayOutputStream()
        if (stream != null) {
            val buf = ByteArray(1024)
            while (true) {
                val r = stream.read(buf, 0, buf.size)
                if (r == -1) {
                    break
                }
                into.write(buf, 0, r)
            }
        }
        into.close()
        return String(into.toByteArray())
    }

    /**
     * Decompresses gzipped bytes into a UTF-8 string
     */
    fun gunzipToString(compressed: ByteArray): String {
        val input = ByteArrayInputStream(compressed)
        val decompressedStream = ByteArrayOutputStream()
        val buf = ByteArray(1024)
        // use closes the gzip stream even when a read throws. Input that is not valid gzip data
        // makes the GZIPInputStream constructor or read throw an IOException rather than return
        // partial text.
        GZIPInputStream(input).use { gzipInputStream ->
            while (true) {
                val r = gzipInputStream.read(buf, 0, buf.size)
                if (r == -1) {
                    break
                }
                decompressedStream.write(buf, 0, r)
            }
        }
        return String(decompressedStream.toByteArray())
    }
}
