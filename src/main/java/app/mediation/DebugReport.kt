/*
 * Turns debugging data into plain text. buildBox wraps a topic and a body in a box-drawing frame,
 * and TreeNode.render draws nested nodes with branch connectors. timingNode, requestNode and
 * networkResultNode convert timestamps, a mediation request and a network result into TreeNode
 * trees for callers to render. No state is kept between calls.
 */
package app.mediation

import android.view.Gravity
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Framework
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.request.MediationRequest
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 *  Provides utilities for generating formatted debug report strings with box borders and tree structures.
 *
 *  This object helps create visual representations of debugging information, network results,
 *  and event timelines in a text-based UI format with boxes and tree structures.
 */
object DebugReport {

    /**
     * Tabs become two spaces before measuring, so the width matches the output. Width is the
     * longest line of topic or body plus 2. For topic "Ad" and body "hello", width is 7: borders
     * are 9 characters, and each row is "┃ " plus the text padded to 6 plus "┃", also 9. A null or
     * blank topic drops both the topic rows and the separator. A null or blank body drops the body
     * rows. The result has no trailing newline.
     */
    fun buildBox(topic: String?, body: String?): String {
        val topicReplaced: String = topic?.replace("\t", "  ") ?: ""
        val bodyReplaced = body?.replace("\t", "  ") ?: ""
        val width =
            max(topicReplaced.lines().maxByOrNull { it.length }?.length ?: 0, bodyReplaced.lines().maxByOrNull { it.length }?.length ?: 0) + 2
        return StringBuilder().apply {
            append('\u250F')
            append("\u2501".repeat(width))
            append('\u2513')
            append('\n')
            topicReplaced.takeIf { it.isNotBlank() }?.let {
                boxLines(width, it).apply {
                    append(this)
                    append('\n')
                    // The separator row is written whenever a topic exists, even if the body is
                    // blank.
                    append('\u2520')
                    append("\u2500".repeat(width))
                    append('\u2528')
                    append('\n')
                }
            }
            bodyReplaced.takeIf { it.isNotBlank() }?.let {
                boxLines(width, it).apply {
                    append(this)
                    append('\n')
                }
            }
            append('\u2517')
            append("\u2501".repeat(width))
            append('\u251B')
        }.toString()
    }

    /**
     * Represents a node in a tree structure used for displaying hierarchical information.
     *
     * @property node The text label for this node
     * @property children List of child nodes, empty list for leaf nodes
     */
    data class TreeNode(val node: String, val children: List<TreeNode>) {
        /**
         * Each child is rendered recursively and its blank lines are dropped. The child's first
         * line gets a branch prefix and its later lines get a continuation prefix. The vertical
         * bar continues only while more siblings follow. For A with children B (which has child D)
         * and C, the output is "A", "├── B", "│   └── D", "└── C".
         */
        fun render(): String {
            return StringBuilder(node).apply {
                children.forEachIndexed { index, child ->
                    val lines = child.render().lines().filter { it.isNotBlank() }

                    if (index < children.lastIndex) {
                        // We're not at the last index so link
                        lines.forEachIndexed { i, line ->
                            append('\n')
                            append(line.prependIndent(if (i == 0) "\u251C\u2500\u2500 " else "\u2502   "))
                        }
                    } else {
                        // We're at the last index, don't link
                        lines.forEachIndexed { i, line ->
                            append('\n')
                            append(line.prependIndent(if (i == 0) "\u2514\u2500\u2500 " else "    "))
                        }
                    }
                }
            }.toString()
        }
    }

    /**
     * Rows are joined with newlines and have no trailing one. Because buildBox's width is the
     * longest line plus 2, padEnd(width - 1) always leaves at least one space before the right
     * border.
     */
    private fun boxLines(width: Int, string: String): String {
        return StringBuilder().apply {
            string.lines().forEachIndexed { index, l ->
                if (index > 0) append('\n')
                append("\u2503 ")
                append(l.padEnd(width - 1))
                append('\u2503')
            }
        }.toString()
    }

    /**
     * The long goes through %t date/time conversions for hour, minute, second and millisecond.
     * Below one hour, the hour field is replaced by a literal "00".
     */
    private fun formatDuration(millis: Long): String {
        return if (millis < TimeUnit.HOURS.toMillis(1)) {
            String.format(Locale.ENGLISH, "00:%1\$tM:%1\$tS.%1\$tL", millis)
        } else {
            String.format(Locale.ENGLISH, "%1\$tH:%1\$tM:%1\$tS.%1\$tL", millis)
        }
    }

    /**
     * The duration uses Kotlin Duration formatting, so 1500 ms prints as "1.5s". If endTime is
     * before startTime, it prints negative.
     */
    fun timingNode(description: String, startTime: Long, endTime: Long): TreeNode {
        return TreeNode(
            description,
            listOf(
                TreeNode("Start time: - ${formatDuration(startTime)}", emptyList()),
                TreeNode("End time: - ${formatDuration(endTime)}", emptyList()),
                TreeNode("Duration - ${(endTime - startTime).toDuration(DurationUnit.MILLISECONDS)}", emptyList())
            )
        )
    }

    /**
     * A null request yields a single "No mediation request" child. The banner subtree is added
     * only when the ad type is BANNER.
     */
    fun requestNode(request: MediationRequest?): TreeNode {
        return TreeNode(
            "Request",
            buildList {
                if (request != null) {
                    // Full
                    add(TreeNode("Mediation session id: ${request.mediationSessionId}", emptyList()))
                    add(TreeNode("Is auto-request: ${request.isAutoRequest}", emptyList()))
                    add(TreeNode("Is testsuite request: ${request.isTestSuiteRequest}", emptyList()))
                    if (request.adType == Constants.AdType.BANNER) {
                        add(
                            TreeNode(
                                "Banner",
                                buildList {
                                    // Full
                                    add(TreeNode("Is refresh: ${request.isRefresh}", emptyList()))

                                    // Either full or empty
                                    val options = request.internalBannerOptions
                                    add(
                                        if (options != null) {
                                            TreeNode(
                                                "Options:",
                                                listOf(
                                                    TreeNode(
                                                        when {
                                                            // A user container takes priority over position.
                                                            // Positions other than TOP or BOTTOM fall through to
                                                            // "No idea".
                                                            options.container != null -> "User managed view"
                                                            options.position == Gravity.TOP -> "Shown at the top"
                                                            options.position == Gravity.BOTTOM -> "Shown at the bottom"
                                                            else -> "No idea"
                                                        }, emptyList()
                                                    ),
                                                    TreeNode(if (options.bannerSize == BannerSize.SMART) "SMART" else "MREC", emptyList()),
                                                    TreeNode(if (options.isAdaptive) "Adaptive" else "Non adaptive", emptyList()),
                                                    TreeNode("Refresh mode - ${options.refreshMode}", emptyList()),
                                                )
                                            )
                                        } else {
                                            TreeNode("Options: No banner options", emptyList())
                                        }
                                    )

                                    // The value is true only when Framework.framework equals
                                    // "unity3d".
                                    add(TreeNode("Is this using a popup window: ${Framework.framework == "unity3d"}", emptyList()))
                                })
                        )
                    }
                } else {
                    // Empty
                    add(TreeNode("No mediation request", emptyList()))
                }
            })
    }

    /**
     * Creates a tree node representing a mediation network's result.
     *
     * @param networkResult The network result to convert to a tree node
     * @return A TreeNode representing the network result with instance details
     */
    fun networkResultNode(networkResult: NetworkResult): TreeNode {
        return TreeNode(
            "Network name: ${networkResult.networkModel.name}",
            buildList {
                add(TreeNode("instance id: ${networkResult.networkModel.instanceId}", emptyList()))
                add(TreeNode("pricing value: ${networkResult.pricingValue}", emptyList()))
                // The fetch-result row is left out only for a failed fetch whose error type is
                // NOT_YET_REQUESTED. A success prints "Fill". Any other case prints the failure's
                // toString, which is "null" when there is no fetchFailure.
                if (!(!networkResult.fetchResult.isSuccess && networkResult.fetchResult.fetchFailure?.errorType == RequestFailure.NOT_YET_REQUESTED))
                    add(
                        TreeNode(
                            "fetch result: ${
                                when {
                                    networkResult.fetchResult.isSuccess -> "Fill"
                                    else -> networkResult.fetchResult.fetchFailure.toString()
                                }
                            }", emptyList()
                        )
                    )
            })
    }
}
