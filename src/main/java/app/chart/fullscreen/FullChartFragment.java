/*
 * Shows a full-screen price chart for one symbol and keeps its views, indicators and data in step
 * with a ChartViewModel. onCreateView inflates a landscape or portrait layout, registers observers
 * that route symbol, period, session, theme and data changes to the chart views and labels, and
 * binds the toolbar popups. On the first resume a DataLoadThread waits for reference data, then
 * restoreFromPrefs seeds the ViewModel and sets dataInitialized, which gates refreshes and popups.
 * Quote responses reach _refresh and change the chart only for the current symbol. onPause sets
 * requestCancelled, ending any loading loop, and saves state into ChartActivity.extras.
 */
package app.chart.fullscreen;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import app.chart.data.ChartDataContainer;
import app.chart.data.PricePoint;
import app.chart.option.StateTiOption;
import app.chart.option.TiOptionBase;
import app.chart4.ChartThemes;
import app.chart4.ChartViewModel;
import app.chart4.TiChartConfig;
import app.core.UsCoreHelper;
import app.event.DataEvent;
import app.observer.ChartDataAdapter;
import app.observer.ChartLayoutManager;
import app.observer.ChartTouchAdapter;
import app.quote.dispatch.QuoteBatchProcessor;
import app.quote2.StockStruct;
import app.quote5.QuoteUpdater;
import app.res.AttrRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringRes;

import bus.BusKeys;

import callback.UsDataEventListener;

import chart.ChartPeriod;
import chart.core.ChartShape;
import chart.ChartPeriod2;

import com.talrotia.chart.library.main.layer_chart.chart_view.ChartDataListener;
import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView;
import com.talrotia.chart.library.main.layer_chart.chart_view.SubChartView;
import com.talrotia.library.android.mq.ChartActivity;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppInitializer;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.AuthenticationUtils;
import com.talrotia.library.android.util.DataObserverRegistry;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.ChartOHLCView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.watchlist.WatchlistHelper;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.talrotia.library.volley.Response;

import common.ValuePair;

import compinfo.CompInfoUtil;

import futures.format.FuturePriceFormat;

import r2.ConfigurationPopup;
import indicator.settings.ChartScaler;
import indicator.settings.IndicatorPrefs;

import market.Market;

import model.ChartLayoutConfig;
import model.HighlightZone;
import model.TiOptionStore;
import model.TimeStep;

import model2.ItemContainer;
import model2.NamedStore;

import network.ResponseError;

import quote.core.ApiModelRegistry;
import quote.core.CoreConnectionManager;
import quote.core.QuoteCacheKeys;
import quote.core.SnapshotDataHandler;
import quote.core.UsCacheKeys;

import quote.QuoteItem;

import theme.ThemeProvider;
import theme.ThemeStore;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FullChartFragment extends BaseFragment implements StockSearchPopup.SearchCallback, ConfigurationPopup.ConfigurationPopupListener {

  /**
   * Static, so these sizes are shared by every instance; applyTextSizes lowers small and large to
   * 12 in portrait, and those values stay in place for any later instance.
   */
  public static int textSizeSmall = 12;
  public static int textSizeLarge = 14;
  public static int textSizeMedium = 13;
  private QuotePanel chartMenu;
  private TransTextView openValue; //Open
  private TransTextView closeValue; //Close;
  private TransTextView lowValue; //Low
  private TransTextView highValue; //High
  private TransTextView openLabel; //Open
  private TransTextView closeLabel; //Close;
  private TransTextView lowLabel; //Low
  private TransTextView highLabel; //High
  private TransTextView dateView;
  private View ohlcRow;
  private View footerView;
  private TextView codeView;
  private TextView nameView;
  private TextView themeLabel;
  private ImageView refreshIcon;
  private ImageView pickerIcon;
  private ImageView editIcon;
  private ImageView exitIcon;
  private TextView intervalLabel;
  private TextView chartTypeLabel;
  private TextView indicatorLabel;
  private TextView tradePeriodLabel;
  private View hiddenButton;
  private IntervalPopup indicatorPopup;
  private TradePeriodPopup tradePeriodPopup;
  private DialogHolder chartTypePopup;
  private ConfigurationPopup settingsPopup;
  private View indicatorHighlight;
  private View chartTypeHighlight;
  private View tradePeriodHighlight;
  private int highlightColor;
  private int normalColor;
  public IndicatorPrefs.Indicators chartSettings;
  private Context context;
  private View rootView;
  private ChartOHLCView ohlcView;
  private View themeToggle;
  private View searchButton;
  private LinearLayout subChartContainer;
  private NestedScrollView chartScrollView;
  private ChartViewModel chartViewModel;
  private ViewModelStoreOwner viewModelOwner;
  private ChartTouchAdapter chartTouchAdapter;
  /**
   * Receives the data point the chart layout manager reports (it is registered there in
   * setupObservers) and writes its date and OHLC text to the landscape OHLC view or the portrait
   * labels, whichever layout was inflated.
   */
  private ChartDataListener chartListener = new ChartDataListener() {

    @Override
    public void notifyData(String underlyingCode, ChartPeriod chartPeriod, int transactionTime,
        PricePoint chartMarketData, ChartPeriod2 zone) {

      // Any missing argument returns early, leaving the previous values on screen.
      if (TextUtils.isEmpty(underlyingCode) || chartPeriod == null
          || chartMarketData == null || zone == null) {
        return;
      }

      // Intraday periods get the pattern with hours and minutes, daily and longer periods the
      // date-only pattern; the zone supplies the formatter and therefore the time zone of the
      // text.
      String text = zone.formatterFor(
          chartPeriod.isIntraday() ? "dd/MM/yyyy HH:mm" : "dd/MM/yyyy")
          .format(new Date(chartMarketData.getTime()));
      String open;
      String high;
      String low;
      String close;
      // Raw-price codes show the exact decimal form via formatPrice; the others use priceFormat,
      // which onCodeChanged sets per symbol, e.g. 12.3456 with "0.000" gives "12.346".
      if (CompInfoUtil.usesRawPrice(underlyingCode)) {
        open = formatPrice(chartMarketData.getOpen());
        high = formatPrice(chartMarketData.getHigh());
        low = formatPrice(chartMarketData.getLow());
        close = formatPrice(chartMarketData.getClose());
      } else {
        open = priceFormat.format(chartMarketData.getOpen());
        high = priceFormat.format(chartMarketData.getHigh());
        low = priceFormat.format(chartMarketData.getLow());
        close = priceFormat.format(chartMarketData.getClose());
      }
      // Forex gets a GMT suffix, other non-US codes get GMT+8, and US codes get none.
      if (CompInfoUtil.isForex(underlyingCode)) {
        text += "   " + "GMT";
      } else if (!CompInfoUtil.isUsCode(underlyingCode)) {
        text += "   " + "GMT+8";
      }
      if (landscapeMode) {
        ohlcView.setValues(open, high, low, close, text);
      } else {
        dateView.setText(text);
        highValue.setText(high);
        lowValue.setText(low);
        openValue.setText(open);
        closeValue.setText(close);
      }

    }
  };
  /**
   * Saves and supplies the main and sub indicator options; onCodeChanged turns its filter on for
   * forex symbols.
   */
  private TiChartConfig chartConfigHelper = TiChartConfig.Defaults.createDefaults();
  private ChartDataAdapter chartDataAdapter = new ChartDataAdapter();
  private ChartLayoutManager chartLayoutManager = new ChartLayoutManager();
  /**
   * Working main and sub option lists. The apply callbacks replace them only when the incoming
   * list differs, and refreshIndicators feeds both to the data adapter.
   */
  private List mainIndicators = new ArrayList();
  private List subIndicators = new ArrayList();
  /**
   * The chart pref "style", when present, overrides the requested style: 0 means Light and any
   * other value except -1 means Dark. Only "Dark" yields the dark theme; anything else, null
   * included, yields the light theme.
   */
  private ThemeStore styleProvider = new ThemeStore(
      new ThemeStore.Resolver() {
        @Override
        public ThemeProvider resolve(String style) {
          int seletced = AppStateHelper.getChartPrefs().getInt("style", -1);

          if (seletced != -1) {
            style = (seletced == 0) ? "Light" : "Dark";
          }

          ThemeProvider lightThemeProvider = ChartThemes.lightTheme();

          ThemeProvider provider = lightThemeProvider;
          if ("Dark".equals(style)) {
            provider = ChartThemes.darkTheme();
          }
          return provider;
        }
      }
  );
  private StockSearchPopup searchPopup;
  /**
   * Fixed in restoreFromPrefs as the key under which indicator settings are loaded.
   */
  String chartId;
  /**
   * Written on the main thread (onPause, LoadErrorListener) and read by the loading threads'
   * polling loops, hence volatile; cleared again in onCreateView and performRequest.
   */
  volatile boolean requestCancelled = false;
  /**
   * False until restoreFromPrefs finishes. While false, requestRefreshData and the toolbar popups
   * do nothing, and onResume uses it to choose between restoreState and a new load.
   */
  private boolean dataInitialized = false;
  private LayerChartView layerChartView;
  /**
   * Labels captured when the search popup opens and put back on dismiss when no symbol was picked
   * or the code text is empty.
   */
  private String savedCode;
  private String savedName;
  boolean landscapeMode = false;
  /**
   * Registered for "index_json" in onCreateView. When that data changes while the current symbol
   * is an index, the code, name and update request code are recomputed, and the search popup's
   * index items are refreshed.
   */
  private DataObserverRegistry.Listener indexChangedListener = new DataObserverRegistry.Listener() {
    @Override
    public void onChanged(Object val) {
      if (chartViewModel != null) {
        QuoteRequests.RequestState type = QuoteRequests.RequestState.Index;
        if (type == QuoteRequests.getRequestState(chartViewModel.getSymbolLiveData().getValue())) {
          codeView.setText(InstrumentNames.indexCode(chartViewModel.getSymbol()));
          nameView.setText(InstrumentNames.indexName(chartViewModel.getSymbol()));
          updateRequestCode(chartViewModel.getSymbol(), type);
        }
      }
      if (searchPopup != null) {
        searchPopup.ensureIndexItems("Chart");
      }
    }
  };
  /**
   * Works like indexChangedListener, but for "future_json" and future symbols.
   */
  private DataObserverRegistry.Listener futureChangedListener = new DataObserverRegistry.Listener() {
    @Override
    public void onChanged(Object val) {
      if (chartViewModel != null) {
        QuoteRequests.RequestState type = QuoteRequests.RequestState.Future;
        if (type == QuoteRequests.getRequestState(chartViewModel.getSymbolLiveData().getValue())) {
          codeView.setText(InstrumentNames.futureCode(chartViewModel.getSymbol()));
          nameView.setText(InstrumentNames.futureName(chartViewModel.getSymbol()));
          updateRequestCode(chartViewModel.getSymbol(), type);
        }
      }
      if (searchPopup != null) {
        searchPopup.ensureFutureItems("Chart");
      }
    }
  };
  /**
   * Replaced in onCodeChanged with the symbol's decimal pattern; this default applies until then.
   */
  DecimalFormat priceFormat = new DecimalFormat("0.000");
  /**
   * Built with the no-argument constructor, so it posts to the looper of the thread that created
   * the fragment. handleMessage is empty; the handler is only used to post runnables from
   * background threads and callbacks.
   */
  Handler uiHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {

    }
  };
  Scroller flingScroller = null;
  Thread loadThread;
  private VelocityTracker velocityTracker = null;
  /**
   * Set to three codes in onCreateView; each must be in AppStateHelper.uniqueCodes before
   * isDataReady and the loading threads treat the data as loaded.
   */
  String[] requiredCodes;
  /**
   * Set by onSelect and cleared when the search popup opens; on dismiss, a false value puts back
   * the saved code and name.
   */
  boolean codeChangedByUser = false;
  /**
   * Maps each active sub option to its SubChartView; rebuilt by buildSubChartViews and walked by
   * applyChartLayoutConfig.
   */
  private HashMap subChartViews = new HashMap();
  /**
   * Scales popup contents and, before the first draw, the root view.
   */
  private ChartScaler chartScaler = new ChartScaler(
      1196,
      700,
      .5f);

  /**
   * Any style other than "Dark" shows the light label.
   */
  private void updateStyleLabel(String selectedThemeStyle) {
    if ("Dark".equals(selectedThemeStyle)) {
      themeLabel.setText(AppStateHelper.getString(StringRes.dark_style));
    } else {
      themeLabel.setText(AppStateHelper.getString(StringRes.light_style));
    }
  }

  /**
   * Goes through Double.toString, so the result is the shortest decimal form rather than the
   * binary expansion, e.g. 0.1 gives "0.1". A null price, or NaN or infinity (which BigDecimal
   * rejects), gives an empty string.
   */
  private String formatPrice(Double price) {
    if (price == null) {
      return "";
    }
    try {
      return new BigDecimal(price.toString()).toString();
    } catch (Exception ex) {
      return "";
    }
  }

  /**
   * Chooses the DecimalFormat pattern for a symbol. Stocks on SH. or SZ. and any non-forex stock
   * get three decimals; forex gets four, JPY pairs five, and two-decimal or raw-price pairs two.
   * Indexes get two, and futures look up a pattern by the part before the first dot, e.g. "ABC.1"
   * gives "ABC". For stocks the code must be non-null, since startsWith runs first.
   */
  private String decimalPatternFor(
      String code, QuoteRequests.RequestState type) {

    String pattern;
    if (QuoteRequests.RequestState.Stock == type) {
      if ((code.startsWith("SH.") ||
          code.startsWith("SZ.") ||
          !CompInfoUtil.isForex(code))) {
        pattern = "0.000";
      } else {
        pattern = "0.0000";
        if (!TextUtils.isEmpty(code)) {
          if (code.contains("JPY")) {
            pattern = "0.00000";
          } else if (CompInfoUtil.usesTwoDecimals(code)) {
            pattern = "0.00";
          } else if (CompInfoUtil.usesRawPrice(code)) {
            pattern = "0.00";
          }
        }
      }

    } else if (type == QuoteRequests.RequestState.Index) {
      pattern = "0.00";
    } else {
      String prefix = (code.indexOf(".") >= 0) ? code.substring(0, code.indexOf(".")) : code;
      pattern = FuturePriceFormat.patternFor(prefix);
    }

    return pattern;
  }

  /**
   * Must check the same items that DataLoadThread and reloadContent treat as missing; if they
   * disagree, the polling loop never sees ready data and waits until cancelled. Returns false at
   * the first missing code or empty trade day, and the US trade day counts only with US access.
   */
  final boolean isDataReady() {
    for (String c : requiredCodes) {
      if (!AppStateHelper.uniqueCodes.contains(c)) {
        return false;
      }
    }
    if (TextUtils.isEmpty(
        CompInfoUtil.tradeDay)) {
      return false;
    }
    if (TextUtils.isEmpty(
        CompInfoUtil.tradeDay65)) {
      return false;
    }
    if (TextUtils.isEmpty(
        CompInfoUtil.tradeDay75)) {
      return false;
    }

    if (AccountState.hasUsAccess()) {
      if (TextUtils
          .isEmpty(CompInfoUtil.tradeDayUs)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Creates the touch adapter and ViewModel, picks the initial theme, and registers every LiveData
   * observer before the chart views are found. The observers use the view lifecycle, so LiveData
   * delivers nothing until the fragment is started; by then onCreateView has found the labels and
   * views they write to. The chart views are then wired to the shared adapter and manager, and the
   * saved indicator options are applied.
   */
  private void setupObservers(final Context context) {

    chartTouchAdapter =
        new ChartTouchAdapter(context, chartDataAdapter, chartLayoutManager);

    viewModelOwner = this;

    chartViewModel = new ViewModelProvider(this).get(ChartViewModel.class);
    chartViewModel.setAnchorView(rootView);

    ThemeProvider provider = styleProvider.getTheme(context);
    // A missing provider falls back to the dark theme.
    if (provider == null || "Dark".equals(provider.getStyleName())) {
      chartViewModel.getChartLiveData().postValue(ChartThemes.darkTheme());
    } else {
      chartViewModel.getChartLiveData().postValue(ChartThemes.lightTheme());
    }

    // Observed with the view lifecycle as owner, like the chart data and layout config below.
    chartViewModel.getSymbolLiveData().observe(
        getViewLifecycleOwner(),
        code -> onCodeChanged(code));
    chartViewModel.getMarketSession().observe(
        getViewLifecycleOwner(),
        new Observer() {
          // Non-US symbols only get the label. For US symbols, a daily or longer period outside
          // the CORE session switches the period to 60 minutes, whose observer then refreshes;
          // otherwise this refreshes directly. Together with onIntervalChanged, this keeps daily
          // and longer US charts in the CORE session.
          public void onTradePeriodChanged(TradePeriod period) {

            if (period == null) {
              return;
            }
            tradePeriodLabel.setText(AppStateHelper.getString(period.getLabelRes()));

            if (!CompInfoUtil.isUsCode(
                chartViewModel.getSymbolLiveData().getValue())) {
              return;
            }

            if (chartViewModel.getPeriodLiveData().getValue().isDailyOrAbove()
                && period != TradePeriod.CORE) {
              chartViewModel.getPeriodLiveData().setValue(ChartPeriod.MIN_60);
            } else {
              requestRefreshData();
            }
          }

          @Override
          public void onChanged(Object val) {
            onTradePeriodChanged((TradePeriod) val);
          }
        });

    chartViewModel.getBusyLiveData().observe(
        getViewLifecycleOwner(),
        new Observer() {
          // The busy value is set to whether the symbol is a US code. When true, two fixed time
          // ranges for the current period are shaded translucent grey (alpha 0x33, about 20%);
          // when false, the shading is removed. Without a period no zones are set.
          public void onBusyChanged(Boolean busy) {

            if (busy) {

              if (chartViewModel.getPeriodLiveData().getValue() == null) {
                return;
              }

              LinkedList zones = new LinkedList();
              zones.add(new HighlightZone(new TimeStep(400, 930),
                  Color.argb(0x33, 0xD2, 0xD2, 0xD2)));
              zones.add(new HighlightZone(new TimeStep(1600, 2000),
                  Color.argb(0x33, 0xD2, 0xD2, 0xD2)));

              TiOptionStore store = new TiOptionStore(
                  new LinkedList(),
                  zones,
                  chartViewModel.getPeriodLiveData().getValue());

              chartDataAdapter.setSessionZones(store, false);

            } else {
              chartDataAdapter.setSessionZones(null, false);
            }
          }

          @Override
          public void onChanged(Object val) {
            onBusyChanged((Boolean) val);
          }
        });

    chartViewModel.getPeriodLiveData().observe(
        getViewLifecycleOwner(),
        period -> onIntervalChanged(period));

    chartViewModel.getChartSeriesLiveData().observe(
        getViewLifecycleOwner(),
        config -> applyChartLayoutConfig((ChartLayoutConfig) config));
    chartViewModel.getHistoryLiveData().observe(
        getViewLifecycleOwner(),
        type -> onChartTypeChanged((ChartShape) type));

    chartViewModel.getChartLiveData().observe(
        getViewLifecycleOwner(),
        new Observer() {
          public void onThemeChanged(ThemeProvider theme) {
            if (theme == null) {
              return;
            }

            chartLayoutManager.setTheme(theme);

            updateStyleLabel(theme.getStyleName());
            if (chartMenu != null) {
              chartMenu.applyColorScheme(theme.getStyleName());
            }
            if (landscapeMode) {
              ohlcView.setTheme(theme.getStyleName());
            } else {
              applyThemeColors(theme.getStyleName());
            }

          }

          @Override
          public void onChanged(Object val) {
            onThemeChanged((ThemeProvider) val);
          }
        });

    chartViewModel.getChartDataLiveData().observe(
        getViewLifecycleOwner(),
        new Observer() {
          // A null container clears the OHLC text; the null checks are needed because only the
          // landscape or the portrait views exist. The value, null included, is still passed to
          // the adapter.
          public void onChartDataChanged(ChartDataContainer data) {

            if (data == null) {

              if (landscapeMode) {
                if (ohlcView != null) {
                  ohlcView.setValues(null, null, null, null, null);
                }
              } else {
                if (dateView != null) {
                  dateView.setText(null);
                }
                if (highValue != null) {
                  highValue.setText(null);
                }
                if (lowValue != null) {
                  lowValue.setText(null);
                }
                if (openValue != null) {
                  openValue.setText(null);
                }
                if (closeValue != null) {
                  closeValue.setText(null);
                }

              }
            }

            chartDataAdapter.setChartData(data, true, true);
          }

          @Override
          public void onChanged(Object val) {
            onChartDataChanged((ChartDataContainer) val);
          }
        });
    chartViewModel.getListLiveData().observe(
        getViewLifecycleOwner(),
        new Observer() {
          public void onListChanged(List list) {
            chartDataAdapter.setItems(list, false);
          }

          @Override
          public void onChanged(Object val) {
            onListChanged((List) val);
          }
        });
    chartViewModel.getLastPriceLiveData().observe(
        getViewLifecycleOwner(),
        new Observer() {
          public void onLastPriceChanged(Double price) {
            chartDataAdapter.setLastPrice(price, true);
          }

          @Override
          public void onChanged(Object val) {
            onLastPriceChanged((Double) val);
          }
        });
    chartViewModel.getChangeLiveData().observe(
        getViewLifecycleOwner(),
        new Observer() {
          public void onChangeChanged(Double change) {
            layerChartView.setChangeValue(change, false);
          }

          @Override
          public void onChanged(Object val) {
            onChangeChanged((Double) val);
          }
        });

    // Any change of the streaming flag, true or false, reattaches the context so market data is
    // reloaded.
    chartViewModel.getStreamingFlag().observe(
        getViewLifecycleOwner(),
        new Observer() {

          public void onStreamingChanged(Boolean val) {
            reloadMarketData();
          }

          @Override
          public void onChanged(Object val) {
            onStreamingChanged((Boolean) val);
          }
        });

    chartScrollView =
        (NestedScrollView) rootView.findViewById(IdRes.chart_scroll_view);
    subChartContainer = (LinearLayout) rootView.findViewById(IdRes.sub_chart_container);

    layerChartView = (LayerChartView) rootView.findViewById(IdRes.chart_view);

    layerChartView.setChartDataAdapter(chartDataAdapter);
    layerChartView.setChartTouchAdapter(chartTouchAdapter);
    layerChartView.setChartLayoutManager(chartLayoutManager);
    chartLayoutManager.setChartDataListener(chartListener);
    layerChartView.setDrawHighLowValues(true);
    layerChartView.setDrawScrollingIndicator(true);

    // The main chart takes 89% of the height in landscape and 82% in portrait; the config is also
    // posted so the layout observer and any sub charts pick it up.
    ChartLayoutConfig config =
        new ChartLayoutConfig.Builder()
            .setMainChartRatio(landscapeMode ? 0.89f : 0.82f)
            .build();
    layerChartView.setChartLayoutConfig(config);
    chartViewModel.getChartSeriesLiveData().postValue(config);

    // The working lists start empty, so the first apply with saved options differs from them and
    // builds the indicators and sub charts.
    onMainChartTiOptionsApplied(
        chartConfigHelper.getMainOptions(context));

    onSubChartTiOptionsApplied(
        chartConfigHelper.getSubOptions(context));
  }

  /**
   * The toolbar panel is only created when a root view exists, which is why later code checks
   * chartMenu for null.
   */
  private void initToolbar(View rootView) {
    if (rootView != null) {
      chartMenu = new QuotePanel();
      chartMenu.bindViews(rootView, landscapeMode);
    }
  }

  /**
   * One listener serves every toolbar view and dispatches on view id; the symbol, interval,
   * trade-period, chart-type and indicator buttons ignore taps until dataInitialized is set.
   */
  private void bindClickListeners() {

    View.OnClickListener listener =
        new View.OnClickListener() {

          @Override
          public void onClick(View v) {

            if (v.getId() == IdRes.chart_theme_toggle) {

              // Flips the current theme: "Light" becomes Dark and any other style becomes Light.
              // The choice is saved and posted, and the theme observer repaints the views.
              ThemeProvider theme = styleProvider
                  .getTheme(context);
              String newThemeName = theme.getStyleName();
              ThemeProvider newTheme =
                  ChartThemes.lightTheme();
              String newStyle = "Light";
              if ("Light".equals(newThemeName)) {
                newTheme = ChartThemes.darkTheme();
                newStyle = "Dark";
              }
              styleProvider.saveStyle(context, newStyle);
              chartViewModel.getChartLiveData().postValue(newTheme);

            } else if (v.getId() == IdRes.codeName) {
              if (!dataInitialized) {
                return;
              }
              // Captured so that dismissing the popup without a selection can restore the labels;
              // onQueryChanged overwrites the code text while the user types.
              savedCode = "" + codeView.getText();
              savedName = "" + nameView.getText();

              // Created once and reused; onCreateView drops it, so a new view gets a fresh popup.
              if (searchPopup == null) {
                searchPopup = new StockSearchPopup(AppStateHelper.hostActivity,
                    FullChartFragment.this, "Chart");
                searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                  @Override
                  public void onDismiss() {
                    searchPopup.hideKeyboard();
                    if (TextUtils.isEmpty(codeView.getText()) || !codeChangedByUser) {
                      nameView.setText(savedName);
                      codeView.setText(savedCode);
                    }
                    setOverlayVisible(false);
                  }
                });
              }
              codeChangedByUser = false;
              setOverlayVisible(true);
              searchPopup.setQuery(chartViewModel.getSymbolLiveData().getValue());
              searchPopup.setQueryType(chartViewModel.getInstrumentType());
              searchPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

            } else if (v.getId() == IdRes.interval_container) {

              if (!dataInitialized) {
                return;
              }

              // A new popup is built on each tap, seeded with the current period and the selected
              // index.
              indicatorPopup = new IntervalPopup(AppStateHelper.appContext,
                  chartViewModel.getPeriodLiveData().getValue(),
                  viewModelOwner);
              indicatorPopup
                  .setSelectedIndex(chartViewModel.getSelectedIndex());

              indicatorPopup.setOutsideTouchable(false);
              // Width is density scale × 90 × densityMultiplier, e.g. 2.0 × 90 × 1.0 = 180 px; the
              // trade-period popup uses 100 instead of 90.
              indicatorPopup.setWidth((int) (AppStateHelper.getDensityScale() * 90.0F * AppStateHelper.densityMultiplier));
              indicatorPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
              chartScaler.scaleView(indicatorPopup.getContentView());
              indicatorPopup.showAsDropDown(v);
              // The highlight marks the open popup; its dismiss listener restores the normal color
              // read from the theme attributes in onCreateView.
              indicatorHighlight.setBackgroundColor(highlightColor);
              indicatorPopup
                  .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                      indicatorHighlight.setBackgroundColor(normalColor);
                    }
                  });

            } else if (v.getId() == IdRes.tradePeriod_container) {

              if (!dataInitialized) {
                return;
              }

              tradePeriodPopup = new TradePeriodPopup(AppStateHelper.appContext,
                  chartViewModel.getMarketSession()
                      .getValue(),
                  viewModelOwner);
              tradePeriodPopup.setOutsideTouchable(false);
              tradePeriodPopup.setWidth(
                  (int) (AppStateHelper.getDensityScale() * 100.0F * AppStateHelper.densityMultiplier));
              tradePeriodPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
              chartScaler.scaleView(tradePeriodPopup.getContentView());
              tradePeriodPopup.showAsDropDown(v);
              tradePeriodHighlight.setBackgroundColor(highlightColor);
              tradePeriodPopup
                  .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                      tradePeriodHighlight.setBackgroundColor(normalColor);
                    }
                  });

            } else if (v.getId() == IdRes.chartTypeContainer) {

              if (!dataInitialized) {
                return;
              }

              chartTypePopup = new DialogHolder(
                  AppStateHelper.appContext,
                  (ChartShape) chartViewModel.getHistoryLiveData().getValue(),
                  viewModelOwner);

              chartTypePopup.setOutsideTouchable(false);
              chartTypePopup.setWidth(
                  (int) (AppStateHelper.getDensityScale() * 90.0F * AppStateHelper.densityMultiplier));
              chartTypePopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
              chartScaler.scaleView(chartTypePopup.getContentView());
              chartTypePopup.showAsDropDown(v);
              chartTypeHighlight.setBackgroundColor(highlightColor);
              chartTypePopup
                  .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                      chartTypeHighlight.setBackgroundColor(normalColor);
                    }
                  });

            } else if (v.getId() == IdRes.btn_indicator) {

              if (!dataInitialized) {
                return;
              }

              // Built from the current theme (light if none) and the saved options. On dismiss,
              // the saved options are re-read and applied, which rebuilds indicators only where
              // the lists changed.
              settingsPopup =
                  new ConfigurationPopup.Builder(context,
                      chartLayoutManager.getTheme() != null ? chartLayoutManager.getTheme()
                          : ChartThemes.lightTheme())

                      .setIndicatorTiOptions(
                          chartConfigHelper.getVisibleSubOptions(context))
                      .setMainColumnCount(1)
                      .setSubColumnCount(1)
                      .setSpacing(0)
                      .setMaxItemCount(4)
                      .setMainTiOptions(chartConfigHelper.getMainOptions(context))
                      .setSubTiOptions(chartConfigHelper.getSubOptions(context))

                      .setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                          onMainChartTiOptionsApplied(
                              chartConfigHelper.getMainOptions(context));

                          onSubChartTiOptionsApplied(
                              chartConfigHelper.getSubOptions(context));
                        }
                      })
                      .setTiOptionsListener(FullChartFragment.this)
                      .build();

              settingsPopup.showAtCenter(rootView);

            } else if (v.getId() == IdRes.btn_ti_item) {
              // hidden button, no action
            } else if (v.getId() == IdRes.refresh) {

              refresh();

            } else if (v.getId() == IdRes.exit) {

              // Only a ChartActivity host can close the chart; any other host ignores the tap.
              if (getActivity() != null && getActivity() instanceof ChartActivity) {
                ((ChartActivity) getActivity()).exitChart();
              }
            }

          }

        };
    searchButton.setOnClickListener(listener);
    codeView.setOnClickListener(listener);
    intervalLabel.setOnClickListener(listener);
    chartTypeLabel.setOnClickListener(listener);
    indicatorLabel.setOnClickListener(listener);
    tradePeriodLabel.setOnClickListener(listener);
    hiddenButton.setOnClickListener(listener);
    refreshIcon.setOnClickListener(listener);
    themeToggle.setOnClickListener(listener);
    exitIcon.setOnClickListener(listener);
  }

  private String updateRequestCode;

  /**
   * Leaves the field null for US codes, for SH. and SZ. stocks and for empty stock codes. Other
   * stocks keep their own code, and indexes and futures take the request code from
   * InstrumentNames.
   */
  private void updateRequestCode(String code, QuoteRequests.RequestState type) {
    updateRequestCode = null;
    if (!CompInfoUtil.isUsCode(code)) {
      if (QuoteRequests.RequestState.Stock.equals(type)) {
        if (!TextUtils.isEmpty(code) && (!code.startsWith("SH.") && !code.startsWith("SZ."))) {
          updateRequestCode = code;
        }
      } else {
        updateRequestCode = InstrumentNames.requestCode(code, type);
      }
    }
  }

  /**
   * Passed to chartDataAdapter.updateChartData as the transform. For the current symbol it merges
   * the quote fields into existing chart data and updates the change, or stores the field map in
   * the ViewModel when no chart data exists yet; other symbols leave the data as is. The result
   * always carries Boolean.TRUE.
   */
  private ValuePair handleQuoteResult(
      NamedStore storeItem, String compositeKey, Map data, ChartDataContainer chartData) {
    if (chartViewModel.getSymbolLiveData().getValue().equals(storeItem.getName())) {
      if (chartData != null) {
        chartData = QuoteUpdater.update(
            chartData,
            "default",
            chartViewModel.getSymbolLiveData().getValue(),
            compositeKey,
            data, false);
        chartViewModel.updateChange(chartData);
      } else {
        chartViewModel.addFieldMap(data);
      }
    }

    return new ValuePair(chartData, Boolean.TRUE);
  }

  /**
   * Runs for each new symbol. It sets the instrument type and stream flag, re-points the toolbar
   * quote, shows the trade-period highlight only for US symbols with extended hours enabled, and
   * switches the US session shading. It then adapts indicators, price step, precision and decimal
   * pattern before updating the labels. A refresh is requested only when adjustFuturePeriod
   * returns false.
   */
  private void onCodeChanged(String code) {
    QuoteRequests.RequestState type = QuoteRequests.getRequestState(code);
    chartViewModel.setInstrumentType(type);

    chartViewModel.setStreamEnabled(
        isRealtimeEnabled(code, type));

    if (chartMenu != null) {
      chartMenu.subscribeQuote();
      chartMenu.setSymbol(code);
      chartMenu.requestQuote();
    }

    boolean isUs = CompInfoUtil.isUsCode(code);
    tradePeriodHighlight.setVisibility((SettingHelper
        .showExtendedHours && isUs) ? View.VISIBLE : View.GONE);
    chartViewModel.getBusyLiveData().setValue(isUs);

    boolean isForex = CompInfoUtil.isForex(code);
    chartConfigHelper.setFilterEnabled(isForex);
    removeUnsupportedIndicators();
    // Forex moves in steps of 0.000001, everything else in steps of 0.001.
    layerChartView.setMinPriceStep(isForex ? .000001 : .001, false);
    // Automatic precision is off only for non-forex, non-US stocks, which keep the fixed
    // three-decimal pattern.
    if (type == QuoteRequests.RequestState.Stock &&
        !CompInfoUtil.isForex(code) &&
        !CompInfoUtil.isUsCode(code)) {
      layerChartView.setAutoPrecision(false, false);
    } else {
      layerChartView.setAutoPrecision(true, false);
    }
    String decimalPattern = decimalPatternFor(code, type);
    this.priceFormat = new DecimalFormat(decimalPattern);
    layerChartView.setDecimalPattern(decimalPattern, true);

    updateNameLabels(chartViewModel.getSymbol(), type);

    if (!chartViewModel.adjustFuturePeriod()) {
      requestRefreshData();
    }
  }

  /**
   * Daily and longer periods force the CORE session. For US symbols the session observer then sees
   * CORE and refreshes, so no second request is made here; non-US symbols are ignored by that
   * observer and refresh here. Other periods, or a session already at CORE, refresh directly.
   */
  private void onIntervalChanged(ChartPeriod period) {
    chartViewModel.adjustFuturePeriod();
    updateIntervalLabel(period);
    // Setting the busy value again rebuilds the shaded zones for the new period, since the zone
    // store takes the current period.
    chartViewModel.getBusyLiveData().setValue(
        CompInfoUtil.isUsCode(
            chartViewModel.getSymbolLiveData().getValue()));

    if (period.isDailyOrAbove()
        && chartViewModel.getMarketSession()
        .getValue() != TradePeriod.CORE) {
      chartViewModel.getMarketSession().setValue(TradePeriod.CORE);
      if (!CompInfoUtil.isUsCode(
          chartViewModel.getSymbolLiveData().getValue())) {
        requestRefreshData();
      }
    } else {
      requestRefreshData();
    }
  }

  /**
   * Sub charts get a copy of the config with the time axis hidden, so only the main chart draws
   * it.
   */
  private void applyChartLayoutConfig(ChartLayoutConfig config) {
    if (config == null) {
      return;
    }
    layerChartView.setChartLayoutConfig(config);

    for (SubChartView subChart
        : (Collection<SubChartView>) subChartViews.values()) {
      subChart.setChartLayoutConfig(
          new ChartLayoutConfig.Builder(config)
              .setShowTimeAxis(false)
              .build());
    }
  }

  private void onChartTypeChanged(ChartShape history) {
    updateChartTypeLabel(history);
    layerChartView.setShape(history);
  }

  private void reloadMarketData() {
    chartViewModel.attachContext(context);
  }

  /**
   * The data adapter always gets the main and sub options together, main first; only the group
   * that changed is rebuilt in the views.
   */
  private void refreshIndicators(IndicatorGroup panel) {

    List indcatorList = new ArrayList();
    indcatorList.addAll(mainIndicators);
    indcatorList.addAll(subIndicators);
    chartDataAdapter.setIndicators(indcatorList, true);

    if (panel == IndicatorGroup.MAIN) {
      setMainIndicators(mainIndicators);
    } else if (panel == IndicatorGroup.SUB) {
      buildSubChartViews(subIndicators);
    }

  }

  /**
   * In portrait, the small and large sizes are both forced to 12 before use. The delay label is
   * two below the medium size, e.g. 13 gives 11, and the footer is 43 high in landscape and 86 in
   * portrait.
   */
  private void applyTextSizes(View v) {
    if(!landscapeMode){
      textSizeSmall = 12;
      textSizeLarge = 12;
    }
    AppStateHelper.setTextSizeScaled(codeView, textSizeMedium);
    AppStateHelper.setTextSizeScaled(nameView, textSizeMedium);
    AppStateHelper.setTextSizeScaled((TextView) v.findViewById(IdRes.indicatorLabel), textSizeSmall);
    AppStateHelper.setTextSizeScaled(themeLabel, textSizeLarge);
    AppStateHelper.setTextSizeScaled((TextView) v.findViewById(IdRes.intervalLabel), textSizeSmall);
    AppStateHelper.setTextSizeScaled(intervalLabel, textSizeLarge);
    AppStateHelper.setTextSizeScaled((TextView) v.findViewById(IdRes.chartTypeLabel), textSizeSmall);
    AppStateHelper.setTextSizeScaled(chartTypeLabel, textSizeLarge);
    AppStateHelper.setTextSizeScaled((TextView) v.findViewById(IdRes.indicatorMainTypeLabel), textSizeSmall);
    AppStateHelper.setTextSizeScaled(indicatorLabel, textSizeLarge);
    AppStateHelper.setTextSizeScaled((TextView) v.findViewById(IdRes.tradePeriodLabel), textSizeSmall);
    AppStateHelper.setTextSizeScaled(tradePeriodLabel, textSizeLarge);
    AppStateHelper.setTextSizeScaled((TextView) v.findViewById(IdRes.delayDemoLabel), textSizeMedium - 2);
    AppStateHelper.setViewSize(refreshIcon, 30, 30);
    AppStateHelper.setViewSize(exitIcon, 25, 25);
    AppStateHelper.setViewSize(editIcon, 25, 25);
    AppStateHelper.setViewSize(pickerIcon, 25, 25);
    if (landscapeMode) {
      AppStateHelper.setViewSize(footerView, ViewGroup.LayoutParams.MATCH_PARENT, 43);
    } else {
      AppStateHelper.setViewSize(footerView, ViewGroup.LayoutParams.MATCH_PARENT, 86);
    }
  }

  /**
   * Clears the given bundle and writes the symbol, its interval key, the instrument type and the
   * trade-period id. restoreFromPrefs reads "code", "interval", "trade_period" and "type" back
   * from the bundle it is given.
   */
  private void saveState(Bundle state) {

    if (state == null) {
      state = new Bundle();
    } else {
      state.clear();
    }

    if (chartViewModel != null) {
      if (chartViewModel.getSymbolLiveData() != null
          && chartViewModel.getPeriodLiveData() != null) {
        state.putString("code",
            chartViewModel.getSymbolLiveData().getValue());
        state.putString("interval",
            CompInfoUtil.buildIntervalKey(
                chartViewModel.getSymbolLiveData().getValue(),
                chartViewModel.getPeriodLiveData().getValue()));
      }
      state.putSerializable("type",
          chartViewModel.getInstrumentType());
      if (chartViewModel.getMarketSession() != null &&
          chartViewModel.getMarketSession().getValue() != null) {
        state.putSerializable("trade_period",
            chartViewModel.getMarketSession()
                .getValue().getId());
      }
    }
  }

  /**
   * Runs after the load thread's restoreFromPrefs and on each resume once initialized: the toolbar
   * re-requests its quote and the chart data is reloaded.
   */
  final void restoreState() {
    if (chartMenu != null) {
      chartMenu.setSymbol(chartViewModel.getSymbolLiveData().getValue());
      chartMenu.requestQuote();
    }
    requestRefreshData();
  }

  /**
   * Applies to portrait only; the dark colors are the defaults and only "Light" replaces them.
   */
  private void applyThemeColors(String styleName) {

    if (landscapeMode) {
      return;
    }

    int dateBackColor = Color.rgb(26, 57, 85);
    int textColor = Color.rgb(255, 255, 255);
    int blockBackgroundColor = Color.rgb(51, 51, 51);
    int valueColor = Color.rgb(0, 207, 235);
    int labelColor = Color.rgb(255, 255, 255);

    if ("Light".equals(styleName)) {
      dateBackColor = Color.rgb(177, 239, 255);
      textColor = Color.rgb(0, 0, 0);
      blockBackgroundColor = Color.rgb(242, 242, 242);
      valueColor = Color.rgb(0, 122, 255);
      labelColor = Color.rgb(0, 0, 0);
    }

    dateView.setBackgroundColor(dateBackColor);
    ohlcRow.setBackgroundColor(blockBackgroundColor);
    dateView.setTextColor(textColor);
    openLabel.setTextColor(labelColor);
    highLabel.setTextColor(labelColor);
    lowLabel.setTextColor(labelColor);
    closeLabel.setTextColor(labelColor);
    highValue.setTextColor(valueColor);
    lowValue.setTextColor(valueColor);
    openValue.setTextColor(valueColor);
    closeValue.setTextColor(valueColor);
  }

  /**
   * True hides the name, code and edit icon while the search popup covers them, and false shows
   * them again; the picker icon stays hidden in both cases.
   */
  private void setOverlayVisible(boolean overlay) {

    if (overlay) {
      pickerIcon.setVisibility(View.GONE);
      nameView.setVisibility(View.GONE);
      codeView.setVisibility(View.GONE);
      editIcon.setVisibility(View.GONE);

    } else {
      String code;
      if (chartViewModel.getSymbolLiveData() != null) {
        code = chartViewModel.getSymbolLiveData().getValue();
      }
      pickerIcon.setVisibility(View.GONE);
      nameView.setVisibility(View.VISIBLE);
      codeView.setVisibility(View.VISIBLE);
      editIcon.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Each call starts a new DataLoadThread and replaces the reference held in loadThread.
   */
  private void loadAsync(final Bundle savedInstance) {
    loadThread = new DataLoadThread(this, savedInstance);
    loadThread.start();
  }

  /**
   * Seeds the ViewModel from defaults, chart prefs and a saved bundle, in rising priority. It must
   * run on the main thread, since it calls setValue; DataLoadThread posts it through uiHandler.
   */
  final void restoreFromPrefs(Bundle savedInstance) {

    String code = "1";
    String interval = "I5";
    TradePeriod period = TradePeriod.ALL;
    String historyType = ChartShape.CANDLE_STICK.getKey();

    ChartShape t = ChartShape.CANDLE_STICK;

    // Prefs may hold older chart-type names. The switch maps them to ChartShape keys and leaves
    // other values for fromKey.
    interval = AppStateHelper.getChartPrefs().getString("whichTIIntervalChartSelect", interval);
    historyType = AppStateHelper.getChartPrefs().getString("whichChartMainTypeSelect", historyType);
    int tradePeriodId = AppStateHelper.getChartPrefs().getInt("whichTradePeriodSelect", period.getId());
    if (!TextUtils.isEmpty(historyType)) {
      switch (historyType) {
        case "Candle":
          historyType = t.getKey();
          break;
        case "Line":
          historyType = ChartShape.LINE.getKey();
          break;
        case "Area":
          historyType = ChartShape.AREA.getKey();
          break;
        case "HighLow":
          historyType = ChartShape.BAR.getKey();
          break;
      }
    }
    chartId = "TI-Chart1";
    chartSettings = IndicatorPrefs.loadIndicators(chartId, AppStateHelper.getChartPrefs());

    QuoteRequests.RequestState type = null;
    if (savedInstance != null) {
      String savedCode = savedInstance.getString("code");
      if (savedCode != null) {
        code = savedCode;
      }
      String savedInterval = savedInstance.getString("interval");
      if (savedInterval != null) {
        interval = savedInterval;
      }
      if (savedInstance.containsKey("trade_period")) {
        tradePeriodId = savedInstance.getInt("trade_period");
      }
      if (savedInstance.containsKey("type")) {
        type = (QuoteRequests.RequestState) savedInstance.getSerializable("type");
      }
      // Cleared after reading, so the same bundle cannot override prefs on a later load.
      savedInstance.clear();
    }

    if (type == null) {
      type = QuoteRequests.getRequestState(code);
    }

    // A future code with a dot after its first character is converted to a future symbol.
    // Otherwise the code itself is the symbol, and the displayed code is derived from it.
    if (QuoteRequests.RequestState.Future.equals(type)) {
      if (code.indexOf(".") > 0) {
        chartViewModel.setSymbol(
            QuoteRequests.toFutureSymbol(code));
      } else {
        chartViewModel.setSymbol(code);
        code = QuoteRequests.toFutureCode(
            chartViewModel.getSymbol());
      }
    } else {
      chartViewModel.setSymbol(code);
    }

    ChartPeriod interval1 =
        ChartPeriod.fromKey(interval);

    // These setValue calls fire the symbol and period observers at once. dataInitialized is still
    // false, so their requestRefreshData calls return early, and the single data request comes
    // from restoreState, posted after this method.
    chartViewModel.getSymbolLiveData().setValue(code);
    chartViewModel.getPeriodLiveData().setValue(interval1);

    TradePeriod trade =
        TradePeriod.fromId(tradePeriodId);

    chartViewModel.getMarketSession().setValue(trade);

    // Unknown keys fall back to the candlestick shape.
    if (ChartShape.fromKey(historyType) != null) {
      chartViewModel.getHistoryLiveData().setValue(ChartShape.fromKey(historyType));
    } else {
      chartViewModel.getHistoryLiveData().setValue(t);
    }
    updateRequestCode(chartViewModel.getSymbol(), chartViewModel.getInstrumentType());
    dataInitialized = true;
  }

  /**
   * Applies only to forex symbols: any active OBV or VOL sub option is deactivated, and each
   * change is saved. If no sub option is active afterwards, the option at index 4 is activated,
   * which needs at least five sub options. Any change is saved and the sub charts are rebuilt.
   */
  private void removeUnsupportedIndicators() {

    if (chartViewModel == null || !CompInfoUtil
        .isForex(chartViewModel.getSymbolLiveData().getValue())) {
      return;
    }

    List ti = this.subIndicators;
    if (ti == null) {
      return;
    }
    String[] tiNames = {"OBV", "VOL"};

    boolean found = false;
    boolean allInactive = true;
    for (TiOptionBase option : (List<TiOptionBase>) ti) {
      for (String name : tiNames) {
        if (name.equals(option.getName())) {
          if (option.getBaseState().isActive()) {
            option.getBaseState().setActive(false);
            found = true;
            onSubChartTiChanged(option);
          }
          // A name matched, so the remaining names need not be checked.
          break;
        }
      }
      if (option.getBaseState().isActive()) {
        allInactive = false;
      }
    }
    if (allInactive) {
      found = true;
      ((TiOptionBase) this.subIndicators.get(4)).getBaseState().setActive(true);
      onSubChartTiChanged((TiOptionBase) this.subIndicators.get(4));
    }
    if (found) {
      chartConfigHelper.saveSubOptions(context, this.subIndicators);
      refreshIndicators(IndicatorGroup.SUB);
    }
  }

  /**
   * Only active options reach the main chart.
   */
  private void setMainIndicators(List options) {

    List indicators = new ArrayList();
    for (StateTiOption option : (List<StateTiOption>) options) {
      if (option.getOptionState().isActive()) {
        indicators.add(option);
      }
    }
    layerChartView.setTiOptions(indicators);
  }

  /**
   * Rebuilds every sub chart from scratch. The map and container are cleared, options are sorted
   * by the position of their name in the saved order, and each active option gets a SubChartView
   * that shares the main chart's adapters and layout manager.
   */
  private void buildSubChartViews(List options) {

    List newTiList = new ArrayList();
    if (options != null) {
      newTiList.addAll(options);
    }

    subChartViews.clear();
    subChartContainer.removeAllViews();
    Collections.sort(
        newTiList,
        new Comparator() {
          List order =
              chartConfigHelper.getSavedSubOptions(context);

          public int compareOptions(TiOptionBase o1, TiOptionBase o2) {
            // Names missing from the saved order, and null options, get -1 and sort first. For
            // example, positions 2 and 0 give 2 − 0 = 2, so the first option sorts after the
            // second.
            return (o1 == null ? -1 : order.indexOf(o1.getName()))
                - (o2 != null ? order.indexOf(o2.getName()) : -1);
          }

          @Override
          public int compare(Object o1, Object o2) {
            return compareOptions((TiOptionBase) o1, (TiOptionBase) o2);
          }
        }
    );
    int count = 0;
    for (Object o : newTiList) {
      TiOptionBase option = (TiOptionBase) o;
      if (option.getBaseState().isActive()) {
        SubChartView subChart = new SubChartView(context);
        // Each sub chart is 15% of AppStateHelper.screenWidth in landscape or screenHeight in portrait,
        // e.g. 1000 gives 150 px.
        subChart.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            landscapeMode ?
                (int) (AppStateHelper.screenWidth * 0.15f) :
                (int) (AppStateHelper.screenHeight * 0.15f)));
        subChart.setChartDataAdapter(chartDataAdapter);
        subChart.setChartTouchAdapter(chartTouchAdapter);
        subChart.setChartLayoutManager(chartLayoutManager);
        subChart.setTiOption(option);
        if (chartViewModel.getChartSeriesLiveData().getValue() != null) {
          subChart.setChartLayoutConfig(
              new ChartLayoutConfig.Builder(
                  (ChartLayoutConfig) chartViewModel
                      .getChartSeriesLiveData().getValue())
                  .setShowTimeAxis(false)
                  .build());
        }

        subChartContainer.addView(subChart);
        subChartViews.put(option, subChart);

        count++;
      }
    }

    LinearLayout.LayoutParams mainChartParams =
        (LinearLayout.LayoutParams) layerChartView.getLayoutParams();
    LinearLayout.LayoutParams chartScrollViewParams =
        (LinearLayout.LayoutParams) chartScrollView.getLayoutParams();
    // There is nothing to size when either view lacks LinearLayout params.
    if (mainChartParams == null || chartScrollViewParams == null) {
      return;
    }
    // With more than two sub charts, the main chart and the scroll view share the remaining height
    // equally by weight. With two or fewer, the scroll view wraps its content and the main chart
    // fills the rest.
    if (count > 2) {
      mainChartParams.height = 0;
      mainChartParams.weight = 1;
      chartScrollViewParams.height = 0;
      chartScrollViewParams.weight = 1;
    } else {
      //auto adjust
      mainChartParams.height = 0;
      mainChartParams.weight = 1;
      chartScrollViewParams.weight = 0;
      chartScrollViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
  }

  /**
   * Reloads missing reference data like DataLoadThread, then calls refresh instead of restoring
   * state. Here the missing scan covers only requiredCodes, and US codes are requested only with
   * US access. The trade days are not requested, but isDataReady still checks them, so the loop
   * waits until they are filled elsewhere or loading is cancelled.
   */
  @Override
  public void reloadContent() {

    super.reloadContent();
    loadThread = new Thread() {

      @Override
      public void run() {

        boolean allLoaded = true;
        boolean lastPriceLoaded = false;
        boolean closePriceLoaded = false;
        String requestCode_37 = "";
        String requestCode_37US = "";
        for (String c : requiredCodes) {
          if (!AppStateHelper.uniqueCodes.contains(c)) {
            allLoaded = false;
            if ("index_json".equals(c)) {
              lastPriceLoaded = true;
            } else if ("future_json".equals(c)) {
              closePriceLoaded = true;
            } else if (c.contains("_US")) {
              requestCode_37US += c.replace("_US", "") + ",";
            } else {
              requestCode_37 += c + ",";
            }
          }
        }

        if (!allLoaded) {

          FullChartFragment.LoadErrorListener errorListener = new FullChartFragment.LoadErrorListener();
          if (!TextUtils.isEmpty(requestCode_37)) {
            RequestCommand
                .requestCodeData(
                    null,
                    errorListener,
                    AppStateHelper.getString(StringRes.commonListRes),
                    requestCode_37);
          }
          if (AccountState.hasUsAccess()) {
            if (!TextUtils
                .isEmpty(requestCode_37US)) {
              CoreConnectionManager.getInstance().getOrCreateCore()
                  .subscribeQuoteInternal(
                      UsCacheKeys.us458CodePrefix + "chart",
                      new SnapshotDataHandler(),
                      Market.US_CORE,
                      ApiModelRegistry.getApiModel("commonList"),
                      MarketDataUtils
                          .splitToList(requestCode_37US, ","),
                      new HashMap<>(),
                      0);
            }
          }
          if (lastPriceLoaded) {
            AppInitializer
                .getDataBundle().requestIndexJson(errorListener);
          }
          if (closePriceLoaded) {
            AppInitializer
                .getDataBundle().requestFutureJson(errorListener);
          }

          allLoaded = isDataReady();

          while (!allLoaded && !requestCancelled) {
            try {
              Thread.sleep(500);
              allLoaded = isDataReady();
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        }

        if (allLoaded) {
          uiHandler.post(new Runnable() {
            @Override
            public void run() {
              refresh();
            }
          });
        }
      }
    };
    loadThread.start();
  }

  /**
   * Handles quote responses. When RefreshContentFragment.codeFieldMapping is empty, the current
   * symbol and its interval key are registered first. Every store's fields go to the toolbar, but
   * only a store for the current symbol that carries data under its interval key updates the
   * chart. A failing store is printed and skipped, and pending batched quotes are flushed at the
   * end.
   */
  @Override
  public void _refresh(List responses) {

    if (responses.size() > 0) {
      if (chartViewModel.getSymbolLiveData() != null &&
          RefreshContentFragment.codeFieldMapping.isEmpty()) {
        ArrayList code = new ArrayList(1);
        ArrayList combinedCodes = new ArrayList(1);
        code.add(chartViewModel.getSymbolLiveData().getValue());
        combinedCodes
            .add(CompInfoUtil.buildIntervalKey(
                chartViewModel.getSymbolLiveData().getValue(),
                chartViewModel.getPeriodLiveData().getValue()));
        AppStateHelper.buildCodeMapping(combinedCodes, false, code);
      }

      for (QuoteItem r : (List<QuoteItem>) responses) {

        if (!(r instanceof ItemContainer)) {
          continue;
        }

        ItemContainer response = (ItemContainer) r;
        if (response.getCount() <= 0) {
          continue;
        }

        for (NamedStore store :
            (List<NamedStore>) response.getItems()) {

          String dataCode = store.getName();
          if (chartMenu != null) {
            chartMenu.updateStockQuote(dataCode, store.getAttributes());
          }
          if (dataCode == null || !dataCode.equals(chartViewModel.getSymbolLiveData().getValue())) {
            continue;
          }

          Map data = store.getAttributes();
          try {
            String compositeKey =
                CompInfoUtil.buildIntervalKey(store.getName(),
                    chartViewModel.getPeriodLiveData().getValue());
            if (data.get(compositeKey) != null) {
              chartDataAdapter.updateChartData(
                  chartData ->
                      handleQuoteResult(
                          store,
                          compositeKey,
                          data,
                          chartData));
            }

          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      QuoteBatchProcessor.flushPending();
    }
  }

  @Override
  public void _refreshUI(Message msg) {
    // Message 1 carries a name for the name label; a null name shows an empty label.
    if (msg.what == 1) {
      String name = (String) msg.obj;
      nameView.setText(name != null ? name : "");
    }
  }

  @Override
  public void onSubChartTiOptionsChanged(List options) {
    chartConfigHelper.saveSubOptions(context, options);
  }

  @Override
  public kotlin.Pair getSelectedTiOptions() {
    return new kotlin.Pair(
        chartConfigHelper
            .copyMainOptions(),
        chartConfigHelper
            .copySubOptions());
  }

  /**
   * Not being logged in, or a null code, means delayed data. SH. and CSI. codes need Shanghai
   * rights, SZ.0, SZ.3 and SZSE. codes need Shenzhen rights, and US codes need US rights.
   * Everything else, e.g. an "SZ.2" code, falls to the Hong Kong check, where futures also need
   * isFeature7100.
   */
  public boolean isRealtimeEnabled(String code, QuoteRequests.RequestState type) {
    if (!AppStateHelper.isLogin) {
      return false;
    }
    if (code == null) {
      return false;
    }
    if (code.startsWith("SH.") || code.startsWith("CSI.")) {
      return AccountState.hasShanghaiRealtime();
    }
    if (code.startsWith("SZ.0") || code.startsWith("SZ.3") || code.startsWith("SZSE.")) {
      return AccountState.hasShenzhenRealtime();
    }
    if (CompInfoUtil.isUsCode(code)) {
      return AccountState.hasUsRealtime();
    }
    return AccountState.hasHkRealtime()
        && (type != QuoteRequests.RequestState.Future
        || AuthenticationUtils
        .isFeature7100());
  }

  @Override
  public void onMainChartTiOptionsChanged(List options) {
    chartConfigHelper.saveMainOptions(context, options);
  }

  /**
   * Does nothing before restoreFromPrefs has run. Otherwise it posts the loading flag, asks the
   * ViewModel to load the chart and reattaches the context for market data.
   */
  public void requestRefreshData() {

    if (!dataInitialized) {
      return;
    }

    chartViewModel.getLoadingLiveData().postValue(Boolean.TRUE);
    chartViewModel
        .loadChart(context, AppStateHelper.getDefaultQuoteCode());
    reloadMarketData();
  }

  @Override
  public void onMainChartTiChanged(StateTiOption option) {
    if (chartConfigHelper != null) {
      chartConfigHelper.saveMainOption(context, option);
    }
  }

  /**
   * Called by the search popup with the chosen symbol. The symbol is set at once, and
   * codeChangedByUser keeps the new labels on dismiss; futures are shown by their future code.
   * postValue hands the code to the main thread, so onCodeChanged runs on a later main-thread pass
   * rather than inside this call.
   */
  @Override
  public void onSelect(String code, QuoteRequests.RequestState type, StockStruct... extras) {

    chartViewModel.setSymbol(code);
    codeChangedByUser = true;

    AppStateHelper.trackEvent("Quote", "FullChart_Chg code");
    updateRequestCode(chartViewModel.getSymbol(), type);
    String newCode = code;
    if (QuoteRequests.RequestState.Future.equals(type)) {
      code =
          QuoteRequests.toFutureCode(
              newCode);
    }
    chartViewModel.refreshChart();
    chartViewModel.getSymbolLiveData().postValue(code);
  }

  @Override
  public void onMainChartTiOptionsApplied(List options) {

    // An equal list means nothing changed, so the rebuild is skipped. Otherwise the working list
    // is refilled with each option's copy() and the main indicators are redrawn; the sub version
    // below does the same for sub charts.
    if (mainIndicators.equals(options)) {
      return;
    }
    mainIndicators.clear();
    for (Object o : options) {
      StateTiOption option = (StateTiOption) o;
      mainIndicators.add((StateTiOption) option.copy());
    }
    refreshIndicators(IndicatorGroup.MAIN);
  }

  @Override
  public void onSubChartTiOptionsApplied(List options) {

    if (subIndicators.equals(options)) {
      return;
    }
    subIndicators.clear();
    for (Object o : options) {
      TiOptionBase option = (TiOptionBase) o;
      subIndicators.add((TiOptionBase) option.copy());
    }
    refreshIndicators(IndicatorGroup.SUB);
  }

  /**
   * Sets the code and name labels and the refresh icon, which is shown only when data is not
   * realtime. US codes take names from the first extra or from a US core name subscription. Stocks
   * show a formatted code and load the name by request, and indexes and futures read both from
   * InstrumentNames. Other types leave the labels as they were.
   */
  protected void updateNameLabels(
      String code, QuoteRequests.RequestState type,
      StockStruct... extras) {

    if (type == null) {
      type = QuoteRequests.getRequestState(code);
    }
    if (isRealtimeEnabled(code, type)) {
      refreshIcon.setVisibility(View.GONE);
    } else {
      refreshIcon.setVisibility(View.VISIBLE);
    }

    codeView.setVisibility(View.VISIBLE);
    if (CompInfoUtil.isUsCode(code)) {
      if (extras != null && extras.length > 0) {
        StockStruct s = extras[0];
        codeView.setText(s.getNameSc());
        nameView.setText(s.getLocalizedName());
      } else {
        codeView.setText(WatchlistHelper.getUsDisplayCode(code));
        UsDataEventListener listener = new UsDataEventListener() {

          private void updateName(String text) {
            nameView.setText(text);
          }

          @Override
          public void onResult(DataEvent event) {
            // Only map data is handled. Entries without any of the three name fields are skipped,
            // and a name is shown only for the current symbol, posted to the handler.
            if (event.getData() == null || !(event.getData() instanceof Map)) {
              return;
            }

            Map<String, Map<String, Object>> dataMap = (Map) event.getData();
            Set<String> codeKeys = dataMap.keySet();
            boolean rawMode = UsCoreHelper.isRawFieldMode();

            for (String usCode : codeKeys) {
              Map<String, Object> codeDataMap = dataMap.get(usCode);
              if (!codeDataMap.containsKey(UsCoreHelper.toFieldId("2", rawMode))
                  && !codeDataMap.containsKey(UsCoreHelper.toFieldId("3", rawMode))
                  && !codeDataMap.containsKey(UsCoreHelper.toFieldId("4", rawMode))) {
                continue;
              }
              String name = AppStateHelper.pickUsLocalizedText(
                  codeDataMap.get(UsCoreHelper.toFieldId("2", rawMode)),
                  codeDataMap.get(UsCoreHelper.toFieldId("3", rawMode)),
                  codeDataMap.get(UsCoreHelper.toFieldId("4", rawMode)));
              if (usCode.equals(chartViewModel.getSymbol())) {
                uiHandler.post(() -> updateName(name));
              }
            }
          }
        };

        CoreConnectionManager.getInstance().getOrCreateCore()
            .subscribeQuoteInternal(
                UsCacheKeys.usStockNameKey,
                listener, Market.US_CORE,
                ApiModelRegistry
                    .getApiModel(QuoteCacheKeys.stockNameKey),
                Arrays.asList(new String[]{code}),
                new HashMap<>(),
                0);
      }
    } else {

      if (QuoteRequests.RequestState.Stock.equals(type)) {
        codeView.setText(StringUtil.formatCode(code, 5));
        RequestCallback callback = new RequestCallback(code) {

          @Override
          public void onResult(Object response) {
            onNamesLoaded((List) response);
          }

          public void onNamesLoaded(List names) {
            String requested = this.code;
            // A response for a symbol that is no longer current is dropped. The name is the text
            // after the first "|", e.g. "A|Name" gives "Name"; without a bar, the whole text is
            // used.
            if (requested != null && requested.equals(chartViewModel.getSymbol())) {

              String fullName = RequestCommand.retrieveName(names);
              final String name = fullName.contains("|")
                  ? fullName.substring(fullName.indexOf("|") + 1) : fullName;
              uiHandler.post(
                  new Runnable() {
                    @Override
                    public void run() {
                      nameView.setText(name != null ? name : "");
                    }
                  }
              );

            }
          }
        };

        RequestCommand.getNameData(
            callback::onResult, code);
      } else if (QuoteRequests.RequestState.Index.equals(type)) {
        codeView.setText(InstrumentNames.indexCode(code));
        nameView.setText(InstrumentNames.indexName(code));
      } else if (QuoteRequests.RequestState.Future.equals(type)) {
        codeView.setText(
            InstrumentNames.futureCode(code));
        nameView.setText(
            InstrumentNames.futureName(code));
      }

    }

  }

  /**
   * Registers the data listeners, reads the orientation, resets the loading state, inflates the
   * matching layout, and wires observers, views and listeners. setupObservers runs before the
   * views are found; this works because LiveData only delivers once the fragment is started.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    DataObserverRegistry.register(this, new String[]{"index_json"}, indexChangedListener);
    DataObserverRegistry.register(this, new String[]{"future_json"}, futureChangedListener);

    if (getActivity() != null) {
      // Landscape only when the host requested the sensor-landscape orientation; any other request
      // gives the portrait layout.
      landscapeMode =
          getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    // A new view starts uninitialized and uncancelled, so onResume runs a full load again.
    requiredCodes = new String[]{"37", "18", "43"};
    dataInitialized = false;
    requestCancelled = false;
    AppStateHelper.isWideLayout = false;
    if (searchPopup != null) {
      searchPopup.hideKeyboard();
      searchPopup = null;
    }
    SettingHelper.changeLanOnly(
        AppStateHelper.appContext,
        SettingHelper.globalLan);

    int res;
    if (!landscapeMode) {
      res = LayoutRes.fragment_full_chart_hk;
    } else {
      res = LayoutRes.frag_full_chart;
    }

    View rootView = inflater.inflate(res, container, false);
    this.rootView = rootView;
    context = getContext();

    setupObservers(context);

    footerView = rootView.findViewById(IdRes.fullChart_footer);

    flingScroller = new Scroller(AppStateHelper.appContext);

    TypedArray typedArray =
        AppStateHelper.hostActivity.obtainStyledAttributes(new int[]{AttrRes.font1, AttrRes.bottom});
    // Blue is the fallback when an attribute is missing from the host theme; the array is recycled
    // right after.
    highlightColor = typedArray.getColor(0, Color.BLUE);
    normalColor = typedArray.getColor(1, Color.BLUE);
    typedArray.recycle();

    indicatorHighlight = rootView.findViewById(IdRes.chartIndicatorTypeHighlight);
    chartTypeHighlight = rootView.findViewById(IdRes.chartTypeHighlight);
    tradePeriodHighlight = rootView.findViewById(IdRes.chartTradePeriodHighlight);

    // Runs on every layout pass until the highlight is visible for a US symbol. It then computes a
    // point three quarters across and just below the highlight, e.g. width 80 gives x + 60, and
    // removes itself.
    tradePeriodHighlight.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            if (chartViewModel == null || chartViewModel.getSymbolLiveData() == null ||
                chartViewModel.getSymbolLiveData().getValue() == null) {
              return;
            }
            if (CompInfoUtil.isUsCode(
                chartViewModel.getSymbolLiveData().getValue())
                && tradePeriodHighlight.getVisibility() == View.VISIBLE) {
              int[] location = new int[2];
              tradePeriodHighlight.getLocationInWindow(location);
              location[0] += (int) ((float) tradePeriodHighlight.getWidth() / 4 * 3);
              location[1] += tradePeriodHighlight.getHeight();
              tradePeriodHighlight.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
          }
        }
    );
    codeView = (TextView) rootView.findViewById(IdRes.codeView);
    nameView = (TextView) rootView.findViewById(IdRes.nameView);
    themeLabel = (TextView) rootView.findViewById(IdRes.theme_label);
    searchButton = rootView.findViewById(IdRes.codeName);
    pickerIcon = (ImageView) rootView.findViewById(IdRes.pickerIcon);

    intervalLabel = (TextView) rootView.findViewById(IdRes.interval_container);
    chartTypeLabel = (TextView) rootView.findViewById(IdRes.chartTypeContainer);
    indicatorLabel = (TextView) rootView.findViewById(IdRes.btn_indicator);
    tradePeriodLabel = (TextView) rootView.findViewById(IdRes.tradePeriod_container);
    refreshIcon = (ImageView) rootView.findViewById(IdRes.refresh);
    exitIcon = (ImageView) rootView.findViewById(IdRes.exit);
    editIcon = (ImageView) rootView.findViewById(IdRes.ic_edit);

    hiddenButton = rootView.findViewById(IdRes.btn_ti_item);
    // Kept hidden; its click branch does nothing.
    hiddenButton.setVisibility(View.GONE);

    // Only the views of the inflated layout are looked up. The other set stays null, which the
    // theme and data observers respect by checking landscapeMode.
    if (landscapeMode) {
      ohlcView = (ChartOHLCView) rootView.findViewById(IdRes.ohlcviewLand);
    } else {
      ohlcRow = rootView.findViewById(IdRes.ohlcRow);
      openLabel = (TransTextView) rootView.findViewById(IdRes.openLabel);
      highLabel = (TransTextView) rootView.findViewById(IdRes.highLabel);
      lowLabel = (TransTextView) rootView.findViewById(IdRes.lowLabel);
      closeLabel = (TransTextView) rootView.findViewById(IdRes.closeLabel);
      openLabel.setText(
          AppStateHelper.getString(StringRes.open) + ":");
      highLabel.setText(
          AppStateHelper.getString(StringRes.high) + ":");
      lowLabel.setText(
          AppStateHelper.getString(StringRes.low) + ":");
      closeLabel.setText(
          AppStateHelper.getString(StringRes.close) + ":");
      highValue = (TransTextView) rootView.findViewById(IdRes.highValue);
      lowValue = (TransTextView) rootView.findViewById(IdRes.lowValue);
      openValue = (TransTextView) rootView.findViewById(IdRes.openValue);
      closeValue = (TransTextView) rootView.findViewById(IdRes.closeValue);
      dateView = (TransTextView) rootView.findViewById(IdRes.chartDateText);
    }

    themeToggle = rootView
        .findViewById(IdRes.chart_theme_toggle);

    // Starts with the code and name labels shown.
    setOverlayVisible(false);

    initToolbar(rootView);

    // Scales the root view before it is first drawn, with no follow-up work.
    chartScaler.scaleOnPreDraw(rootView, new Runnable() {
      @Override
      public void run() {
      }
    });
    bindClickListeners();

    // Runs last, since it uses the label fields found above.
    applyTextSizes(rootView);
    return rootView;
  }

  /**
   * Dismisses any open popup so it does not outlive the view, and ends the search popup's thread
   * (onCreateView drops that popup).
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (indicatorPopup != null) {
      if (indicatorPopup.isShowing()) {
        indicatorPopup.dismiss();
      }
      indicatorPopup = null;
    }
    if (tradePeriodPopup != null) {
      if (tradePeriodPopup.isShowing()) {
        tradePeriodPopup.dismiss();
      }
      tradePeriodPopup = null;
    }
    if (chartTypePopup != null) {
      if (chartTypePopup.isShowing()) {
        chartTypePopup.dismiss();
      }
      chartTypePopup = null;
    }
    if (settingsPopup != null) {
      if (settingsPopup.isShowing()) {
        settingsPopup.dismiss();
      }
      settingsPopup = null;
    }
    if (searchPopup != null) {
      searchPopup.searchThread.interrupt();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Cancels any loading loop before the rest of the pause work. The toolbar quote is then
    // re-pointed, the chart loading is reset, the search popup is closed, and state is saved into
    // ChartActivity.extras.
    requestCancelled = true;
    if (chartMenu != null) {
      chartMenu.subscribeQuote();
    }
    chartViewModel.refreshChart();
    if (searchPopup != null) {
      if (searchPopup.isShowing()) {
        searchPopup.hideKeyboard();
        searchPopup.dismiss();
      }
    }

    saveState(ChartActivity.extras);
  }

  @Override
  public void onResume() {
    // The fragment arguments are used as the saved bundle for the first load.
    Bundle eFragmentState = this.getArguments();
    SettingHelper.changeLanOnly(
        AppStateHelper.appContext,
        SettingHelper.globalLan);

    super.onResume();
    AppStateHelper.trackScreen("FullChart");

    // After the first load, only state is restored; otherwise a new load thread starts.
    if (dataInitialized) {
      restoreState();
    } else {
      loadAsync(eFragmentState);
    }
  }

  @Override
  public void onStop() {
    super.onStop();

  }

  /**
   * Periods not listed here leave the label unchanged.
   */
  protected void updateIntervalLabel(ChartPeriod period) {
    Resources r = AppStateHelper.appResources;
    if (period == ChartPeriod.MIN_1) {
      intervalLabel.setText(r.getString(StringRes.interval_1min));
    } else if (period == ChartPeriod.MIN_5) {
      intervalLabel.setText(r.getString(StringRes.interval_5min));
    } else if (period == ChartPeriod.MIN_15) {
      intervalLabel.setText(r.getString(StringRes.interval_15min));
    } else if (period == ChartPeriod.MIN_30) {
      intervalLabel.setText(r.getString(StringRes.interval_30min));
    } else if (period == ChartPeriod.MIN_60) {
      intervalLabel.setText(r.getString(StringRes.interval_60min));
    } else if (period == ChartPeriod.DAY) {
      intervalLabel.setText(r.getString(StringRes.interval_day));
    } else if (period == ChartPeriod.WEEK) {
      intervalLabel.setText(r.getString(StringRes.interval_week));
    } else if (period == ChartPeriod.MONTH) {
      intervalLabel.setText(r.getString(StringRes.interval_month));
    }
  }

  /**
   * Clears the cancel flag first, so a load started here, or one still polling, can finish.
   */
  public void performRequest() {
    this.requestCancelled = false;
    if (dataInitialized) {
      if (chartViewModel != null) {
        chartViewModel.refreshChart();
      }
      requestRefreshData();
    } else {
      loadAsync(
          this.getArguments());
    }
  }

  /**
   * Shapes not listed here leave the label unchanged.
   */
  protected void updateChartTypeLabel(ChartShape t) {
    Resources r = AppStateHelper.appResources;
    if (ChartShape.CANDLE_STICK == t) {
      chartTypeLabel.setText(r.getString(StringRes.chart_type_candle));
    } else if (ChartShape.BAR == t) {
      chartTypeLabel.setText(r.getString(StringRes.chart_type_bar));
    } else if (ChartShape.LINE == t) {
      chartTypeLabel.setText(r.getString(StringRes.chart_type_line));
    } else if (ChartShape.AREA == t) {
      chartTypeLabel.setText(r.getString(StringRes.chart_type_area));
    }
  }

  @Override
  public void refresh() {
    requestRefreshData();
    if (chartMenu != null) {
      chartMenu.requestQuote();
    }
  }

  @Override
  public void onSubChartTiChanged(TiOptionBase option) {
    if (chartConfigHelper != null) {
      chartConfigHelper.saveSubOption(context, option);
    }
  }

  @Override
  public void onQueryChanged(String query) {
    codeView.setText(query);
  }

  /**
   * Any failed request cancels loading, which ends the polling loop without a restore, and posts
   * true on the dataLoadFailed bus key.
   */
  class LoadErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(ResponseError r) {
      requestCancelled = true;
      LiveDataBus
          .getInstance().with(BusKeys.dataLoadFailed).setValue(Boolean.TRUE);
    }
  }

  /**
   * Selects which group refreshIndicators rebuilds in the views.
   */
  private enum IndicatorGroup {
    MAIN, SUB
  }
}
