package app.quote2;

/**
 * Price, volume and amount start null and can only be set here.
 */
public class QuoteEntry {
private Double price;
private Long volume;
private Long amount;
/**
 * Sets the volume.
 *
 * @param v the new volume
 */
public void setVolume(Long v) {
volume = v;
}

/**
 * Sets the amount.
 *
 * @param a the new amount
 */
public void setAmount(Long a) {
amount = a;
}

/**
 * Sets the price.
 *
 * @param p the new price
 */
public void setPrice(Double p) {
price = p;
}
}
