/*
 * Turns an HHMM time such as 0932 into the end of its minute-interval group, adjusted to a
 * symbol's session times (open, break start, break end, close, cutoff) from
 * MarketUtils.getTradingTime. applyExchangePrefix builds the lookup code, and a symbol it cannot
 * map returns the time unchanged. When no session is found, getTradingTime fetches a snapshot
 * through the socket, and parseSnapshot rebuilds the scheduler's patternMap before one more
 * lookup. All lookups read context, which onResult stores.
 */
package app.network;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;

import app.callback.ResultCallback;
import app.market.MarketUtils;
import app.model2.ProcessorConfig;
import app.model2.ResultHolder;
import quote.MarketDataStore;
import app.info.TradingTimeInfo;

public final class TradingTimeHelper extends ResultCallback 
{
	public ProcessorConfig context;
	
	public TradingTimeHelper() 
	{
		Calendar calendar = Calendar.getInstance();		
	}

	/**
	 * Gives the end of the interval group holding the minute. Interval 5 and 0932 give 32/5+1 = 7
	 * groups, so 0935, and 0930 also gives 0935. The result can reach 60 minutes (0958 gives
	 * 0960), which getTradingTime turns into the next hour.
	 */
	public static int roundMinutes(int minInterval, int mySPTime, boolean groupBreakTimeInMinute) 
	{
		if(minInterval != 1)
		{
			// step back one minute before grouping
			if(groupBreakTimeInMinute)
			{
				int baseHour = (int) Math.floor(mySPTime / 100);
				int baseMinutes = (int) Math.floor(mySPTime % 100 - 1);
				// Minute 00 borrows an hour: 1200 becomes 1159, which rounds to 1160 for interval
				// 5 rather than 1205.
				if (baseMinutes < 0) 
				{
					baseHour--;
					baseMinutes = 59;
				}
				mySPTime = baseMinutes + baseHour * 100;
			}
			
			int baseMinGroup = (int) Math.floor((int) Math.floor(mySPTime % 100) / minInterval + 1);
			return (int) Math.floor(mySPTime / 100) * 100 + (int) Math.floor(baseMinGroup * minInterval);
		}
		else
		{
			return mySPTime;	
		}
	}
	
	public static String applyExchangePrefix(int obeyMarket, String symbol) 
	{
		String temp;
		
		// Codes 0, 1 and 2 prefix the whole symbol. Codes 10, 20 and 30 keep the part after a
		// single dot, e.g. 10 with "ABC.123" gives "CIIS.123". Any other code, or a symbol with no
		// dot or several dots, gives an empty string.
		switch (obeyMarket) 
		{
			case 0:
				temp = "MDF." + symbol;
				break;
			case 1:
				temp = "PRS." + symbol;
				break;
			case 2:
				temp = "HSIL." + symbol;
				break;
			case 10:
				List<String> splitSymbolCIIS = Arrays.asList(symbol.split("\\."));
				temp = "";
				if (splitSymbolCIIS != null && splitSymbolCIIS.size() == 2)
					temp = "CIIS." + splitSymbolCIIS.get(1);
				break;
			case 20:
				List<String> splitSymbolSSCC = Arrays.asList(symbol.split("\\."));
				temp = "";
				if (splitSymbolSSCC != null && splitSymbolSSCC.size() == 2)
					temp = "SSCC." + splitSymbolSSCC.get(1);
				break;
			case 30:
				List<String> splitSymbolMS = Arrays.asList(symbol.split("\\."));
				temp = "";
				if (splitSymbolMS != null && splitSymbolMS.size() == 2)
					temp = "MS." + splitSymbolMS.get(1);
				break;
			default:
				temp = "";
		}
		
		return temp;
	}
	
	@Override
	public final void onResult(ProcessorConfig result) 
	{
		context = result;
	}
		
	public final String getTradingTime(String symbol, int obeyMarket, int intMinuteInterval, String spTime) 
	{
		String code = applyExchangePrefix(obeyMarket, symbol);
		if (code.isEmpty())
			return spTime;
			
		// spTime must be decimal digits, or parseInt throws NumberFormatException.
		int correctedTime = Integer.parseInt(spTime, 10); 
		TradingTimeInfo dateInfo = MarketUtils.getTradingTime(context, code);
		int result = 0;
		
		Semaphore semaphore = new Semaphore(0);
		
		// trading time is not loaded yet, request it
		if (dateInfo == null) 
		{
			Log.i("baseMinGroup", "dateInfo is null");
			
			// Call REST service to retrieve trading hours
			String response = context.getEventBus().socket.fetch("https://marketdata.example/resource-trading-time.json");
			
			synchronized (semaphore)
			{
				if (response != null && !response.equals("")) 
				{
					// After the map is rebuilt the lookup is repeated; if it still finds nothing,
					// dateInfo stays null and result stays 0.
					parseSnapshot(response);
					dateInfo = MarketUtils.getTradingTime(context, code);
				}
				
				semaphore.release();
			}
			
			try
			{
				semaphore.acquire();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		
		if (dateInfo != null)
		{
			// Empty fields become 0, and each rule below needs its bounds to be positive, so a
			// missing field disables that rule.
			int open = !dateInfo.open.isEmpty() ? Integer.parseInt(dateInfo.open, 10) : 0;				
			int breakStartTime = !dateInfo.breakStart.isEmpty() ? Integer.parseInt(dateInfo.breakStart, 10) : 0;				
			int breakEndTime = !dateInfo.breakEnd.isEmpty() ? Integer.parseInt(dateInfo.breakEnd, 10) : 0;				
			int close = !dateInfo.close.isEmpty() ? Integer.parseInt(dateInfo.close, 10) : 0;				
			int cutoff = !dateInfo.cutoff.isEmpty() ? Integer.parseInt(dateInfo.cutoff, 10) : 0;

			if (open > 0 && correctedTime < open)
			{
				if(obeyMarket == 1)
				{
					double baseHour = Math.floor((double) open / 100);
					int baseMinutes = open % 100;
					int baseMinGroup = 0;
					
					// 1-min compatible, return original timestamp
					if (intMinuteInterval == 1)
						baseMinGroup = open;		
					else
					{
						// Example: open 0945 with interval 15 gives 45+15 = 60 minutes, which
						// carries to (9+1)*100 + 0 = 1000.
						baseMinutes = baseMinutes + intMinuteInterval;
						baseMinGroup = ((int) baseHour + baseMinutes / 60) * 100 + (baseMinutes % 60 / intMinuteInterval) * intMinuteInterval;
					}
					
					correctedTime = baseMinGroup;
				}
				else
					correctedTime = roundMinutes(intMinuteInterval, open, false);
			}
			else if (breakStartTime > 0 && breakEndTime > 0 && correctedTime >= breakStartTime && correctedTime < breakEndTime)
			{
				// Inside the break, the time pins to the group ending at the break start: 1200
				// with interval 5 gives 1160, which the x:60 step below turns into 1200.
				correctedTime = roundMinutes(intMinuteInterval, breakStartTime, true);
			}
			else if (breakEndTime > 0 && close > 0 && correctedTime >= breakEndTime && correctedTime < close)
			{
				correctedTime = roundMinutes(intMinuteInterval, correctedTime, false);
			}
			else if (cutoff > 0 && correctedTime >= cutoff)
			{
				// 1-min compatible, return original timestamp
				if (intMinuteInterval == 1)
				{
					// With interval 1 the minute before the cutoff is used, e.g. 1600 gives 1559.
					int hour = cutoff / 100;
					int minute = cutoff % 100 - 1;
					if (minute < 0)
					{
						hour = hour - 1;
						minute = 59;
					}
					correctedTime = hour * 100 + minute;
				}
				else	
					correctedTime = cutoff;
			}
			else
			{
				// Other times, such as those between open and break start, round like
				// roundMinutes, but a group end of 60 or more goes straight to the next hour: 1058
				// with interval 5 gives 1100.
				int baseHour = (int) Math.floor(correctedTime / 100);	// Hour part
				int baseMinGroup = (int) Math.floor((int) Math.floor(correctedTime % 100) / intMinuteInterval + 1);
				
				if (intMinuteInterval != 1)
				{
					int baseMinutes = baseMinGroup * intMinuteInterval;
					int minutes = 0;
					if (baseMinutes >= 60)
					{
						baseHour = baseHour + 1;						
					}
					else
					{
						minutes = baseMinutes;
					}
					correctedTime = (int) Math.floor(baseHour * 100 + minutes);
				}
			}

			// fix for x:60 = (x+1):00
			if (correctedTime % 100 >= 60)
				correctedTime = (correctedTime / 100 + 1) * 100;

			// return after cutoff, set to cutoff
			if (cutoff > 0 && correctedTime > cutoff)
				correctedTime = cutoff;

			result = correctedTime;
		}
	
		String respTime = String.valueOf(result);	// 0930
		return respTime.length() < 4 ? "0" + respTime : respTime;
	}

	/**
	 * Expects '|'-separated records of seven comma fields: market, code, open, break start, break
	 * end, close and cutoff. Each record is stored as patternMap[market][code], and a later record
	 * for the same pair replaces the earlier one.
	 */
	public final void parseSnapshot(String snapshotResponse) 
	{
		MarketDataStore globalListener	= context.getScheduler();

		if (!snapshotResponse.trim().isEmpty()){
			// The map is replaced before parsing, dropping earlier sessions; a blank response
			// keeps the old map.
			globalListener.patternMap = new HashMap<>();
			List<String> splitItems = Arrays.asList(snapshotResponse.split("\\|"));
			try {
				for (int i = 0; i < splitItems.size(); i++) {
					TradingTimeInfo s = new TradingTimeInfo();
					List<String> splitItem = new LinkedList<>(Arrays.asList(splitItems.get(i).split(",")));
					// split drops trailing empty strings, so "M,X,0930,,,," gives three parts;
					// padding back to seven keeps the get calls in range. Records with more than
					// seven fields are skipped.
					if (splitItem.size() != 7) {
						if (splitItem.size() > 7) continue;
						try {
							int size = splitItem.size();
							for (int j = size; j < 7; j++) {
								splitItem.add(j, "");
							}
						} catch (Exception e) {
							Log.e("decodeSnapshotDataDecoder18 Add List Error", splitItem.toString());
						}
					}
					String market = splitItem.get(0);
					String code = splitItem.get(1);
					if (!splitItem.get(2).isEmpty())
						s.open = splitItem.get(2);
					if (!splitItem.get(3).isEmpty())
						s.breakStart = splitItem.get(3);
					if (!splitItem.get(4).isEmpty())
						s.breakEnd = splitItem.get(4);
					if (!splitItem.get(5).isEmpty())
						s.close = splitItem.get(5);
					if (!splitItem.get(6).isEmpty())
						s.cutoff = splitItem.get(6);

					globalListener.patternMap.computeIfAbsent(market, k -> new HashMap<>());
					Objects.requireNonNull(globalListener.patternMap.get(market)).put(code, s);
					// For market MDF, the last record with a non-empty break end sets sortKey.
					if (market.equals("MDF")) {
						if (s.breakEnd != null && !s.breakEnd.isEmpty()) {
							globalListener.sortKey = s.breakEnd;
						}
					}
				}
			} catch (Exception e) {
				// An exception ends parsing but keeps the records already stored.
				Log.e("decodeSnapshotDataDecoder18 Error", e.toString());
			}
		}
		new ResultHolder();
	}

	public final boolean isAfterCutoff(String symbol, int obeyMarket, Long spTime) 
	{
		String code = applyExchangePrefix(obeyMarket, symbol);
		if (code.isEmpty())
			return false;
		
		Calendar c 		= Calendar.getInstance();
		TimeZone tz 	= TimeZone.getTimeZone(context.getListener().timeZone);
		c.setTimeZone(tz);
		c.setTimeInMillis(spTime);
		
		Date d = c.getTime();
		
		// 0 padding
		SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
		sdf.setTimeZone(TimeZone.getTimeZone(context.getListener().timeZone));
		// The timestamp is formatted as HHmm in the listener's time zone, e.g. 16:05 gives 1605,
		// for comparison with the HHMM cutoff. Unmapped codes and missing sessions return false.
		int correctedTime = Integer.parseInt(sdf.format(d), 10); 
		TradingTimeInfo dateInfo = MarketUtils.getTradingTime(context, code);
	
		if (dateInfo != null)
		{
			int cutoff = dateInfo.cutoff != null && !dateInfo.cutoff.isEmpty() ? Integer.parseInt(dateInfo.cutoff, 10) : 0;
			
			// at or after cutoff
			if (cutoff > 0 && correctedTime >= cutoff)
				return true;
		}
		
		return false;
	}	
}
