package app.chart.data

import com.ettrade.ssplus.android.ffgwm.R

/**
 * Description (title) and name (short text) of the technical indicators whose options use
 * TiOptionKeys.
 */
object TiOptionKeys {
    @JvmField val SAR_DESCRIPTION = R.string.ti_sar_title
    @JvmField val SAR_NAME = R.string.ti_sar_text
    @JvmField val SMA_DESCRIPTION = R.string.ti_sma_title
    @JvmField val SMA_NAME = R.string.ti_sma_text
    @JvmField val STC_FAST_DESCRIPTION = R.string.ti_stc_fast_title
    @JvmField val STC_FAST_NAME = R.string.ti_stc_fast_text
    @JvmField val STC_SLOW_DESCRIPTION = R.string.ti_stc_slow_title
    @JvmField val STC_SLOW_NAME = R.string.ti_stc_slow_text
    @JvmField val VOL_DESCRIPTION = R.string.ti_vol_title
    @JvmField val VOL_NAME = R.string.ti_vol_text
    @JvmField val WILL_PR_DESCRIPTION = R.string.ti_will_pr_title
    @JvmField val WILL_PR_NAME = R.string.ti_will_pr_text
    @JvmField val WMA_DESCRIPTION = R.string.ti_wma_title
    @JvmField val WMA_NAME = R.string.ti_wma_text
}
