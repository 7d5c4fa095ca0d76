/*
 * Debounces search input. After each edit it cancels the search task still pending on the
 * searcher's background handler and posts a new one for the current text with a one-second delay,
 * so a search runs only once typing pauses. Each task receives the source list, the term, the
 * callback and the main-thread handler.
 */
package app.mediation

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

internal class SearchTextWatcher(
    private val editText: EditText,
    private val filteringExecutor: PlacementSearcher,
    callback: SearchResultCallback
) : TextWatcher {
    private val callback: FilterResultListener

    init {
        this.callback = callback
    }

    override fun beforeTextChanged(
        charSequence: kotlin.CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
    }

    override fun onTextChanged(charSequence: kotlin.CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(editable: Editable?) {
        val term: String = editText.getText().toString()
        // Drops the search queued by the previous keystroke if it has not run yet.
        filteringExecutor.getBackgroundHandler().removeCallbacks(filteringExecutor.getCurrentState())
        val task: PlacementSearcher.SearchTask = PlacementSearcher.SearchTask(
            filteringExecutor.getSourceList(),
            term,
            callback,
            filteringExecutor.getMainThreadHandler()
        )
        // Stored so that the next edit can find and cancel this task.
        filteringExecutor.setCurrentState(task)
        filteringExecutor.getBackgroundHandler()
            .postDelayed(task, 1000L)
    }
}
