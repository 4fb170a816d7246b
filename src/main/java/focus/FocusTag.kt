package focus

import android.widget.EditText

/**
 * Tag of a number field in the indicator settings: the field the keypad's enter key moves to
 * (null for the last field), and whether the keypad offers a decimal point for it.
 */
data class FocusTag @JvmOverloads constructor(val next: EditText?, val allowDecimal: Boolean = false)
