/*
 * Keeps reference data for codes, names, warrants, spreads, sectors, charts, dates and index or
 * futures lists in static collections, and fills them through ResultCallback parsers that
 * initParsers registers in chartGroups under data-type keys such as "4", "43" or "index_json". A
 * caller gets a parser by key from getWatchMap and hands it raw text, which the parser splits on
 * delimiters such as "|", "$", ":", "#" and "," before writing into the shared static maps and
 * lists. The static getters read those collections. Some of them fall back on code-prefix rules,
 * and some reload warrant data through loadDataFromCache when their maps are empty. clearAll and
 * the clear helpers empty the collections before a fresh load.
 */
package com.talrotia.library.storage.staticdata;

import android.text.TextUtils;

import androidx.annotation.Keep;

import app.res.AppHolder;
import app.futures.ui.IntervalDataCache;
import app.parser.ResultCallback;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppInitializer;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingHelper;
import model.FuturesItem;
import model.IndexItem;
import model2.LabelSet;
import model.ChartItem;
import model.CodeInfo;
import model.ItemInfo;
import market.PriceDepthItem;
import app.model.SectorInfo;
import model.SortListHolder;
import model.SpreadInfo;
import entity.StockInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * Holds static reference data and the parsers that fill it.
 */
public class DataLoadScreen {
	/**
	 * Set by initParsers and used only by loadDataFromCache, which does nothing until initParsers
	 * has run. This parser is not registered in chartGroups, so this field is the one way to reach
	 * it.
	 */
	private static WarrantParser warrantCallback;
	@Keep
	public static Map<String, Map<Double, Double>> SPREAD_MAP = new HashMap<>();
	public static List codeList = new ArrayList<>();
	public static List codeListAlt = new ArrayList<>();
	/**
	 * Filled by DerivativeParser and CodeListParser, which reuse an existing ItemInfo for a code,
	 * so whichever runs later decides that code's type.
	 */
	private static Map itemInfoMap = new HashMap<>();
	/**
	 * Filled by FormatSixtyParser and keyed by the full dotted code.
	 */
	private static Map itemInfoMapAlt = new HashMap<>();
	/**
	 * codeToName and nameToCode are filled together by StockCodeParser, so each name maps back to
	 * the last code that used it.
	 */
	public static Map codeToName = new HashMap<>();
	public static Map nameToCode = new HashMap<>();
	/**
	 * Keyed by stock name rather than code: 1 for an "SSE" record, 0 for an "SZSE" record.
	 */
	public static Map codeToExchange = new HashMap<>();
	/**
	 * Scale key to the price levels in the order SpreadParser read them; the list is appended to,
	 * so a repeated parse adds duplicate levels.
	 */
	public static Map spreadLevels = new HashMap<>();
	/**
	 * Warrant code to underlying code, written by DerivativeParser.
	 */
	private static Map warrantUnderlying = new HashMap<>();
	/**
	 * Code to 0, 1 or 2 from DerivativeParser; when it has data and uniqueCodes contains "8", the
	 * warrant getters read this map set instead of the cache-loaded one.
	 */
	public static Map warrantType = new HashMap<>();
	/**
	 * Underlyings from DerivativeParser that have warrants and are not all digits.
	 */
	private static List warrantCodes = new Vector<>();
	/**
	 * codeToInfo and codeOrder are rebuilt together by MarketCodeParser; codeOrder keeps the input
	 * order.
	 */
	public static Map codeToInfo = new HashMap<>();
	public static List codeOrder = new Vector<>();
	public static Long lastUpdate = 0L;
	/**
	 * Sector keys from SectorParser in order of first appearance, cleared at the start of each
	 * parse.
	 */
	public static List sectorCodes = new ArrayList<>();
	/**
	 * Sector to sorted stock list, holding only sectors that reached SectorParser's size
	 * threshold.
	 */
	private static Map sectorMap = new HashMap<>();
	/**
	 * Keyed by sector, holding the last rate seen for it; getPriceLevel looks codes up here before
	 * its prefix rules.
	 */
	private static Map sectorRate = new HashMap<>();
	/**
	 * Sorted yyyyMMdd strings from DateListParser.
	 */
	private static Vector dateVector = new Vector<>();
	/**
	 * Code to a map of key to PriceDepthItem, filled by ProsticksChartParser.
	 */
	private static Map priceDepthMap = new HashMap<>();
	/**
	 * Overwritten by ProsticksChartParser with the last non-empty horizon value it reads.
	 */
	private static String  priceDepthKey = "1230";
	/**
	 * Appended to by CodeListParser without clearing, so a repeated parse adds duplicates until
	 * clearAll.
	 */
	public static List codeListV = new Vector<>();
	// parsers keyed by data type
	private static Map chartGroups = new LinkedHashMap<>();
	/**
	 * Group name to the sorted ChartItem list that ChartParser built; the reference is final, but
	 * the entries are replaced and cleared.
	 */
	public static final Map chartMap = new HashMap<>();
	private static Map tempMapY = new HashMap<>();
	private static Map tempMapZ = new HashMap<>();
	private static Map tempMapA = new HashMap<>();

	/**
	 * linkedCodes maps code to name and nameLinkedCodes maps name to code, both from
	 * CodeNameParser.
	 */
	public static Map linkedCodes = new HashMap<>();
	private static Map nameLinkedCodes = new HashMap<>();
	/**
	 * Filled with altCodeToCode by CodeNameAltParser from the first and third fields of each
	 * record.
	 */
	public static Map codeToAltCode = new HashMap<>();
	public static Map altCodeToCode = new HashMap<>();
	/**
	 * Code to its group; a code listed in two groups keeps the one GroupParser read last.
	 */
	public static Map groupCodes = new HashMap<>();
	/**
	 * Group to the code array from the same GroupParser record.
	 */
	public static Map groupArrays = new HashMap<>();

	/**
	 * Short code after the dot mapped to the full dotted code, from FormatSixtyParser.
	 */
	private static Map idCodes = new HashMap<>();
	/**
	 * Holds both the short and the full form of each FormatSixtyParser code, so either form passes
	 * isWarrantCode.
	 */
	private static List idList = new Vector<>();

	private static List itemList = new Vector<>();

	/**
	 * sortedCodes, sortedItems and sortedItemMap are rebuilt together by CodeSortParser.
	 */
	public static List sortedCodes = new Vector<>();
	private static List sortedItems = new Vector<>();
	private static Map sortedItemMap = new HashMap<>();

	private static Vector dateVectorN = new Vector<>();

	/**
	 * Full dotted codes from FormatSeventyParser, appended without clearing.
	 */
	private static List derivedCodes = new Vector<>();
	/**
	 * Full dotted code to its ItemInfo, reused across FormatSeventyParser runs.
	 */
	private static Map derivedMap = new HashMap<>();
	private static List derivedItems = new Vector<>();

	private static Map derivedNames = new HashMap<>();
	private static Map marketNameMap = new HashMap<>();
	private static Map marketTypeMap = new HashMap<>();

	/**
	 * futuresMap, futuresList and futuresCodes are rebuilt together by CodeSortParserW.
	 */
	private static Map futuresMap = new HashMap<>();
	private static List futuresList = new Vector<>();
	public static List futuresCodes = new Vector<>();
	private static Vector dateVectorX = new Vector<>();
	/**
	 * SectorInfo records from SymbolInfoParser.
	 */
	private static List etfList = new ArrayList<>();
	/**
	 * Code to CodeInfo with the name kept in the category field, from MarketCodeParserZ.
	 */
	public static Map indexMap = new HashMap<>();
	public static List indexCodes = new Vector<>();
	/**
	 * Code to name from MarketNameParser.
	 */
	private static Map indexNameMap = new HashMap<>();
	private static List indexNameCodes = new Vector<>();
	private static Vector dateVectorD = new Vector<>();

	/**
	 * Key to value from the flat JSON object NameJsonParser reads; getDisplayName and isUsCode
	 * depend on whether it is loaded.
	 */
	private static Map futuresNameMap = new HashMap<>();
	/**
	 * Value to key; when two keys share a value, the one iterated last wins.
	 */
	private static Map futuresNameReverse = new HashMap<>();
	/**
	 * Codes that DerivativeParser saw with "WAR_INL", read by isHighRiskCode.
	 */
	private static List warrantInline = new Vector<>();
	/**
	 * warrantUnderlyingMap, warrantInlineList and warrantTypeMap are filled from cached "8" data
	 * by WarrantParser and emptied by clearWarrantMaps.
	 */
	private static Map warrantUnderlyingMap = new HashMap<>();
	private static List warrantInlineList = new Vector<>();
	public static Map warrantTypeMap = new HashMap<>();
	/**
	 * Keyed by the first field of each StockInfoParser record.
	 */
	public static Map stockInfoMap = new HashMap<>();
	/**
	 * Each space-separated alias from the sixth field mapped to that record's first field, so
	 * getStockInfo can resolve an alias in two steps.
	 */
	public static Map stockInfoKeyMap = new HashMap<>();
	/**
	 * The three lists hold {first field, name} arrays from StockInfoParser: traditional name,
	 * simplified name and the simcode itself; a blank name falls back to the simcode.
	 */
	public static ArrayList dateArrayList = new ArrayList<>();
	public static ArrayList dateArrayListB = new ArrayList<>();
	public static ArrayList dateArrayListC = new ArrayList<>();
	/**
	 * chartPairA maps a Chart item's code to its ProsticksChart partner, and chartPairB maps the
	 * reverse; both are filled by buildChartMaps.
	 */
	private static Map chartPairA = new HashMap<>();
	private static Map chartPairB = new HashMap<>();
	/**
	 * Language code ("tc", "sc", "eng") to a map of market key to FuturesItem list, from
	 * ChartJsonParser.
	 */
	public static Map regionMap = new HashMap<>();
	public static List indexItems = new Vector<>();
	/**
	 * futureCodes and futureItemMap come from FutureItemParser and are cleared even when it
	 * receives null.
	 */
	public static List futureCodes = new ArrayList<>();
	public static Map futureItemMap = new HashMap<>();
	/**
	 * Null until SymbolArrayParser runs, and set back to null by clearAll.
	 */
	public static String[] symbolArray;
	public static HashMap spreadInfoMap = new HashMap<>(); // spread info data

	/**
	 * EtfSortParser may replace this reference as well as refill it, so callers that hold the old
	 * list do not see the new data.
	 */
	private static List etfSortCodes = new Vector<>();

	private static DataLoadScreen instance;

	/**
	 * Creates the instance on the first call and reuses it; the inner parsers are not static, so
	 * initParsers needs this instance to build them.
	 */
	public static DataLoadScreen getInstance(){
		if(instance==null) {
			instance = new DataLoadScreen();
		}
		return instance;
	}

	public static Map getPriceDepthMap(){
		return priceDepthMap;
	}

	public static Vector getDateVector() {
		return dateVector;
	}

	public static Vector getDateVectorN() {
		return dateVectorN;
	}

	public static Vector getDateVectorX() {
		return dateVectorX;
	}
    public static Vector getDateVectorD() {
        return dateVectorD;
    }
	/**
	 * Null or empty input gives "". Without a futuresNameMap entry, replaceFirst treats "US." as a
	 * regex whose dot matches any character, and then the remaining dots become spaces, for
	 * example "US.AB.C" becomes "AB C".
	 */
	public static String getDisplayName(String code) {
		if(TextUtils.isEmpty(code))
			return "";
		String displayName = futuresNameMap!=null?(String)futuresNameMap.get(code):null;
		if( displayName == null )
			return code.replaceFirst("US.", "").replace(".", " ");
		return displayName;
	}
	public static String getStockName(String code){
		// The branch chosen here follows the pattern of the other warrant getters: the
		// DerivativeParser maps when "8" is a unique code and warrantType has data (emptying the
		// cache-loaded maps on the way), otherwise the cache-loaded maps through
		// getUnderlyingCode.
		if(AppStateHelper.uniqueCodes.contains("8")&&warrantType!=null&&!warrantType.isEmpty()){
			clearWarrantMaps();
			if(warrantUnderlying.size()==0)
				return null;
			return (String) warrantUnderlying.get(code);
		}
		else
			return getUnderlyingCode(code);
	}
	public static String getUnderlyingCode(String code){
		// Reloads from the cache once when the map is empty; still empty afterwards means null for
		// every code.
		if(warrantUnderlyingMap==null||warrantUnderlyingMap.size()==0)
			loadDataFromCache();
		if(warrantUnderlyingMap.size()==0)
			return null;
		return (String) warrantUnderlyingMap.get(code);
	}
	public static List getEtfSortList(){
		return etfSortCodes;
	}

	// pairs "Chart" items with "ProsticksChart" items of the same type and key
	private static void buildChartMaps(){
		// Both lists must be loaded before anything is paired, which is why ChartParser calls this
		// after every group. Chart items are indexed by key separately for type "1" and type "2".
		// A ProsticksChart item is then paired with the Chart item that has the same type and key.
		// For example, Chart {type "1", key "K", code "C1"} and ProsticksChart {type "1", key "K",
		// code "P1"} give chartPairA C1→P1 item and chartPairB P1→C1 item. Other types are
		// ignored, and the pair maps are not cleared here.
		List<ChartItem> chartList = getChartList("Chart");
		List<ChartItem> dataList = getChartList("ProsticksChart");
		if(chartList!=null&&dataList!=null){
			Map<String,ChartItem> mapA = new HashMap<>();
			Map<String,ChartItem> mapB = new HashMap<>();
			int length = chartList.size();
			for(int i=0;i<length;i++){
				ChartItem item = chartList.get(i);
				if(item.getType().equals("1"))
					mapA.put(item.getKey(),item);
				else if(item.getType().equals("2"))
					mapB.put(item.getKey(),item);
			}
			int length2 = dataList.size();
			for(int i=0;i<length2;i++){
				ChartItem item = dataList.get(i);
				String key = item.getKey();
				if(item.getType().equals("1")) {
					ChartItem itemB = mapA.get(key);
					if(itemB!=null) {
						chartPairA.put(itemB.getCode(), item);
						chartPairB.put(item.getCode(), itemB);
					}
				}
				else if(item.getType().equals("2")){
					ChartItem itemB = mapB.get(key);
					if(itemB!=null) {
						chartPairA.put(itemB.getCode(), item);
						chartPairB.put(item.getCode(), itemB);
					}
				}
			}
		}
	}
	public static Map getNameMap(){
		return futuresNameMap;
	}
	private static void clearNameCaches(){
		// These are the collections clearAll(true) targets; clearAll(false) leaves them alone, so
		// emptying everything takes both calls.
		indexCodes.clear();
		indexMap.clear();
		indexNameMap.clear();
		indexNameCodes.clear();
		futuresNameMap.clear();
		futuresNameReverse.clear();
		etfSortCodes.clear();
	}
	/** The HK codes of list "9" and the Shanghai and Shenzhen codes of list "4". */
	public static List hkCodeList = new Vector<>();
	/**
	 * shCodeList and szCodeList are appended to by StockCodeParser without clearing.
	 */
	private static List shCodeList = new Vector<>();
	private static List szCodeList = new Vector<>();

	public static List getShCodeList() {
		return shCodeList;
	}

	public static List getSzCodeList() {
		return szCodeList;
	}

	public static boolean isShCode(String code) {
		// Linear search of the list, so cost grows with the number of loaded codes.
		return shCodeList.contains(code);
	}

	public static boolean isSzCode(String code) {
		return szCodeList.contains(code);
	}

	/** The position of the HK code in list "9", compared without leading zeros; -1 when absent. */
	public static int indexOfHkCode(String code) {
		// For example, an entry "00005" is compared as "5", so the query must be "5" to match; the
		// first matching position is returned.
		for (int i = 0; i < hkCodeList.size(); i++) {
			if (String.valueOf(StringUtil.toInt((String) hkCodeList.get(i))).equals(code)) {
				return i;
			}
		}
		return -1;
	}

	public static boolean isInSymbolArray(String ID){
		// False before SymbolArrayParser runs; symbolArray holds the same codes as hkCodeList.
		if(symbolArray==null)
			return false;
		for(int i=0;i<symbolArray.length;i++){
			if(symbolArray[i].equals(ID))
				return true;
		}
		return false;
	}
	public static void clearAll(boolean clearNameHoldersOnly){
		// true clears only the name and index caches. false clears nearly every other collection,
		// plus IntervalDataCache, pendingSymbols and every preference from getPrefAll. It does not
		// clear the date vectors, the cache-loaded warrant maps, spreadInfoMap, or the sorted,
		// futures and future-item lists; their parsers or the clearDateVectors and
		// clearDerivedDates calls empty those.
		if(clearNameHoldersOnly){
			clearNameCaches();
		}else{
			codeList.clear();
			codeListAlt.clear();
			warrantCodes.clear();
			codeOrder.clear();
			sectorCodes.clear();
			codeListV.clear();
			idList.clear();
			itemList.clear();
			derivedCodes.clear();
			derivedItems.clear();

			etfList.clear();
			dateArrayList.clear();
			dateArrayListB.clear();
			dateArrayListC.clear();
			if(AppStateHelper.pendingSymbols!=null)
				AppStateHelper.pendingSymbols.clear();

			// Nulling rather than emptying makes isInSymbolArray return false and getSymbolArray
			// return a new empty array.
			symbolArray = null;
			hkCodeList.clear();
			shCodeList.clear();
			szCodeList.clear();
			itemInfoMap.clear();
			itemInfoMapAlt.clear();
			codeToName.clear();
			nameToCode.clear();
			codeToExchange.clear();
			spreadLevels.clear();
			SPREAD_MAP.clear();
			warrantUnderlying.clear();
			warrantType.clear();
			codeToInfo.clear();
			sectorMap.clear();
			sectorRate.clear();
			priceDepthMap.clear();
			chartMap.clear();
			tempMapY.clear();
			tempMapZ.clear();
			tempMapA.clear();

			linkedCodes.clear();
			nameLinkedCodes.clear();
			codeToAltCode.clear();
			altCodeToCode.clear();
			groupCodes.clear();
			groupArrays.clear();
			idCodes.clear();

			derivedMap.clear();

			derivedNames.clear();
			marketNameMap.clear();
			marketTypeMap.clear();
			stockInfoKeyMap.clear();
			stockInfoMap.clear();
			chartPairA.clear();
			chartPairB.clear();
			regionMap.clear();
			indexItems.clear();
			warrantInline.clear();
			IntervalDataCache.clearAll();
			// Skipped when getPrefAll returns null; otherwise every stored preference entry is
			// removed, not just the ones this file writes.
			if(AppStateHelper.getPrefAll()!=null){
				AppStateHelper.getPrefAll().edit().clear().apply();
			}
		}
	}
	public static boolean isMappedByName(String name){
		return nameLinkedCodes.get(name)!=null;
	}
	/**
	 * dateVectorD is not cleared here; clearDerivedDates or clearDerivedData handles it.
	 */
	public static void clearDateVectors(){
		dateVectorN.clear();
		dateVectorX.clear();
		dateVector.clear();
	}
	public static boolean isWarrantCode(String code){
		// idList holds both the short and the full form of each FormatSixtyParser code, so "123"
		// and "M.123" both match.
		return idList.contains(code);
	}
	private static void clearWarrantMaps(){
		// Empties the maps that WarrantParser fills from the cache; the "8"-branch getters call
		// this each time they take the DerivativeParser path.
		warrantUnderlyingMap.clear();
		warrantTypeMap.clear();
		warrantInlineList.clear();
	}
	public static boolean isCodeInIdList(String code){
		if(codeListV ==null)
			return false;
		return codeListV.contains(code);
	}
	public static void clearDerivedData(){
		// Clears all four date vectors.
		clearDateVectors();
		clearDerivedDates();
	}
	public static boolean isMapsEmpty(){
		// True only when neither the DerivativeParser map nor the cache-loaded type map holds
		// data.
		return (warrantType == null || warrantType.isEmpty()) && (warrantTypeMap == null || warrantTypeMap.isEmpty());
	}
	public static void clearDerivedDates(){
		dateVectorD.clear();
	}
	public static boolean isHighRiskCode(String code){
		// On the DerivativeParser path the answer is whether the code was marked "WAR_INL";
		// otherwise the cache-loaded inline list is consulted, reloading it when empty.
		if(AppStateHelper.uniqueCodes.contains("8")&&warrantType!=null&&!warrantType.isEmpty()){
			clearWarrantMaps();
			if(warrantInline==null)
				return false;
			return warrantInline.contains(code);
		}else{
			return isInInlineList(code);
		}
	}
	public static List getWarrantUnderlyingList(){
		return idList;
	}

	private static String formatCode(String code, String prefix) {
		// Adds the prefix only when it is missing: ("1","SZ.") gives "SZ.1", "SZ.1" stays as it
		// is, and null stays null.
		return code != null && !code.startsWith(prefix) ? (prefix + code) : code;
	}

	private static boolean isInInlineList(String code){
		// Reloads from the cache once when the inline list is empty.
		if((warrantInlineList==null||warrantInlineList.size()==0))
			loadDataFromCache();
		if(warrantInlineList==null)
			return false;
		return warrantInlineList.contains(code);
	}
	public static String[] getSymbolArray(){
		// Never returns null; after a load, it returns the live array, not a copy.
		if(symbolArray==null)
			return new String[0];
		return symbolArray;
	}
	public static boolean isInDerivedCodes(String code){
		// A bare code gets "SZ." in front before the lookup; a code with another prefix, such as
		// "SH.1", becomes "SZ.SH.1" and does not match.
		return derivedCodes.contains(formatCode(code, "SZ."));
	}
	public static String getCodeByKey(String key){
		// Both maps are filled by the same parser, so an empty codeToName means nothing is loaded.
		// codeToName is checked first, so a key that is both a code and a name returns the name.
		// With {"600000"→"X"}, "600000" gives "X" and "X" gives "600000".
		if(key==null||key.equals("")||codeToName.size()<=0)
			return null;
		if(!codeToName.containsKey(key)&&!nameToCode.containsKey(key))
			return null;
		if(codeToName.containsKey(key))
			return (String) codeToName.get(key);
		else if(nameToCode.containsKey(key))
			return (String) nameToCode.get(key);
		return null;
	}
	public static boolean isUsCode(String code){
		// Once futuresNameMap is loaded, membership alone decides and the "US." prefix is no
		// longer checked.
		if(futuresNameMap!=null&&!futuresNameMap.isEmpty())
			return futuresNameMap.containsKey(code);
		if(!TextUtils.isEmpty(code))
			return code.startsWith("US.");
		return false;
	}
	public static String getLinkedCode(String code){
		return (String) linkedCodes.get(code);
	}
	public static boolean isEtfSortCode(String code){
		if(TextUtils.isEmpty(code)) return false;
		// SortListHolder answers unless "us_etf_sort" is a unique code and this list has entries.
		// On that path, loadSortList runs first, and the list is checked for emptiness again
		// before the contains test.
		if(!AppStateHelper.uniqueCodes.contains("us_etf_sort")||etfSortCodes==null||etfSortCodes.isEmpty())
			return SortListHolder.isInSortList(code);
		SortListHolder.loadSortList("us_etf_sort");
		if(etfSortCodes==null||etfSortCodes.isEmpty()){
			return false;
		}
		return etfSortCodes.contains(code);
	}
	public static String getAltCodeFromName(String name){
		return (String) nameLinkedCodes.get(name);
	}
	// refills the warrant maps from the cached "8" data
	private static void loadDataFromCache(){
		// The cached "8" value is used when it is present; otherwise the raw text resource is
		// read, and any exception leaves "", which the parser ignores. WarrantParser does not
		// clear the maps first, so repeated loads add to what is there.
		String result = AppInitializer.getTempValue("8");
		if(TextUtils.isEmpty(result)) {
			result = "";
			try {
				result = AppStateHelper.readRawText(AppHolder.context);
			} catch (Exception e) {
			}
		}
		if(warrantCallback!=null)
			warrantCallback.parse("8","108",result);
	}
	public static String getCodeFromMap(String key) {
		// Unlike getCodeByKey, this checks only the code-to-name direction.
		if(codeToName.size()==0)
			return null;
		return (String) codeToName.get(key);
	}
	public static StockInfo getStockInfo(String code, boolean shortName) {
		// With stockInfoMap {"M1"→info} and stockInfoKeyMap {"A1"→"M1"}, ("M1", true) gives info
		// and ("M1", false) gives null. ("A1", either) gives info because the alias step runs in
		// both modes.
		if(code==null||code.equals(""))
			return null;
		if(shortName){
			if(stockInfoMap!=null&&stockInfoMap.containsKey(code))
				return ((StockInfo)stockInfoMap.get(code));
			else if(stockInfoKeyMap!=null&&stockInfoKeyMap.containsKey(code))
				return ((StockInfo)stockInfoMap.get(stockInfoKeyMap.get(code)));
		}else{
			if(stockInfoKeyMap!=null&&stockInfoKeyMap.containsKey(code))
				return ((StockInfo)stockInfoMap.get(stockInfoKeyMap.get(code)));
		}
		return null;
	}

	public static List getChinaList() {
		return getRegionList("china");
	}

	public static List getLocalList() {
		return getRegionList("local");
	}

	public static List getDerivedCodes() {
		return derivedCodes;
	}

	/**
	 * regionMap is keyed by SettingHelper.getLanTopicCode(), matching the "tc", "sc" and "eng"
	 * keys. Returns null when that language or region is absent.
	 */
	private static List getRegionList(String region) {
		// The region keys come from the JSON keys that ChartJsonParser read, so a region that was
		// not in that data gives null.
		if (regionMap == null)
			return null;
		Map map = (Map) regionMap.get(SettingHelper.getLanTopicCode());
		return map == null ? null : (List) map.get(region);
	}

	public static List getGlobalList() {
		return getRegionList("global");
	}

	public static List getChartList(String key) {
		// Keys are the group names ChartParser stored, such as "Chart", "ProsticksChart",
		// "FuturesPriceDepth" and "FuturesQuote"; an unknown key gives null.
		return (List) chartMap.get(key);
	}
	public static List getEtfList(){
		return etfList;
	}
	public static String getAltCodeByKey(String key) {
		// Mirrors getCodeByKey: codeToAltCode wins when a key is in both maps, and an empty
		// codeToAltCode gives null.
		if(key==null||key.equals("")||codeToAltCode.size()<=0)
			return null;
		if(!codeToAltCode.containsKey(key)&&!altCodeToCode.containsKey(key))
			return null;
		if(codeToAltCode.containsKey(key))
			return (String) codeToAltCode.get(key);
		else if(altCodeToCode.containsKey(key))
			return (String) altCodeToCode.get(key);
		return null;
	}
	private static double roundToThreeDecimals(double val) {
		// Removes floating drift from repeated additions in getAdjustedPrice: 0.1 + 0.2 =
		// 0.30000000000000004, times 1000 rounds to 300, which gives 0.3.
		return Math.round(val * 1000D) / 1000D;
	}

	public static Map getSectorMap() {
		return sectorMap;
	}
	public static Map getWatchMap() {
		// Runs initParsers lazily when no parser is registered, and returns the live map in
		// registration order.
		if(chartGroups==null||chartGroups.isEmpty()){
			getInstance().initParsers();
		}
		return chartGroups;
	}
	public static int getPriceLevel(String code){
		// An exact sectorRate entry wins, parsed with 0 as its fallback. After that the prefix
		// checks run in order and the first match sets the level, for example "CU1X" gives 4 and
		// "M1W2" gives 2. Codes that match nothing, and empty input, give 0.
		if(TextUtils.isEmpty(code))
			return 0;
		int level = 0;
		if(sectorRate.containsKey(code))
			level = StringUtil.parseInt((String)sectorRate.get(code),0);
		else if(code.startsWith("CHH")||code.startsWith("GLD"))
			level = 1;
		else if(code.startsWith("CUS")||code.startsWith("CU1"))
			level = 4;
		else if(code.startsWith("CHN")||code.startsWith("CH2"))
			level = 3;
		else if(code.startsWith("VHS")||code.startsWith("MCA")||code.startsWith("MC5")||code.startsWith("MTW")||code.startsWith("M1W")||code.startsWith("CHI")||code.startsWith("CH1"))
			level = 2;
		return level;
	}

	public static List getFuturesPriceDepth() {
		return getChartList("FuturesPriceDepth");
	}

	public static List getFuturesQuote() {
		return getChartList("FuturesQuote");
	}

	public static List getChartItems() {
		// Without a "Chart" list, this returns the live indexItems list. Otherwise it builds a new
		// IndexItem list from the Chart items, with "" in the last slot.
		List<ChartItem> chartList = (List<ChartItem>) chartMap.get("Chart");
		if(chartList==null)
			return indexItems;
		List<IndexItem> list = new ArrayList<>();
		for(ChartItem item:chartList){
			list.add(new IndexItem(item.getTcName(),item.getScName(),item.getEnName(),item.getCode(),item.getDisplayCode(),""));
		}
		return list;
	}
	public static String getNameOfCode(String code) {
		// When the argument is a name in nameLinkedCodes, the lookup restarts with its code. For
		// example, {"N"→"C"} and groupCodes {"C"→"G"} make "N" give "G".
		if(isMappedByName(code))
			return getNameOfCode(getAltCodeFromName(code));
		else
			return (String)groupCodes.get(code);
	}
	public static List getCategoryList() {
		// Local, china and global lists of the current language are concatenated in that order;
		// null when that language is absent.
		Map map = (Map) regionMap.get(SettingHelper.getLanTopicCode());
		if(map == null)
			return null;
		List list = new ArrayList();
		list.addAll((List) map.get("local"));
		list.addAll((List) map.get("china"));
		list.addAll((List) map.get("global"));
		return list;
	}

	public static List getListByType(int type){
		// The type numbers match getCodeInfoValue: 0 is market codes, 1 is sorted codes, 2 is
		// futures codes and 3 is index codes; any other number gives null.
		if(type==0){
			return codeOrder;
		}else if(type==1){
			return sortedCodes;
		}else if(type==2){
			return futuresCodes;
		}else if(type==3){
			return indexCodes;
		}
		return null;
	}

	public static String getCodeInfoValue(int type, String code, int parserType) {
		// type picks the same map as getListByType. For type 3 the stored code is returned
		// whatever parserType is. Otherwise parserType 0, 1 and 2 select getNameSC, getName and
		// getCode, and other values give null. For example, (1, "X", 1) returns the second field
		// that CodeSortParser stored for "X".
		CodeInfo codeInfo = null;
		if(type == 0){
			codeInfo = (CodeInfo) codeToInfo.get(code);
		}else if(type == 1){
			codeInfo = (CodeInfo) sortedItemMap.get(code);
		}else if(type == 2){
			codeInfo = (CodeInfo) futuresMap.get(code);
		}else if(type == 3){
			codeInfo = (CodeInfo) indexMap.get(code);
		}
		if(codeInfo == null)
			return null;
		String value = null;
		if(type == 3)
			value = codeInfo.getCode();
		else if(parserType == 0)
			value = codeInfo.getNameSC();
		else if(parserType == 1)
			value = codeInfo.getName();
		else if(parserType == 2)
			value = codeInfo.getCode();
		return value;
	}

	public static String getIndexCode(String nameEn) {
		// indexMap is keyed by code from MarketCodeParserZ, so a hit returns the same string that
		// was passed and a miss gives null.
		CodeInfo codeInfo = (CodeInfo) indexMap.get(nameEn);
		if(codeInfo!=null)
			return codeInfo.getCode();
		return null;
	}
	public static int getWarrantTypeValue(String code) {
		// Results are 0 for an underlying or an unflagged warrant, 1 for "WAR_INL", "CALL" or
		// "PUT", 2 for "BULL" or "BEAR", and -1 for a code the chosen map lacks.
		if(AppStateHelper.uniqueCodes.contains("8")&&warrantType!=null&&!warrantType.isEmpty()){
			clearWarrantMaps();
			if(warrantType.size()==0)
				return -1;
			if(warrantType.get(code)!=null)
				return ((Integer) warrantType.get(code)).intValue();
			return -1;
		}else{
			return getWarrantTypeMapValue(code);
		}
	}
	public static int getWarrantTypeMapValue(String code) {
		// Reloads from the cache once when the map is empty; still empty means -1.
		if(warrantTypeMap==null||warrantTypeMap.size()==0)
			loadDataFromCache();
		if(warrantTypeMap.size()==0)
			return -1;
		if(warrantTypeMap.get(code)!=null)
			return  ((Integer) warrantTypeMap.get(code)).intValue();
		return -1;
	}

	//spread
	public static Double getMinSpread() {
		// Sorts the spreads of scale "0", not its levels, and returns the smallest; entries stored
		// with spread 0 by the comma form of SpreadParser make that 0. A missing scale "0" gives
		// NaN.
		Map oneMap = (Map) SPREAD_MAP.get("0");
		if(oneMap == null)
			return Double.NaN;
		List spreadList = new ArrayList(oneMap.values());
		Collections.sort(spreadList);
		return (Double)spreadList.get(0);
	}


	public static Double getSpreadValue(String code, String priceStr) {
		Map oneMap = (Map) SPREAD_MAP.get("0");
		boolean isA = false;
		// Codes with these prefixes get a fixed 0.01 whatever the price is, even before spreads
		// are loaded.
		if (!TextUtils.isEmpty(code) && (code.startsWith("SH.") || code.startsWith("A.") || code.startsWith("SZ."))) {
			isA = true;
		}
		if (isA) {
			return 0.01;
		}
		if (TextUtils.isEmpty(priceStr)) {
			return null;
		}
		// An unparseable price falls back to getMinSpread.
		Double price = StringUtil.parseDouble(priceStr,getMinSpread());
		List levels = null;
		Double priceTmp = null;
		Double spread = null;
		if (oneMap != null) {
			levels = new ArrayList(oneMap.keySet());
			Collections.sort((List<Double>) levels);
			// Levels are sorted ascending and the first level at or above the price is used. With
			// {1.0→0.01, 10.0→0.05}, price "5" gives 0.05 and "1" gives 0.01. Price "20" finds no
			// level, so priceTmp stays null and the result is null.
			for (int i = 0; i < levels.size(); i++) {
				if (price <= (Double) levels.get(i)) {
					priceTmp = (Double) levels.get(i);
					break;
				}
			}

			if(oneMap.containsKey(priceTmp))
				spread = (Double) oneMap.get(priceTmp);
		}
		return spread;
	}

	public static Double findSpreadLevel(List spreadList, Double price, int spreadNo) {

		// Levels are scanned in stored order, not sorted here. Moving down (spreadNo < 0) stops at
		// the first level ≥ price, other values stop at the first level > price, and the last
		// level is the fallback above them all. With [1.0, 10.0] and price 1.0, spreadNo -1 gives
		// 1.0 and spreadNo 1 gives 10.0. An empty list gives null.
		if(spreadList == null)
			return null;

		for (int i = 0 ; i < spreadList.size(); i++){
			if(spreadNo < 0){
				if(price <= (Double) spreadList.get(i) || i == spreadList.size()-1)
					return (Double) spreadList.get(i);
			}else
			if(price < (Double) spreadList.get(i) || i == spreadList.size()-1)
				return (Double) spreadList.get(i);

		}
		return null;
	}

	public static Double getAdjustedPrice(String sType,Double price, int spreadNo) {

		Double levelSpread;
		List spreadList = (List) spreadLevels.get(sType);

		// Null when the scale has no level list or that list is empty; spreadNo 0 returns the
		// price unchanged.
		if(findSpreadLevel(spreadList,price,spreadNo) == null)
			return null;

		// Each tick looks up the level again from the current price, so the step size changes once
		// a boundary is crossed. With levels [1.0, 10.0] and spreads {1.0→0.01, 10.0→0.05}, price
		// 9.98 and spreadNo 2 give 10.03 and then 10.08.
		if (spreadNo > 0){
			for (int i = 0; i < spreadNo; i++) {
				levelSpread = findSpreadLevel(spreadList, price, spreadNo);
				Double spread = SPREAD_MAP.get(sType).get(levelSpread);
				price = price + spread;
				price = roundToThreeDecimals(price);
			}
		}else {
			// Moving down, price 10.0 with spreadNo -1 matches level 10.0 and gives 9.95. A level
			// with no spread entry skips that step instead of subtracting.
			for (int i = 0; i > spreadNo; --i) {
				levelSpread = findSpreadLevel(spreadList, price, spreadNo);
				Double sptemp = SPREAD_MAP.get(sType).get(levelSpread);
				if(sptemp != null){
					price = price - sptemp;
					price = roundToThreeDecimals(price);
				}
			}
		}
		return price;
	}

	/**
	 * Records are split on "|" and fields on ",". The first token of field 0 is the underlying,
	 * and each later field is a warrant code followed by flag text. For example, "U1 x,W1 CALL,W2
	 * BEAR" gives types U1→0, W1→1, W2→2 and underlyings W1→U1, W2→U1.
	 */
	class WarrantParser implements ResultCallback {
		WarrantParser(){}
		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			} else {
				String data = object.toString();
				if(data.trim().equals(""))
					return null;
				String array[] = data.split("\\|");
				for (int i = 0; i < array.length; i++) {
					String segments[] = array[i].split(",");
					Map map = new HashMap();
					String underlying = segments[0].split(" ")[0];
					warrantTypeMap.put(underlying, Integer.valueOf(0));
					Pattern.compile("[0-9]+");
					// A record with no warrant fields registers only its underlying as type 0.
					if (segments.length == 1) {
						continue;
					}
					List allList = new ArrayList();
					List callList = new ArrayList();
					List putList = new ArrayList();
					List bullList = new ArrayList();
					List bearList = new ArrayList();
					for (int j = 1; j < segments.length; j++) {
						String warrant = segments[j];
						String warrants[] = warrant.split(" ");
						warrantUnderlyingMap.put(warrants[0], underlying);
						allList.add(warrants[0]);
						// Flags are tested with contains in this order, so text holding both
						// "WAR_INL" and "CALL" counts as inline; text with none of the flags gives
						// type 0.
						if (warrant.contains("WAR_INL")) {
							warrantTypeMap.put(warrants[0], Integer.valueOf(1));
							warrantInlineList.add(warrants[0]);
						} else
						if (warrant.contains("CALL")) {
							callList.add(warrants[0]);
							warrantTypeMap.put(warrants[0], Integer.valueOf(1));
						} else
						if (warrant.contains("PUT")) {
							putList.add(warrants[0]);
							warrantTypeMap.put(warrants[0], Integer.valueOf(1));
						} else
						if (warrant.contains("BULL")) {
							bullList.add(warrants[0]);
							warrantTypeMap.put(warrants[0], Integer.valueOf(2));
						} else
						if (warrant.contains("BEAR")) {
							bearList.add(warrants[0]);
							warrantTypeMap.put(warrants[0], Integer.valueOf(2));
						} else {
							warrantTypeMap.put(warrants[0], Integer.valueOf(0));
						}
					}

					if (allList.size() != 0) {
						map.put("ALL", allList);
					}
					if (callList.size() != 0) {
						map.put("CALL", callList);
					}
					if (putList.size() != 0) {
						map.put("PUT", putList);
					}
					if (bullList.size() != 0) {
						map.put("BULL", bullList);
					}
					if (bearList.size() != 0) {
						map.put("BEAR", bearList);
					}
				}
			}
			return null;
		}
	}

	/**
	 * Each record is "code,name,market". For example, "600000,N,SSE" fills both name maps, sets
	 * exchange N→1 and adds the code to shCodeList. Other markets get only the name maps, and a
	 * record with fewer than three fields throws, leaving the earlier records applied.
	 */
	class StockCodeParser implements ResultCallback {
		StockCodeParser(){
		}
		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			}
			String data = object.toString();
			if(data.trim().equals(""))
				return null;
			String array[] = data.split("\\|");
			for (int i = 0; i < array.length; i++) {
				String code = array[i].split(",")[0];
				String stockName = array[i].split(",")[1];
				String market = array[i].split(",")[2];
				codeToName.put(code, stockName);
				nameToCode.put(stockName, code);
				if(market.equals("SSE")){
					codeToExchange.put(stockName,1);
					shCodeList.add(code);
				}
				else if(market.equals("SZSE")){
					codeToExchange.put(stockName,0);
					szCodeList.add(code);
				}
			}
			return null;
		}
	}

	/**
	 * Each record has six fields: key, simcode, traditional name, simplified name, English name
	 * and space-separated aliases. The StockInfo goes into stockInfoMap under the key, and every
	 * alias maps back to that key.
	 */
	class StockInfoParser implements ResultCallback {
		StockInfoParser(){
		}

		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			}
			String data = object.toString();
			if(data.trim().equals(""))
				return null;
			HashMap stockINfoMap = new HashMap();
			String array[] = data.split("\\|");
			for (int i = 0; i < array.length; i++) {
				String stockSegments[] = array[i].split(",");
				String market = stockSegments[0];
				String simcode = stockSegments[1];
				String cname = stockSegments[2];
				String sname = stockSegments[3];
				String ename = stockSegments[4];
				String otherCode = stockSegments[5];
				String others[] = otherCode.split(" ");
				StockInfo stockInfo = new StockInfo();
				stockInfo.setMarket(market);
				stockInfo.setNameSc(sname);
				stockInfo.setNameTc(cname);
				stockInfo.setSimCode(simcode);
				stockInfo.setNameEn(ename);
				stockInfoMap.put(market, stockInfo);
				// A blank name falls back to the simcode, so "M,S,,n2,e,a" gives the pairs {M,S},
				// {M,n2} and {M,S}.
				String stockA[] = {market, cname==null||cname.equals("")?simcode:cname};
				String stockB[] = {market, sname==null||sname.equals("")?simcode:sname};
				String stockC[] = {market, simcode};
				dateArrayList.add(stockA);
				dateArrayListB.add(stockB);
				dateArrayListC.add(stockC);
				for (int k = 0; k < others.length; k++) {
					String otherCd = others[k];
					stockInfoKeyMap.put(otherCd, market);
				}

			}

			return stockINfoMap;
		}
	}

	/**
	 * Text is "scale:entries$scale:entries", with entries split on "|" and then on "&". Each entry
	 * is "level spread". For example, "0:0.25 0.001|0.5 0.005" gives levels [0.25, 0.5] and
	 * spreads {0.25→0.001, 0.5→0.005} for scale "0". Existing lists and maps are extended, so
	 * SPREAD_MAP keys are overwritten while spreadLevels gains duplicates.
	 */
	class SpreadParser implements ResultCallback {
		SpreadParser(){
		}

		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			}
			String data = object.toString();
			if(data.trim().equals(""))
				return null;
			String array[] = data.split("\\$");
			for (int s = 0; s < array.length; s++) {
				String seg[] = array[s].split(":");
				String scale = seg[0];
				List<Double> spreadList = (List) spreadLevels.get(scale);
				if (spreadList == null) {
					spreadList = new ArrayList<>();
					spreadLevels.put(scale, spreadList);
				}

				Map<Double, Double> oneMaps = SPREAD_MAP.get(scale);
				if(oneMaps == null) {
					oneMaps = new HashMap<>();
					SPREAD_MAP.put(scale, oneMaps);
				}

				String spreadArray[] = array[s].split(":")[1].split("\\|");
				for (int i = 0; i < spreadArray.length; i++) {
					String distinctArray[] = spreadArray[i].split("&");
					for (int k = 0; k < distinctArray.length; k++) {
						String spreadStr = distinctArray[k];
						// "x,level,rest": record the level with no spread, then parse the rest
						if (spreadStr.contains(",")) {
							// "a,1.0,2.0 0.01" stores level 1.0 with spread 0 and then 2.0→0.01. A
							// bad level in this comma form is outside the try and ends the parse.
							String rest = spreadStr.split(",")[2];
							Double priceLevel = Double.valueOf(spreadStr.split(",")[1]);
							spreadList.add(priceLevel);
							oneMaps.put(priceLevel, 0D);
							spreadStr = rest;
						}
						try {
							Double priceLevel = Double.valueOf(spreadStr.split(" ")[0]);
							Double spreadValue = Double.valueOf(spreadStr.split(" ")[1]);
							spreadList.add(priceLevel);
							oneMaps.put(priceLevel, spreadValue);
						} catch (NumberFormatException e) {
							System.err.println("formatter7: " + data);
						}
					}
				}

			}

			return null;
		}
	}


	/**
	 * Uses the same record layout as WarrantParser, but writes warrantType, warrantUnderlying and
	 * warrantInline, and sets ItemInfo types: 0 for the underlying, 1 for "WAR_INL", 4 for "CALL",
	 * 3 for "PUT", 5 for "BULL" and 6 for "BEAR".
	 */
	class DerivativeParser implements ResultCallback {
		DerivativeParser(){
		}

		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			} else {
				String data = object.toString();
				if(data.trim().equals(""))
					return null;
				String array[] = data.split("\\|");
				for (int i = 0; i < array.length; i++) {
					String segments[] = array[i].split(",");
					Map map = new HashMap();
					String underlying = segments[0].split(" ")[0];
					warrantType.put(underlying, Integer.valueOf(0));
					ItemInfo itemInfo = itemInfoMap.get(underlying) == null ? new ItemInfo() : (ItemInfo) itemInfoMap.get(underlying);
					itemInfo.setType(0);
					itemInfoMap.put(underlying, itemInfo);
					// matches() needs the whole underlying to be digits, so "12345" stays out of
					// warrantCodes while "U1" is added, in both cases only when the record lists
					// warrants.
					Pattern pattern = Pattern.compile("[0-9]+");
					if (segments.length != 1) {
						if(!pattern.matcher(underlying).matches())
							warrantCodes.add(underlying);
						List allList = new ArrayList();
						List callList = new ArrayList();
						List putList = new ArrayList();
						List bullList = new ArrayList();
						List bearList = new ArrayList();
						for (int j = 1; j < segments.length; j++) {
							String warrant = segments[j];
							String warrants[] = warrant.split(" ");
							warrantUnderlying.put(warrants[0], underlying);
							allList.add(warrants[0]);
							if (warrant.contains("WAR_INL")) {
								warrantType.put(warrants[0], Integer.valueOf(1));
								warrantInline.add(warrants[0]);
								ItemInfo item = itemInfoMap.get(warrants[0]) == null ? new ItemInfo() : (ItemInfo) itemInfoMap.get(warrants[0]);
								item.setType(1);
								itemInfoMap.put(warrants[0], item);
							} else
							if (warrant.contains("CALL")) {
								callList.add(warrants[0]);
								warrantType.put(warrants[0], Integer.valueOf(1));
								ItemInfo item = itemInfoMap.get(warrants[0]) == null ? new ItemInfo() : (ItemInfo) itemInfoMap.get(warrants[0]);
								item.setType(4);
								itemInfoMap.put(warrants[0], item);
							} else
							if (warrant.contains("PUT")) {
								putList.add(warrants[0]);
								warrantType.put(warrants[0], Integer.valueOf(1));
								ItemInfo item = itemInfoMap.get(warrants[0]) == null ? new ItemInfo() : (ItemInfo) itemInfoMap.get(warrants[0]);
								item.setType(3);
								itemInfoMap.put(warrants[0], item);
							} else
							if (warrant.contains("BULL")) {
								bullList.add(warrants[0]);
								warrantType.put(warrants[0], Integer.valueOf(2));
								ItemInfo item = itemInfoMap.get(warrants[0]) == null ? new ItemInfo() : (ItemInfo) itemInfoMap.get(warrants[0]);
								item.setType(5);
								itemInfoMap.put(warrants[0], item);
							} else
							if (warrant.contains("BEAR")) {
								bearList.add(warrants[0]);
								warrantType.put(warrants[0], Integer.valueOf(2));
								ItemInfo item = itemInfoMap.get(warrants[0]) == null ? new ItemInfo() : (ItemInfo) itemInfoMap.get(warrants[0]);
								item.setType(6);
								itemInfoMap.put(warrants[0], item);
							} else {
								warrantType.put(warrants[0], Integer.valueOf(0));
							}
						}

						if (allList.size() != 0) {
							map.put("ALL", allList);
						}
						if (callList.size() != 0) {
							map.put("CALL", callList);
						}
						if (putList.size() != 0) {
							map.put("PUT", putList);
						}
						if (bullList.size() != 0) {
							map.put("BULL", bullList);
						}
						if (bearList.size() != 0) {
							map.put("BEAR", bearList);
						}
					}
				}
			}
			return null;
		}
	}


	/**
	 * The "|" list replaces both symbolArray and hkCodeList, so "A|B" leaves exactly those two
	 * codes in each.
	 */
	class SymbolArrayParser implements ResultCallback {
		SymbolArrayParser(){
		}
		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			} else {
				String data = object.toString();
				if(data.trim().equals(""))
					return null;
				symbolArray = data.split("\\|");
				hkCodeList.clear();
				hkCodeList.addAll(Arrays.asList(symbolArray));
			}
			return null;
		}
	}

	/**
	 * Null input leaves dateVector as it is, but empty text arrives after the clear and leaves it
	 * empty. Each token is epoch milliseconds turned into yyyyMMdd, and sorting those strings also
	 * puts them in date order.
	 */
	class DateListParser implements ResultCallback {
		DateListParser(){
		}

		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			}
			dateVector.clear();

			String data = object.toString();
			if(data.trim().equals(""))
				return null;
			String array[] = data.split("\\|");
			for (int i = 0; i < array.length; i++)
				dateVector.add(formatDate("yyyyMMdd", array[i]));

			Collections.sort(dateVector);
			return null;
		}
	}

	/**
	 * Each record is "code,key" followed by five more fields. Only a record of exactly seven
	 * fields fills low, wide, horizon, close and delayLevel; any other length writes blanks over
	 * an existing item. Items are created once per code and key and then updated in place.
	 */
	public static class ProsticksChartParser implements ResultCallback {
		public ProsticksChartParser(){
		}

		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			}
			String data = object.toString();

			if(data.trim().equals(""))
				return null;
			String[] array = data.split("\\|");
			for (String row : array) {
				String rows[] = row.split(",");

				String code = rows[0];
				String key = rows[1];
				String low="",wide="",horizon="",close="",delayLevel="";
				if( rows.length ==7 ){
					low = rows[2];
					wide = rows[3];
					horizon = rows[4];
					close = rows[5];
					delayLevel = rows[6];
				}
				Map map = (Map) priceDepthMap.get(code);
				if (map == null) {
					map = new HashMap<>();
					priceDepthMap.put(code, map);
				}
				PriceDepthItem priceDepthItem = (PriceDepthItem) map.get(key);
				if (priceDepthItem == null) {
					priceDepthItem = new PriceDepthItem();
					map.put(key, priceDepthItem);
				}
				if (!horizon.equals(""))
					priceDepthKey = horizon;
				priceDepthItem.setLow(low);
				priceDepthItem.setWide(wide);
				priceDepthItem.setHorizon(horizon);
				priceDepthItem.setClose(close);
				priceDepthItem.setDelayLevel(delayLevel);
			}

			return null;
		}
	}

	/**
	 * Every listed code gets ItemInfo type 0, replacing a type that DerivativeParser set if this
	 * runs later.
	 */
	class CodeListParser implements ResultCallback {
		CodeListParser(){
		}
		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			}
			String data = object.toString();
			if(data.trim().equals(""))
				return null;
			String array[] = data.split("\\|");
			for (int i = 0; i < array.length; i++) {
				codeListV.add(array[i]);
				ItemInfo itemInfo = itemInfoMap.get(array[i]) == null ? new ItemInfo() : (ItemInfo) itemInfoMap.get(array[i]);
				itemInfo.setType(0);
				itemInfoMap.put(array[i], itemInfo);
			}
			return null;
		}
	}

	/**
	 * "G:A|B$H:C" stores the arrays G→[A,B] and H→[C], and maps A and B to G and C to H.
	 */
	class GroupParser implements ResultCallback {
		GroupParser(){
		}
		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			}
			String data = object.toString();
			if(data.trim().equals(""))
				return null;
			String array[] = data.split("\\$");
			for (int i = 0; i < array.length; i++) {
				String group = array[i].split(":")[0];
				String codes[] = array[i].split(":")[1].split("\\|");
				groupArrays.put(group, codes);
				for (int j = 0; j < codes.length; j++) {
					groupCodes.put(codes[j], group);
				}
			}

			return null;
		}
	}

    /**
     * Text is "name:g1@t=item,item$t=item#g2@...", and each item is "key|code|tc|sc|en". The part
     * before the first ":" is not stored. Each group's list is sorted with ChartItem's natural
     * order and replaces that group's chartMap entry, while groups not in the text keep their old
     * lists; then buildChartMaps pairs Chart and ProsticksChart items. For example,
     * "X:Chart@1=K|C1|t|s|e" stores one type "1" item under "Chart".
     */
    static class ChartParser implements ResultCallback {
		ChartParser(){
		}

		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			}
			String data = object.toString();
			if(data.trim().equals(""))
				return null;
			String datas[] = data.split(":");
            String key = datas[0];
            String chartArray[] = datas[1].split("#");
            for(int k = 0; k < chartArray.length; k++)
            {
                List items = new ArrayList();
                String itemArr[] = chartArray[k].split("@");
                String key2 = itemArr[0];
                String codeArr[] = itemArr[1].split("\\$");
                for(int k2 = 0; k2 < codeArr.length; k2++)
                {
                    String codeList[] = codeArr[k2].split("=");
                    String type1 = codeList[0];
                    String codeList2[] = codeList[1].split(",");
                    for(int k3 = 0; k3 < codeList2.length; k3++)
                    {
                        ChartItem item = new ChartItem();
                        String items2[] = codeList2[k3].split("\\|");
                        String name1 = items2[0];
                        String code2 = items2[1];
                        String name2 = items2[2];
                        String name3 = items2[3];
                        String name4 = items2[4];
                        item.setType(type1);
                        item.setKey(name1);
                        item.setCode(code2);
                        item.setTcName(name2);
                        item.setScName(name3);
                        item.setEnName(name4);
                        items.add(item);
                    }
                }
                Collections.sort(items);
                List arrayItems = (List) chartMap.get(key2);
                chartMap.put(key2, items);
            }
			buildChartMaps();

			return null;
		}
	}

	class SectorParser implements ResultCallback {
		/**
		 * Survives between parse calls on the same parser, so an undersized sector can grow across
		 * several loads; initParsers creates a new parser and so drops it.
		 */
		private Map tempMap = new HashMap();
		SectorParser(){
		}

		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			}
			String data = object.toString();
			if(data.trim().equals(""))
				return null;
			sectorCodes.clear();
			String array[] = data.split("\\$");
			for (int i = 0; i < array.length; i++) {
				String seg[] = array[i].split(":");
				String sector = seg[0];
				if (!sectorCodes.contains(sector))
					sectorCodes.add(sector);
				String stocks[] = array[i].split(":")[1].split("\\|");
				List list = (List) sectorMap.get(sector);
				if (list == null)
				{
					list = (List) tempMap.get(sector);
					if (list == null)
						list = new ArrayList();
					else
						tempMap.remove(sector);
				}
				for (int k = 0; k < stocks.length; k++) {
					// Only the text between the first and second dots of a token is kept, so
					// "M.1,2" becomes "1,2", which splits into stock "1" and rate "2" stored under
					// the sector.
					String stock = stocks[k].split("\\.")[1];
					String rate = "";
					if (stock.split("\\,").length == 2) {
						rate = stock.split("\\,")[1];
						stock = stock.split("\\,")[0];
						sectorRate.put(sector, rate);
						if (list.contains(stock))
							continue;
						list.add(stock);
					} else
					if (list.contains(stock)) {
						continue;
					} else {
						list.add(stock);
					}
				}

				Collections.sort(list);
				// sectors are kept in the temporary map until they have enough stocks
				if (sector.equals("GLD") ||
						sector.equals("HKA") ||
						sector.equals("HLA") ||
						sector.equals("SWB") ||
						sector.equals("BCA") ||
						sector.equals("VHS") ||
						sector.equals("CUS"))
				{
					if (list.size() < 3)
						tempMap.put(sector, list);
					else
						sectorMap.put(sector, list);
				} else
				if (list.size() < 4)
					tempMap.put(sector, list);
				else
					sectorMap.put(sector, list);
			}

			return null;
		}
	}

	class CodeNameParser implements ResultCallback {
		CodeNameParser(){
		}

		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			}
			String data = object.toString();
			if(data.trim().equals(""))
				return null;
			// Records are split on "#" and fields on "|". Fewer than three fields skips the
			// record, so "C1|N1|x" maps C1↔N1 while "C1|N1" is ignored.
			String array[] = data.split("#");
			for (int i = 0; i < array.length; i++) {
				String names[] = array[i].split("\\|");
				if(names.length>=3) {
					String code = names[0];
					String name = names[1];
					linkedCodes.put(code, name);
					nameLinkedCodes.put(name, code);
				}
			}
			return null;
		}
	}

	class CodeNameAltParser implements ResultCallback {
		CodeNameAltParser(){
		}

		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			}
			String data = object.toString();
			if(data.trim().equals(""))
				return null;
			// Fewer than four fields skips the record; the first and third fields are linked and
			// the second is not used, so "C1|n|A1|x" maps C1↔A1.
			String array[] = data.split("#");
			for (int i = 0; i < array.length; i++) {
				String names[] = array[i].split("\\|");
				if(names.length>=4) {
					String code = names[0];
					String altCode = names[2];
					codeToAltCode.put(code, altCode);
					altCodeToCode.put(altCode, code);
				}
			}
			return null;
		}
	}

	/**
	 * Follows DateListParser exactly but fills dateVectorN.
	 */
	class DateListParserN implements ResultCallback {
		DateListParserN(){
		}
		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			}
			dateVectorN.clear();
			String data = object.toString();
			if(data.trim().equals(""))
				return null;
			String array[] = data.split("\\|");
			for (int i = 0; i < array.length; i++)
				dateVectorN.add(formatDate("yyyyMMdd", array[i]));

			Collections.sort(dateVectorN);
			return null;
		}
	}

	/**
	 * Each record is "code,mark,tc,sc,en[,extra]", and codes without a dot are skipped. For
	 * example, "M.123,A,t,s,e" maps "123"→"M.123" and appends both forms to idList. A mark other
	 * than "A" is logged but still stored. itemList gets the ItemInfo appended on every parse, so
	 * a reparse repeats entries.
	 */
	class FormatSixtyParser implements ResultCallback {
		FormatSixtyParser(){
		}
		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			}
			String data = object.toString();
			if(data.trim().equals(""))
				return null;
			String array[] = data.split("\\|");
			for (int i = 0; i < array.length; i++) {
				String items[] = array[i].split(",");
				String code = items[0];
				if(!code.contains("."))
					continue;
				String code2 = code.split("\\.")[1];
				idCodes.put(code2,code);
				String typeMark = items[1];
				idList.add(code2);
                idList.add(items[0]);
                if(!typeMark.equals("A")) {
					System.err.println("Format60 : "+ items[0]);
                }
                String nameTc = items[2];
				String nameSc = items[3];
				String nameEn = items[4];
				ItemInfo itemInfo = itemInfoMapAlt.get(items[0]) == null ? new ItemInfo() : (ItemInfo) itemInfoMapAlt.get(items[0]);
				itemInfoMapAlt.put(items[0], itemInfo);
				itemInfo.setNameTc(nameTc);
				itemInfo.setNameSc(nameSc);
				itemInfo.setNameEn(nameEn);
				itemInfo.setType(0);
				if(items.length == 6)
					itemInfo.setExtra(items[5]);
				itemList.add(itemInfo);
			}

			return null;
		}
	}

	class FormatSeventyParser implements ResultCallback {
		FormatSeventyParser(){
		}

		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			} 
			String data = object.toString();
			if(data.trim().equals(""))
				return null;
			String array[] = data.split("\\|");
			for (String str : array) {
				// The -1 limit keeps trailing empty fields, so "M.1,A,t,," has five fields with
				// blank simplified and English names instead of three.
				String segments[] = str.split(",", -1);
				String nameTc = "";
				String nameSc = "";
				String nameEn = "";
				if(segments.length <= 0)
					continue;
				String codeStr = segments[0];
				if(!codeStr.contains("."))
					continue;
				String code = codeStr.split("\\.")[1];
				String marketType = segments[1];
				derivedCodes.add(codeStr);
                // Market types other than "CHA", "A" and "SMA" are logged but stored like the
                // rest.
                if(!marketType.equals("CHA")&&!marketType.equals("A")&&!marketType.equals("SMA"))
                {
                    System.err.println("Format70 : "+ codeStr+"/"+marketType);
                }
                ItemInfo itemInfo = derivedMap.get(codeStr) == null ? new ItemInfo() : (ItemInfo) derivedMap.get(codeStr);
                derivedMap.put(codeStr, itemInfo);
				// The names filled follow the field count: three fields set only the traditional
				// name, four add the simplified name, and five or more add English; two fields log
				// and leave all names blank.
				if( segments.length == 3 ){
					nameTc = segments[2];
				}else if( segments.length == 4){
					nameTc = segments[2];
					nameSc = segments[3];
				}else if( segments.length >= 5){
					nameTc = segments[2];
					nameSc = segments[3];
					nameEn = segments[4];
				}
				else
					System.err.println("get name have some errors in DataLoadScreen's Formatter60. data = " + str);
                itemInfo.setNameTc(nameTc);
                itemInfo.setNameSc(nameSc);
                itemInfo.setNameEn(nameEn);
                itemInfo.setType(0);
				if(segments.length >= 6)
					itemInfo.setExtra(segments[5]);
				derivedItems.add(itemInfo);
			}

			return null;
		}
	}

	/**
	 * Follows DateListParser exactly but fills dateVectorX.
	 */
	class DateListParserX implements ResultCallback {
		DateListParserX(){
		}
		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			}
			dateVectorX.clear();
			String data = object.toString();
			if(data.trim().equals(""))
				return null;
			String array[] = data.split("\\|");
			for (int i = 0; i < array.length; i++)
				dateVectorX.add(formatDate("yyyyMMdd", array[i]));

			Collections.sort(dateVectorX);
			return null;
		}
	}

	/**
	 * Each record is "code,name,longName,category", with the second field going to setName. Any
	 * two-character code is skipped, so "AB,n,l,c" is dropped while "ABC,n,l,c" is kept. codeOrder
	 * and codeToInfo are replaced, not merged.
	 */
	class MarketCodeParser implements ResultCallback {
		MarketCodeParser(){
		}
		int counter = 0;
		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			}
			String data = object.toString();
			if(data.trim().equals(""))
				return null;
			codeOrder.clear();
			codeToInfo.clear();
			String array[] = data.split("\\|");
			for(int i=0;i<array.length;i++){
                CodeInfo codeInfo = new CodeInfo();
                String symbol[] = array[i].split(",");
                String code = symbol[0];
                String nameSc = symbol[1];
                String name = symbol[2];
                String category = symbol[3];
                if(code.length()==2)
                    continue;
                codeOrder.add(code);
				codeInfo.setNameLong(name);
				codeInfo.setName(nameSc);
				codeInfo.setCategory(category);
				codeInfo.setCode(code);
				codeToInfo.put(code, codeInfo);
            }
			return null;
		}
	}

	/**
	 * Uses the same four-field layout as MarketCodeParser. sortedItems keeps the input order,
	 * while sortedCodes is sorted as strings, so "10" comes before "9".
	 */
	class CodeSortParser implements ResultCallback {
		CodeSortParser(){
		}

		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			}
			String data = object.toString();
			if(data.trim().equals(""))
				return null;
			sortedCodes.clear();
			sortedItems.clear();
			sortedItemMap.clear();
			String array[] = data.split("\\|");
			for(String str:array){
				String symbol[] = str.split(",");
				String code = symbol[0];
				String name = symbol[1];
				String krName = symbol[2];
				String category = symbol[3];
				CodeInfo codeInfo = new CodeInfo();
				codeInfo.setCode(code);
				codeInfo.setName(name);
				codeInfo.setCategory(category);
				codeInfo.setNameLong(krName);
				sortedItemMap.put(code, codeInfo);
				sortedItems.add(codeInfo);
				sortedCodes.add(code);
			}
            Collections.sort(sortedCodes);

			return null;
		}
	}

	/**
	 * Mirrors CodeSortParser field for field, but rebuilds the futures collections.
	 */
	class CodeSortParserW implements ResultCallback {
		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			}
			String data = object.toString();
			if(data.trim().equals(""))
				return null;

			futuresCodes.clear();
            futuresList.clear();
            futuresMap.clear();
			String array[] = data.split("\\|");
			for(String str:array){
				String symbol[] = str.split(",");
				String code = symbol[0];
				String name = symbol[1];
				String krName = symbol[2];
				String category = symbol[3];
				CodeInfo codeInfo = new CodeInfo();
				codeInfo.setCode(code);
				codeInfo.setName(name);
				codeInfo.setCategory(category);
				codeInfo.setNameLong(krName);
                futuresMap.put(code, codeInfo);
                futuresList.add(codeInfo);
				futuresCodes.add(code);
			}
            Collections.sort(futuresCodes);
            return null;
		}
	}

	/**
	 * etfList is emptied before the empty-text check. Records with fewer than four fields are
	 * skipped, and an optional fifth field is split on spaces: "C,1.5,N,2,A B" gives code C, rate
	 * "1.5", name N, level "2" and items [A,B].
	 */
	class SymbolInfoParser implements ResultCallback {
		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			}
			etfList.clear();
			String data = object.toString();
			if(data.trim().equals(""))
				return null;
			String array[] = data.split("\\|");
			for(String str:array){
				String symbol[] = str.split(",");
                if(symbol.length<4)
                    continue;
				String code = symbol[0];
				String plus = symbol[1];
				String dir = symbol[2];
				String level = symbol[3];
				String bull = null;
				try{
					bull = symbol[4];
				}catch(ArrayIndexOutOfBoundsException e){}
				SectorInfo sectorInfo = new SectorInfo();
				sectorInfo.setCode(code);
				sectorInfo.setRate(plus);
				sectorInfo.setName(dir);
				sectorInfo.setLevel(level);
				if(bull!=null)
					sectorInfo.setItems(bull.split(" "));
				etfList.add(sectorInfo);
			}
			return null;
		}
	}


	/**
	 * Both collections are emptied first, so even null input leaves them empty.
	 */
	class FutureItemParser implements ResultCallback {
		@Override
		public Object parse(String type, String cmdCode, Object object) {
			futureCodes.clear();
			futureItemMap.clear();
			if (object == null) {
				return null;
			}
			String data = object.toString();
			if(data.trim().equals(""))
				return null;
			LabelSet item;
			String array[] = data.split("\\|");
			for(String str:array){
				String[] obs;
				// quoted fields may contain commas
				if(str.contains("\"")) {
					str = str.replace(",\"","_");
					str = str.replace("\",","_");
					obs = str.split("_");
				}
				else
					obs = str.split(",");
				if(obs == null || obs.length != 3) {
					continue;
				}
				item = new LabelSet();
				item.setCode(obs[0]);
				item.setTitle(obs[1]);
				item.setSubtitle(obs[2]);
				futureCodes.add(obs[0]);
				futureItemMap.put(obs[0], item);
			}
			return futureItemMap;
		}
	}


	/**
	 * Each record is "code,name", with the name stored as the CodeInfo category; two-character
	 * codes are skipped, and indexCodes and indexMap are replaced.
	 */
	class MarketCodeParserZ implements ResultCallback {
		MarketCodeParserZ(){
		}
		int counter = 0;
		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			}
			String data = object.toString();
			if(data.trim().equals(""))
				return null;
			indexCodes.clear();
			indexMap.clear();
			String array[] = data.split("\\|");
			for(int i=0;i<array.length;i++){
                CodeInfo codeInfo = new CodeInfo();
                String symbol[] = array[i].split(",");
                String code = symbol[0];
                String name = symbol[1];
                if(code.length()==2)
                    continue;
                indexCodes.add(code);
				codeInfo.setCategory(name);
				codeInfo.setCode(code);
				indexMap.put(code, codeInfo);
            }
			return null;
		}
	}

	/**
	 * Registered for "93_US" so that data of that type has a parser; it checks the input and
	 * stores nothing.
	 */
	class NoopParser implements ResultCallback {
		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			}
			String data = object.toString();
			if(data.trim().equals(""))
				return null;
			return null;
		}
	}

	/**
	 * The map is replaced only when there is non-empty text. Each record is split by
	 * StringUtil.splitFields and needs at least five fields, keyed by the first. A failing record
	 * is printed and skipped.
	 */
	class SpreadInfoParser implements ResultCallback {
		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			}
			String data = object.toString();
			if(data.trim().equals(""))
				return null;

			spreadInfoMap.clear();

			String[] infoArr = data.split("\\|");

			if (infoArr != null){

				for (String info:infoArr){
					String[] itemArr;
					try {
						itemArr = StringUtil.splitFields(info);
						if(itemArr!=null && itemArr.length >= 5)
							spreadInfoMap.put(itemArr[0],new SpreadInfo(itemArr[0],itemArr[1],itemArr[2],itemArr[3],itemArr[4]));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}


			return null;
		}
	}


	class ChartJsonParser implements ResultCallback {
		@Override
		public Object parse(String type, String cmdCode, Object object) {
			// Cleared first, so null input or a JSON error leaves regionMap empty or only partly
			// filled.
			regionMap.clear();
			if (object == null) {
				return null;
			}
			String data = object.toString();

			List<String> keys = new ArrayList<>();
			try {
				JSONArray jsonArr = new JSONArray(data);
				if (jsonArr.length() > 0) {
					JSONObject obj = jsonArr.getJSONObject(0);
					String[] langCodes = {"tc", "sc", "eng"};
					for (String lang:langCodes) {
						JSONObject typeObj = obj.getJSONObject(lang);
						Map<String,List<FuturesItem>> dataMap = new HashMap<>();
						if (typeObj != null) {
							// Market keys are taken once from the "tc" object and reused for "sc"
							// and "eng". getJSONObject throws when a language or market is
							// missing, which ends the parse and keeps only the languages already
							// stored.
							if (keys.size() == 0) {
								Iterator it = typeObj.keys();
								while (it.hasNext()) {
									keys.add((String) it.next());
								}
							}
							for (int i = 0; i < keys.size(); i++) {
								JSONObject marketObj = typeObj.getJSONObject(keys.get(i));

								JSONArray contentArr = marketObj.getJSONArray("items");
								List<FuturesItem> itemList = new ArrayList<>();
								for (int j = 0; j < contentArr.length(); j++) {
									JSONObject contentObj = contentArr.getJSONObject(j);
									// && binds tighter than ||, so an item is kept in demo mode,
									// when its code is empty, or when all three checks pass.
									// "DJI.DJI" needs DJI access, "GLOBAL.SPI" needs SPI access,
									// and codes starting with "SZSE." need SZSE access.
									if (contentObj != null &&
											(AppStateHelper.isDemoMode()||
											TextUtils.isEmpty(contentObj.getString("code")) ||
													(AccountState.hasDjiAccess() || !"DJI.DJI".equalsIgnoreCase(contentObj.getString("code")))&&
													(AccountState.hasSpiAccess() || !"GLOBAL.SPI".equalsIgnoreCase(contentObj.getString("code")))&&
															(AccountState.hasSzseAccess() || !contentObj.getString("code").startsWith("SZSE.")))) {
										itemList.add(new FuturesItem(contentObj.getString("code"), contentObj.getString("name"), contentObj.getString("longName"), contentObj.getString("header"), contentObj.getString("hasDetail"), contentObj.getString("realtime")));
									}
								}
								dataMap.put(keys.get(i), itemList);
							}
						}
						regionMap.put(lang, dataMap);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	class IndexJsonParser implements ResultCallback {
		@Override
		public Object parse(String type, String cmdCode, Object object) {
			// Cleared first. Each element needs all six string keys, and getString throws on a
			// missing one, which stops the loop and keeps the items before it.
			indexItems.clear();
			if (object == null) {
				return null;
			}
			String data = object.toString();

			try {
				JSONArray jsonArr = new JSONArray(data);
				if(jsonArr.length() > 0){
					for(int i = 0; i < jsonArr.length(); i++){
						JSONObject obj = (JSONObject) jsonArr.get(i);
						IndexItem item = new IndexItem(obj.getString("tcname"),obj.getString("scname"),obj.getString("enname"),obj.getString("code"),obj.getString("displayCode"),obj.getString("prosticksCode"));
						indexItems.add(item);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Each record is "code,name"; two-character codes are skipped, and both index-name collections
	 * are replaced.
	 */
	class MarketNameParser implements ResultCallback {
		MarketNameParser(){
		}
		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			}
			String data = object.toString();
			if(data.trim().equals(""))
				return null;
			indexNameMap.clear();
			indexNameCodes.clear();
			String array[] = data.split("\\|");
			for(int i=0;i<array.length;i++){
				String kvPair[] = array[i].split(",");
				String code = kvPair[0];
				String name = kvPair[1];
				if(code.length()==2)
					continue;
				indexNameCodes.add(code);
				indexNameMap.put(code, name);
			}
			return null;
		}
	}

	/**
	 * Same as DateListParser, but passes true to formatDate, which selects the
	 * getSimpleDateFormat(format, 1) formatter.
	 */
	class DateListParserD implements ResultCallback {
		DateListParserD(){
		}
		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			}
			dateVectorD.clear();
			String data = object.toString();
			if(data.trim().equals(""))
				return null;
			String array[] = data.split("\\|");
			for (int i = 0; i < array.length; i++)
				dateVectorD.add(formatDate("yyyyMMdd", array[i],true));

			Collections.sort(dateVectorD);
			return null;
		}
	}

	/**
	 * The input is a flat JSON object whose values must be strings. A non-string value throws, and
	 * the catch keeps the entries added before it. The maps are cleared only once the text is
	 * non-empty, and the live map is returned.
	 */
	class NameJsonParser implements ResultCallback {
		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			}
			String data = object.toString();

			if(data.trim().equals(""))
				return null;
			try {
				futuresNameMap.clear();
				futuresNameReverse.clear();
				JSONObject obj = new JSONObject(data);
				@SuppressWarnings("unchecked")
				Iterator<String> iter =  obj.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					String value = (String)obj.get(key);
					futuresNameMap.put(key, value);
					futuresNameReverse.put(value, key);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return futuresNameMap;
		}
	}

	class EtfSortParser implements ResultCallback{
		EtfSortParser(){
		}
		@Override
		public Object parse(String type, String cmdCode, Object object) {
			if (object == null) {
				return null;
			}
			String data = object.toString();
			// Text with more than three lines drops the first three and refills the list, so
			// "a\nb\nc\nX\nY" gives [X,Y] where the line separator is "\n". Shorter text replaces
			// the list reference with a comma split.
			String[] arr = data.split(System.lineSeparator());
			if(arr!=null&&arr.length>3){
				etfSortCodes.clear();
				for(int i = 3; i<arr.length; i++) //skip three str
				{
					etfSortCodes.add(arr[i]);
				}
			}else{
				etfSortCodes = MarketDataUtils.splitToList(data,",");
			}
			return null;
		}
	}

	/**
	 * Each call creates new parsers and overwrites the entries by key, and LinkedHashMap keeps the
	 * order registered here. Key "8" goes to DerivativeParser, while WarrantParser is kept only in
	 * warrantCallback for loadDataFromCache. The inner parsers need this instance, which is why
	 * getWatchMap goes through getInstance.
	 */
	public void initParsers() {
		warrantCallback = new WarrantParser();
		StockCodeParser stockCodeParser = new StockCodeParser();
		StockInfoParser stockInfoParser = new StockInfoParser();
		SpreadParser spreadParser = new SpreadParser();
		DerivativeParser derivativeParser = new DerivativeParser();
		SymbolArrayParser symbolArrayParser = new SymbolArrayParser();
		DateListParser dateListParser = new DateListParser();
		CodeListParser codeListParser = new CodeListParser();
		ProsticksChartParser prosticksChartParser = new ProsticksChartParser();
		GroupParser groupParser = new GroupParser();
		ChartParser chartParser = new ChartParser();
		SectorParser sectorParser = new SectorParser();
		CodeNameParser codeNameParser = new CodeNameParser();
		CodeNameAltParser codeNameAltParser = new CodeNameAltParser();
		DateListParserN dateListParserN = new DateListParserN();
		FormatSixtyParser formatSixtyParser = new FormatSixtyParser();
		FormatSeventyParser formatSeventyParser = new FormatSeventyParser();
		DateListParserX dateListParserX = new DateListParserX();
		MarketCodeParser marketCodeParser = new MarketCodeParser();
		CodeSortParser codeSortParser = new CodeSortParser();
		CodeSortParserW codeSortParserW = new CodeSortParserW();
		SymbolInfoParser symbolInfoParser= new SymbolInfoParser();
		FutureItemParser futureItemParser = new FutureItemParser();
		MarketCodeParserZ marketCodeParserZ = new MarketCodeParserZ();
		NoopParser noopParser = new NoopParser();
		SpreadInfoParser spreadInfoParser = new SpreadInfoParser();


		chartGroups.put("4", stockCodeParser);
		chartGroups.put("5", stockInfoParser);
		chartGroups.put("7", spreadParser);
		chartGroups.put("8", derivativeParser);
		chartGroups.put("9", symbolArrayParser);
		chartGroups.put("17", dateListParser);
		chartGroups.put("18", prosticksChartParser);
		chartGroups.put("19", codeListParser);
		chartGroups.put("41", groupParser);
		chartGroups.put("43", chartParser);
		chartGroups.put("37", sectorParser);
		chartGroups.put("39", codeNameParser);
		chartGroups.put("40", codeNameAltParser);
		chartGroups.put("60", formatSixtyParser);
		chartGroups.put("65", dateListParserN);
		chartGroups.put("70", formatSeventyParser);
		chartGroups.put("75", dateListParserX);
		chartGroups.put("77", marketCodeParser);
		chartGroups.put("78", codeSortParser);
		chartGroups.put("79", codeSortParserW);
		chartGroups.put("81", symbolInfoParser);
		chartGroups.put("index_json", new ChartJsonParser());
		chartGroups.put("future_json", new IndexJsonParser());
		chartGroups.put("458", futureItemParser);
		chartGroups.put("90_US", marketCodeParserZ);
		chartGroups.put("93_US", noopParser);
		chartGroups.put("94_US", spreadInfoParser);
		chartGroups.put("89_US", new MarketNameParser());
		chartGroups.put("87_US", new DateListParserD());
		chartGroups.put("MS_IB", new NameJsonParser());
		chartGroups.put("us_etf_sort", new EtfSortParser());
	}

	public String formatDate(String format, String sDate, boolean...nonYear) {
		// sDate is read as epoch milliseconds. When Long.parseLong fails, BigDecimal expands
		// exponent forms, so "1.7E12" becomes "1700000000000"; a value with a fraction left after
		// expansion still throws. A true first vararg selects the (format, 1) formatter.
		Long time;
		try{
			time = Long.parseLong(sDate);
		}catch (Exception e){
			time = Long.parseLong(new BigDecimal(sDate).toPlainString());
		}
		Date date = new Date(time);
		return (nonYear != null && nonYear.length > 0 && nonYear[0] ? (StringUtil.getSimpleDateFormat(format, 1)):(StringUtil.getSimpleDateFormat(format))).format(date);
	}

	/** A code of the index list (the market codes MarketCodeParserZ loads), as US indexes are. */
	public static boolean isUsIndexCode(String code) {
		return indexCodes.contains(code);
	}

	/** The futures of the chart search list: the IndexItems that future_json (IndexJsonParser) loads. */
	public static List getFutureItems() {
		return indexItems;
	}

	/** True while no HK code list is loaded: codes can't be checked against it, so every code is let through. */
	public static boolean isAllCodesAllowed() {
		return hkCodeList.isEmpty();
	}
}
