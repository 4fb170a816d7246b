/*
 * Runs lists of memo holders through data providers and reports progress and completion as result
 * events. Both callback methods hand their payload to processEntries. processEntries picks a
 * provider for each entry from asaRegistry, caches it in decoderCache by label, fetches a summary
 * and posts a PROGRESS event to the configuration's buffer. processedCount carries over between
 * calls and is compared with totalCount, and completionPending lets the COMPLETED event fire once.
 * asaRegistry and configuration must be assigned before the first callback.
 */
package app.asa;

import android.util.Log;

import app.model.CatalogSnapshot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import feed.BaseFeedProcessor;

import app.model2.DataProvider;
import app.model2.MemoHolder;
import app.model2.ProcessorConfig;
import app.model2.RequestParams;
import app.model2.SymbolInfo;

import app.chart2.ItemDividerDecoration;

import app.event.ResultEvent;

import progress.ProgressInfo;

import app.data.callback.ResultCallback;

import app.quote4.QuoteSubscriptions;

import market.Market;

public final class AsaInitiator extends BaseFeedProcessor implements ResultCallback {
   public final Market market;
   /**
    * Maps a symbol label to its configured DataProvider, so entries that share a label share one
    * provider.
    */
   public final HashMap decoderCache = new HashMap();
   public final HashMap requestMap = new HashMap();
   /**
    * index maps a market code to a map from memo code to SymbolInfo; every entry reads it, so it
    * must be set before the first call.
    */
   public CatalogSnapshot asaRegistry;
   /**
    * Cleared when COMPLETED is posted, so later calls that still meet the count post no second
    * completion event.
    */
   public boolean completionPending = true;
   /**
    * Counts successful fetches over all calls, not per list; a fetch that throws is logged and not
    * counted.
    */
   public int processedCount = 0;
   public int totalCount = 0;
   public long completedAt = 0;
   public List pendingItems = new ArrayList();
   public final List sourceKeys = Arrays.asList("instrument", "searchlist", "disclaimers");
   public final HashMap sourceUrls = new HashMap();
   public ProcessorConfig configuration;
   public ItemDividerDecoration dataSource;

   public AsaInitiator(Market market) {
      this.market = market;
      // Each of the three sourceKeys gets a relative data path here.
      this.sourceUrls.put("instrument", "/webiq-data/assets.json");
      this.sourceUrls.put("searchlist", "/webiq-data/screens.json");
      this.sourceUrls.put("disclaimers", "/webiq-data/disclaimers.json");
   }

   /**
    * entries must be a List of MemoHolder; any other type fails the cast with ClassCastException.
    */
   public final void processEntries(Object entries, Market requestMarket) {
      List items = (List)entries;
      // totalCount is read once, so a change during the loop does not affect this call's
      // percentages or its completion check.
      int total = this.totalCount;

      Iterator iterator;
      for(iterator = items.iterator(); iterator.hasNext(); ) {
         MemoHolder holder = (MemoHolder)iterator.next();
         int startTime = (int)Calendar.getInstance().getTimeInMillis();
         String code = holder.getMemo();
         String marketCode = holder.getResult().getMarketCode();
         // Used as-is when the market or code is missing from the registry, and in that case it
         // gets no setConfig call.
         DataProvider dataProvider = new DataProvider();
         if(this.asaRegistry.index.containsKey(marketCode)) {
            Map symbols = (Map)this.asaRegistry.index.get(marketCode);
            if(symbols.containsKey(code)) {
               SymbolInfo symbolInfo = (SymbolInfo)symbols.get(code);
               if(this.decoderCache.containsKey(symbolInfo.getLabel())) {
                  dataProvider = (DataProvider)this.decoderCache.get(symbolInfo.getLabel());
               } else {
                  // Providers are created once per label and reused from the cache
                  dataProvider = symbolInfo.getSource();
                  dataProvider.setConfig(this.configuration);
                  this.decoderCache.put(symbolInfo.getLabel(), dataProvider);
               }
            }
         }

         // The memo is the request key, and the market code fills both symbol and market.
         RequestParams params = new RequestParams(code);
         params.setSymbol(marketCode);
         params.setMarket(marketCode);
         params.setPayload(holder.getResult().getPayload());
         params.setCompressed(false);

         try {
            dataProvider.fetchSummary(code, params);
            // Reached only when fetchSummary returns normally.
            this.processedCount++;
         } catch (Exception e) {
            Log.e("AsaInitiator", "ASA " + "decoderStream error: " + e.toString() + "_" + "market " + this.market + " code " + code);
         }

         int percent;
         if(total == 0) {
            percent = 0;
         } else {
            // Rounded share of successful fetches, e.g. 3 of 8 gives 37.5, rounded to 38.
            percent = (int)Math.round((double)this.processedCount / ((double)total + 0.0D) * 100.0D);
         }

         // A progress event is posted for each entry, failed or not, so a failure shows as an
         // unchanged count.
         ProgressInfo progressInfo = new ProgressInfo(code, this.processedCount, total, percent);
         QuoteSubscriptions subscriptions = this.configuration.getBuffer();
         ResultEvent resultEvent = new ResultEvent(ResultEvent.PROGRESS, null, requestMarket.toString(), progressInfo);
         subscriptions.registerResultEvent(resultEvent);
         Log.i("AsaInitiator", "progress code:" + code + " " + this.processedCount + "/" + total + "(" + percent + ") time used=" + ((int)Calendar.getInstance().getTimeInMillis() - startTime) + "ms");
      }

      // With total 0 this holds on the first call; otherwise completion waits until successful
      // fetches reach the total.
      if(this.processedCount >= total && this.completionPending) {
         Log.i("AsaInitiator", "initiator completed " + this.market);
         this.completionPending = false;
         this.completedAt = Calendar.getInstance().getTimeInMillis();
         QuoteSubscriptions subscriptions = this.configuration.getBuffer();
         // The event carries the completion time in milliseconds.
         ResultEvent resultEvent = new ResultEvent(ResultEvent.COMPLETED, null, requestMarket.toString(), this.completedAt);
         subscriptions.registerResultEvent(resultEvent);
      }

   }

   @Override
   public final void onResultList(List list, Market requestMarket) {
      this.processEntries(list, requestMarket);
   }

   @Override
   public final void onResultEvent(int type, Market requestMarket, Object result) {
      this.processEntries(result, requestMarket);
   }
}
