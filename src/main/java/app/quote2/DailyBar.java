/*
 * Holds one day's time, high, low, volume, turnover and average as nullable wrappers filled
 * through setters, with a getter for every field except average.
 */
package app.quote2;

public class DailyBar {

	private Long time;
	private Double high;
	private Double low;
	
	public Double getHigh() {
		return high;
	}
	
	public Double getLow() {
		return low;
	}
	
	public Long getTime() {
		return time;
	}

	public void setHigh(Double high) {
		this.high = high;
	}
	
	public void setLow(Double low) {
		this.low = low;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	/**
	 * These stay null until set, so a caller unboxing getVolume must check first.
	 */
	private Long volume;
	private Double turnover;
	private Double average;

	public Long getVolume() {
		return volume;
	}

	public void setVolume(Long volume) {
		this.volume = volume;
	}

	public Double getTurnover() {
		return turnover;
	}

	public void setTurnover(Double turnover) {
		this.turnover = turnover;
	}

	public void setAverage(Double average) {
		this.average = average;
	}
}
