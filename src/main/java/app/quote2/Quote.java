package app.quote2;

/**
 * Every field starts null. Price and volume are boxed, so their getters may return null and
 * unboxing them throws NullPointerException. Time is kept as a String.
 */
public class Quote {
private String code;
private String market ;
private String name;
private Double price;
private String time;
private Long volume;

/**
 * Gets the name.
 *
 * @return the name
 */
public String getName() {
	return name;
}

/**
 * Gets the price.
 *
 * @return the price
 */
public Double getPrice() {
	return price;
}

/**
 * Gets the code.
 *
 * @return the code
 */
public String getCode() {
	return code;
}

/**
 * Gets the market.
 *
 * @return the market
 */
public String getMarket() {
	return market;
}

/**
 * Gets the time.
 *
 * @return the time
 */
public String getTime() {
	return time;
}

/**
 * Gets the volume.
 *
 * @return the volume
 */
public Long getVolume() {
	return volume;
}

/**
 * Sets the name.
 *
 * @param name the new name
 */
public void setName(String name) {
	this.name = name;
}

/**
 * Sets the price.
 *
 * @param price the new price
 */
public void setPrice(Double price) {
	this.price = price;
}

/**
 * Sets the code.
 *
 * @param code the new code
 */
public void setCode(String code) {
	this.code = code;
}

/**
 * Sets the market.
 *
 * @param market the new market
 */
public void setMarket(String market) {
	this.market = market;
}

/**
 * Sets the time.
 *
 * @param time the new time
 */
public void setTime(String time) {
	this.time = time;
}

/**
 * Sets the volume.
 *
 * @param volume the new volume
 */
public void setVolume(Long volume) {
	this.volume = volume;
}
}
