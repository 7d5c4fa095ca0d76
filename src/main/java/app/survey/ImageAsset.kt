/*
 * Wraps an image url; intrusion 2 gives the text INTRUSION, and any other value gives NONE.
 */
package app.survey

data class ImageAsset(val url: String)

object IntrusionHash {
    fun of(intrusion: Int) = intrusion.hashCode()
}

object IntrusionText {
    fun of(intrusion: Int) = if (intrusion == 2) "INTRUSION" else "NONE"
}
