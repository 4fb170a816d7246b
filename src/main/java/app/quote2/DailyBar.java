package app.quote2;

/**
 * All fields are boxed and start null, so getters return null until set.
 */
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
}
