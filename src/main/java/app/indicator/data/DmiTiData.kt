/*
 * Holds four DMI lines: positive DI, negative DI, ADX and ADXR. Any of them may be null. The init
 * block registers them in the inherited lines map under DMIKeys, and withTimeList reads them back
 * by key to build a new instance. equals and hashCode are based on the four constructor fields.
 */
package app.indicator.data

import app.indicator.key.DMIKeys
import app.indicator.line.TiLine

class DmiTiData(
    val positiveDiLine: TiLine? = null,
    val negativeDiLine: TiLine? = null,
    val adxLine: TiLine? = null,
    val adxrLine: TiLine? = null
) : TwoLineTiData() {
    /**
     * Each key is paired with its constructor value, so a line that was not given goes in as null.
     */
    init {
        lines.putAll(
            listOf(
                DMIKeys.PositiveDiLine to positiveDiLine,
                DMIKeys.NegativeDiLine to negativeDiLine,
                DMIKeys.AdxLine to adxLine,
                DMIKeys.AdxrLine to adxrLine
            )
        )
    }

    /**
     * Builds a new object and keeps the argument order positive, negative, ADX, ADXR; swapping any
     * two would put a line under the wrong field.
     */
    override fun withTimeList(timeList: List<Long>): DmiTiData {
        return DmiTiData(
            getLine(DMIKeys.PositiveDiLine)?.withTimeList(timeList),
            getLine(DMIKeys.NegativeDiLine)?.withTimeList(timeList),
            getLine(DMIKeys.AdxLine)?.withTimeList(timeList),
            getLine(DMIKeys.AdxrLine)?.withTimeList(timeList)
        )
    }

    /**
     * Lines are compared by position, so two objects with the same lines in different slots are
     * not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DmiTiData) return false

        if (positiveDiLine != other.positiveDiLine) return false
        if (negativeDiLine != other.negativeDiLine) return false
        if (adxLine != other.adxLine) return false
        if (adxrLine != other.adxrLine) return false

        return true
    }

    /**
     * Combines the four hashes in field order, each time multiplying by 31, with null counting as
     * 0.
     */
    override fun hashCode(): Int {
        var result = positiveDiLine?.hashCode() ?: 0
        result = 31 * result + (negativeDiLine?.hashCode() ?: 0)
        result = 31 * result + (adxLine?.hashCode() ?: 0)
        result = 31 * result + (adxrLine?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DMITiData(positiveDiLine=$positiveDiLine, negativeDiLine=$negativeDiLine, adxLine=$adxLine, adxrLine=$adxrLine)"
    }
}
