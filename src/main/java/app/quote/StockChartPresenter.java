/*
 * Drives an intraday area chart for one stock or index. The constructor uses the market type to
 * choose the chart layout and whether a previous-close line is needed. loadChart builds a time
 * model, a data container and a filtering handler, then subscribes through the US core request
 * manager. Each handler update first refreshes the previous close from the newest point, then
 * rebuilds the points and gives the container to the shared chart adapter. updateLatestPrice and
 * reset feed or clear the same adapter and previous-close state, and loadHistory either
 * unsubscribes a US chart feed or starts a stream subscription.
 */
package app.quote;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import app.chart.data.ChartDataContainer;
import app.chart.data.PricePoint;
import app.chart.fullscreen.QuoteRequests;
import trading.TradingSession;
import chart.ChartPeriod;
import chart.ChartPeriod2;
import chart.core.ChartShape;
import app.chart4.ChartThemes;
import compinfo.CompInfoUtil;
import app.core.UsCoreHelper;
import market.Market;
import app.model.field.ChartPointUtil;
import app.observer.ChartDataAdapter;
import app.observer.ChartLayoutManager;
import app.quote3.QuoteDataCore;
import market.PriceDepthItem;
import model.ChartLayoutConfig;
import model.HighlightZone;
import model.TimeModel;
import model.TimeStep;
import model.TiOptionStore;
import quote.QuoteSnapshot;
import quote.core.ChartDataHandler;
import quote.core.CoreConnectionManager;
import quote.core.UsCacheKeys;
import theme.ThemeProvider;

import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;

public class StockChartPresenter {
    private MarketType marketType;
    private LayerChartView chartView;
    private String stockCode;
    private boolean isStream;
    private ChartDataAdapter chartAdapter = new ChartDataAdapter();
    /**
     * False for indices and US stocks; in that case the chart fits its range to the data and no
     * previous close is derived.
     */
    private boolean needsPrevClose = true;
    private ArrayList pendingItems = new ArrayList();
    private QuoteRequests.RequestState chartMode = QuoteRequests.RequestState.Stock;
    /**
     * NaN means not yet known; updateLatestPrice fills it only while it is NaN or null, whereas
     * updatePrevClose overwrites it on every chart update.
     */
    private Double prevClose = Double.NaN;
    /**
     * Keeps primitive copies of the previous close and the latest price alongside the chart.
     */
    private IpoStock priceRange = new IpoStock();
    private String symbol;
    private ChartDataContainer chartData;
    private QuoteDataCore requestManager;
    /**
     * Set by loadChart and reused by loadHistory, so an unsubscribe targets the session of the
     * last subscription.
     */
    private Market marketSession;

    public StockChartPresenter(LayerChartView view, String code, MarketType type, boolean stream) {
        this.chartView = view;

        // A tap opens the full chart activity for the last symbol given to loadChart, with the
        // constructor code passed as the type argument.
        chartView.setOnClickListener(v -> onChartClick(code, v));
        stockCode = code;
        isStream = stream;
        marketType = type;

        if (chartView == null) return;

        chartView.setShape(ChartShape.AREA);

        ChartLayoutConfig layoutConfig;

        // Indices get a single pane with no sub-chart or volume and the Index request mode; other
        // markets keep the default panes with a main-chart ratio of 0.8.
        if (marketType == MarketType.INDEX) {
            needsPrevClose = false;
            chartMode = QuoteRequests.RequestState.Index;
            layoutConfig = new ChartLayoutConfig.Builder()
                    .setShowSubChart(false)
                    .setShowSubChartAxis(false)
                    .setShowVolume(false)
                    .build();
        } else {
            needsPrevClose = marketType != MarketType.US;
            layoutConfig = new ChartLayoutConfig.Builder()
                    .setMainChartRatio(0.8f)
                    .build();
        }

        if (marketType == MarketType.US) {
            requestManager = CoreConnectionManager.getInstance().getOrCreateCore();
        }

        // Without a previous-close reference, the vertical range follows the data instead.
        chartView.setFitToData(!needsPrevClose, false);
        MarketType defaultType = MarketType.HK;
        // Prices show three decimal places.
        chartView.setValueFormat("0.000", true);
        chartView.setDecimalPlaces(3, false);
        chartView.setChartLayoutConfig(layoutConfig);

        ChartLayoutManager layoutMgr = new ChartLayoutManager();
        chartView.setChartDataAdapter(chartAdapter);
        ThemeProvider theme = ChartThemes.appTheme();
        layoutMgr.setTheme(theme);
        chartView.setChartLayoutManager(layoutMgr);
    }

    private void onChartClick(String type, View v) {
        AppStateHelper.openChartActivity(AppStateHelper.hostActivity, symbol, type);
    }

    /**
     * Takes the close of the newest point in the default data set and maps it through
     * getSpreadValue for the symbol, falling back to the minimum spread when that yields null. A
     * missing or NaN close keeps the current value, which is still copied to priceRange and the
     * chart.
     */
    private void updatePrevClose() {
        if(!needsPrevClose) {
            return;
        }

        if (chartData == null || chartData.getDefaultData() == null || chartData.getDefaultData().getDataSet() == null) {
            return;
        }

        PricePoint last = chartData.getDefaultData().getDataSet().getLatestData();

        if (last == null) {
            return;
        }

        Double val = last.getClose();

        if (val != null && Double.isNaN(val.doubleValue()) == false) {
            prevClose = DataLoadScreen.getSpreadValue(symbol, val.toString());
        }

        if(prevClose == null) {
            prevClose = DataLoadScreen.getMinSpread();
        }

        priceRange.prevClose = prevClose == null ? Double.NaN : prevClose.doubleValue();

        chartView.setPrevClose(prevClose == null ? Double.NaN : prevClose.doubleValue(), false);
    }

    /**
     * Clears both price fields and the chart data, and removes the previous-close line by setting
     * NaN; any subscription is left as it is.
     */
    public void reset() {
        prevClose = Double.NaN;
        priceRange.prevClose = Double.NaN;
        priceRange.lastPrice = Double.NaN;

        chartView.setPrevClose(prevClose, false);
        chartAdapter.setChartData(null, true, true);
    }

    public String getSymbol() { return this.symbol; }

    /**
     * For a non-empty US code, the unsubscribe call is chosen by the new-core flag, matching the
     * subscribe call used in loadChart. Otherwise, with streaming on, stockCode is subscribed with
     * the given code.
     */
    public void loadHistory(String code) {
        if (!TextUtils.isEmpty(code) && marketType == MarketType.US) {
            if (AccountState.isNewCoreEnabled()) {
                requestManager.unsubscribeChartSimple(UsCacheKeys.usQuoteChartPrefix + code, marketSession);
            } else {
                requestManager.unsubscribeChartAndSnapshot(UsCacheKeys.usQuoteChartPrefix + code, marketSession);
            }
        } else if(isStream) {
            QuoteRequests.subscribe(stockCode, code, "0");
        }
    }

    public void loadChart(String code, TradingSession session) {
        // The symbol is stored even when empty, so getSymbol and the click handler reflect the
        // latest call.
        symbol = code;

		if (TextUtils.isEmpty(code)) {
            return;
        }

        ChartPeriod.prepare(stockCode);

        int[] marks = null;

        if(TradingSession.ALL == session) {
            // Hour marks from 10 to 20 in steps of two are used only for the all-sessions view;
            // for other sessions marks stay null.
            marks = new int[] { 10, 12, 14, 16, 18, 20};
        }

        PriceDepthItem info = AppStateHelper.getConfigForCode(code);
        // When extended hours are off, the code's config is rewritten to a single 930 to 1600
        // session, and pre is false only for PRE_MARKET; with extended hours on, pre is always
        // true.
        boolean isHK = SettingHelper.showExtendedHours;
        boolean pre;

        if (!isHK) {
            pre = session != TradingSession.PRE_MARKET;

            if (info != null) {
                info.setMorningOpen("930");
                info.setMorningClose(null);
                info.setAfternoonOpen(null);
                info.setAfternoonClose("1600");
            }
        } else {
            pre = true;
        }

        TimeModel timeSegs;

        // Missing config fields become 0 through toInt, so the rewritten config gives 930, 0, 0,
        // 1600. With no config at all, the default is 930 to 1200 and 1300 to 1600.
        if (info != null) {
            timeSegs = new TimeModel(
                    StringUtil.toInt(info.getMorningOpen(), 0),
                    StringUtil.toInt(info.getMorningClose(), 0),
                    StringUtil.toInt(info.getAfternoonOpen(), 0),
                    StringUtil.toInt(info.getAfternoonClose(), 0)
            );
        } else {
            timeSegs = new TimeModel(930, 1200, 1300, 1600);
        }

        chartData = null;

        String source = isStream ? "STREAM_SNAP" : "SNAP";
        ChartPeriod interval = ChartPeriod.MIN_5;
        ChartPeriod2 periods = ChartPeriod2.fromCode(code);

        TimeModel finalTimeSegs = timeSegs;
        int[] finalMarks = marks;

        // PRE_MARKET maps to US_CORE when extended hours are off and to US_PRE otherwise, CORE and
        // ALL map to US_CORE, and any other session keeps US_PRE. Only ALL sets active.
        marketSession = Market.US_PRE;

        boolean active;

        if(session == TradingSession.PRE_MARKET) {
            marketSession = !isHK ? Market.US_CORE : Market.US_PRE;
            active = false;
        }
        else if(session == TradingSession.CORE) {
            marketSession = Market.US_CORE;
            active = false;
        } else if(session == TradingSession.ALL) {
            marketSession = Market.US_CORE;
            active = true;
        } else {
            active = false;
        }

        chartData = new ChartDataContainer(
                code,
                interval,
                periods);
        chartData.setDateFormat(interval.getDatePattern());
        chartData.setTimeFormat("HH");

        // For US codes, 04:00 to 09:30 and 16:00 to 20:00 are shaded in translucent light grey.
        if(CompInfoUtil.isUsCode(code)) {
            LinkedList offHours = new LinkedList<>();

            offHours.add(new HighlightZone(new TimeStep(400, 930), Color.argb(0x33, 0xd2, 0xd2, 0xd2)));
            offHours.add(new HighlightZone(new TimeStep(1600, 2000), Color.argb(0x33, 0xd2, 0xd2, 0xd2)));

            TiOptionStore bands = new TiOptionStore(new LinkedList<>(), offHours, interval);

            chartAdapter.setSessionZones(bands, false);
        }

        // The last argument is true only for the all-sessions view, the same case in which accept
        // filters snapshots.
        ChartDataHandler handler = new ChartDataHandler(chartData,
                new ChartDataHandler.ChartFilterListener() {
                    @Override
                    public void onChartUpdated(ChartDataContainer container) {
                        // The previous close is refreshed first, then the points are rebuilt on
                        // the 5-minute grid from the time model and hour marks captured when
                        // loadChart ran.
                        updatePrevClose();

                        chartAdapter.setItems(ChartPointUtil.RangeBuilder.INSTANCE.createPoints(
                                container,
                                ChartPeriod.MIN_5,
                                finalTimeSegs,
                                finalMarks), false);
                        chartAdapter.setChartData(container, true, true);
                    }

                    // With all sessions shown, points stamped before the morning open are dropped
                    @Override
                    public boolean accept(QuoteSnapshot snap) {
                        if(session == TradingSession.ALL && snap != null) {
                            try {
                                int start = StringUtil.toInt(info.getMorningOpen(), 930);
                                String time = interval.createFormatter(periods).format(new Date(snap.getTime()));
                                // The last four characters of the formatted time are read as an
                                // hour-minute number. For example, a time ending in 0915 gives
                                // 915, which is below the default open of 930, so that snapshot is
                                // rejected. On any exception the snapshot is kept.
                                int val = StringUtil.toInt(time.substring(time.length() - 4), 0);
                                return val >= start;
                            }
                            catch(Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        return true;
                    }
                },
                session == TradingSession.ALL);

        // Both paths pass the same prefixed key, handler, session, active code list and interval
        // code. The new core also takes the SNAP or STREAM_SNAP source, while the older
        // auto-snapshot call takes a flag that is true unless the account level is 2.
        if(AccountState.isNewCoreEnabled()) {
            requestManager.subscribeChart( UsCacheKeys.usQuoteChartPrefix + code, handler,
                    marketSession,
                    Arrays.asList(AppStateHelper.getActiveCode()),
                    UsCoreHelper.getIntervalCode(chartData.getInterval()),
                    200,
                    source, active, pre,
                    null);
        }
        else {
            requestManager.subscribeChartAutoSnapshot( UsCacheKeys.usQuoteChartPrefix + code, handler,
                    marketSession,
                    Arrays.asList(AppStateHelper.getActiveCode()),
                    UsCoreHelper.getIntervalCode(chartData.getInterval()),
                    200,
                    active, pre, AccountState.getAccountLevel() != 2, 0);
        }
    }

    /**
     * An unparsable price becomes NaN and is still pushed to the adapter. When a previous close is
     * needed and still unknown, the first valid price sets it through getSpreadValue, and later
     * prices leave it alone until reset.
     */
    public void updateLatestPrice(String val) {
        Double value = StringUtil.toDouble(val, Double.NaN);

        if (needsPrevClose == true && Double.isNaN(value) == false) {
            if(prevClose == null || Double.isNaN(prevClose)) {
                prevClose = DataLoadScreen.getSpreadValue(symbol, val);
                priceRange.prevClose = prevClose == null ? Double.NaN : prevClose.doubleValue();

                chartView.setPrevClose(prevClose == null ? Double.NaN : prevClose.doubleValue(), false);
            }
        }

        priceRange.lastPrice = value;
        chartAdapter.setLastPrice(value, true);
    }

    public enum MarketType {
        HK, ASHARE, INDEX, US
    }
}
