package contract

/** Takes the number pattern values are shown with; refresh redraws at once. */
interface NumberFormatListener {
    fun setNumberFormat(numberFormat: String, refresh: Boolean)
}
