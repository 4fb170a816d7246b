/*
 * Sets up the shared US quote core, maps field ids and chart periods to request codes, copies
 * quote map values into a PorDataStruct and tracks the US trade status. requestTradeStatus either
 * takes pushed status messages or subscribes with a refresh mode. It writes the status into the
 * static tradeStatus, writes the server time into serverTimestamp when polling, and then messages
 * a Handler. updateStatusView and the is...Status checks read those statics, while
 * subscribeStatusQuote uses a status code to choose between the pre-market and post-market
 * subscription. Both init methods dispose a ready core before configuring the manager, so each
 * setup starts from a fresh core.
 */
package app.core;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabbedQuoteFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import app.res.StringRes;
import app.ui.AppLog;
import app.quote3.QuoteDataCore;
import app.quote3.MessageCallback;
import app.event.DataEvent;
import app.stock.DataUtil;
import config.Listener;
import quote.core.ApiModelRegistry;
import quote.core.CoreConnectionManager;
import quote.core.QuoteCacheKeys;
import quote.core.UsCacheKeys;
import chart.ChartPeriod;
import market.Market;
import model.CodeInfo;
import tools.CodeConverter;
import tools.DebugLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declared abstract and holding only static members, so it cannot be instantiated directly and
 * acts as a holder for static helpers and shared state.
 */
public abstract class UsCoreHelper {

    public static boolean debugFlag = false;

    /**
     * Only the five listed codes get "US" appended, so "494" becomes "494US", while any other
     * code, including "302", comes back unchanged; a null code throws NullPointerException, as
     * switching on a null String does.
     */
    private static String appendUsSuffix(String code){
        switch (code){
            case "494":
                return "494US";
            case "495":
                return "495US";
            case "496":
                return "496US";
            case "505":
                return "505US";
            case "502":
                return "502US";
        }
        return code;
    }

    /**
     * Unlike initUsStreaming, this neither creates nor connects a core; it only stores userInfo as
     * the filter key and version as the push key on the manager after the app context is recorded.
     */
    public static void initUsRtss(String userInfo,String version){
        AppLog.log("CoreHelper","init US DLSS/RTSS");

        // A core that is not ready is left as it is, and only a ready one is disposed.
        if (CoreConnectionManager.getInstance().isCoreReady())
            CoreConnectionManager.getInstance().dispose();

        DataUtil.setAppContext(AppStateHelper.appContext.getApplicationContext());
        CoreConnectionManager.getInstance().setFilterKey(userInfo);
        CoreConnectionManager.getInstance().setPushKey(version);
    }

    /**
     * The order matters here: the client info is set on the core before connectMarket, so it is
     * already in place when the connection for the manager's core type starts; the third
     * client-info argument is always empty.
     */
    public static void initUsStreaming(String clientId,String source){
        AppLog.log("CoreHelper","init US Streaming");

        if (CoreConnectionManager.getInstance().isCoreReady())
            CoreConnectionManager.getInstance().dispose();

        DataUtil.setAppContext(AppStateHelper.appContext.getApplicationContext());
        QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();
        core.setClientInfo(clientId, source,"");
        core.connectMarket(CoreConnectionManager.getInstance().getCoreType());

    }
    /**
     * Always false, so populateStruct looks up every key exactly as written, for example "494"
     * rather than "494US".
     */
    public static boolean isRawFieldMode() {
        return false;
    }

    // In US mode, field ids get the US suffix where needed and are converted, except the trade status field "302".
    public static String toFieldId(String code, boolean isUSCode){
        // With isUSCode true, "495" first becomes "495US" and then goes through CodeConverter,
        // while "302" skips conversion; with isUSCode false any code is returned untouched.
        if(isUSCode){
            code = appendUsSuffix(code);
            switch (code){
                case "302":
                    break;
                default:
                    code = CodeConverter.convert(code);
                    break;
            }
        }
        return code;
    }

    /**
     * Builds an OR-style filter: six fixed "451=" exchange terms joined by "|", then each extra
     * term. For example, one extra term X gives "(451=NYSE|...|451=IEX|X)". A null or empty
     * varargs array yields only the six fixed terms, and a null element is appended as the text
     * "null".
     */
    public static String buildExchangeFilter(String...etf){
        StringBuilder exchange = new StringBuilder("451=NYSE|451=NASDAQ|451=ARCA|451=NYSE-M|451=BZX|451=IEX");
        if(etf!=null && etf.length>0){
            for(String s:etf){
                exchange.append("|").append(s);
            }
        }
        // The parentheses are added only after all terms are joined, so the whole alternation is
        // wrapped once.
        exchange = new StringBuilder("(" + exchange + ")");
        return exchange.toString();
    }

    public static final String[] commonFieldIds={"1","2","3","4","5","6","7","8","9","10","11","12","18","34","36","37","38","40","41","42","43","45","49","52","53","54","55","85","302","451","459","460","461","462","463","465","466","223","286","320","470","471"};
    public static final String[] usFieldIds={"1","2","3","4","9","10","11","12","34","36","40","41","42","470","471","223","37","38","43","55","286","451","470","471"};
    /**
     * subscribeStatusQuote sends this list for status "R" in realtime mode, and it sends
     * postMarketFieldIds for "C", "N" and "P".
     */
    public static final String[] preMarketFieldIds={"1","2","3","4","302","467","473","474","475","477","478","479","485"};
    public static final String[] postMarketFieldIds={"1","2","3","4","302","468","490","491","492","494","495","496","502"};


    public static final String[] basicFieldIds = {"1","2","3","4","36","40"};


    /**
     * For streaming accounts, updateType 2 gives 3 and 3 gives 5, while 1 or any other value stays
     * -1. Every non-streaming account gets 0. requestTradeStatus treats -1 as its cue to use the
     * push feed when isRealtimeMode is true.
     */
    public static int getRefreshMode(){
        int refreshMode = -1;
        if (AccountState.isUsStreaming()) {
            switch (SettingHelper.updateType) {
                case 1:
                    //Realtime
                    break;
                case 2:
                    refreshMode = 3;
                    break;
                case 3:
                    refreshMode = 5;
                    break;
            }
        } else {
            refreshMode = 0;
        }
        return refreshMode;
    }

    public static final String[] extendedFieldIds = {"1","85","34","36","40","41","42","49","54","38","9","10","11","12","302"};
    /**
     * formatTimestamp parses with this seconds pattern and re-formats with minuteFormat; the
     * formatters are static, so all callers share these instances.
     */
    private static SimpleDateFormat timestampFormat = StringUtil.getSimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    private static SimpleDateFormat minuteFormat = StringUtil.getSimpleDateFormat("dd/MM/yyyy HH:mm");
    private static SimpleDateFormat dateSlashFormat = StringUtil.getSimpleDateFormat("yyyy/MM/dd");
    private static SimpleDateFormat dateFormat = StringUtil.getSimpleDateFormat("dd/MM/yyyy");

    /**
     * The index values are copied into a new list, so sorting never reorders the shared map. Null
     * entries are skipped, so the result can be shorter than the map. The list 90 parser stores each
     * industry under its code (the name as category), so the codes are what the list holds.
     */
    public static List getCodeNames(){
        List nameList = new ArrayList();
        // An empty index map gives an empty result list.
        List<CodeInfo> infos = new ArrayList<>(DataLoadScreen.indexMap.values());
        Collections.sort(infos,new PairComparator());
        for(CodeInfo info:infos){
            if(info!=null){
                nameList.add(info.getCode());
            }
        }
        return nameList;
    }

    // Maps a chart period to its interval code; anything unmatched falls back to 5 minutes.
    public static String getIntervalCode(ChartPeriod period){
        String interval = "5I";
        // A null period also keeps the "5I" default; for example ChartPeriod.WEEK yields "1W" and
        // ChartPeriod.DAY yields "1D".
        if(period!=null){
            if(period==ChartPeriod.MIN_1)
                interval = "1I";
            else if(period==ChartPeriod.MIN_3)
                interval = "3I";
            else if(period==ChartPeriod.MIN_5)
                interval = "5I";
            else if(period==ChartPeriod.MIN_15)
                interval = "15I";
            else if(period==ChartPeriod.MIN_30)
                interval = "30I";
            else if(period==ChartPeriod.MIN_60)
                interval = "60I";
            else if(period==ChartPeriod.DAY)
                interval = "1D";
            else if(period==ChartPeriod.WEEK)
                interval = "1W";
            else if(period==ChartPeriod.MONTH)
                interval = "1M";
        }
        return interval;
    }


    /**
     * Acts only for delayed US accounts, and only when the active code is a US code; it then sets
     * both the default and the secondary code to the same value "1".
     */
    public static void applyDefaultSettings(){
        if(!AccountState.isUsDelayed())
            return;
        if(DataLoadScreen.isUsCode(AppStateHelper.getActiveCode())){
            String usEtfCode = "1";
            AppStateHelper.setDefaultCode(usEtfCode);
            AppStateHelper.setSecondaryCode(usEtfCode);
        }
    }

    public static int pendingCount = 0;


    /**
     * Sets the code to sc and then copies each listed field only when its key is present, so an
     * absent key leaves that struct field as it was. Prices go through trimTrailingZeros, fields
     * 40, 478 and 495 through formatSignedValue, and fields 36, 479 and 496 through
     * formatDecimalText with 2 decimals. Fields 485, 502, 467 and 468 are cast to Double.
     */
    public static void populateStruct(String sc,PorDataStruct struct, Map porData){
        // With a null struct or map nothing is set, not even the code.
        if(struct==null || porData==null){
            return;
        }
        try{
            // The flag is false, so toFieldId returns each id unchanged and the keys below are the
            // literal ids.
            boolean isOnTopDl = UsCoreHelper.isRawFieldMode();
            struct.setCode(sc);

            if(porData.containsKey(UsCoreHelper.toFieldId("4",isOnTopDl))) {
                DebugLog.print("");
                struct.setField4(MarketDataUtils.getMapString(porData, UsCoreHelper.toFieldId("4",isOnTopDl)));
            }
            if(porData.containsKey(UsCoreHelper.toFieldId("3",isOnTopDl)))
                struct.setField3(MarketDataUtils.getMapString(porData,UsCoreHelper.toFieldId("3",isOnTopDl)));
            if(porData.containsKey(UsCoreHelper.toFieldId("2",isOnTopDl)))
                struct.setField2(MarketDataUtils.getMapString(porData,UsCoreHelper.toFieldId("2",isOnTopDl)));
            if(porData.containsKey(UsCoreHelper.toFieldId("9",isOnTopDl)))
                struct.setField9(MarketDataUtils.trimTrailingZeros(porData.get(UsCoreHelper.toFieldId("9",isOnTopDl))));
            if(porData.containsKey(UsCoreHelper.toFieldId("10",isOnTopDl)))
                struct.setField10(MarketDataUtils.trimTrailingZeros(porData.get(UsCoreHelper.toFieldId("10",isOnTopDl))));
            if(porData.containsKey(UsCoreHelper.toFieldId("11",isOnTopDl)))
                struct.setField11(MarketDataUtils.trimTrailingZeros(porData.get(UsCoreHelper.toFieldId("11",isOnTopDl))));
            if(porData.containsKey(UsCoreHelper.toFieldId("12",isOnTopDl)))
                struct.setField12(MarketDataUtils.trimTrailingZeros(porData.get(UsCoreHelper.toFieldId("12",isOnTopDl))));
            if(porData.containsKey(UsCoreHelper.toFieldId("49",isOnTopDl)))
                struct.setField49(MarketDataUtils.trimTrailingZeros(porData.get(UsCoreHelper.toFieldId("49",isOnTopDl))));
            if(porData.containsKey(UsCoreHelper.toFieldId("34",isOnTopDl)))
                struct.setField34(MarketDataUtils.trimTrailingZeros(porData.get(UsCoreHelper.toFieldId("34",isOnTopDl))));
            if(porData.containsKey(UsCoreHelper.toFieldId("41",isOnTopDl)))
                struct.setField41(MarketDataUtils.trimTrailingZeros(porData.get(UsCoreHelper.toFieldId("41",isOnTopDl))));
            if(porData.containsKey(UsCoreHelper.toFieldId("42",isOnTopDl)))
                struct.setField42(MarketDataUtils.trimTrailingZeros(porData.get(UsCoreHelper.toFieldId("42",isOnTopDl))));
            if(porData.containsKey(UsCoreHelper.toFieldId("40",isOnTopDl)))
                struct.setField40(MarketDataUtils.formatSignedValue(porData.get(UsCoreHelper.toFieldId("40",isOnTopDl))));
            if(porData.containsKey(UsCoreHelper.toFieldId("36",isOnTopDl)))
                struct.setField36(StringUtil.formatDecimalText(porData.get(UsCoreHelper.toFieldId("36",isOnTopDl)),2,true));

            if(porData.containsKey(UsCoreHelper.toFieldId("286",isOnTopDl)))
                struct.setField286(MarketDataUtils.getMapString(porData,UsCoreHelper.toFieldId("286",isOnTopDl)));
            if(porData.containsKey(UsCoreHelper.toFieldId("223",isOnTopDl)))
                struct.setField223(MarketDataUtils.getMapString(porData,UsCoreHelper.toFieldId("223",isOnTopDl)));

            // The listing exchange decides whether field 470 or 471 is used.
            if(porData.containsKey(UsCoreHelper.toFieldId("451",isOnTopDl))) {
                String listEx = MarketDataUtils.getMapString(porData, UsCoreHelper.toFieldId("451",isOnTopDl));
                // Only the exact string "NASDAQ" selects "470"; any other value, including null,
                // reads "471".
                String f = "471";
                if ("NASDAQ".equals(listEx)){
                    f = "470";
                }
                struct.setExchangeDependentField(MarketDataUtils.getMapString(porData,UsCoreHelper.toFieldId(f,isOnTopDl)));
            }

            if(porData.containsKey(UsCoreHelper.toFieldId("477",isOnTopDl)))
                struct.setField477(MarketDataUtils.trimTrailingZeros(porData.get(UsCoreHelper.toFieldId("477",isOnTopDl))));
            if(porData.containsKey(UsCoreHelper.toFieldId("478",isOnTopDl)))
                struct.setField478(MarketDataUtils.formatSignedValue(porData.get(UsCoreHelper.toFieldId("478",isOnTopDl))));
            if(porData.containsKey(UsCoreHelper.toFieldId("479",isOnTopDl)))
                struct.setField479(StringUtil.formatDecimalText(porData.get(UsCoreHelper.toFieldId("479",isOnTopDl)),2,true));
            if(porData.containsKey(UsCoreHelper.toFieldId("474",isOnTopDl)))
                struct.setField474(MarketDataUtils.trimTrailingZeros(porData.get(UsCoreHelper.toFieldId("474",isOnTopDl))));
            if(porData.containsKey(UsCoreHelper.toFieldId("475",isOnTopDl)))
                struct.setField475(MarketDataUtils.trimTrailingZeros(porData.get(UsCoreHelper.toFieldId("475",isOnTopDl))));
            // A key that is present with a null value gives an empty string. Any other value is
            // cast to Double, so a String value throws ClassCastException, and the catch below
            // then skips every field after this one.
            if(porData.containsKey(UsCoreHelper.toFieldId("485",isOnTopDl))){
                Object profit = porData.get(UsCoreHelper.toFieldId("485",isOnTopDl));
                if(profit==null){
                    struct.setField485("");
                }
                else
                    struct.setField485(StringUtil.formatDecimal((Double) porData.get(UsCoreHelper.toFieldId("485",isOnTopDl)), 2));
            }
            if(porData.containsKey(UsCoreHelper.toFieldId("467",isOnTopDl)))
                struct.setField467(StringUtil.formatRounded((Double)porData.get(UsCoreHelper.toFieldId("467",isOnTopDl)),2));

            if(porData.containsKey(UsCoreHelper.toFieldId("494",isOnTopDl)))
                struct.setField494(MarketDataUtils.trimTrailingZeros(porData.get(UsCoreHelper.toFieldId("494",isOnTopDl))));
            if(porData.containsKey(UsCoreHelper.toFieldId("495",isOnTopDl)))
                struct.setField495(MarketDataUtils.formatSignedValue(porData.get(UsCoreHelper.toFieldId("495",isOnTopDl))));
            if(porData.containsKey(UsCoreHelper.toFieldId("496",isOnTopDl)))
                struct.setField496(StringUtil.formatDecimalText(porData.get(UsCoreHelper.toFieldId("496",isOnTopDl)),2,true));
            if(porData.containsKey(UsCoreHelper.toFieldId("491",isOnTopDl)))
                struct.setField491(MarketDataUtils.trimTrailingZeros(porData.get(UsCoreHelper.toFieldId("491",isOnTopDl))));
            if(porData.containsKey(UsCoreHelper.toFieldId("492",isOnTopDl)))
                struct.setField492(MarketDataUtils.trimTrailingZeros(porData.get(UsCoreHelper.toFieldId("492",isOnTopDl))));
            // Handled the same way as field 485: a present null value gives an empty string, and
            // otherwise the value is cast to Double and formatted to 2 places.
            if(porData.containsKey(UsCoreHelper.toFieldId("502",isOnTopDl))){
                Object profit = porData.get(UsCoreHelper.toFieldId("502",isOnTopDl));
                if(profit==null){
                    struct.setField502("");
                }
                else{
                    struct.setField502(StringUtil.formatDecimal((Double) porData.get(UsCoreHelper.toFieldId("502",isOnTopDl)), 2));
                }
            }
            if(porData.containsKey(UsCoreHelper.toFieldId("468",isOnTopDl)))
                struct.setField468(StringUtil.formatRounded((Double) porData.get(UsCoreHelper.toFieldId("468",isOnTopDl)),2));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Drops the seconds by re-formatting, so a time of 09:30:15 comes back as 09:30.
     * SimpleDateFormat.parse reads from the start of the text and ignores anything after the
     * pattern. An empty or null input gives "", and text that cannot be parsed is returned
     * unchanged.
     */
    public static String formatTimestamp(String originalTime){
        if(StringUtil.isEmpty(originalTime))
            return "";
        String convertedDate = "";
        try {
            Date date = timestampFormat.parse(originalTime);
            convertedDate = minuteFormat.format(date);
        } catch (ParseException e) {
            convertedDate = originalTime;
            e.printStackTrace();
        }

        return convertedDate;
    }


    /**
     * Shared status code, empty until requestTradeStatus receives data; updateStatusView and the
     * is...Status checks read it.
     */
    public static String tradeStatus = "";

    /**
     * Written only in the subscription branch of requestTradeStatus, and only when the "US" entry
     * carries serverTimestamps with at least two comma-separated parts.
     */
    public static String serverTimestamp = "";

    /**
     * The parameter shadows the static tradeStatus field. The codes N, O, R, P and C map to string
     * resources, while a null, empty or other code keeps "--". The result is always wrapped in
     * parentheses, so an unknown code gives "(--)".
     */
    public static String getStatusLabel(String tradeStatus){
        String statusNote = "--";
        if(!TextUtils.isEmpty(tradeStatus)){
            switch (tradeStatus){
                case "N":
                    statusNote = AppStateHelper.getString(StringRes.tradeStatusN);
                    break;
                case "O":
                    statusNote = AppStateHelper.getString(StringRes.tradeStatusO);
                    break;
                case "R":
                    statusNote = AppStateHelper.getString(StringRes.tradeStatusR);
                    break;
                case "P":
                    statusNote = AppStateHelper.getString(StringRes.tradeStatusP);
                    break;
                case "C":
                    statusNote = AppStateHelper.getString(StringRes.tradeStatusC);
                    break;
            }
        }

        return "("+statusNote+")";
    }

    public static boolean statusVisible = true;
    public static boolean timestampVisible = true;
    /**
     * The sort bar is made visible in both modes. The left header shows only the status label, for
     * example "(--)" before any status arrives. Otherwise the first header shows the snapshot or
     * default title, and the second shows the update-time label, a colon, serverTimestamp and the
     * status label. A null view is skipped.
     */
    public static void updateStatusView(boolean isLeftHeader){
        if(TabbedQuoteFragment.sortBarLeft!=null)
            TabbedQuoteFragment.sortBarLeft.setVisibility(View.VISIBLE);

        if(isLeftHeader){
            if(TabbedQuoteFragment.headerTextA!=null){
                TabbedQuoteFragment.headerTextA.setText(getStatusLabel(tradeStatus));
            }
        }else{
            if(TabbedQuoteFragment.headerTextA!=null){
                TabbedQuoteFragment.headerTextA.setText(AppStateHelper.getString(AccountState.isUsSnapshot() ? StringRes.headerTitleSnapshot : StringRes.headerTitleDefault));
            }
            if(TabbedQuoteFragment.headerTextB!=null){
                TabbedQuoteFragment.headerTextB.setVisibility(View.VISIBLE);
                TabbedQuoteFragment.headerTextB.setText(AppStateHelper.getString(StringRes.updateTimeLabel)+":"+serverTimestamp+getStatusLabel(tradeStatus));

            }
        }
    }

    public static boolean isOpenStatus(){
        if(StringUtil.isEmpty(tradeStatus))
            return false;
        return tradeStatus.equals("O");
    }
    /**
     * A null or empty status is false here, as in the two checks around it. These three codes are
     * the same ones subscribeStatusQuote routes to the post-market subscription.
     */
    public static boolean isAuctionStatus(){
        if(StringUtil.isEmpty(tradeStatus))
            return false;
        return tradeStatus.equals("N") || tradeStatus.equals("C") || tradeStatus.equals("P");
    }
    public static boolean isRegularStatus(){
        if(StringUtil.isEmpty(tradeStatus))
            return false;
        return tradeStatus.equals("R");
    }

    /**
     * True only for streaming accounts with updateType 1, which is a subset of the cases where
     * getRefreshMode returns -1.
     */
    public static boolean isRealtimeMode(){
        if (AccountState.isUsStreaming()) {
            switch (SettingHelper.updateType) {
                case 1:
                    return true;
            }
        }
        return false;
    }

    /**
     * Used to choose between the full API keys and the "Dl" keys when subscribing without realtime
     * mode.
     */
    public static boolean isUsQuoteEnabled(){
        return AccountState.isUsStreaming() || AccountState.isUsSnapshot();
    }

    /**
     * A null status returns before the core is touched. For each handled status, both the
     * pre-market and the post-market subscriptions are dropped before one is added. As a result,
     * only the subscription matching the current status is registered afterwards, and only for the
     * single given code.
     */
    public static void subscribeStatusQuote(Listener filterResultListener,String tradeStatus,String code){
        if(tradeStatus==null)
            return;
        // The core is fetched, or created, before the switch, so even a status with no case, such
        // as "O", can create a core without changing any subscription.
        QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();

        switch (tradeStatus) {
            case "C":
            case "N":
            case "P":
                if(isRealtimeMode()){
                    core.unsubscribeQuoteSimple(UsCacheKeys.usPreQuoteKey, Market.US_PRE);
                    core.unsubscribeQuoteSimple(UsCacheKeys.usPostQuoteKey, Market.US_POST);
                    core.subscribeQuoteSimple(UsCacheKeys.usPostQuoteKey, filterResultListener, Market.US_POST,  Arrays.asList(new String[]{code}), Arrays.asList(postMarketFieldIds));
                }else{
                    final String apiCode = isUsQuoteEnabled() ? QuoteCacheKeys.usPostMarketKey
                            : QuoteCacheKeys.usPostMarketDlKey;

                    core.unsubscribeSimple(UsCacheKeys.usPreQuoteKey);
                    core.unsubscribeSimple(UsCacheKeys.usPostQuoteKey);

                    // Outside realtime mode the request goes through an API model instead of a
                    // field list, with an empty parameter map and refresh mode 0.
                    core.subscribeQuoteInternal(UsCacheKeys.usPostQuoteKey, filterResultListener, Market.US_POST, ApiModelRegistry.getApiModel(apiCode),Arrays.asList(new String[]{code}), new HashMap(),0);

                }
                break;
            case "R":
                if(isRealtimeMode()){
                    core.unsubscribeQuoteSimple(UsCacheKeys.usPreQuoteKey, Market.US_PRE);
                    core.unsubscribeQuoteSimple(UsCacheKeys.usPostQuoteKey, Market.US_POST);
                    core.subscribeQuoteSimple(UsCacheKeys.usPreQuoteKey, filterResultListener, Market.US_PRE,  Arrays.asList(new String[]{code}), Arrays.asList(preMarketFieldIds));
                }else{
                    final String apiCode = isUsQuoteEnabled() ? QuoteCacheKeys.usPreMarketKey
                            : QuoteCacheKeys.usPreMarketDlKey;

                    core.unsubscribeSimple(UsCacheKeys.usPreQuoteKey);
                    core.unsubscribeSimple(UsCacheKeys.usPostQuoteKey);


                    core.subscribeQuoteInternal(UsCacheKeys.usPreQuoteKey, filterResultListener, Market.US_PRE, ApiModelRegistry.getApiModel(apiCode),Arrays.asList(new String[]{code}), new HashMap(),0);

                }
                break;
        }


    }

    /**
     * When the mode is -1 and realtime is on, each pushed message replaces tradeStatus and sends
     * message 11113 to the handler. Otherwise it subscribes to the "US" code on US_CORE with the
     * resolved refresh mode. Only this second path updates serverTimestamp.
     */
    public static void requestTradeStatus(final Handler handler, int refreshMode){
        QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();

        if(refreshMode==-1 && isRealtimeMode()) {
            core.subscribeUsMarketCode(UsCacheKeys.usMarketStatusKey, new MessageCallback() {
                @Override
                public void accept(String data) {
                    tradeStatus = data;
                    if(handler!=null){
                        handler.sendEmptyMessage(11113);
                    }
                }
            });
        }else{
            if(refreshMode==-1){
                // For example, a streaming account with updateType 2 resolves to 3, and a
                // non-streaming account resolves to 0.
                refreshMode = getRefreshMode();
            }
            final String apiCode = isUsQuoteEnabled() ? QuoteCacheKeys.usTradeStatusKey
                    : QuoteCacheKeys.usTradeStatusDlKey;

            // Any earlier subscription under the status key is dropped before the new listener is
            // registered under that same key.
            core.unsubscribeSimple(UsCacheKeys.usMarketStatusKey);

            core.subscribeQuoteInternal(UsCacheKeys.usMarketStatusKey, new Listener() {
                @Override
                public void onResult(DataEvent event) {
                    // A null event or null data is logged and ignored, leaving the status and time
                    // unchanged.
                    if(event==null || event.getData()==null){
                        AppLog.log(UsCacheKeys.otherEventNameKey,"sendTradeStatus方法  出现了啥情况？？ "+(event==null ? null : event.getData()));
                        return;
                    }
                    if (event.getCode() == DataEvent.QUOTE_DATA_RECEIVED){

                        Map itemEntry = (Map) event.getData();
                        // Only the entry keyed "US" is read, and its value is cast to a Map.
                        for (Object key : itemEntry.keySet()) {
                            Map tradeStatusMap = (Map) itemEntry.get(key);

                            if("US".equals(key)){
                                // The second comma-separated entry holds the server time; its third space-separated part is appended.
                                if (tradeStatusMap.containsKey("serverTimestamps")) {
                                    String ts = (String) tradeStatusMap.get("serverTimestamps");

                                    if(!TextUtils.isEmpty(ts)){
                                        // For example, a second entry of "<date> 09:30:15 ABC"
                                        // splits into three space-separated parts, so theTime is
                                        // "ABC". formatTimestamp then gives "<date> 09:30", and
                                        // the stored value becomes "<date> 09:30 ABC". With fewer
                                        // than three parts a trailing space remains, and with a
                                        // single entry the previous value is kept.
                                        String[] splitTS = ts.split(",");
                                        if (splitTS != null && splitTS.length > 1) {
                                            serverTimestamp = splitTS[1];
                                            String theTime = "";
                                            if(serverTimestamp!=null && serverTimestamp.split(" ").length>2){
                                                theTime = serverTimestamp.split(" ")[2];
                                            }
                                            serverTimestamp = UsCoreHelper.formatTimestamp(serverTimestamp)+" "+theTime;


                                        }
                                    }
                                }
                                // The handler is messaged only when field "302" is present, so an
                                // update that carries only a timestamp sends no message.
                                if (tradeStatusMap.containsKey("302")) {
                                    tradeStatus = MarketDataUtils.getMapString(tradeStatusMap, "302");
                                    if(handler!=null){
                                        handler.sendEmptyMessage(11113);
                                    }
                                }
                            }



                        }
                    }else{
                        AppLog.log(UsCacheKeys.otherEventNameKey,"sendTradeStatus方法  onReceivedData: "+event.toJson());
                    }
                }
            },Market.US_CORE,ApiModelRegistry.getApiModel(apiCode),Arrays.asList(new String[]{"US"}),new HashMap(), refreshMode);

        }

    }

    /**
     * Removes every "(" and ")" anywhere in the text, so "(a|b)" becomes "a|b". A null or empty
     * value is returned as is.
     */
    public static String stripParentheses(String ext){
        if(!TextUtils.isEmpty(ext)){
           return ext.replace("(","").replace(")","");
        }
        return ext;
    }


    /**
     * Only records a tracking screen name for the codes SEC.1 to SEC.9. Any other code, and an
     * empty one, does nothing.
     */
    public static void applySectorFilter(String code){
        if(TextUtils.isEmpty(code))
            return;
        switch (code){
            case "SEC.1":
                AppStateHelper.trackScreen("USStock_ChinConceptStock_ChinTechStock");
                break;
            case "SEC.2":
                AppStateHelper.trackScreen("USStock_ChinConceptStock_ChinStock");
                break;
            case "SEC.3":
                AppStateHelper.trackScreen("USStock_Sector_Tech");
                break;
            case "SEC.4":
                AppStateHelper.trackScreen("USStock_Sector_Fin");
                break;
            case "SEC.5":
                AppStateHelper.trackScreen("USStock_Sector_Med");
                break;
            case "SEC.6":
                AppStateHelper.trackScreen("USStock_Sector_Media");
                break;
            case "SEC.7":
                AppStateHelper.trackScreen("USStock_Sector_Automobile");
                break;
            case "SEC.8":
                AppStateHelper.trackScreen("USStock_Sector_Ind");
                break;
            case "SEC.9":
                AppStateHelper.trackScreen("USStock_HotUSStock_USStocks");
                break;
        }
    }
}
