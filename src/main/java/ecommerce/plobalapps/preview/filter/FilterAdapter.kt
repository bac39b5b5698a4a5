/*
 * Flattens the filters into one list: each filter gives a title row followed by one check-box row
 * per value. The rows getter rebuilds the list from the current filters on every call, so the
 * count, the view types and the binding all read the same order. updateFilters swaps the list and
 * redraws.
 */
package ecommerce.plobalapps.preview.filter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ecommerce.plobalapps.preview.R
import plobalapps.android.baselib.model.FilterModel
import plobalapps.android.baselib.model.FilterValueModel
import plobalapps.android.baselib.model.IntegrationsModel

/**
 * Lists each filter with its values as check boxes. A check or uncheck sets the value's state and
 * tells the listener (filter, value, false, true).
 */
class FilterAdapter(
    private val context: Context,
    private val integrationsModel: IntegrationsModel?,
    private var filters: ArrayList<FilterModel>,
    private val listener: (FilterModel?, FilterValueModel?, Boolean, Boolean) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private class Row(val filter: FilterModel, val value: FilterValueModel?)

    private val rows: List<Row>
        get() = filters.flatMap { f -> listOf(Row(f, null)) + f.values.map { Row(f, it) } }

    fun updateFilters(list: ArrayList<FilterModel>) {
        filters = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rows.size

    /**
     * A null value marks a title row (type 0); a value row is type 1.
     */
    override fun getItemViewType(position: Int): Int = if (rows[position].value == null) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == 0) R.layout.filter_title_item else R.layout.filter_value_item
        return object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        val value = row.value
        if (value == null) {
            val title = holder.itemView.findViewById<TextView>(R.id.tvFilterTitle)
            // A filter labelled Color with 2 selected values reads "Color (2)".
            title.text = if (row.filter.values_selected_count > 0)
                "${row.filter.label} (${row.filter.values_selected_count})" else row.filter.label
        } else {
            val box = holder.itemView.findViewById<CheckBox>(R.id.cbFilterValue)
            // The old listener is removed first, so setting isChecked on a recycled box does not
            // report a change for the previous row.
            box.setOnCheckedChangeListener(null)
            box.text = value.label
            box.isChecked = value.checked
            box.setOnCheckedChangeListener { _, isChecked ->
                value.setChecked(isChecked)
                listener(row.filter, value, false, true)
                // The refresh is posted to run after the check callback returns, and it redraws
                // every row, the titles included.
                holder.itemView.post { notifyDataSetChanged() }
            }
        }
    }
}
