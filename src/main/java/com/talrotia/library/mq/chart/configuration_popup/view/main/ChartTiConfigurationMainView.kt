/*
 * Hosts the indicator configuration panel: a card holding two grid lists, one for main-chart
 * options and one for sub-chart options, each with a count title, plus a reset button and a close
 * button. Each list is fed by its own adapter. The adapters' selection lambdas and the two button
 * clicks are all forwarded to mainActionListener. setTiOptions hands the adapters the counts last
 * stored by updateCounts, so calling updateCounts first matters; otherwise the defaults of 1 of 1
 * for main and 0 of 10 for sub are used.
 */
package com.talrotia.library.mq.chart.configuration_popup.view.main

import adapter.MainOptionAdapter
import adapter.SubOptionAdapter
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chart.option.StateTiOption
import app.chart.option.TiOption
import app.chart.option.TiOptionBase
import resources.Layouts
import resources.Strings
import resources.ViewIds
import theme.ThemeProvider

class ChartTiConfigurationMainView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Forwards the theme to both adapters even when it is null. The card, titles and buttons are
     * recolored only when the theme has a configuration style. The backing field is written last.
     */
    var chartStyle: ThemeProvider? = null
        set(value) {
            mainAdapter.setChartStyle(value)
            subAdapter.setChartStyle(value)

            value?.configurationStyle?.let { style ->
                cardView?.let { (it as CardView).setCardBackgroundColor(style.backgroundColor) }
                mainCountText?.setTextColor(style.textColor)
                subCountText?.setTextColor(style.textColor)

                mainActionButton?.setTextColor(style.buttonTextColor)
                closeButton?.setTextColor(style.buttonTextColor)
            }

            field = value
        }

    interface MainActionListener {
        fun onMainOptionsChanged(
            selectedMainTiOptions: List<TiOption>,
            defaultMainTiOption: StateTiOption
        )
        fun onSubOptionsChanged(
            selectedSubTiOptions: List<TiOption>,
            defaultSubTiOption: TiOptionBase
        )
        fun onResetRequested()
        fun dismiss()
    }

    /**
     * Read at event time, so it may be assigned after construction; while it is null, clicks and
     * selection changes are dropped.
     */
    var mainActionListener: MainActionListener? = null

    private var mainSelectedCount = 1
    private var mainMaxCount = 1
    private var subSelectedCount = 0
    private var subMaxCount = 10

    private var cardView: View? = null
    private var mainRecyclerView: RecyclerView? = null
    private var subRecyclerView: RecyclerView? = null
    private var mainCountText: TextView? = null
    private var subCountText: TextView? = null
    private var mainActionButton: TextView? = null
    private var closeButton: TextView? = null

    private val mainAdapter: MainOptionAdapter
    private val subAdapter: SubOptionAdapter

    private fun isLandscape(): Boolean {
        val orientation = context.resources.configuration.orientation
        return orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    init {
        LayoutInflater.from(context).inflate(Layouts.chartTiConfigurationMain, this, true)

        cardView = findViewById(ViewIds.configurationCard)
        mainRecyclerView = findViewById(ViewIds.mainTiList)
        subRecyclerView = findViewById(ViewIds.subTiList)
        mainCountText = findViewById(ViewIds.mainTiTitle)
        subCountText = findViewById(ViewIds.subTiTitle)
        mainActionButton = findViewById(ViewIds.resetButton)
        closeButton = findViewById(ViewIds.closeButton)

        // Span count is chosen once here: 3 columns in landscape, 2 in portrait. This view does
        // not change it afterwards.
        mainRecyclerView?.layoutManager = GridLayoutManager(context, if (isLandscape()) 3 else 2)

        subRecyclerView?.layoutManager = GridLayoutManager(context, if (isLandscape()) 3 else 2)

        mainActionButton?.setOnClickListener {
            mainActionListener?.onResetRequested()
        }
        closeButton?.setOnClickListener {
            mainActionListener?.dismiss()
        }

        // The adapters are built while chartStyle still holds its initial null, so they start
        // unstyled until chartStyle is assigned.
        mainAdapter = MainOptionAdapter(context, chartStyle) { selected, default ->
            mainActionListener?.onMainOptionsChanged(selected, default)
        }
        subAdapter = SubOptionAdapter(context, chartStyle) { selected, default ->
            mainActionListener?.onSubOptionsChanged(selected, default)
        }
    }

    // Fills the "(?)" placeholder of a resource string.
    private fun applyPlaceholder(format: String, value: String): String {
        // Replaces every occurrence, so a format with two placeholders gets the value twice; a
        // format without one is returned unchanged.
        return format.replace("(?)", value)
    }

    fun setTiOptions(
        mainChartTiOptionList: List<TiOption>,
        subChartTiOptionList: List<TiOption>,
        disabledChartTiOptionList: List<TiOption>
    ) {
        mainRecyclerView?.let {
            mainAdapter.setCountRange(mainSelectedCount, mainMaxCount)
            mainAdapter.setOptions(mainChartTiOptionList)
            // One shared disabled list serves both grids, filtered by type: the main grid keeps
            // only StateTiOption entries, and the sub grid keeps every TiOptionBase entry.
            mainAdapter.setDisabledOptions(disabledChartTiOptionList.filterIsInstance(StateTiOption::class.java))
            it.adapter = mainAdapter
        }
        subRecyclerView?.let {
            subAdapter.setCountRange(subSelectedCount, subMaxCount)
            subAdapter.setOptions(subChartTiOptionList)
            subAdapter.setDisabledOptions(disabledChartTiOptionList.filterIsInstance(TiOptionBase::class.java))
            it.adapter = subAdapter
        }
    }

    /**
     * Stores the counts for later setTiOptions calls and rewrites both titles as the title text
     * followed by a parenthesised count text.
     */
    fun updateCounts(
        mainSelected: Int,
        mainMax: Int,
        subSelected: Int,
        subMax: Int
    ) {
        mainSelectedCount = mainSelected
        mainMaxCount = mainMax
        subSelectedCount = subSelected
        subMaxCount = subMax

        mainCountText?.text = String.format(
            "%s (%s)",
            context.getString(Strings.mainTiTitle),
            if (mainSelected == mainMax) {
                applyPlaceholder(context.getString(Strings.fixedCountFormat), mainMax.toString())
            } else {
                val selected = if (mainSelected > 0) {
                    applyPlaceholder(
                        context.getString(Strings.selectedCountFormat),
                        mainSelected.toString()
                    ) + ", "
                } else {
                    ""
                }
                selected + applyPlaceholder(
                    context.getString(Strings.maxCountFormat),
                    mainMax.toString()
                )
            }
        )
        // The sub title never uses the fixed format: 10 of 10 still shows both the selected and
        // max texts, and the default 0 of 10 shows only the max text.
        subCountText?.text = String.format(
            "%s (%s)",
            context.getString(Strings.subTiTitle),
            (if (subSelected > 0) applyPlaceholder(
                context.getString(Strings.selectedCountFormat),
                subSelected.toString()
            ) + ", " else "") + applyPlaceholder(
                context.getString(Strings.maxCountFormat),
                subMax.toString()
            )
        )
    }
}
