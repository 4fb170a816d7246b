package app.indicator.key

/** Bollinger Bands lines. */
enum class BBKeys : LineKey { UpperLine, MiddleLine, LowerLine }

/** DMI lines. */
enum class DMIKeys : LineKey { PositiveDiLine, NegativeDiLine, AdxLine, AdxrLine }

/** The four EMA lines. */
enum class EMAKeys : LineKey { Line1, Line2, Line3, Line4 }

/** KDJ lines. */
enum class KDJKeys : LineKey { KLine, DLine, JLine }

/** MACD lines. */
enum class MACDKeys : LineKey { MacdLine1, MacdLine2, DiffLine }

/** OBV line. */
enum class OBVKeys : LineKey { ObvLine }

/** ROC line. */
enum class ROCKeys : LineKey { RocLine }
