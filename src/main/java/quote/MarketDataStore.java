/*
 * Holds market data as public collections that other code fills and reads directly, with no
 * accessors and no locking. The field initializers and the constructor give every collection field
 * a fresh, empty instance, so none starts null. sortKey starts as "1230" and minPrice and maxPrice
 * as 0.0. clearAll empties collections in place rather than replacing them, so code holding a
 * reference sees them emptied, but it reaches only the fields it names and the rest keep their
 * contents. sharedCache is static and therefore shared by every instance.
 */
package quote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MarketDataStore {
   /**
    * Static, so one map serves every MarketDataStore, and clearAll on any instance empties it for
    * all of them. It is a plain HashMap, so concurrent writers need outside synchronization.
    */
   public static final HashMap sharedCache = new HashMap();

   /**
    * Final and created here; clearAll empties it.
    */
   public final ArrayList quotes = new ArrayList();
   /**
    * Non-final and created here, so a caller may replace either map. clearAll clears whatever map
    * the field holds when it runs, and throws NullPointerException if the field holds null.
    */
   public HashMap brokerMap = new HashMap();
   public HashMap orderMap = new HashMap();
   /**
    * Non-final collections like this one are created in the constructor but may be reassigned.
    * clearAll then empties the replacement, and the original instance keeps its contents.
    */
   public ArrayList depthList;
   public ArrayList tickList;
   /**
    * Final collections such as this are assigned exactly once, in the constructor, so references
    * to them held elsewhere stay the live instance for the store's lifetime.
    */
   public final HashMap symbolMap;
   public final HashMap indexMap;
   public final HashMap sectorMap;
   public final HashMap marketMap;
   public final HashMap stockMap;
   public final HashMap<String, List<String>> warrantMap;
   public final HashMap<String, Map<String, String>> optionMap;
   public ArrayList newsList;
   public ArrayList alertList;
   /**
    * Declared as Map, but the constructor stores a HashMap; it is reassignable and is cleared by
    * clearAll.
    */
   public Map boardMap;
   public HashMap<String, String> codeMap;
   public ArrayList rankList;
   public final ArrayList historyList;
   public final HashMap groupMap;
   public final HashMap ratioMap;
   public final HashMap turnoverMap;
   public final HashMap limitMap;
   public List trendList;
   public final HashMap priceMap;
   public final HashMap volumeMap;
   public final HashMap rateMap;
   public final HashMap askMap;
   public final HashMap bidMap;
   public final HashMap dealMap;
   public final HashMap<String, List<entity.QuoteItem>> flowMap;
   public ArrayList gainList;
   public ArrayList lossList;
   public ArrayList activeList;
   public ArrayList hotList;
   public ArrayList watchList;
   public final HashMap highMap;
   public final HashMap lowMap;
   public final HashMap closeMap;
   public ArrayList orderList;
   public HashMap<String, Map<String, app.info.TradingTimeInfo>> patternMap;

   /**
    * The constructor sets this to "1230", and clearAll leaves it unchanged.
    */
   public String sortKey;
   public final HashMap resultMap;
   public final HashMap spreadMap;
   public final HashMap levelMap;
   public final HashMap offerMap;
   public final HashMap auctionMap;
   public final HashMap sessionMap;
   public final HashMap tradeMap;
   public ArrayList pendingList;
   /**
    * Created in the constructor but absent from clearAll's map list, so its entries survive a
    * clear; ratingMap, dividendMap and splitMap behave the same way.
    */
   public final HashMap seriesMap;
   public final ArrayList detailList;
   public final ArrayList summaryList;
   public final HashMap regionMap;
   public ArrayList breakdownList;
   public ArrayList tradeList;
   public final ArrayList eventList;
   public final ArrayList statementList;
   /**
    * Like seriesMap, this is not cleared by clearAll.
    */
   public final HashMap ratingMap;
   public final HashMap dividendMap;
   public final HashMap splitMap;
   public final HashMap bondMap;
   public final HashMap fundMap;
   public ArrayList reportList;
   public final ArrayList noticeList;
   public final ArrayList calendarList;
   public final HashMap profileMap;
   public ArrayList ownerList;
   public ArrayList holdingList;
   public final HashMap exposureMap;
   public final ArrayList auditList;
   public final ArrayList historyItems;
   public final HashMap capMap;
   public final HashMap floatMap;
   public final HashMap rangeMap;
   public final HashMap yieldMap;
   public ArrayList changeList;
   public final HashMap indicatorMap;
   public final HashMap ledgerMap;
   public final ArrayList messageList;
   public ArrayList sectorList;
   public ArrayList remarkList;
   public ArrayList supplyList;
   /**
    * Primitive doubles that read 0.0 until assigned; clearAll never resets them.
    */
   public double minPrice;
   public double maxPrice;
   public List extraList;
   /**
    * Filled by the topic parsers under app.feed.handlers; each is created at declaration.
    */
   public ArrayList<Long> hkCodeList = new ArrayList<>();
   /**
    * clearAll touches none of the fields from hkCodeList down to entryList, so their contents
    * survive a clear.
    */
   public ArrayList<Long> hkTradeList = new ArrayList<>();
   public HashMap<String, List<String>> forwardCodeMap = new HashMap<>();
   public HashMap<String, List<String>> reverseCodeMap = new HashMap<>();
   public HashMap<String, Integer> exchangeFlagMap = new HashMap<>();
   public ArrayList<String> hkexCodes = new ArrayList<>();
   public ArrayList<String> sseCodes = new ArrayList<>();
   public ArrayList<String> hkexSzCodes = new ArrayList<>();
   public ArrayList<String> szseCodes = new ArrayList<>();
   /**
    * A get on an absent key returns null rather than false, so callers unboxing into a boolean
    * need containsKey or a default.
    */
   public final HashMap<String, Boolean> shFlags = new HashMap<>();
   public final HashMap<String, Boolean> szFlags = new HashMap<>();
   /**
    * contractIds may be reassigned; contractCodes below is final.
    */
   public ArrayList<Long> contractIds = new ArrayList<>();
   public final ArrayList<String> contractCodes = new ArrayList<>();
   /**
    * Absent keys return null, so unboxing into an int needs a check first.
    */
   public final HashMap<String, Integer> underlyingCountMap = new HashMap<>();
   public final HashMap<String, List<String>> underlyingListMap = new HashMap<>();
   public final HashMap<String, String> underlyingOwnerMap = new HashMap<>();
   public final ArrayList<String> sortedSymbols = new ArrayList<>();
   public final ArrayList<String> sortedExchanges = new ArrayList<>();
   /** Shanghai and Shenzhen connect flows, latest last. */
   public ArrayList<Long> shList = new ArrayList<>();
   public ArrayList<Long> szList = new ArrayList<>();
   /** Localized names (app.info.LocalizedNames) by code: regular and extended-hours instruments. */
   public final HashMap tradingHoursMap = new HashMap();
   /**
    * A raw map like tradingHoursMap, so readers cast its values; it is not cleared by clearAll.
    */
   public final HashMap extendedHoursMap = new HashMap();
   /** Futures roots by the name a product is also known under. */
   public final HashMap nameAliasMap = new HashMap();
   /** Filled by the futures and stock-info topic parsers. */
   public final HashMap<String, entity.StockInfo> underlyingInfoMap = new HashMap<>();
   public final HashMap<String, entity.StockInfo> stockInfoMap = new HashMap<>();
   public final ArrayList<entity.StockInfo> stockInfoList = new ArrayList<>();
   public final HashMap<String, entity.ContractInfo> contractMap = new HashMap<>();
   public final ArrayList<entity.ContractInfo> contractList = new ArrayList<>();
   public final ArrayList<entity.EntryItem> entryList = new ArrayList<>();

   /**
    * Final, assigned in the constructor and emptied by clearAll, as are the futures, bond, fund,
    * ETF, FX and crypto collections below.
    */
   public final HashMap optionChainMap;
   public final HashMap warrantChainMap;
   public final HashMap futuresMap;
   public final ArrayList futuresList;
   public final ArrayList bondList;
   public final ArrayList fundList;
   public final ArrayList etfList;

   public final HashMap fxMap;
   public final ArrayList fxList;
   public final ArrayList cryptoList;
   public final HashMap cryptoMap;

   /**
    * Java runs the field initializers above before this body, so by here only fields without
    * initializers still need an instance, and each gets a new empty one.
    */
   public MarketDataStore() {
      this.depthList = new ArrayList();
      this.tickList = new ArrayList();
      this.symbolMap = new HashMap();
      this.indexMap = new HashMap();
      this.sectorMap = new HashMap();
      this.marketMap = new HashMap();
      this.stockMap = new HashMap();
      this.warrantMap = new HashMap<>();
      this.optionMap = new HashMap<>();
      this.newsList = new ArrayList();
      this.alertList = new ArrayList();
      this.boardMap = new HashMap();
      this.codeMap = new HashMap<>();
      this.rankList = new ArrayList();
      this.historyList = new ArrayList();
      this.groupMap = new HashMap();
      this.ratioMap = new HashMap();
      this.turnoverMap = new HashMap();
      this.limitMap = new HashMap();
      this.trendList = new ArrayList();
      this.priceMap = new HashMap();
      this.volumeMap = new HashMap();
      this.rateMap = new HashMap();
      this.askMap = new HashMap();
      this.bidMap = new HashMap();
      this.dealMap = new HashMap();
      this.flowMap = new HashMap<>();
      this.gainList = new ArrayList();
      this.lossList = new ArrayList();
      this.activeList = new ArrayList();
      this.hotList = new ArrayList();
      this.watchList = new ArrayList();
      this.highMap = new HashMap();
      this.lowMap = new HashMap();
      this.closeMap = new HashMap();
      this.orderList = new ArrayList();
      this.patternMap = new HashMap<>();
      this.sortKey = "1230";
      this.resultMap = new HashMap();
      this.spreadMap = new HashMap();
      this.levelMap = new HashMap();
      this.offerMap = new HashMap();
      this.auctionMap = new HashMap();
      this.sessionMap = new HashMap();
      this.tradeMap = new HashMap();
      this.pendingList = new ArrayList();
      this.seriesMap = new HashMap();
      this.detailList = new ArrayList();
      this.summaryList = new ArrayList();
      this.regionMap = new HashMap();
      this.breakdownList = new ArrayList();
      this.tradeList = new ArrayList();
      this.eventList = new ArrayList();
      this.statementList = new ArrayList();
      this.ratingMap = new HashMap();
      this.dividendMap = new HashMap();
      this.splitMap = new HashMap();
      this.bondMap = new HashMap();
      this.fundMap = new HashMap();
      this.reportList = new ArrayList();
      this.noticeList = new ArrayList();
      this.calendarList = new ArrayList();
      this.profileMap = new HashMap();
      this.ownerList = new ArrayList();
      this.holdingList = new ArrayList();
      this.exposureMap = new HashMap();
      this.auditList = new ArrayList();
      this.historyItems = new ArrayList();
      this.capMap = new HashMap();
      this.floatMap = new HashMap();
      this.rangeMap = new HashMap();
      this.yieldMap = new HashMap();
      this.changeList = new ArrayList();
      this.indicatorMap = new HashMap();
      this.ledgerMap = new HashMap();
      this.messageList = new ArrayList();
      this.sectorList = new ArrayList();
      this.remarkList = new ArrayList();
      this.supplyList = new ArrayList();
      new ArrayList();
      this.extraList = new ArrayList();
      this.optionChainMap = new HashMap();
      this.warrantChainMap = new HashMap();
      this.futuresMap = new HashMap();
      this.futuresList = new ArrayList();
      this.bondList = new ArrayList();
      this.fundList = new ArrayList();
      this.etfList = new ArrayList();
      this.fxMap = new HashMap();
      this.fxList = new ArrayList();
      this.cryptoList = new ArrayList();
      this.cryptoMap = new HashMap();
      new HashMap();
      new ArrayList();
      new ArrayList();
   }

   /**
    * Empties the named lists first, then the named maps, all in place. sortKey, minPrice, maxPrice
    * and the fields left out of both arrays keep their values. Nothing is locked, so a thread
    * iterating one of these collections meanwhile can get ConcurrentModificationException.
    */
   public final void clearAll() {
      {
         // each list is wrapped in a singleton list; failures of clear() are ignored
         List containers[] = new List[]{Collections.singletonList(this.futuresList), Collections.singletonList(this.bondList), Collections.singletonList(this.fundList), Collections.singletonList(this.quotes), Collections.singletonList(this.depthList), Collections.singletonList(this.tickList), Collections.singletonList(this.newsList), Collections.singletonList(this.alertList), Collections.singletonList(this.rankList), Collections.singletonList(this.historyList), Collections.singletonList(this.trendList), Collections.singletonList(this.gainList), Collections.singletonList(this.lossList), Collections.singletonList(this.activeList), Collections.singletonList(this.hotList), Collections.singletonList(this.watchList), Collections.singletonList(this.etfList), Collections.singletonList(this.orderList), Collections.singletonList(this.fxList), Collections.singletonList(this.cryptoList), Collections.singletonList(this.pendingList), Collections.singletonList(this.detailList), Collections.singletonList(this.summaryList), Collections.singletonList(this.breakdownList), Collections.singletonList(this.tradeList), Collections.singletonList(this.eventList), Collections.singletonList(this.statementList), Collections.singletonList(this.reportList), Collections.singletonList(this.noticeList), Collections.singletonList(this.calendarList), Collections.singletonList(this.ownerList), Collections.singletonList(this.holdingList), Collections.singletonList(this.auditList), Collections.singletonList(this.historyItems), Collections.singletonList(this.changeList), Collections.singletonList(this.messageList), Collections.singletonList(this.sectorList), Collections.singletonList(this.remarkList), Collections.singletonList(this.supplyList), Collections.singletonList(this.extraList)};
         // container.get(0) is the list field's value at call time. If a field is null, clear()
         // throws NullPointerException, which is caught, and the loop moves on to the next list.
         for (List container : containers) {
            try {
               ((List) container.get(0)).clear();
            } catch (Exception ignored) {
            }
         }
         // Maps are cleared without a try, so a null map field throws out of clearAll; brokerMap,
         // orderMap, boardMap, codeMap and patternMap are the reassignable ones. Every later map
         // in this array, sharedCache included, then stays uncleared, though all lists are already
         // empty by then.
         Iterator iterator = Arrays.asList(new Map[]{this.brokerMap, this.orderMap, this.symbolMap, this.indexMap, this.sectorMap, this.marketMap, this.stockMap, this.warrantMap, this.optionMap, this.boardMap, this.codeMap, this.groupMap, this.ratioMap, this.turnoverMap, this.limitMap, this.priceMap, this.volumeMap, this.rateMap, this.askMap, this.bidMap, this.dealMap, this.flowMap, this.highMap, this.lowMap, this.closeMap, this.fxMap, this.patternMap, this.resultMap, this.spreadMap, this.cryptoMap, this.levelMap, this.offerMap, this.auctionMap, this.sessionMap, this.tradeMap, this.regionMap, this.bondMap, this.fundMap, this.profileMap, this.exposureMap, this.capMap, this.floatMap, this.rangeMap, this.yieldMap, this.indicatorMap, this.ledgerMap, sharedCache, this.optionChainMap, this.warrantChainMap, this.futuresMap}).iterator();
         while (iterator.hasNext()) {
            Map map = (Map) iterator.next();
            map.clear();
         }

      }
   }
}
