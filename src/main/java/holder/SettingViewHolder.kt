package holder

import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import theme.ThemeProvider

/**
 * One row of the option list in the indicator setting screen: the option's title, drawn in the
 * popup's item colours for its state (enabled or disabled, selected or not).
 */
class SettingViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    TextView(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val pad = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 12f, parent.resources.displayMetrics
        ).toInt()
        setPadding(pad, pad, pad, pad)
        gravity = Gravity.CENTER_VERTICAL
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
    }
) {
    private val titleView = itemView as TextView
    private var chartStyle: ThemeProvider? = null

    fun applyChartStyle(style: ThemeProvider?) {
        chartStyle = style
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun bindState(isEnabled: Boolean, isSelected: Boolean) {
        itemView.isEnabled = isEnabled
        itemView.isSelected = isSelected
        titleView.setTypeface(null, if (isSelected) Typeface.BOLD else Typeface.NORMAL)
        val colors = chartStyle?.configurationStyle?.settingMenuItemStyle ?: return
        val triple = if (isEnabled) colors.active else colors.disabled
        titleView.setTextColor(if (isSelected) triple.on else triple.off)
        itemView.setBackgroundColor(if (isSelected) triple.accent else 0)
    }
}
