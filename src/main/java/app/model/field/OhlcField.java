package app.model.field;

/**
 * OHLC (Open, High, Low, Close) and volume field enumeration.
 */
public enum OhlcField {
	/**
	 * ordinal() follows this order: OPEN is 0 and VOLUME is 4.
	 */
	OPEN, HIGH, LOW, CLOSE, VOLUME
}
