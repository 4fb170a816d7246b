/*
 * Runs sort and quote subscriptions and turns their results into events. subscribe keeps one
 * QuoteSubscriber per name in subscribers and configures and starts it; when hasExtraFields is
 * set, it stops the subscriber and sends a sort snapshot request through an HttpSubscriber built
 * by subscribeSnapshot instead. Both paths call back into submitSnapshot or submitQuoteList, which
 * queue the work on ThreadPools.executor. processSnapshot and processQuoteList then dispatch
 * DataEvents on GlobalHolder.session.eventBus, mostly through publishEvent. processQuoteList also
 * writes CacheDataService before it formats queue levels from it in the same pass.
 */
package app.quote4;

import android.text.format.DateFormat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import stocks.HkStockCodes;

import app.chart2.DataListener2;
import app.chart2.HttpSubscriber;
import app.chart2.QuoteSubscriber;
import app.chart2.QuoteSubscriptionParams;
import app.chart2.SortListener;

import app.event.DataEvent;

import app.model2.FlaggedValue;
import app.model2.MemoHolder;
import app.model2.TradeBatch;

import app.quote3.QuoteDataCore;

import app.shared.GlobalHolder;

import chart.ChartSnapshot;

import app.concurrent.ThreadPools;

import io.reactivex.disposables.Disposable;

import field.FieldCodes;
import stockcode.DebugLog;
import tools.CodeConverter;

import market.Market;

import trading.TradingSession;

public final class SortSubscriberController {
   /**
    * Holds one QuoteSubscriber per subscribe name. subscribe reuses an existing entry rather than
    * creating a second one, and unsubscribe stops and removes it.
    */
   public final HashMap subscribers = new HashMap();
   public final SessionController context;
   /**
    * Holds disposables looked up under "newSortQuoteSubscriber-" plus a subscribe name. subscribe
    * and unsubscribe dispose the stored one but leave the entry in the map.
    */
   public final HashMap disposables;
   /**
    * Taken from context.services at construction, so services must already be set. Its sortSubject
    * receives a SortSubscriber for each newly created QuoteSubscriber.
    */
   public final QuoteStates states;
   /**
    * Final and set to true by the only constructor, so the checks in subscribe and publishEvent
    * pass on every call.
    */
   public final boolean enabled;

   public SortSubscriberController(SessionController context) {
      new SimpleDateFormat("HH:mm:ss", Locale.US);
      this.disposables = new HashMap();
      this.context = context;
      this.states = context.services.getPool();
      this.enabled = true;
   }

   /**
    * Writes value into the inner map for the holder's memo, under the converted result key; both
    * branches make the same write. The first line calls containsKey on that inner map, so
    * stockCodeMap must already hold a map for the memo, or a NullPointerException is thrown.
    */
   public static void putCacheValue(Market market, Map stockCodeMap, MemoHolder memoHolder, Object value) {
      if (!((Map)stockCodeMap.get(memoHolder.getMemo())).containsKey(memoHolder.getResult().getKey())) {
         if (stockCodeMap.get(memoHolder.getMemo()) != null) {
            String stockCode = memoHolder.getResult().getKey();
            String convertedCode = convertStockCode(String.valueOf(market), stockCode);
            ((Map)stockCodeMap.get(memoHolder.getMemo())).put(convertedCode, value);
         }
      } else {
         String stockCode = memoHolder.getResult().getKey();
         String convertedCode = convertStockCode(String.valueOf(market), stockCode);
         ((Map)stockCodeMap.get(memoHolder.getMemo())).put(convertedCode, value);
      }

   }

   /**
    * Chooses the code form by mode and market. With snapshotEnabled, the code is normalized and
    * every "US" is removed. Otherwise, codes for markets whose name lacks "HK" go through
    * CodeConverter, and HK codes are converted only when listed in HkStockCodes.codes and are
    * returned unchanged otherwise.
    */
   public static String convertStockCode(String market, String stockCode) {
      return QuoteDataCore.snapshotEnabled ? FieldCodes.normalize(stockCode).replace("US", "") : (!market.contains("HK") ? CodeConverter.convert(stockCode) : (HkStockCodes.codes.contains(stockCode) ? CodeConverter.convert(stockCode) : stockCode));
   }

   /**
    * Turns a List of ChartSnapshot into one map per snapshot, holding price, volume and
    * transaction fields plus an HH:mm:ss time in the time zone given by the services listener.
    * Null or non-List data gives an empty list.
    */
   public final ArrayList buildTickList(Object data) {
      Calendar cal = Calendar.getInstance(Locale.US);
      String pattern = this.context.services.getListener().timeZone;
      cal.setTimeZone(TimeZone.getTimeZone(pattern));
      ArrayList ticks = new ArrayList();
      if (data != null && data instanceof List) {
         new HashMap();
         HashMap tick = new HashMap();

         for(ChartSnapshot snapshot : (List<ChartSnapshot>)data) {
            tick.put("displayTimestamp", snapshot.getDisplayTimestamp());
            tick.put("groupTimestamp", snapshot.getGroupTimestamp());
            // The time is divided by 1000 before being used as milliseconds, so a getTime of
            // 1,500,000 sets the calendar to 1,500 ms.
            cal.setTimeInMillis(Long.parseLong(String.valueOf(snapshot.getTime().longValue() / 1000L)));
            String formattedTime = DateFormat.format("HH:mm:ss", cal).toString();
            tick.put("timestamp", formattedTime);
            tick.put("open", snapshot.getOpen());
            tick.put("high", snapshot.getHigh());
            tick.put("low", snapshot.getLow());
            tick.put("close", snapshot.getClose());
            tick.put("nominal", snapshot.getNominal());
            tick.put("volume", snapshot.getVolume());
            tick.put("baseVolume", snapshot.getBaseVolume());
            tick.put("tranType", snapshot.getTranType());
            tick.put("transNoSeq", snapshot.getTransNoSeq());
            tick.put("transNo", snapshot.getTransNo());
            ticks.add(tick);
            // A fresh map is needed for the next snapshot. Reusing the added one would make every
            // list entry the same map, holding the last snapshot's values.
            tick = new HashMap();
         }
      }

      return ticks;
   }

   /**
    * Formats one row, counted back from the end of rows by end, as time, transNoSeq, volume and
    * transType separated by spaces. With 20 rows, end 0 reads index 19, end 5 reads index 14 and
    * end 19 reads index 0. An end of 20 or more, or null or non-List rows, returns four single
    * spaces.
    */
   public static String formatTransactionRow(int end, Market market, Object rows) {
      Calendar cal = Calendar.getInstance(Locale.US);
      // Market names containing "US_" use New York time; all others use Hong Kong time.
      String timeZone = String.valueOf(market).contains("US_") ? "America/New_York" : "Asia/Hong_Kong";
      cal.setTimeZone(TimeZone.getTimeZone(timeZone));
      String time = " ";
      String transNoSeq = " ";
      String transNo = " ";
      String price = " ";
      List data = new ArrayList();
      if (rows != null) {
         if (rows instanceof List) {
            data = (List)rows;
         }

         int max = data.size();
         int index = max - end;
         if (index > 0) {
            index--; // Adjust index to be zero-based
            // Each row must be a Map whose time is a Long and whose transNoSeq and volume are
            // Strings, or a ClassCastException is thrown. A missing time throws
            // NullPointerException, while a missing transNoSeq or volume prints as empty.
            long timeMillis = ((Long)((Map)data.get(index)).get("time")).longValue();
            cal.setTimeInMillis(Long.parseLong(String.valueOf(timeMillis / 1000L)));
            String formattedTime = DateFormat.format("HH:mm:ss", cal).toString();
            time = formattedTime + "  ";
            transNoSeq = (String)((Map)data.get(index)).get("transNoSeq");
            if (transNoSeq == null) {
               transNoSeq = "";
            }

            transNoSeq = transNoSeq + "  ";
            transNo = (String)((Map)data.get(index)).get("volume");
            if (transNo == null) {
               transNo = "";
            }

            transNo = "  " + transNo;
            // A missing transType prints as the text null, because it is concatenated directly.
            price = "  " + ((Map)data.get(index)).get("transType");
         }
      }

      return time + transNoSeq + transNo + price;
   }

   /**
    * Builds one depth line, "level+1 TAB price TAB queue", for side B or A. The price is the
    * cached bid or ask minus level times the matching half of the cached spread, split on "|". Bid
    * 10.5, spread "0.25|0.5" and level 2 give 10.5 - 2*0.25 = 10.0 and the line "3\t10.0\t...".
    * Ask 11.0 gives 11.0 - 2*0.5 = 10.0.
    */
   public static String formatQueueLevel(int level, String side, String stockCode, Map data) {
      new ArrayList();
      double spread = 0.0D;
      String.format("%.03f", 3.32323242D);
      String spreadText = String.valueOf(CacheDataService.getCacheValue(stockCode, "spread"));
      List spreadParts = Arrays.asList(spreadText.split("\\|"));
      // A spread without a "|", or an uncached one that reads as "null", leaves spread at 0, so
      // every level shows the same price.
      if (spreadParts.size() > 1) {
         if (side.equals("B")) {
            spread = Double.parseDouble((String)spreadParts.get(0));
         } else if (side.equals("A")) {
            spread = Double.parseDouble((String)spreadParts.get(1));
         }
      }

      String queueText = " ";
      String price;
      if (side.equals("B")) {
          // A missing bid or ask becomes the text "null", and Double.parseDouble then throws
          // NumberFormatException. Any side other than B or A prints a blank price.
          price = String.valueOf(CacheDataService.getCacheValue(stockCode, "bid"));
          price = String.valueOf(Double.parseDouble(price) - (double)level * spread);
      } else if (side.equals("A")) {
          price = String.valueOf(CacheDataService.getCacheValue(stockCode, "ask"));
          price = String.valueOf(Double.parseDouble(price) - (double)level * spread);
      } else {
          price = " ";
      }

      // data must hold a map for stockCode, or this throws NullPointerException. The queue part
      // stays a single space when there is no summaryQueue.
      Map stockData = (Map)data.get(stockCode);
      if (stockData.get("summaryQueue") != null) {
         Map summaryQueue = (Map)stockData.get("summaryQueue");
         String empty = "";
         if (side.equals("A")) {
            // Queue levels are looked up with the int level boxed to an Integer, so askQueue and
            // bidQueue must be keyed by Integer. Any side other than A reads bidQueue, and the ask
            // text has a space before its closing parenthesis.
            Map askLevel = (Map)((Map)summaryQueue.get("askQueue")).get(level);
            Object volume = askLevel.get("volume");
            String volumeText = volume != null ? String.valueOf(volume) : "";
            Object count = askLevel.get("no");
            queueText = volumeText + " (" + (count != null ? String.valueOf(count) : empty) + " )";
         } else {
            Map bidLevel = (Map)((Map)summaryQueue.get("bidQueue")).get(level);
            Object volume = bidLevel.get("volume");
            String volumeText = volume != null ? String.valueOf(volume) : "";
            Object count = bidLevel.get("no");
            queueText = volumeText + " (" + (count != null ? String.valueOf(count) : empty) + ")";
         }
      }

      return String.valueOf(new StringBuffer(String.valueOf(level + 1)).append("\t").append(price).append("\t").append(queueText));
   }

   /**
    * Disposes the stored disposable, then stops and removes the named QuoteSubscriber. Any
    * exception is logged and ends the call, so a failing dispose leaves the subscriber running.
    */
   public final void unsubscribe(String subscribeName) {
      Log.i("SortSubscriberController", "Unsubscribing !!");

      try {
         if (this.disposables.get("newSortQuoteSubscriber-" + subscribeName) != null) {
            Disposable subscription = (Disposable)this.disposables.get("newSortQuoteSubscriber-" + subscribeName);
            Objects.requireNonNull(subscription);
            subscription.dispose();
         }

         QuoteSubscriber subscriber = (QuoteSubscriber)this.subscribers.get(subscribeName);
         if (subscriber != null) {
            subscriber.stop();
            this.subscribers.remove(subscribeName);
         }
      } catch (Exception e) {
         Log.e("SortSubscriberController", e.getMessage());
      }

   }

   /**
    * Creates or reuses the QuoteSubscriber for subscribeName. Without hasExtraFields, it loads the
    * request, stock codes, fields and sort settings into the subscriber's params, attaches
    * listeners and starts it. With hasExtraFields, it stops any subscriber and requests a sort
    * snapshot with filter and field lists instead. Only a newly created subscriber gets a
    * SortSubscriber on sortSubject; a reused one gets none here.
    */
   public final void subscribe(final String subscribeName, String sess, final String subscriptionKey, String requestValue, final List subscribeStockCodeList, final List subscribeStockFields, final int columnCount, final String fixedCode, final int eventDataName, final int sortField, final List filterKeys, final List fieldNames, final QuoteSubscriptionParams subscriptionClient, boolean pollingInterval, boolean hasExtraFields, boolean flagK) {
      if (this.enabled) {
         Object subscriber;
         if ((QuoteSubscriber)this.subscribers.get(subscribeName) != null) {
            subscriber = (QuoteSubscriber)this.subscribers.get(subscribeName);
         } else if (!this.enabled) {
            subscriber = null;
         } else {
            subscriber = new QuoteSubscriber(subscribeName, subscriptionClient, pollingInterval, hasExtraFields);
            ((QuoteSubscriber) subscriber).init(context.services);
            // Any disposable still stored under this name is disposed before the new
            // SortSubscriber is attached.
            if (this.disposables.get("newSortQuoteSubscriber-" + subscribeName) != null) {
               Disposable subscription = (Disposable)this.disposables.get("newSortQuoteSubscriber-" + subscribeName);
               Objects.requireNonNull(subscription);
               subscription.dispose();
            }

            this.states.sortSubject.subscribe(new SortSubscriber(this, subscribeName, subscriptionClient, (QuoteSubscriber)subscriber));
            this.subscribers.put(subscribeName, subscriber);
         }

         if (!hasExtraFields) {
            if (subscriber != null) {
               // Both listeners capture subscribeName, so everything this subscriber delivers is
               // processed and published under that name on the executor.
               SortListener sortListener = (batch, market, tradeDate) -> this.submitSnapshot(batch, subscribeName, market, tradeDate);
               DataListener2 dataListener = (quotes, market, tradeDate) -> this.submitQuoteList(subscribeName, quotes, market, tradeDate);
               ((QuoteSubscriber) subscriber).params.requestValue = requestValue;
               ((QuoteSubscriber) subscriber).stockCodes = subscribeStockCodeList;
               ((QuoteSubscriber) subscriber).params.setStockCodes(subscribeStockCodeList);
               ((QuoteSubscriber) subscriber).params.stockFields = subscribeStockFields;
               Integer columns = columnCount;
               QuoteSubscriptionParams params = ((QuoteSubscriber) subscriber).params;
               params.columnCount = columns;
               params.fixedCode = fixedCode;
               params.eventDataName = eventDataName;
               params.sortField = sortField;
               params.filterKeys = filterKeys;
               params.fieldNames = fieldNames;
               ((QuoteSubscriber) subscriber).sortListener = sortListener;
               ((QuoteSubscriber) subscriber).dataListener = dataListener;
               ((QuoteSubscriber) subscriber).start();
            }
         } else {
            if (subscriber != null) {
               ((QuoteSubscriber) subscriber).stop();
            }

            // Filter keys are joined with "|" inside parentheses and field names with commas, so
            // ["a","b"] gives "(a|b)" and "a,b". A null list throws NullPointerException.
            StringBuilder filterText = new StringBuilder("(").append(String.join("|", filterKeys)).append(")");
            StringBuilder fieldText = new StringBuilder(String.join(",", fieldNames));
            // subscriptionKey is passed as subscribeSnapshot's servletPath. SortRequestParams is a
            // HashMap whose entries become the query pairs.
            this.subscribeSnapshot(subscribeName, sess, subscriptionKey, new SortRequestParams(columnCount, requestValue, subscribeStockFields, fixedCode, eventDataName, sortField, filterText, fieldText), hasExtraFields, flagK);
         }

      }
   }

   /**
    * Sends a one-off sort snapshot request. The query key is "sort_snap@" followed by each
    * reqParam entry as key=value, joined with "&" in the map's iteration order. Results always go
    * through submitSnapshot, and submitQuoteList is attached only when flagK is set.
    */
   public final void subscribeSnapshot(String subscribeName, String sess, String servletPath, HashMap reqParam, boolean hasExtraFields, boolean flagK) {
      HttpSubscriber httpSubscriber = new HttpSubscriber(subscribeName);
      httpSubscriber.request = this.context.services;
      httpSubscriber.transport.getClass();
      SortListener sortListener = (batch, market, tradeDate) -> this.submitSnapshot(batch, subscribeName, market, tradeDate);
      if (flagK) {
         DataListener2 dataListener = (quotes, market, tradeDate) -> this.submitQuoteList(subscribeName, quotes, market, tradeDate);
         httpSubscriber.listener = dataListener;
      }

      List tmpList1;
      // Needs hasExtraFields with non-empty sess and servletPath. Otherwise the list is empty, and
      // get(0) below throws IndexOutOfBoundsException.
      if (hasExtraFields && !sess.equals("") && !servletPath.equals("")) {
         tmpList1 = Arrays.asList(sess, servletPath);
      } else {
         tmpList1 = new ArrayList();
      }

      Object payload = tmpList1.get(0);
      String fields = (String) tmpList1.get(1);
      StringBuilder query = new StringBuilder();
      query.append("sort_snap");
      query.append("@");
      Iterator entries = reqParam.entrySet().iterator();

      while(entries.hasNext()) {
         // Keys and values must be Strings, or the casts throw ClassCastException.
         Map.Entry entry = (Map.Entry)entries.next();
         query.append((String)entry.getKey());
         query.append("=");
         query.append((String)entry.getValue());
         query.append("&");
      }
      // Drops the last character, which is the trailing "&". With an empty reqParam it drops the
      // "@" instead, leaving "sort_snap".
      query = new StringBuilder(String.valueOf(query).substring(0, String.valueOf(query).length() - 1));
      httpSubscriber.extraSession = (String)payload;
      httpSubscriber.servletPath = fields;
      httpSubscriber.queryKey = String.valueOf(query);
      httpSubscriber.extraParams = reqParam;
      httpSubscriber.hasExtraFields = hasExtraFields;
      httpSubscriber.sortAndQuote = flagK;
      httpSubscriber.sortListener = sortListener;
      httpSubscriber.send();
   }

   /**
    * Queues processing on ThreadPools.executor instead of running it inside the listener call.
    * Errors are caught inside processSnapshot.
    */
   public final void submitSnapshot(TradeBatch tradeBatch, String subscribeName, Market market, int tradeDate) {
      ThreadPools.executor.submit(() -> {
         processSnapshot(tradeBatch, subscribeName, market, tradeDate);
      });
   }

   /**
    * Queues quote-list processing on the same executor. processQuoteList catches its own errors.
    */
   public final void submitQuoteList(String subscribeName, List quoteList, Market market, int tradeDate) {
      ThreadPools.executor.submit(() -> {
         processQuoteList(quoteList, subscribeName, market, tradeDate);
      });
   }

   /**
    * Reshapes a batch of MemoHolders into processedData, a map from item tag to memo to converted
    * field code to value. Along the way it formats transaction queues, bars, statuses, HK fees and
    * HK depth lists, then publishes the result. Nothing is published for an empty list, or when
    * the first holder has no items. Any exception aborts the whole batch before publishing,
    * because publication happens after the loop.
    */
   public final void processQuoteList(List quoteList, String subscribeName, Market market, int tradeDate) {
      try {
         if (quoteList.size() != 0) {
            if (((MemoHolder) quoteList.get(0)).getItems().size() != 0) {
               HashMap processedData = new HashMap();
               LinkedList output = new LinkedList(quoteList);
               LinkedList source = new LinkedList(quoteList);
               // Incremented once at the top of each pass and nowhere else, so it always equals i.
               int outputIndex = -1;

               // Converted holders replace position i in output, so
               // output.get(outputIndex) reads the converted version. Output is also what
               // the raw event publishes.
               for (int i = 0; i < source.size(); ++i) {
                  ++outputIndex;
                  MemoHolder memoHolder = (MemoHolder) source.get(i);
                  ArrayList stockCodes = new ArrayList();
                  // Holds only this holder's memo, so the HK depth loop below runs for at most one
                  // code per holder.
                  stockCodes.add(memoHolder.getMemo());

                  // By operator precedence, this converts when not in raw mode for a name
                  // containing "---" followed by TradingSession.US_POST, or whenever
                  // DebugLog.needsConversion says so for the market and key.
                  if (!QuoteDataCore.quoteRawEnabled && subscribeName.contains("---" + TradingSession.US_POST) || DebugLog.needsConversion(String.valueOf(market), memoHolder.getResult().getKey())) {
                     output.set(i, DebugLog.convert(memoHolder));
                  }

                  if (QuoteDataCore.quoteRawEnabled && DebugLog.needsConversion(String.valueOf(market), memoHolder.getResult().getKey()) && String.valueOf(market).contains("US")) {
                     output.set(i, DebugLog.convert(memoHolder));
                  }

                  // For HK keys outside HkStockCodes.codes, the slot goes back to the source
                  // holder itself, with its key set to its own value, replacing any conversion
                  // made above.
                  if (String.valueOf(market).contains("HK") && !HkStockCodes.codes.contains(memoHolder.getResult().getKey())) {
                     MemoHolder newMemoHolder = (MemoHolder) source.get(i);
                     newMemoHolder.getResult().setKey(memoHolder.getResult().getKey());
                     output.set(i, newMemoHolder);
                  }

                  // Every holder updates the static cache under its memo and result message.
                  // formatQueueLevel later reads bid, ask and spread from it for the same memo.
                  CacheDataService.setCacheValue(memoHolder.getMemo(), memoHolder.getResult().getMessage(), memoHolder.getResult().getValue());

                  // Items come from the possibly converted output holder, while keys, messages and
                  // values are read from the source holder.
                  for (int j = 0; j < ((MemoHolder) output.get(outputIndex)).getItems().size(); ++j) {
                     String subscriberKey = ((FlaggedValue) ((MemoHolder) output.get(outputIndex)).getItems().get(j)).getValue().tag;
                     ArrayList keyParts = new ArrayList(Arrays.asList(subscriberKey.split("@")));
                     // Only item tags whose last "@" segment equals subscribeName are kept. The
                     // tag "QuoteSubscriber@sortA" matches the name "sortA" and later publishes as
                     // "sortA".
                     if (subscribeName.equals(keyParts.get(keyParts.size() - 1))) {
                        if (processedData.get(subscriberKey) == null) {
                           processedData.put(subscriberKey, new HashMap());
                        }

                        // Each tag gets one inner map per memo, created on first use and shared by
                        // later holders with the same memo.
                        if (!((Map) processedData.get(subscriberKey)).containsKey(memoHolder.getMemo()) && ((Map) processedData.get(subscriberKey)).get(memoHolder.getMemo()) == null) {
                           ((Map) processedData.get(subscriberKey)).put(memoHolder.getMemo(), new HashMap());
                        }

                        String stockCode = memoHolder.getResult().getKey();
                        String convertedStockCode = convertStockCode(String.valueOf(market), stockCode);
                        ((Map) ((Map) processedData.get(subscriberKey)).get(memoHolder.getMemo())).put(convertedStockCode, memoHolder.getResult().getValue());
                        // Transaction queue messages are replaced by 15 formatted rows, with k = 0
                        // taking the last row of the list.
                        if (memoHolder.getResult().getMessage().contains("transQueue") || memoHolder.getResult().getMessage().contains("TransQueue")) {
                           ArrayList rows = new ArrayList();

                           for (int k = 0; k < 15; ++k) {
                              rows.add(String.valueOf(formatTransactionRow(k, market, memoHolder.getResult().getValue())));
                           }

                           if (((Map) processedData.get(subscriberKey)).get(memoHolder.getMemo()) != null) {
                              stockCode = memoHolder.getResult().getKey();
                              convertedStockCode = convertStockCode(String.valueOf(market), stockCode);
                              ((Map) ((Map) processedData.get(subscriberKey)).get(memoHolder.getMemo())).put(convertedStockCode, rows);
                           }
                        } else if (!memoHolder.getResult().getKey().equals("36") && !memoHolder.getResult().getKey().equals("479") && !memoHolder.getResult().getKey().equals("496US")) {
                           if ((memoHolder.getResult().getMessage().indexOf("minutebar") > -1 || memoHolder.getResult().getMessage().indexOf("daybar") > -1) && ((Map) processedData.get(subscriberKey)).get(memoHolder.getMemo()) != null) {
                              stockCode = memoHolder.getResult().getKey();
                              convertedStockCode = convertStockCode(String.valueOf(market), stockCode);
                              ((Map) ((Map) processedData.get(subscriberKey)).get(memoHolder.getMemo())).put(convertedStockCode, this.buildTickList(memoHolder.getResult().getValue()));
                           }
                        } else {
                           String statusKey;
                           if (memoHolder.getResult().getKey().equals("36")) {
                              statusKey = "stockStatus";
                           } else if (memoHolder.getResult().getKey().equals("479")) {
                              statusKey = "preStockStatus";
                           } else if (memoHolder.getResult().getKey().equals("496US")) {
                              statusKey = "postStockStatus";
                           } else {
                              statusKey = "stockStatus";
                           }

                           String status;
                           // Maps the sign of the numeric value to a status code: "2.5" gives "1",
                           // "-0.5" gives "0" and "0" gives "2". A non-numeric value throws
                           // NumberFormatException and aborts the batch.
                           if (Double.parseDouble(memoHolder.getResult().getValue().toString()) > 0.0D) {
                              status = "1";
                           } else if (Double.parseDouble(memoHolder.getResult().getValue().toString()) < 0.0D) {
                              status = "0";
                           } else {
                              status = "2";
                           }

                           if (((Map) processedData.get(subscriberKey)).get(memoHolder.getMemo()) != null) {
                              // The status is stored under the converted status key here and under
                              // the plain statusKey below. When conversion leaves the name
                              // unchanged, both writes hit the same entry.
                              if (!((Map) ((Map) processedData.get(subscriberKey)).get(memoHolder.getMemo())).containsKey(convertStockCode(String.valueOf(market), statusKey))) {
                                 if (((Map) processedData.get(subscriberKey)).get(memoHolder.getMemo()) != null) {
                                    ((Map) ((Map) processedData.get(subscriberKey)).get(memoHolder.getMemo())).put(convertStockCode(String.valueOf(market), statusKey), status);
                                 }
                              } else {
                                 ((Map) ((Map) processedData.get(subscriberKey)).get(memoHolder.getMemo())).put(convertStockCode(String.valueOf(market), statusKey), status);
                              }
                           }

                           // Writes the raw value again under the converted result key.
                           putCacheValue(market, (Map) processedData.get(subscriberKey), memoHolder, memoHolder.getResult().getValue());
                           Map subscriberData = (Map) processedData.get(subscriberKey);
                           if (!((Map) subscriberData.get(memoHolder.getMemo())).containsKey(statusKey)) {
                              if (subscriberData.get(memoHolder.getMemo()) != null) {
                                 ((Map) subscriberData.get(memoHolder.getMemo())).put(statusKey, status);
                              }
                           } else {
                              ((Map) subscriberData.get(memoHolder.getMemo())).put(statusKey, status);
                           }
                        }

                        // For HK memos other than HSIS.HSI, FEE is field 84 times field 34, once
                        // both are present in the memo's map. For example, "2.5" and "4" give
                        // 10.0, stored as a Double; unparsable values throw NumberFormatException.
                        if (market == Market.HK && !memoHolder.getMemo().equals("HSIS.HSI") && ((Map) processedData.get(subscriberKey)).get(memoHolder.getMemo()) != null && ((Map) ((Map) processedData.get(subscriberKey)).get(memoHolder.getMemo())).get("84") != null && ((Map) ((Map) processedData.get(subscriberKey)).get(memoHolder.getMemo())).get("34") != null) {
                           double fee = Double.parseDouble(((Map) ((Map) processedData.get(subscriberKey)).get(memoHolder.getMemo())).get("84") == null ? "" : String.valueOf(((Map) ((Map) processedData.get(subscriberKey)).get(memoHolder.getMemo())).get("84")));
                           double factor = Double.parseDouble(((Map) ((Map) processedData.get(subscriberKey)).get(memoHolder.getMemo())).get("34") == null ? "" : String.valueOf(((Map) ((Map) processedData.get(subscriberKey)).get(memoHolder.getMemo())).get("34")));
                           fee *= factor;
                           ((Map) ((Map) processedData.get(subscriberKey)).get(memoHolder.getMemo())).put("FEE", fee);
                        }

                        // For HK, a memo whose map has summaryQueue gains bidList and askList.
                        // Each maps the keys "0" to "9" to the line from formatQueueLevel for that
                        // level, shown as depths 1 to 10.
                        if (market == Market.HK) {
                           new HashMap();
                           new HashMap();

                           for (String code : (ArrayList<String>) stockCodes) {
                              if (((Map) processedData.get(subscriberKey)).get(code) != null && ((Map) ((Map) processedData.get(subscriberKey)).get(code)).get("summaryQueue") != null) {
                                 new HashMap();
                                 HashMap levels = new HashMap();

                                 for (int level = 0; level < 10; ++level) {
                                    if (levels.get(String.valueOf(level)) == null) {
                                       levels.put(String.valueOf(level), formatQueueLevel(level, "B", code, (Map) processedData.get(subscriberKey)));
                                    }
                                 }

                                 ((Map) ((Map) processedData.get(subscriberKey)).get(code)).put("bidList", levels);
                                 levels = new HashMap();

                                 for (int level = 0; level < 10; ++level) {
                                    if (levels.get(String.valueOf(level)) == null) {
                                       levels.put(String.valueOf(level), formatQueueLevel(level, "A", code, (Map) processedData.get(subscriberKey)));
                                    }
                                 }

                                 ((Map) ((Map) processedData.get(subscriberKey)).get(code)).put("askList", levels);
                              }
                           }
                        }
                     } else {
                        // Items tagged for another subscribe name are logged and left out of
                        // processedData.
                        Log.i("SortSubscriberController", "subscriber name is not same: " + subscribeName + "   " + (String) keyParts.get(keyParts.size() - 1));
                     }
                  }
               }

               // Raw mode publishes the whole output list once, under the part of the name before
               // the first "---" plus "-quoteDataSubscribeRaw", so "sortA---x" gives
               // "sortA-quoteDataSubscribeRaw". Otherwise, each tag is published with its memo
               // map.
               if (QuoteDataCore.quoteRawEnabled) {
                  ArrayList results = new ArrayList(Arrays.asList(subscribeName.split("---")));
                  publishEvent((String) results.get(0) + "-quoteDataSubscribeRaw", output, market, tradeDate);
               } else {
                  for (int i = 0; i < processedData.size(); ++i) {
                     ArrayList keysList = new ArrayList(processedData.keySet());
                     String key = (String) keysList.get(i);
                     publishEvent(key, processedData.get(key), market, tradeDate);
                  }
               }

            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Publishes a sort batch unless it has no items. Outside raw mode, it goes through publishEvent
    * under sortSubscribeName. In raw mode, it is dispatched directly under the part of the name
    * before the first "---" plus "-sortDataSubscribeRaw", which skips publishEvent's prefix
    * stripping and enabled check.
    */
   public final void processSnapshot(TradeBatch tradeBatch, String sortSubscribeName, Market market, int tradeDate) {
      try {
         if (tradeBatch.getItems().size() != 0) {
            if (!QuoteDataCore.quoteRawEnabled) {
               this.publishEvent(sortSubscribeName, tradeBatch, market, tradeDate);
            } else {
               ArrayList sortSubscribeNames = new ArrayList(Arrays.asList(sortSubscribeName.split("---")));
               StreamRegistry streamRegistry = this.context.services.getChannel();
               DataEvent dataEvent = new DataEvent(DataEvent.SORT_QUOTE_DATA_RECEIVED, (String) sortSubscribeNames.get(0) + "-sortDataSubscribeRaw", market.toString(), tradeBatch, tradeDate);
               streamRegistry.getClass();
               GlobalHolder.session.eventBus.dispatch(dataEvent);
            }

         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Dispatches a SORT_QUOTE_DATA_RECEIVED DataEvent with the market's string form and the given
    * data. The last argument, which callers fill with a trade date, goes into the event as is.
    * Failures, such as a null market, are logged rather than thrown.
    */
   public final void publishEvent(String eventName, Object data, Market market, int dataLength) {
      if (this.enabled) {
         try {
            // Removes every "QuoteSubscriber@" occurrence, so the tag "QuoteSubscriber@sortA" is
            // published as "sortA".
            eventName = eventName.replace("QuoteSubscriber@", "");
            StreamRegistry streamRegistry = this.context.services.getChannel();
            DataEvent dataEvent = new DataEvent(DataEvent.SORT_QUOTE_DATA_RECEIVED, eventName, market.toString(), data, dataLength);
            streamRegistry.getClass();
            GlobalHolder.session.eventBus.dispatch(dataEvent);
         } catch (Exception ex) {
            Log.e("SortSubscriberController", ex.getMessage());
         }

      }
   }

   /**
    * Refreshes the subscriber stored under the first argument, which serves as the subscribe name.
    * Without hasExtraFields, an existing subscriber is stopped, given the new request, codes,
    * fields and sort settings, and restarted; its listeners are not changed here. If no subscriber
    * exists, subscribe builds one. With hasExtraFields, any subscriber is stopped and a snapshot
    * is requested with RequestParams.
    */
   public final void resubscribe(String servletPath, String sess, String subscriptionKey, String requestValue, List subscribeStockCodeList, List subscribeStockFields, int columnCount, String fixedCode, int eventDataName, int sortField, List filterKeys, List fieldNames, QuoteSubscriptionParams subscriptionClient, boolean pollingInterval, boolean hasExtraFields, boolean flagK) {
      Log.i("SortSubscriberController", "Resubscribing !!");
      Object historyClient = (QuoteSubscriber)this.subscribers.get(servletPath);
      if (!hasExtraFields) {
         if (historyClient != null) {
            ((QuoteSubscriber)historyClient).stop();
            ((QuoteSubscriber)historyClient).params.requestValue = requestValue;
            ((QuoteSubscriber)historyClient).stockCodes = subscribeStockCodeList;
            ((QuoteSubscriber)historyClient).params.setStockCodes(subscribeStockCodeList);
            ((QuoteSubscriber)historyClient).params.stockFields = subscribeStockFields;
            Integer columns = columnCount;
            QuoteSubscriptionParams params = ((QuoteSubscriber)historyClient).params;
            params.columnCount = columns;
            params = ((QuoteSubscriber)historyClient).params;
            String code = fixedCode;
            params.fixedCode = code;
            params = ((QuoteSubscriber)historyClient).params;
            int number = eventDataName;
            params.eventDataName = number;
            params = ((QuoteSubscriber)historyClient).params;
            number = sortField;
            params.sortField = number;
            params = ((QuoteSubscriber)historyClient).params;
            List values = filterKeys;
            params.filterKeys = values;
            params = ((QuoteSubscriber)historyClient).params;
            values = fieldNames;
            params.fieldNames = values;
            ((QuoteSubscriber)historyClient).start();
         } else {
            this.subscribe(servletPath, sess, subscriptionKey, requestValue, subscribeStockCodeList, subscribeStockFields, columnCount, fixedCode, eventDataName, sortField, filterKeys, fieldNames, subscriptionClient, pollingInterval, hasExtraFields, flagK);
         }
      } else {
         if (historyClient != null) {
            ((QuoteSubscriber)historyClient).stop();
         }

         StringBuilder filterText = new StringBuilder("(").append(String.join("|", filterKeys)).append(")");
         StringBuilder fieldText = new StringBuilder(String.join(",", fieldNames));
         // subscriptionKey again takes subscribeSnapshot's servletPath slot, with the same "(a|b)"
         // and "a,b" filter and field texts as in subscribe.
         this.subscribeSnapshot(servletPath, sess, subscriptionKey, new RequestParams(columnCount, requestValue, subscribeStockFields, fixedCode, eventDataName, sortField, filterText, fieldText), hasExtraFields, flagK);
      }

   }
}
