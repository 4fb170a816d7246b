package app.indicator.key

object RsiLineKey : LineKey
object RsiSmaLineKey : LineKey
object SarLineKey : LineKey
object SmaLine1Key : LineKey
object SmaLine2Key : LineKey
object SmaLine3Key : LineKey
object SmaLine4Key : LineKey
object WmaLine1Key : LineKey
object WmaLine2Key : LineKey
object WmaLine3Key : LineKey
object WmaLine4Key : LineKey
object StcFastKLineKey : LineKey
object StcFastDLineKey : LineKey
object StcSlowKLineKey : LineKey
object StcSlowDLineKey : LineKey
object VolLineKey : LineKey
object VolSmaLineKey : LineKey
object WillPrLineKey : LineKey
object WillPrSmaLineKey : LineKey
