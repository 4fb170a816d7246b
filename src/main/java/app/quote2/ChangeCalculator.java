package app.quote2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeCalculator {
private Double percentChange;
private int count;

private ChangeCalculator source = this;
private Map<Integer,QueueEntry> entries = new HashMap<>();
private Comparator<QueueEntry> sorter;
private List<QueueEntry> data = new ArrayList<>();

/**
 * The Constructor.
 */
public ChangeCalculator() {}

/**
 * The Constructor.
 *
 * @param n the number of entries to sum
 */
public ChangeCalculator(int n) {
count = n;
}

/**
 * Trims the input, then scales a trailing M or K in either case: "1.5M" gives 1500000.0 and "2k"
 * gives 2000.0. Null or blank input gives 0.0. A malformed number throws NumberFormatException.
 */
private Double parseValue(String input) {
	Double d = 0.0;
	if (input != null && input.trim().length() > 0) {
		input = input.trim();
		int len = input.length();
		
		char unit = input.charAt(len - 1);
		
		if ((unit == 'M') || unit == 'm') {
			Double n = Double.parseDouble(input.substring(0, len - 1));
			d = n * 1e6;
		} else if ((unit == 'K') || unit == 'k') {
			Double n = Double.parseDouble(input.substring(0, len - 1));
			d = n * 1e3;
		} else {
			d = Double.parseDouble(input.substring(0, input.length()));
		}
	}
	
	return d;
}

/**
 * Calculate.
 */
public void calculate() {
// This local shadows the field. It stays null when source is missing or both sums are zero, and
// setPercentChange then clears any earlier result.
Double percentChange = null;

if (source != null) {
	Map<Integer,QueueEntry> items = source.getEntries();
	Double showData = 0.0;
	Double callData = 0.0;
	// Reads keys 0 to count-1 and skips missing entries. The no-arg constructor leaves count at 0,
	// so nothing is summed.
	for (int i = 0; i < count; ++i) {
		QueueEntry data = items.get(i);
		if (data != null) {
			String showStr = data.getBidCount();
			if (showStr != null) {
				Double show = parseValue(showStr);
				showData += show;
			}
			
			String callStr = data.getAskCount();
			if (callStr != null) {
				Double call = parseValue(callStr);
				callData += call;
			}
		}
	}
	
	// For example, show 300 and call 100 gives (300-100)/400*100 = 50.0.
	if((showData + callData) != 0)
		percentChange = (showData - callData) / (showData + callData) * 100;
}

setPercentChange(percentChange);
}

/**
 * Gets the source.
 *
 * @return the source
 */
public ChangeCalculator getSource() {
return source;
}

/**
 * Gets the percent change.
 *
 * @return the percent change
 */
public Double getPercentChange() {
return percentChange;
}

/**
 * Sets the source.
 *
 * @param source the new source
 */
public void setSource(ChangeCalculator source) {
this.source = source;
}

/**
 * Sets the percent change.
 *
 * @param percentChange the new percent change
 */
public void setPercentChange(Double percentChange) {
this.percentChange = percentChange;
}

public void setSorter(Comparator<QueueEntry> sorter) {
this.sorter = sorter;
}

/** The queue entries by index; callers add to this map, then call refresh. */
public Map<Integer,QueueEntry> getEntries() {
return entries;
}

/** Rebuilds the entry list in sorter order and recalculates. */
public void refresh() {
List<QueueEntry> list = new ArrayList<>(entries.values());
if (sorter != null)
	Collections.sort(list, sorter);
data = list;
calculate();
}

public List<QueueEntry> getData() {
return data;
}
}
