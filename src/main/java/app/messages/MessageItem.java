/*
 * Holds one account notification as strings set field by field. Helpers turn its 14-digit
 * yyyyMMddHHmmss timestamp into display formats, and its natural order puts newer items first.
 * setTimestamp also seeds date, which getFormattedDate rewrites in place. When parsing fails, each
 * formatter prints the stack trace and returns the unformatted text.
 */
package app.messages;

import app.res.StringRes;
import app.ui.AppBridge;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageItem implements Comparable {


	private String time;
	private String quantity;
	private String category;
	private String price;
	private String timestamp;
	private String action;
	private String type;
	private String refundAmount;
	private String allottedShares;
	private String code;
	private String name;
	private String date;

	public String getQuantity() {
		return quantity;
	}

	public String getCategoryText(){
		String categoryText;
		// MA and MI share one label; every other code, unknown ones included, gets the other
		// label.
		if(category.equals("MA") || category.equals("MI")){
			categoryText = AppBridge.getFormattedString(StringRes.category_ma_mi);
		}else{
			categoryText = AppBridge.getFormattedString(StringRes.category_other);
		}
		return categoryText;
	}

	public String getPrice() {
		return price;
	}

	public String getTimestamp() {
		return timestamp;
	}

	/**
	 * Re-parses the raw timestamp on each call and returns day/month/year with hours and minutes;
	 * a timestamp ending in 093000 shows 09:30.
	 */
	public String getFormattedTimestamp() {
		try {
			DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date dateTime = formatter.parse(timestamp);

			formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			return formatter.format(dateTime);

		}catch(Exception ex){
			ex.printStackTrace();
		}
		return timestamp;
	}

	public String getAction() {
		return action;
	}

	public String getType() {
		return type;
	}

	public String getRefundAmount() {
		return refundAmount;
	}

	public String getAllottedShares() {
		return allottedShares;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	/**
	 * Unlike the other formatters, this stores its yyyy-MM-dd result back into date, so after a
	 * successful call date no longer holds the 14-digit form.
	 */
	public String getFormattedDate() {
		try {
			DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date dateTime = formatter.parse(date);

			formatter = new SimpleDateFormat("yyyy-MM-dd");
			date = formatter.format(dateTime);

		}catch(Exception ex){
			ex.printStackTrace();
		}
		return date;
	}

	public String getFormattedDateTime() {
		try {
			DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date dateTime = formatter.parse(getTimestamp());

			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return formatter.format(dateTime);

		}catch(Exception ex){
			ex.printStackTrace();
		}
		return getTimestamp();
	}
	public int compareByTimestamp(MessageItem message){
		// Fixed-width digit strings sort lexically in time order, so negating compareTo gives
		// newest first: a timestamp ending 1230 against one ending 1200 compares positive, and the
		// sign flip puts 1230 ahead.
		return timestamp.compareTo(message.timestamp)*-1;
	}
	@Override
	public int compareTo(Object o) {
		// Casts the argument, so comparing against anything other than a MessageItem throws
		// ClassCastException.
		return compareByTimestamp((MessageItem)o);
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * Copies the raw value into date as well, and getFormattedDate parses that copy.
	 */
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
		this.date = timestamp;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setRefundAmount(String refundAmount) {
		this.refundAmount = refundAmount;
	}

	public void setAllottedShares(String allottedShares) {
		this.allottedShares = allottedShares;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

}
