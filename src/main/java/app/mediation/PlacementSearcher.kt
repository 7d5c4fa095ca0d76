package app.mediation

import android.os.Handler

class PlacementSearcher(
    val backgroundHandler: Handler,
    val mainThreadHandler: Handler,
    val sourceList: List<PlacementDetails>
) {
    //Current state of the search
    var currentState: SearchTask = SearchTask.empty()

    class SearchTask(
        val placements: List<PlacementDetails>,
        val query: String,
        val callback: SearchCallback?,
        val handler: Handler?
    ) : Runnable {
        override fun run() {
            //Find all results matching the current query
            var filtered = placements
            // Each space-separated word must match some field; words filter in turn, so "inter 12"
            // keeps only placements matching both. An empty query returns every placement.
            if (!query.isEmpty()) {
                for (query in query.split(" ")) {
                    filtered = filtered.filter {
                        (sequenceOf(it.name, it.id.toString(), it.adType.toString()) +
                                it.adUnits.asSequence().mapNotNull(SearchFieldMapper))
                            .any { text -> text.contains(query, ignoreCase = true) }
                    }
                }
            }

            //Post results on the given handler
            handler?.post { callback?.onResults(filtered) }
        }

        companion object SearchTaskFactory {
            /**
             * Task containing no results
             */
            val EMPTY: SearchTask = SearchTask(listOf(), "", null, null)

            /**
             * Get a task containing no results
             * @return An empty task
             */
            fun empty(): SearchTask {
                return EMPTY
            }
        }
    }
}
