package style

/** Colours of the K, D and J lines. */
data class KdjColors(val kColor: Int, val dColor: Int, val jColor: Int)
