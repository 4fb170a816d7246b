package adapter

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chart.option.StateTiOption
import app.chart.option.TiOption
import app.chart.option.TiOptionBase
import theme.ThemeProvider

/**
 * A grid of indicator options in the main menu of the configuration popup. A tap switches an
 * option on or off (its state's active flag), within the selection range: never fewer than
 * [minSelected] and never more than [maxSelected] active. Disabled options (by class) can't be
 * tapped. After each change the listener gets the active options and the option that changed.
 */
abstract class OptionAdapter<T : TiOption>(
    private val context: Context,
    private var chartStyle: ThemeProvider?,
    private val type: Class<T>,
    private val onChanged: (List<TiOption>, T) -> Unit,
) : RecyclerView.Adapter<OptionAdapter.OptionHolder>() {

    private var options: List<TiOption> = emptyList()
    private var disabled: List<TiOption> = emptyList()
    private var minSelected = 0
    private var maxSelected = Int.MAX_VALUE

    class OptionHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    fun setChartStyle(style: ThemeProvider?) {
        chartStyle = style
        notifyDataSetChanged()
    }

    fun setCountRange(selected: Int, max: Int) {
        minSelected = selected
        maxSelected = max
    }

    fun setOptions(list: List<TiOption>) {
        options = list
        notifyDataSetChanged()
    }

    fun setDisabledOptions(list: List<TiOption>) {
        disabled = list
        notifyDataSetChanged()
    }

    private fun isDisabled(option: TiOption) = disabled.any { it.javaClass == option.javaClass }

    private fun activeOptions() = options.filter { it.state.isActive() }

    override fun getItemCount(): Int = options.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionHolder {
        val tv = TextView(parent.context)
        val pad = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 10f, parent.resources.displayMetrics
        ).toInt()
        tv.setPadding(pad, pad, pad, pad)
        tv.gravity = Gravity.CENTER
        tv.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return OptionHolder(tv)
    }

    override fun onBindViewHolder(holder: OptionHolder, position: Int) {
        val option = options[position]
        val active = option.state.isActive()
        val enabled = !isDisabled(option)
        holder.textView.text = option.getText(context)
        holder.textView.isEnabled = enabled
        holder.textView.isSelected = active
        holder.textView.setTypeface(null, if (active) Typeface.BOLD else Typeface.NORMAL)
        chartStyle?.configurationStyle?.mainMenuItemStyle?.let { colors ->
            val triple = if (enabled) colors.active else colors.disabled
            holder.textView.setTextColor(if (active) triple.on else triple.off)
            holder.textView.setBackgroundColor(if (active) colors.separator.on else colors.separator.off)
        }
        holder.textView.setOnClickListener { onOptionClicked(option) }
    }

    private fun onOptionClicked(option: TiOption) {
        if (isDisabled(option) || !type.isInstance(option)) return
        val state = option.state
        val count = activeOptions().size
        if (state.isActive()) {
            if (count <= minSelected) return
            state.setActive(false)
        } else {
            if (maxSelected == 1 && minSelected == 1) {
                // A single choice: the tapped option replaces the active one.
                options.forEach { it.state.setActive(false) }
            } else if (count >= maxSelected) {
                return
            }
            state.setActive(true)
        }
        notifyDataSetChanged()
        onChanged(activeOptions(), type.cast(option)!!)
    }
}

/** The main-chart options (one shown at a time by default). */
class MainOptionAdapter(
    context: Context,
    chartStyle: ThemeProvider?,
    onChanged: (List<TiOption>, StateTiOption) -> Unit,
) : OptionAdapter<StateTiOption>(context, chartStyle, StateTiOption::class.java, onChanged)

/** The sub-chart options. */
class SubOptionAdapter(
    context: Context,
    chartStyle: ThemeProvider?,
    onChanged: (List<TiOption>, TiOptionBase) -> Unit,
) : OptionAdapter<TiOptionBase>(context, chartStyle, TiOptionBase::class.java, onChanged)
