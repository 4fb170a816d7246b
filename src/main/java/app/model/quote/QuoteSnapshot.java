/*
 * Quote snapshot merged by SnapshotCache. Numeric fields start at zero, not null, so merge
 * comparisons can unbox them; setters must get non-null values for that to hold.
 */
package app.model.quote;

public class QuoteSnapshot {
	private String symbol;
	private Double open = 0.0D;
	private Double close = 0.0D;
	private Double last = 0.0D;
	private Double vwap = 0.0D;
	private Long volume = 0L;
	private Long count = 0L;
	private boolean halted = false;
	private boolean flagged = false;

	public Double getClose() {
		return close;
	}

	public Double getLast() {
		return last;
	}

	public Double getVwap() {
		return vwap;
	}

	public Double getOpen() {
		return open;
	}

	/**
	 * Unboxes count to a primitive long, so a null count stored through setCount throws here.
	 */
	public long getCount() {
		return count;
	}

	public Long getVolume() {
		return volume;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setClose(Double val) {
		close = val;
	}

	public void setSymbol(String val) {
		symbol = val;
	}

	public void setLast(Double val) {
		last = val;
	}

	public void setVwap(Double val) {
		vwap = val;
	}

	public void setHalted(boolean val) {
		halted = val;
	}

	public void setOpen(Double val) {
		open = val;
	}

	public void setCount(Long val) {
		count = val;
	}

	public void setFlagged(boolean val) {
		flagged = val;
	}

	public void setVolume(Long val) {
		volume = val;
	}
}
