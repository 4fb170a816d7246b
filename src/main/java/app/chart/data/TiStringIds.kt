package app.chart.data

import com.ettrade.ssplus.android.ffgwm.R

/**
 * Title and short text of the technical indicators whose options use TiStringIds.
 */
object TiStringIds {
    @JvmField val BB_TITLE = R.string.ti_bb_title
    @JvmField val BB_TEXT = R.string.ti_bb_text
    @JvmField val DMI_TITLE = R.string.ti_dmi_title
    @JvmField val DMI_TEXT = R.string.ti_dmi_text
    @JvmField val EMA_TITLE = R.string.ti_ema_title
    @JvmField val EMA_TEXT = R.string.ti_ema_text
    @JvmField val KDJ_TITLE = R.string.ti_kdj_title
    @JvmField val KDJ_TEXT = R.string.ti_kdj_text
    @JvmField val MACD_TITLE = R.string.ti_macd_title
    @JvmField val MACD_TEXT = R.string.ti_macd_text
    @JvmField val OBV_TITLE = R.string.ti_obv_title
    @JvmField val OBV_TEXT = R.string.ti_obv_text
    @JvmField val ROC_TITLE = R.string.ti_roc_title
    @JvmField val ROC_TEXT = R.string.ti_roc_text
    @JvmField val RSI_TITLE = R.string.ti_rsi_title
    @JvmField val RSI_TEXT = R.string.ti_rsi_text
}
