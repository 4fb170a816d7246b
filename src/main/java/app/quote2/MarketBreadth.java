package app.quote2;

/**
 * Every count is a nullable Long and starts null until set.
 */
public class MarketBreadth {
private Long down;
private Long no;
private Long up;
private Long noTrade;

/**
 * Gets the down.
 *
 * @return the down
 */
public Long getDown() {
return down;
}

/**
 * Gets the no change.
 *
 * @return the no change
 */
public Long getNoChange() {
	return no;
}

/**
 * Gets the no trade.
 *
 * @return the no trade
 */
public Long getNoTrade() {
	return noTrade;
}

/**
 * Gets the up.
 *
 * @return the up
 */
public Long getUp() {
return up;
}

/**
 * Sets the down.
 *
 * @param down the new down
 */
public void setDown(Long down) {
this.down = down;
}

/**
 * Sets the no change.
 *
 * @param noChange the new no change
 */
public void setNoChange(Long noChange) {
// The no-change count is stored in field no, which toString prints as "no".
this.no = noChange;
}

/**
 * Sets the no trade.
 *
 * @param noTrade the new no trade
 */
public void setNoTrade(Long noTrade) {
	this.noTrade = noTrade;
}

/**
 * Sets the up.
 *
 * @param up the new up
 */
public void setUp(Long up) {
this.up = up;
}

/* (non-Javadoc)
 * @see java.lang.Object#toString()
 */
@Override
public String toString() {
return "up=" + up + ";no=" + no + ";down=" + down + "noTrv=" + noTrade;
}
}
