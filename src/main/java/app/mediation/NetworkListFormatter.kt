/*
 * Renders a labelled tree of network models, with one branch per model that shows its instance id
 * and, unless the model is non-traditional, its pricing value.
 */
package app.mediation

import com.fyber.fairbid.mediation.display.NetworkModel

object NetworkListFormatter {

    fun format(label: String, models: List<NetworkModel>?, showNone: Boolean): String {
        // A null list and an empty list take the same path: a single "None" child when showNone is
        // set, and an empty string otherwise.
        val nonEmptyModels = models?.takeIf { it.isNotEmpty() }

        return if (nonEmptyModels != null) StringBuilder().apply {
            // Both non-empty outputs start with a newline, so the tree begins on its own line when
            // appended after other text.
            append("\n")
            append(
                TreeNode(
                    label,
                    nonEmptyModels.map { networkModel ->
                        TreeNode("Network name: ${networkModel.name}", buildList {
                            add(TreeNode("instance id: ${networkModel.instanceId}", emptyList()))
                            if (networkModel.type != NetworkModel.NON_TRADITIONAL) {
                                add(TreeNode("pricing value: ${networkModel.pricingValue}", emptyList()))
                            }
                        })
                    }
                ).render()
            )
        }.toString()
        else if (showNone)
            "\n${TreeNode(label, listOf(TreeNode("None", emptyList()))).render()}"
        else ""
    }
}
