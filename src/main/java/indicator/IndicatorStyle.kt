package indicator

import android.graphics.Color

/**
 * The colours (and a few sizes in pixels) of one chart theme, by theme key: "Light" gives the light
 * palette, any other key the dark one.
 */
class IndicatorStyle private constructor(light: Boolean) {
    val strokeA = 2
    val strokeB = 1
    val dashColor = if (light) Color.parseColor("#9E9E9E") else Color.parseColor("#757575")
    val accentColor = Color.parseColor("#30617F")
    val candleUp = Color.parseColor("#19A15F")
    val candleDown = Color.parseColor("#E0393E")
    val textColor = if (light) Color.parseColor("#333333") else Color.parseColor("#E0E0E0")
    val volumeUp = Color.parseColor("#6619A15F")
    val volumeDown = Color.parseColor("#66E0393E")
    val gridColor = if (light) Color.parseColor("#E7E7E7") else Color.parseColor("#383838")
    val gridColorAlt = if (light) Color.parseColor("#BDBDBD") else Color.parseColor("#555555")
    val gridWidth = 1
    val textTickA = if (light) Color.parseColor("#666666") else Color.parseColor("#B5C7D1")
    val textTickB = if (light) Color.parseColor("#E7E7E7") else Color.parseColor("#383838")
    val textTickC = if (light) Color.parseColor("#333333") else Color.WHITE
    val textTickD = if (light) Color.WHITE else Color.parseColor("#1E2329")
    val axisX = 8
    val axisY = 48
    val markerColor = 4
    val indicatorA = Color.parseColor("#F5A623")
    val indicatorB = Color.parseColor("#4A90E2")
    val indicatorC = Color.parseColor("#BD10E0")
    val dmiPlus = Color.parseColor("#19A15F")
    val dmiMinus = Color.parseColor("#E0393E")
    val dmiExtra = Color.parseColor("#F5A623")
    val dmiExtra2 = Color.parseColor("#4A90E2")
    val dmiAdx = if (light) Color.parseColor("#BDBDBD") else Color.parseColor("#555555")
    val boxA = Color.parseColor("#F5A623")
    val boxB = Color.parseColor("#4A90E2")
    val stcA = Color.parseColor("#F5A623")
    val stcB = Color.parseColor("#4A90E2")
    val rsiA = Color.parseColor("#BD10E0")
    val rsiB = Color.parseColor("#F5A623")
    val volA = Color.parseColor("#19A15F")
    val volB = Color.parseColor("#E0393E")
    val volC = Color.parseColor("#F5A623")
    val volD = if (light) Color.parseColor("#9E9E9E") else Color.parseColor("#757575")
    val volE = Color.parseColor("#4A90E2")
    val maA = Color.parseColor("#F5A623")
    val maB = Color.parseColor("#4A90E2")
    val sarA = Color.parseColor("#BD10E0")
    val sarB = Color.parseColor("#19A15F")
    val sarC = Color.parseColor("#E0393E")

    companion object {
        @JvmStatic
        fun of(key: String?): IndicatorStyle = IndicatorStyle(key == "Light")
    }
}
