/*
 * Binds a single-choice list of indicator options. Each row shows its option title and is disabled
 * when the disabled list holds an item of the same class. A row is drawn as selected when its
 * position equals selectedPosition. A click on an enabled, unselected row moves the selection only
 * if the listener does not report invalid data; the listener is then notified and the old and new
 * rows are redrawn. The listener also hears about the selected option each time that row is bound.
 */
package com.talrotia.library.mq.chart.configuration_popup.view.setting

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import holder.SettingViewHolder
import app.chart.option.TiOption
import theme.ThemeProvider

class SettingItemAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface ItemActionListener {
        fun isDataValid(): Boolean
        fun onItemSelected(option: TiOption?)
        fun onSelectedItemBound(option: TiOption)
    }

    private var items: List<TiOption> = listOf()
    private var disabledItems: List<TiOption> = listOf()

    private var itemActionListener: ItemActionListener? = null

    private var chartStyle: ThemeProvider? = null

    /**
     * Selection starts at position 0 with no previous position, so the first item counts as
     * selected before any click.
     */
    private var previousPosition = -1
    private var selectedPosition = 0

    fun setItems(items: List<TiOption>) {
        notifyDataSetChanged()
        this.items = items
    }

    fun setDisabledItems(disabledItems: List<TiOption>) {
        notifyDataSetChanged()
        this.disabledItems = disabledItems
    }

    fun setItemActionListener(listener: ItemActionListener?) {
        itemActionListener = listener
    }

    fun updateChartStyle(theme: ThemeProvider?) {
        notifyDataSetChanged()
        chartStyle = theme
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingViewHolder {
        val holder = SettingViewHolder(parent)
        holder.applyChartStyle(chartStyle)
        return holder
    }

    /**
     * The style is reapplied on every bind, so recycled holders pick up a theme changed through
     * updateChartStyle.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SettingViewHolder).applyChartStyle(chartStyle)
        bindItem(holder, position)
    }

    private fun bindItem(holder: SettingViewHolder, position: Int) {
        items.getOrNull(position)?.let { option ->
            holder.setTitle(option.getTitle(context))

            // An item is disabled when an item of the same class is in the disabled list.
            val findItem = disabledItems.find {
                option::class.java == it::class.java
            }

            val isEnabled = findItem == null

            holder.itemView.setOnClickListener {
                onItemClick(isEnabled, position)
            }

            holder.bindState(isEnabled, selectedPosition == position)

            if (selectedPosition == position) {
                itemActionListener?.onSelectedItemBound(option)
            }
        }
    }

    private fun onItemClick(isEnabled: Boolean, position: Int) {
        if (!isEnabled)
            return

        if (selectedPosition == position)
            return

        // A null listener does not block the change; only an explicit false from isDataValid does.
        if (itemActionListener?.isDataValid() == false) {
            return
        }

        previousPosition = selectedPosition

        selectedPosition = position

        // The listener receives the item at the previous position, which is null only if that
        // position lies outside the list.
        itemActionListener?.onItemSelected(items.getOrNull(previousPosition))
        notifyItemChanged(previousPosition)
        notifyItemChanged(selectedPosition)
    }
}
