/*
 * Holds one chart bar's timestamp, volume, count, high and low as nullable wrapper values, and
 * offers setters only.
 */
package app.quote2;

public class ChartBar {
	
	private Long timestamp;
	private Long volume;
	private Long count;
	private Double high;
	private Double low;
 
	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public void setLow(Double low) {
		this.low = low;
	}

	public void setCount(Long count) {
		this.count = count;
	}

	public void setHigh(Double high) {
		this.high = high;
	}

	public void setVolume(Long volume) {
		this.volume = volume;
	}
}
