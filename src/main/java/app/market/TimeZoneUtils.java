/*
 * Calendar helpers that read timestamps in New York or Hong Kong time. parseTimeOfDay sets an HHMM
 * time on the timestamp's local date. isSameMonth and isSameWeek compare the calendar fields of
 * two timestamps read in the same zone. Each call builds its own Calendar, so nothing is shared
 * between calls.
 */
package app.market;

import market.Market;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public abstract class TimeZoneUtils {

	/**
	 * timeSpec is HHMM text: "0930" parses to 930, giving hour 9 and minute 30, and null text
	 * fails to parse. The market selects New York only when its text contains "US_".
	 */
	public static Long parseTimeOfDay(Long timestampMs, String timeSpec, Market market) {

		String timeSpec2 = String.valueOf(timeSpec);
		long timeSpec3 = Long.parseLong(timeSpec2,10);

		TimeZone tz;
		if (String.valueOf(market).contains("US_")) {
			tz = TimeZone.getTimeZone("America/New_York");
		} else {
			tz = TimeZone.getTimeZone("Asia/Hong_Kong");
		}

		int hour =(int)Math.floor(timeSpec3/100);
		int minute = (int)Math.floor(((timeSpec3)%100));

		Date currentTime = new Date(timestampMs);

		Calendar cal = Calendar .getInstance();
		cal.setTime(currentTime);
		cal.setTimeZone(tz);

		// Reading the fields after setTimeZone gives the date as seen in the market zone, so the
		// time is set on that local day.
		int year = cal.get( Calendar .YEAR );
		int month = cal.get( Calendar .MONTH );
		int date = cal.get( Calendar .DAY_OF_MONTH );

		cal.set( Calendar .YEAR , year);
		cal.set( Calendar .MONTH , month);
		cal.set( Calendar .DAY_OF_MONTH , date);

		cal.set( Calendar .HOUR_OF_DAY , hour);
		cal.set( Calendar .MINUTE , minute);
		cal.set( Calendar .SECOND , 0);

		return cal.getTimeInMillis();

	}

	public static boolean isSameMonth (Long timestampMs, Long oldTimestampMs, Market market){

		Calendar nowCalendar = Calendar .getInstance();
		Calendar oldCalendar = Calendar .getInstance();
		// Only Market.HK uses Hong Kong; every other value, null included, uses New York.
		if(market == Market.HK){
			nowCalendar.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
			oldCalendar.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
		}
		else{
			nowCalendar.setTimeZone(TimeZone.getTimeZone("America/New_York"));
			oldCalendar.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		}

		// A null timestamp throws NullPointerException when it is unboxed here.
		nowCalendar.setTimeInMillis(timestampMs);
		oldCalendar.setTimeInMillis(oldTimestampMs);

		if((nowCalendar.get(Calendar.MONTH) == oldCalendar.get(Calendar.MONTH))&&(nowCalendar.get(Calendar.YEAR) == oldCalendar.get(Calendar.YEAR)))
			return true;
		else
			return false;

	}

	public static boolean isSameWeek (Long timestampMs, Long oldTimestampMs, Market market){

		Calendar nowCalendar = Calendar .getInstance();
		Calendar oldCalendar = Calendar .getInstance();
		if(market == Market.HK){
			nowCalendar.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
			oldCalendar.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
		}
		else{
			nowCalendar.setTimeZone(TimeZone.getTimeZone("America/New_York"));
			oldCalendar.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		}

		nowCalendar.setTimeInMillis(timestampMs);
		oldCalendar.setTimeInMillis(oldTimestampMs);

		// Month is compared too, so the days of a week that straddles a month end count as
		// different weeks.
		if	(
				nowCalendar.get(Calendar.YEAR) == oldCalendar.get(Calendar.YEAR)
			&&	nowCalendar.get(Calendar.MONTH) == oldCalendar.get(Calendar.MONTH)
			&&	nowCalendar.get(Calendar.WEEK_OF_MONTH) == oldCalendar.get(Calendar.WEEK_OF_MONTH)
		)
			return true;
		else
			return false;

	}

}
