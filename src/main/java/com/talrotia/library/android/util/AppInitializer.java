package com.talrotia.library.android.util;

import app.futures.ui.IntervalDataCache;
import app.news.NewsHelper;
import app.core.UsCoreHelper;
import app.quote.util.QuoteDataLoader;
import app.quote.util.QuoteKeyUtils;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;
import app.ui.AppLog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowMetrics;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.mq.watchlist.WatchlistPrefs;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.talrotia.library.volley.Response;

import compinfo.CompInfoUtil;

import calendar.TradingCalendar;

import network.ResponseError;

import data.DataManager;

import config.AppConfigHelper;

import market.Market;

import quote.core.ApiModelRegistry;
import quote.core.CoreConnectionManager;
import quote.core.SnapshotDataHandler;
import quote.core.UsCacheKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONObject;

import callback.PushListener;
import listener.StatusListener;

/**
 * AppInitializer — Orchestrates the startup, token request, code list loading, trading day checks
 * and periodic data refreshing for the application.
 */
public abstract class AppInitializer {

  // init flag bit masks
  static final int FLAG_CONTEXT  = 0x01;
  /**
   * Bit flags OR-ed into initFlags as startup steps finish: 0x01 after components load, 0x02 after
   * the index list and token are ready, 0x04 after the token response. The listener gets the
   * combined value.
   */
  static final int FLAG_RELOAD_REQUEST  = 0x02;
  static final int FLAG_POLL_RESPONSE  = 0x04;
  static int initFlags;

  private static StatusListener statusListener;

  private static QuoteDataLoader dataBundle;
  private static DataManager dataManager;

  private static String dataPrefsName          = "108Data";
  private static SharedPreferences dataPrefs   = null;
  private static String tempPrefsName         = "108DataTemp";
  private static SharedPreferences tempPrefs  = null;

  private static Timer refreshTimer = null;
  /**
   * Default refresh period is 60 * 60 * 1000 = 3,600,000 ms, one hour. It is read when the timer
   * is scheduled, so changes only apply to timers started afterwards.
   */
  public static long refreshInterval = 60 * 60 * 1000;

  // load status: -1 = loading, 0 = failed, 1 = success
  private static int loadStatus;

  // ---------------------------------------------------------------------------
  // Public API
  // ---------------------------------------------------------------------------

  /** Creates the data loader and the data manager if either is missing. */
  public static void initDataLoader() {
    // If either object is missing, both are recreated, so an existing loader or manager is
    // replaced rather than kept.
    if (dataBundle == null || dataManager == null) {
      dataBundle = new QuoteDataLoader();
      dataManager = new DataManager();
      dataManager.init();

      dataManager.attachLoader(dataBundle);
    }
  }

  // ---------------------------------------------------------------------------
  // Startup
  // ---------------------------------------------------------------------------

  public static void initialize(FragmentActivity activity, Context context) {
    // Set first because later steps read appContext, including the lazy preference opening and the
    // main-looper Handler.
    AppSession.appContext  = context;
    AppSession.appResources = context.getResources();

    initDeviceParams(activity);
    AccountState.initAccount();
    AppSession.setHostActivity(activity);

    // Blocks until the token and index list have both answered or one fails, since waitForLoad
    // polls in a loop. The calling thread waits for that.
    startup((Activity) activity);

    AppSession.initAnalytics();

    // Init FCM push
    NotificationUtils.initFcm();
  }

  /** Computes screen size, density and the resize factor, caching them in preferences. */
  public static void initDeviceParams(Activity activity) {
    SharedPreferences prefs = activity.getSharedPreferences("devicePref", Context.MODE_PRIVATE);
    boolean savedResolution = prefs.getBoolean("hadCalculateDeviceParams", false);
    boolean configChanged, rotated;
    int screenWidth, screenHeight;
    DisplayMetrics metrics;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
      Rect bounds = windowMetrics.getBounds();
      // Width is always the shorter side and height the longer, so portrait and landscape give the
      // same pair. For example, 2400x1080 bounds give width 1080 and height 2400.
      screenWidth  = Math.min(bounds.height(), bounds.width());
      screenHeight = Math.max(bounds.height(), bounds.width());
      metrics = activity.getResources().getDisplayMetrics();
    } else {
      metrics = new DisplayMetrics();
      activity
          .getWindowManager()
          .getDefaultDisplay()
          .getMetrics(metrics);
      screenWidth  = Math.min(metrics.heightPixels, metrics.widthPixels);
      screenHeight = Math.max(metrics.heightPixels, metrics.widthPixels);
    }

    // AppSession.screenHeight holds the last height and screenWidth the last width. Because of the
    // min/max above, these differ only when the window size really changes, not on rotation alone.
    rotated       = AppSession.screenHeight != screenHeight || AppSession.screenWidth != screenWidth;
    configChanged = rotated;
    if (configChanged) {
      AppSession.screenWidth = screenWidth;
      AppSession.screenHeight = screenHeight;
    }
    // Cached density and resize are reused only when an earlier run saved them and the size is
    // unchanged. Otherwise they are recomputed and saved.
    if (savedResolution && !configChanged) {
      AppSession.densityMultiplier = prefs.getFloat("density", 1);
      AppSession.densityScale       = prefs.getFloat("resize",   1);
    } else {
      AppSession.densityMultiplier = metrics.density;
      AppSession.densityScale       = calculateResize(activity, AppSession.screenWidth);
      boolean saved = prefs
          .edit()
          .putFloat("density", AppSession.densityMultiplier)
          .putFloat("resize",  AppSession.getDensityScale())
          .commit();
      // The "calculated" flag is set only after the values commit succeeds, so a failed write is
      // never treated as cached.
      if (saved) prefs.edit().putBoolean("hadCalculateDeviceParams", true).apply();
    }

    AppLog.info("InitUtil",
        "CommonUtils.screenWidth=" + AppSession.screenWidth
        + ",CommonUtils.screenHeight=" + AppSession.screenHeight
        + ",CommonUtils.density="      + AppSession.densityMultiplier
        + ",CommonUtils.resize="       + AppSession.getDensityScale());
  }

  /** Ratio of a ninth of the screen width to the text size of a reference TextView. */
  public static float calculateResize(Activity activity, int screenWidth) {
    LayoutInflater inflater = LayoutInflater.from(activity);
    // Inflated without a parent only to read the reference text size; the view is never attached.
    View layout = inflater.inflate(ResIds.distanceCalc, null);
    TextView textView = layout.findViewById(IdRes.distanceTextView);

    // 0.11111111f is about 1/9. For example, a width of 1080 gives 120, and a text size of 40 px
    // returns 3.0.
    float ninthOfWidth = screenWidth * 0.11111111f;
    return ninthOfWidth / textView.getTextSize();
  }

  /** Requests a quote token and stores it in AppSession.guestQuoteToken. */
  static void requestToken() {
    // tokenStatus is -1 while pending, 1 once a response is handled, and 0 on a network error.
    // waitForLoad polls it.
    tokenStatus = -1;
    String url = AppSession.getString(StringRes.tokenUrlRes) + "?uid=BMPuser&pwd=YOUR_PASSWORD";

    RequestCommand.send4StringData(new Response.Listener<String>() {
      @Override
      public void onResponse(String json) {
        handleToken(json);
      }

      private void handleToken(String jsonResponse) {
        try {
          JSONObject obj = new JSONObject(jsonResponse);
          // The token is stored only when "valid" is "Y". An invalid token or unparsable JSON
          // still falls through and sets status 1.
          if ("Y".equals((String) obj.get("valid"))) {
            AppSession.guestQuoteToken = (String) obj.get("token");
            UsCoreHelper.applyDefaultSettings();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Sets the 0x04 bit in initFlags and passes the combined flags to the listener.
        notifyStatus(initFlags |= FLAG_POLL_RESPONSE);
        tokenStatus = 1;
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(ResponseError error) {
        tokenStatus = 0;
      }
    }, url, null);
  }

  public static void requestTokenAndLoad() {
    // The token request is sent first. waitForLoad then blocks until both it and the index list
    // request have settled.
    requestToken();
    waitForLoad();
  }

  // ---------------------------------------------------------------------------
  // Trading day checks
  // ---------------------------------------------------------------------------

  public static void refreshData(QuoteDataLoader q) {
    // This blocks for up to 10 s inside checkTradingDays, so it must be called off the main
    // thread.
    boolean[] tradingDays = checkTradingDays(); // [0]=HK trading day unchanged, [1]=US trading day unchanged
    refreshMissingData(tradingDays[0], tradingDays[1],q);
  }

  /**
   * Requests the data that is missing or stale for the HK and US feeds.
   *
   * @param indexFresh   true if the HK trading day is unchanged
   * @param futureFresh  true if the US trading day is unchanged
   */
  private static void refreshMissingData(boolean indexFresh, boolean futureFresh, QuoteDataLoader dataBundle) {

    // With no loader, nothing is requested.
    if(dataBundle == null){
      return;
    }

    // Slot 0 holds HK codes and slot 1 holds US codes, matching the two update calls below.
    List[] missedCodes = dataBundle.getMissingCodes();
    updateIndexQuotes(indexFresh, missedCodes[0]);
    updateFutureQuotes(futureFresh, missedCodes[1]);

    // HK trading day changed — also request code list 5
    if (!indexFresh) {
      // Only a changed HK trading day also re-requests code list 5.
      RequestCommand.requestWithCallback(null, AppSession.getString(StringRes.commonListRes), "5", "");
    }
  }

  // ---------------------------------------------------------------------------
  // Internal helpers
  // ---------------------------------------------------------------------------

  /**
   * Processes the HTTP response for the code 17,65,75 list.
   * Replaces the first two response lines with a "1,1,1" header and passes the rest to the data manager.
   */
  private static void onIndexListLoaded(int[] results, List codeList) {
    // A null or empty response leaves results[0] at -1, so checkTradingDays waits out its full 10
    // s.
    if (codeList != null && codeList.size() > 0) {
      DataLoadScreen.clearDateVectors();
      List trimmedList = new Vector();
      trimmedList.add("1,1,1");
      for (int i = 0; i < codeList.size(); ++i) {
        if (i > 1) {
          trimmedList.add((String) codeList.get(i));
        }
      }
      // getDataManager does not create the manager, so it is ensured here before use.
      initDataLoader();
      getDataManager().handleCodeList(trimmedList);
      // Result slots hold -1 while pending, 0 when loaded, and 1 when failed. Either 0 or 1 ends
      // the wait for that slot.
      results[0] = 0; // index is ready
    }
  }

  /** Marks index as failed — some network issue occurred. */
  private static void onIndexListError(int[] results, ResponseError error) {
    // Writes slot 0, the index slot, so the wait loop stops waiting for it.
    results[1 - 1] = 1;
  }

  /**
   * Processes the HTTP response for the code 87 list.
   * Replaces the first two response lines with a "1,1,1" header and passes the rest to the data manager.
   */
  private static void onFutureListLoaded(int[] results, List codeList) {
    if (codeList != null && codeList.size() > 0) {
      DataLoadScreen.clearDerivedDates();
      List trimmedList = new Vector();
      trimmedList.add("1,1,1");
      for (int i = 0; i < codeList.size(); ++i) {
        if (i > 1) trimmedList.add((String) codeList.get(i));
      }
      initDataLoader();
      getDataManager().handleCodeList(trimmedList);
      results[1] = 0;
    }
  }

  /** Marks derived data as failed. */
  private static void onFutureListError(int[] results, ResponseError error) {
    // Writes slot 1, the future slot, so the wait loop stops waiting for it.
    results[1] = 1;
  }

  public static String getStoredValue(String key) {
    // Opened lazily from AppSession.appContext, which must already be set by initialize.
    if (dataPrefs == null) {
      dataPrefs = AppSession.appContext.getSharedPreferences(dataPrefsName, Context.MODE_PRIVATE);
    }
    return dataPrefs == null ? null : dataPrefs.getString(key, null);
  }

  public static String getTempValue(String key) {
    if (tempPrefs == null) {
      tempPrefs = AppSession.appContext.getSharedPreferences(tempPrefsName, Context.MODE_PRIVATE);
    }
    return tempPrefs == null ? null : tempPrefs.getString(key, null);
  }

  /** Stores a value together with the digest of its key under the key's time stamp entry. */
  public static boolean putStoredValue(String key, String value) {
    // An empty key or value is not stored and returns false. The value and its key digest are
    // written in one commit so they stay paired.
    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
      if (dataPrefs == null) {
        dataPrefs = AppSession.appContext.getSharedPreferences(dataPrefsName, Context.MODE_PRIVATE);
      }
      if (dataPrefs == null) {
        return false;
      }
      SharedPreferences.Editor editor = dataPrefs.edit();
      editor.putString(key, value);
      editor.putString(timeStampKey(key), QuoteKeyUtils.digestOf(key));
      return editor.commit();
    }
    return false;
  }

  private static List filterStaleKeys(List codes, QuoteDataLoader q) {
    // Null or empty input returns null, not an empty list, and callers check for both.
    if (codes == null || codes.size() == 0) return null;
    int total = codes.size();
    List remaining = new ArrayList();

    for (int i = 0; i < total; ++i) {
      String code = (String) codes.get(i);
      String storedDigest = getStoredValue(timeStampKey(code));
      // A cached entry counts only when its stamp equals the current digest of the code and the
      // stored value is non-empty.
      boolean isFresh = storedDigest != null && storedDigest.equals(QuoteKeyUtils.digestOf(code));
      String storedValue = getStoredValue(code);

      if (!isFresh || StringUtil.isEmpty(storedValue)) {
        // The stamp lookup above uses the full code; "_US" is removed only for the request. For
        // example, "AAPL_US" is requested as "AAPL".
        if (code.endsWith("_US")) {
          code = code.replace("_US", "");
        }
        remaining.add(code);
      } else {
        if (q != null) {
          // Fresh codes are served from storage and not re-requested.
          q.processData(code, storedValue, false);
        }
      }
    }
    return remaining;
  }

  // ---------------------------------------------------------------------------
  // Internal — refresh and send helpers
  // ---------------------------------------------------------------------------

  private static void requestStockCodes() {
    DataLoadScreen.clearAll(false);
    List<String> codes = dataBundle.getCodes(false);
    // "5" is added so code list 5 is also dropped from AppSession.uniqueCodes.
    codes.add("5");
    removeLoadedCodes(codes);
  }

  private static void requestUsStockCodes() {
    DataLoadScreen.clearAll(true);
    List<String> usCodes = dataBundle.getCodes(true);
    removeLoadedCodes(usCodes);
  }

  private static void removeLoadedCodes(List<String> codes) {
    // Removal goes through the iterator to avoid ConcurrentModificationException while scanning.
    Iterator i = AppSession.uniqueCodes.iterator();
    while (i.hasNext()) {
      if (codes.contains((String) i.next())) i.remove();
    }
  }

  /**
   * Sends code groups to the server in batches of {@code linesPerTime}.
   *
   * @param codes        list of stock codes
   * @param linesPerTime maximum codes per request
   * @param useUsApi     true  = request each batch through the US core
   *                     false = request each batch through the common list URL
   */
  private static void sendInBatches(List codes, int linesPerTime, boolean useUsApi) {
    if (codes == null || codes.size() <= 0) return;

    // linesPerTime must be positive. For example, 23 codes at 10 per batch give 2 full pages,
    // remainder 3, and 3 pages: [0,10), [10,20), [20,23).
    int fullPages = codes.size() / linesPerTime;
    int remainder = codes.size() % linesPerTime;
    int maxPages = remainder == 0 ? fullPages : fullPages + 1;
    int totalCodes = codes.size();

    for (int page = 1; page <= maxPages; ++page) {
      int fromIndex = (page - 1) * linesPerTime;
      int toIndex = page * linesPerTime;
      // Clamps the last page to the list end.
      if (toIndex >= totalCodes) toIndex = totalCodes;

      List batch = codes.subList(fromIndex, toIndex);
      if (batch != null && batch.size() > 0) {
        // Pages are numbered from 1, so US request keys run from the prefix plus "1_page" upward.
        if (useUsApi) {
          // US core request, keyed by page: 1_page … N_page
          CoreConnectionManager.getInstance().getOrCreateCore().subscribeQuoteInternal(
              UsCacheKeys.us458CodePrefix + page + "_page",
              new SnapshotDataHandler(),
              Market.US_CORE,
              ApiModelRegistry.getApiModel("commonList"),
              batch,
              new HashMap<String, String>(),
              0
          );
        } else {
          RequestCommand.requestWithCallback(null, AppSession.getString(StringRes.commonListRes), MarketDataUtils.joinWithComma(batch), "");
        }
      }
    }
  }

  // ---------------------------------------------------------------------------
  // Status listener
  // ---------------------------------------------------------------------------

  public static void notifyStatus(int flag) {
    // Without a listener, status changes are dropped.
    if (statusListener != null) statusListener.onStatusChanged(flag);
  }

  public static void setInitFlags(int flag) {
    initFlags = flag;
  }

  public static void setStatusListener(StatusListener listener) {
    statusListener = listener;
  }

  // ---------------------------------------------------------------------------
  // Timer
  // ---------------------------------------------------------------------------

  public static void restartRefreshTimer(long interval) {
    // Cancelling first keeps at most one refresh timer running.
    cancelRefreshTimer();
    scheduleRefresh(interval);
  }

  /** Cancels the background refresh timer. */
  public static synchronized void cancelRefreshTimer() {
    if (refreshTimer != null) {
      refreshTimer.cancel();
      refreshTimer = null;
    }
  }

  // ---------------------------------------------------------------------------
  // Trading day refresh monitor
  // ---------------------------------------------------------------------------

  /**
   * Takes the latest of the three HK trading days from CompInfoUtil and compares it with the
   * trading day stored in WatchlistPrefs. If different, stores the new trading day, refreshes
   * the trading calendar and returns false (= new trading day, data needs refreshing).
   *
   * @return true if the stored trading day is already up to date
   */
  private static boolean checkHkTradingDay() {
    // The latest trading day is the largest of the three values.
    int dayE = StringUtil.toInt(CompInfoUtil.tradeDay);
    int dayF = StringUtil.toInt(CompInfoUtil.tradeDay65);
    int dayG = StringUtil.toInt(CompInfoUtil.tradeDay75);

    int latestTradingDay;
    if (dayE > dayF) {
      latestTradingDay = dayE > dayG ? dayE : dayG;
    } else {
      latestTradingDay = dayF > dayG ? dayF : dayG;
    }

    // -1 means no day was stored yet, which never counts as up to date. A latest value of -1 is
    // not saved.
    int storedTradingDay = WatchlistPrefs.getPrefs().getInt("lastTradingDay", -1);
    boolean alreadyUpdated = storedTradingDay != -1 && storedTradingDay == latestTradingDay;
    if (!alreadyUpdated && latestTradingDay != -1) {
      SharedPreferences.Editor editor = WatchlistPrefs.getPrefs().edit();
      editor.putInt("lastTradingDay", latestTradingDay);
      editor.apply();
    }
    // The calendar refreshes whenever the day is not confirmed, including the first run.
    if(!alreadyUpdated){
      TradingCalendar.refresh();
    }

    return alreadyUpdated;
  }

  public static boolean[] checkTradingDays() {
    // An array so the anonymous callbacks can write the results. Each slot uses -1, 0 or 1 as in
    // the list handlers.
    final int[] fetchResults = new int[] { -1, -1 };
    // Step 1: request the code 17,65,75 list
    RequestCommand.requestWithData(new Response.Listener<List>() {
      @Override
      public void onResponse(List codeList) {
        onIndexListLoaded(fetchResults, codeList);
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(ResponseError error) {
        onIndexListError(fetchResults, error);
      }
    }, AppSession.getString(StringRes.commonListRes), "code=17,65,75");
    // Step 2: request the code 87 list
    RequestCommand.requestWithData(new Response.Listener<List>() {
      @Override
      public void onResponse(List codeList) {
        onFutureListLoaded(fetchResults, codeList);
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(ResponseError error) {
        onFutureListError(fetchResults, error);
      }
    }, AppSession.getString(StringRes.secondaryListRes), "code=87");
    // Wait up to 10 s for both responses to come back
    long start = System.currentTimeMillis();
    // Polls every 300 ms for at most 10 s. After that the trading days are checked even if a
    // response is still missing.
    while (System.currentTimeMillis() - start <= 10000L && (fetchResults[0] == -1 || fetchResults[1] == -1)) {
      try {
        Thread.sleep(300L);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    boolean hkIndexDone  = checkHkTradingDay();        // index trading day already up to date?
    boolean usEquityDone = checkUsTradingDay(); // US trading day already up to date?
    return new boolean[]{hkIndexDone, usEquityDone};
  }

  private static boolean waitForTradingDays(){
    // Spin-wait up to 10 s for CompInfoUtil to populate all three trading-day values
    long start = System.currentTimeMillis();
    while (System.currentTimeMillis() - start <= 10000L && (TextUtils.isEmpty(CompInfoUtil.tradeDay) || TextUtils.isEmpty(CompInfoUtil.tradeDay65) || TextUtils.isEmpty(CompInfoUtil.tradeDay75))) ;
    return checkHkTradingDay();
  }

  private static boolean checkUsTradingDay() {
    // Unlike the HK check, a changed US day does not refresh the trading calendar.
    int storedUsTradingDay = StringUtil.toInt(CompInfoUtil.tradeDayUs);
    int lastUsTradingDay = WatchlistPrefs.getPrefs().getInt("lastTradingDayUS", -1);
    boolean alreadyUpdated = lastUsTradingDay != -1 && lastUsTradingDay == storedUsTradingDay;
    if (!alreadyUpdated && storedUsTradingDay != -1) {
      SharedPreferences.Editor editor = WatchlistPrefs.getPrefs().edit();
      editor.putInt("lastTradingDayUS", storedUsTradingDay);
      editor.apply();
    }
    return alreadyUpdated;
  }

  /**
   * Starts a repeating timer that first waits {@code waitTime},
   * then repeats at {@link #refreshInterval} (1 hour by default).
   */
  private static synchronized void scheduleRefresh(long waitTime) {
    // The first run is after waitTime, then every refreshInterval. checkTradingDays blocks up to
    // 10 s on the timer thread, so only the result handling is posted to the main looper.
    refreshTimer = new Timer();
    refreshTimer.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
        // Trading-day checks run on the timer thread
        final boolean[] results = checkTradingDays();
        // Handle the result on the main thread
        new Handler(AppSession.appContext.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            // Logged-in users get status 3, which reloads and logs out on a day change. Others get
            // 2, which fetches a new token and reloads.
            int statusIdst = AppSession.isLogin ? 3 : 2;
            handleRefreshResult(statusIdst, results[0], results[1]);
          }
        });
      }
    }, waitTime, refreshInterval);
  }

  public static String timeStampKey(String code) {
    // Returns null for an empty code. For example, "ABC" becomes "ABC_timeStamp".
    return !TextUtils.isEmpty(code)?code + "_timeStamp":null;
  }

  /**
   * Creates the loader and manager on demand; getDataManager below does not, and may return null
   * before this runs.
   */
  public static QuoteDataLoader getDataBundle(){
    initDataLoader();
    return dataBundle;
  }

  public static DataManager getDataManager(){
    return dataManager;
  }

  private static void startup(Activity activity) {
    // Components, including the data loader, must exist before the token and code-list requests
    // start.
    initComponents(activity);
    requestTokenAndLoad();
  }

  private static void requestIndexData(RefreshContentFragment.CodeListCallback callback, RefreshContentFragment.CodeListCallback callback2, boolean useQuoteNames) {
    DataLoadScreen.clearDerivedData();
    // Cleared so waitForTradingDays waits for values from this request rather than stale ones.
    CompInfoUtil.tradeDay = null;
    CompInfoUtil.tradeDay65 = null;
    CompInfoUtil.tradeDay75 = null;
    CompInfoUtil.tradeDayUs = null;
    if (useQuoteNames) {
      RequestCommand.requestQuoteNames(callback, AppSession.getString(StringRes.commonListRes), "17,65,75", "");
    } else {
      RequestCommand.requestWithCallback(callback, AppSession.getString(StringRes.commonListRes), "17,65,75", "");
    }
  }
  private static void finishLoad(int statusId, boolean tradingDaysFresh) {
    reloadData(tradingDaysFresh);
  }

  // ---------------------------------------------------------------------------
  // Timer — periodic trading-day check
  // ---------------------------------------------------------------------------

  /**
   * Handles a refresh result.
   * <p>Status codes:
   * <ul>
   *   <li>5 — if the quote was verified, logs out and shows a toast; otherwise resets the trade flag</li>
   * </ul>
   * For the other codes nothing happens unless a trading day changed:
   * <ul>
   *   <li>2 — requests a new token and reloads data</li>
   *   <li>3 — reloads data and logs out</li>
   *   <li>4 — prefetches and re-requests the code lists whose trading day changed</li>
   * </ul>
   */
  public static void handleRefreshResult(int statusId, boolean indexFresh, boolean futureFresh) {
    // Status 5 acts whatever the freshness flags are. Logout takes precedence over turning trading
    // off, and the toast shows after 1 s.
    if (statusId == 5) {
      if (AuthenticationUtils.quoteVerified) {
        AuthenticationUtils.quoteVerified = false;
        AuthenticationUtils.logout();
        PushListener navigator = AppSession.getNavigator();
        if (navigator != null) {
          navigator.stopTradeSession();
        }
        Handler handler2 = new Handler(Looper.getMainLooper());
        handler2.postDelayed(new Runnable() {
          public void run() {
            AppSession.showToastById(StringRes.toastMessageRes, false);
          }
        }, 1000L);
      } else if (AuthenticationUtils.tradeEnabled) {
        AuthenticationUtils.tradeEnabled = false;
        PushListener navigator = AppSession.getNavigator();
        if (navigator != null) {
          navigator.stopTradeSession();
        }
      }
      return;
    }
    // Other statuses act only when at least one feed's trading day changed.
    boolean allFresh = indexFresh && futureFresh;

    if (!allFresh) {
      // One or more feeds are stale
      switch (statusId) {
        case 2: {
          // Request a new token and reload data
          requestToken();
          // Passing false takes the full-reload branch of updateIndexQuotes.
          reloadData(false);
          if (!AppSession.isLogin && AppSession.activeFragment != null){
            AppSession.activeFragment.reloadContent();
          }

          break;
        }
        case 3: {
          // Reload data and log out
          reloadData(false);
          AuthenticationUtils.logout();
          PushListener navigator = AppSession.getNavigator();
          if (navigator != null) {
            navigator.stopTradeSession();
          }
          break;
        }
        // This is the last case, so no break is needed. In demo mode the saved credentials are
        // used to log in again.
        case 4: {
          // Mark as first run
          AppSession.isFirstRun = true;
          // Prefetch in a background thread
          Thread prefetch = new Thread() {
            @Override
            public void run() {
              // Prefetch runs on its own thread so this main-thread handler is not blocked.
              super.run();
              PrefetchHelper.prefetch();
            }
          };
          prefetch.start();
          // Re-request the code lists whose trading day changed
          if (!indexFresh) requestStockCodes();
          if (!futureFresh) requestUsStockCodes();
          AppSession.userQuoteToken = null;
          if (AppSession.isDemoMode()) {
            AuthenticationUtils.loginWithCredentials(
                AuthenticationUtils.getLoginId(),
                AuthenticationUtils.getLoginPassword());
          }
        }
      }
    }
  }

  // ---------------------------------------------------------------------------
  // Internal — refresh helpers
  // ---------------------------------------------------------------------------

  private static void updateIndexQuotes(boolean indexFresh, List missedCodes) {
    // An unchanged day requests only missing or stale codes. A changed day reloads the whole HK
    // set.
    if (indexFresh) {
      List indexMissedCodes = new ArrayList();
      indexMissedCodes.clear();
      List codes = filterStaleKeys(missedCodes, dataBundle);
      if (codes == null || codes.size() == 0) return;

      // JSON-based feeds are fetched independently, not via the batch request
      if (codes.contains("index_json")) {
        codes.remove("index_json");
        dataBundle.requestIndexJson(null);
      }
      if (codes.contains("future_json")) {
        codes.remove("future_json");
        dataBundle.requestFutureJson(null);
      }
      // HK codes go out 10 per request through the common list URL; US codes use the US core
      // below.
      sendInBatches(codes, 10, false);
    } else {
      requestStockCodes();
      dataBundle.requestQuoteData();
    }
  }

  private static void updateFutureQuotes(boolean futureFresh, List missedCodes) {
    if (futureFresh) {
      List futureMissedCodes = new ArrayList();
      futureMissedCodes.clear();
      List codes = filterStaleKeys(missedCodes, dataBundle);
      if (codes == null || codes.size() == 0) return;

      // MS_IB and us_etf_sort are requested separately
      if (codes.contains("MS_IB")) {
        codes.remove("MS_IB");
        dataBundle.requestMsIb();
      }
      if (codes.contains("us_etf_sort")) {
        codes.remove("us_etf_sort");
        dataBundle.requestUsEtfSort();
      }
      sendInBatches(codes, 10, true);
    } else {
      requestUsStockCodes();
      dataBundle.requestCommonList();
    }
  }

  private static void waitForLoad(){
    // loadStatus is -1 until onStart sets 0 and onCodes sets 1.
    loadStatus = -1;
    requestIndexData(new RefreshContentFragment.CodeListCallback() {
      @Override
      public void onStart() {
        loadStatus = 0;
      }

      @Override
      public void onCodes(String[] codes) {
        loadStatus = 1;
      }
    }, null, true);

    // Loops while either status is -1. It continues only when both are 1; any other settled pair
    // counts as failure.
    while(true){
      if(tokenStatus == 1 && loadStatus == 1){
        break;
      }
      else if(tokenStatus == -1 || loadStatus == -1){
        try {
          Thread.sleep(100L);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        continue;
      }
      else{
        if(AppSession.getStateHandlerBase()!=null){
          AppSession.getStateHandlerBase().showRetry();
        }
        // The mask is 0x01 | (0x02 << 2) = 0x09, which keeps FLAG_CONTEXT and clears 0x02 and
        // 0x04. For example, 0x05 becomes 0x01.
        notifyStatus(initFlags &= (FLAG_CONTEXT | (FLAG_RELOAD_REQUEST << 2)));
        return;
      }
    }

    boolean tradingDaysFresh = waitForTradingDays();
    int statusId = 0;
    // With auto-login, no refresh timer is started here; pendingRenew is set instead.
    if(AuthenticationUtils.isAutoLogin()){
      statusId = 1;
    }
    else {
      restartRefreshTimer(refreshInterval);
    }
    if(statusId == 1)
      AuthenticationUtils.pendingRenew = true;

    // The 0x02 bit is reported before the data reload starts.
    notifyStatus(initFlags |= FLAG_RELOAD_REQUEST);
    finishLoad(statusId, tradingDaysFresh);
  }

  private static void initComponents(Activity activity) {
    WatchlistPrefs.getPrefs();
    new AppConfigHelper(activity.getBaseContext());
    AppSession.loadSymbolTable(activity.getBaseContext());
    AppSession.loadCountryNames(activity.getBaseContext());
    AppSession.loadMarketNames(activity.getBaseContext());
    AuthenticationUtils.loadSavedLogin();
    WatchlistPrefs.loadAll();
    IntervalDataCache.clear();
    // The stored registration id is read only when none is set yet.
    if (TextUtils.isEmpty(NotificationUtils.regId)) {
      NotificationUtils.readOldRegisterId();
    }

    NewsHelper.loadBookmarks();
    initDataLoader();
    // Reported only after every component above has loaded.
    notifyStatus(initFlags |= FLAG_CONTEXT);
  }

  /**
   * Written by the token callbacks and polled by waitForLoad.
   */
  private static int tokenStatus;

  /**
   * Reloads only the HK codes. The freshness flag picks partial or full reload, and the extra
   * arguments are not read.
   */
  public static void reloadData(boolean tradingDaysFresh, boolean... iniworkspace) {
    AppInitializer.initDataLoader();
    updateIndexQuotes(tradingDaysFresh, dataBundle.getCodes(false));
  }
}
