/*
 * Shows a ConfigurationPopupView as a full-screen, focusable PopupWindow. The Builder collects
 * option lists, layout numbers and listeners, then build() calls the private constructor, whose
 * init block sets up the view once. The popup registers itself as both listener types of the view
 * and forwards the view's events to the optional ConfigurationPopupListener. Closing is gated, so
 * the view is told to dismissView until it reports isReadyToDismiss.
 */
package r2

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.talrotia.library.mq.chart.configuration_popup.view.ConfigurationPopupView
import theme.ThemeProvider
import app.chart.option.StateTiOption
import app.chart.option.TiOption
import app.chart.option.TiOptionBase

class ConfigurationPopup private constructor(
    context: Context,
    mainColumnCount: Int,
    subColumnCount: Int,
    spacing: Int,
    maxItemCount: Int,
    mainTiOptions: List<TiOption>,
    subTiOptions: List<TiOption>,
    indicatorTiOptions: List<TiOption>,
    chartStyle: ThemeProvider,
    private val tiOptionsListener: ConfigurationPopupListener?,
) : PopupWindow(), ConfigurationPopupView.ConfigurationViewActionListener, ConfigurationPopupView.InternalActionListener {
    /**
     * Declared before init, so it already exists when the init block configures it, because
     * property initializers and init blocks run in source order.
     */
    private val configurationView = ConfigurationPopupView(context)

    init {
        // Makes the view fill the popup, and the popup itself is sized to MATCH_PARENT further
        // down.
        configurationView.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        configurationView.chartStyle = chartStyle
        configurationView.setLayoutOptions(mainColumnCount, subColumnCount, spacing, maxItemCount)
        // Receives the Builder's own list instances. Calling a setter on that same Builder after
        // build() therefore clears and refills these lists.
        configurationView.setTiOptions(mainTiOptions, subTiOptions, indicatorTiOptions)
        // From here on the view's callbacks arrive at the override methods of this class.
        configurationView.configurationViewActionListener = this
        configurationView.internalActionListener = this

        this.contentView = configurationView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // With focus the popup receives key events, such as back, instead of the window beneath
        // it.
        isFocusable = true
        // A transparent drawable, so only the view's own drawing is visible over the parent.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Reports the single changed option first and the full main list second. Listeners that rely
     * on this order would break if it were swapped. Without a listener, both calls do nothing.
     */
    override fun onMainChartTiChanged(mainChartTiOptions: MutableList<TiOption>, changeTi: StateTiOption) {
        tiOptionsListener?.onMainChartTiChanged(changeTi)
        tiOptionsListener?.onMainChartTiOptionsApplied(mainChartTiOptions)
    }
    override fun onSubChartTiOptionsChanged(subChartTiOptions: MutableList<TiOption>) {
        tiOptionsListener?.onSubChartTiOptionsChanged(subChartTiOptions)
    }
    /**
     * Returns a pair of empty lists when no listener is set, so the view always gets a non-null
     * answer.
     */
    override fun getSelectedTiOptions(): Pair<List<TiOption>, List<TiOption>> {
        return tiOptionsListener?.getSelectedTiOptions() ?: (emptyList<TiOption>() to emptyList())
    }
    override fun onMainChartTiOptionsChanged(mainChartTiOptions: List<TiOption>) {
        tiOptionsListener?.onMainChartTiOptionsChanged(mainChartTiOptions)
    }

    /**
     * Closes the window only once the view says it is ready. Otherwise it calls dismissView, and
     * the window stays open until dismiss is called again with the view ready.
     */
    override fun dismiss() {
        if (configurationView.isReadyToDismiss) {
            super.dismiss()
        } else {
            configurationView.dismissView()
        }
    }

    /**
     * Same order as the main-chart path: the changed option first, then the full sub list.
     */
    override fun onSubChartTiChanged(subChartTiOptions: MutableList<TiOption>, changeTi: TiOptionBase) {
        tiOptionsListener?.onSubChartTiChanged(changeTi)
        tiOptionsListener?.onSubChartTiOptionsApplied(subChartTiOptions)
    }

    fun showAtCenter(parent: View) {
        // Centers the popup in the parent's window with no offset.
        showAtLocation(parent, Gravity.CENTER, 0, 0)
    }

    /**
     * Routes the view's dismiss request through the gated dismiss() above instead of closing the
     * window directly.
     */
    override fun onDismiss() {
        dismiss()
    }

    /**
     * Defaults when a setter is not called: one column for main and sub, spacing 1, at most 4
     * items, empty lists and no listeners.
     */
    class Builder(private val context: Context, private val chartStyle: ThemeProvider) {
        private var dismissListener: OnDismissListener? = null
        private var tiOptionsListener: ConfigurationPopupListener? = null
        private val mainTiOptions = mutableListOf<TiOption>()
        private val subTiOptions = mutableListOf<TiOption>()
        private val indicatorTiOptions = mutableListOf<TiOption>()
        private var mainColumnCount = 1
        private var subColumnCount = 1
        private var spacing = 1
        private var maxItemCount = 4
        private var reservedOptions = mutableListOf<TiOption>()
        private var reservedOptionsB = mutableListOf<TiOption>()

        /**
         * Attaches the dismiss listener after construction. It stays null when
         * setOnDismissListener was never called.
         */
        fun build(): ConfigurationPopup {
            return ConfigurationPopup(
                context,
                mainColumnCount,
                subColumnCount,
                spacing,
                maxItemCount,
                mainTiOptions,
                subTiOptions,
                indicatorTiOptions,
                chartStyle,
                tiOptionsListener,
            ).also {
                it.setOnDismissListener(dismissListener)
            }
        }

        /**
         * Replaces rather than appends: a second call keeps only the latest list's items.
         */
        fun setMainTiOptions(list: List<TiOption>): Builder {
            this.mainTiOptions.clear()
            this.mainTiOptions.addAll(list)
            return this
        }

        fun setSubTiOptions(list: List<TiOption>): Builder {
            this.subTiOptions.clear()
            this.subTiOptions.addAll(list)
            return this
        }

        fun setIndicatorTiOptions(list: List<TiOption>): Builder {
            this.indicatorTiOptions.clear()
            this.indicatorTiOptions.addAll(list)
            return this
        }

        fun setSubColumnCount(subColumnCount: Int): Builder {
            this.subColumnCount = subColumnCount
            return this
        }

        fun setMaxItemCount(maxItemCount: Int): Builder {
            this.maxItemCount = maxItemCount
            return this
        }

        fun setMainColumnCount(mainColumnCount: Int): Builder {
            this.mainColumnCount = mainColumnCount
            return this
        }

        fun setSpacing(spacing: Int): Builder {
            this.spacing = spacing
            return this
        }

        fun setOnDismissListener(listener: OnDismissListener): Builder {
            this.dismissListener = listener
            return this
        }

        /**
         * Accepts null, so a listener set earlier can be cleared before build().
         */
        fun setTiOptionsListener(listener: ConfigurationPopupListener?): Builder {
            this.tiOptionsListener = listener
            return this
        }
    }

    /**
     * Receives everything the popup forwards from its view. The two Changed callbacks carry a
     * single option, and the Applied callbacks carry the whole list that follows it.
     */
    interface ConfigurationPopupListener {
        fun onMainChartTiChanged(changeTi: StateTiOption)

        fun onSubChartTiChanged(changeTi: TiOptionBase)

        fun onMainChartTiOptionsChanged(mainChartTiOptions: List<TiOption>)

        fun onSubChartTiOptionsChanged(subChartTiOptions: List<TiOption>)

        fun getSelectedTiOptions(): Pair<List<TiOption>, List<TiOption>>

        fun onMainChartTiOptionsApplied(mainChartTiOptions: List<TiOption>)

        fun onSubChartTiOptionsApplied(subChartTiOptions: List<TiOption>)
    }
}
