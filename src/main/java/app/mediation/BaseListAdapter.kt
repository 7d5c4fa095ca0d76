package app.mediation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/** A list adapter of the test suite: each row is inflated once ([createView]), then bound to its item. */
abstract class BaseListAdapter(private val inflater: LayoutInflater) : BaseAdapter() {
    abstract fun createView(inflater: LayoutInflater, position: Int, parent: ViewGroup?): View

    abstract fun getItemAt(position: Int): Any?

    abstract fun bindView(view: View, item: Any?)

    /**
     * Both getItem and getView go through getItemAt, so they always agree on a row's item.
     */
    override fun getItem(position: Int): Any? = getItemAt(position)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled convertView skips createView; bindView runs on every call, so a reused row
        // shows the item at position.
        val view = convertView ?: createView(inflater, position, parent)
        bindView(view, getItemAt(position))
        return view
    }
}
