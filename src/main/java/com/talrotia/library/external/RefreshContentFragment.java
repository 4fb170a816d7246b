/*
 * Base fragment that waits until a set of codes is in the session's code list before sending its
 * data request, then passes quote updates and queued messages to subclass hooks. performRequest
 * runs from onResume, or from a background thread that setUserVisibleHint starts once the layout
 * is ready. It shows a loading overlay and then either calls sendRequest directly or, through
 * startWait, requests the missing codes and polls every 500 ms until all of them are present.
 * hasWait, hasSend and isStruct108 track that progress: onPause and hiding clear hasSend and
 * hasWait, and a request error clears hasWait and isStruct108, so the next resume or show starts
 * over. Messages posted to mHandler reach _refresh or _refreshUI only after onResume has marked
 * the layout ready, while addMsg queues objects that msgHandler drains in order into handleMsg.
 */
package com.talrotia.library.external;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import app.res.KeyboardPopup;
import app.res.ResIds;
import app.res.StringRes;
import app.ui.AppLog;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppInitializer;
import com.talrotia.library.android.util.AppSession;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.utils.MainHelper;

import network.ResponseError;
import quote.QuoteItem;
import market.Market;
import model2.ItemContainer;
import quote.core.ApiModelRegistry;
import quote.core.CoreConnectionManager;
import quote.core.SnapshotDataHandler;
import quote.core.UsCacheKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@Keep
public abstract class RefreshContentFragment extends Fragment {

    /**
     * What value for an mHandler message whose obj is a List of QuoteItem; every other what value,
     * UIREADY included, goes to _refreshUI.
     */
    public static final int REFRESH_DATA = 756934658;
    protected static final int UIREADY = 10086;
    private static final String TAG = "RefreshContentFragment";
    /**
     * Static, so this mapping is shared by every instance of every subclass.
     */
    public static Map<String, Map<String, List<String>>> codeFieldMapping = new HashMap<>();
    public List<String> codes = Collections.synchronizedList(new ArrayList<String>());
    public List<String> usCodes = Collections.synchronizedList(new ArrayList<String>());
    public Map<String, Object> resultMap = new HashMap<String, Object>();
    protected String[] code108;
    protected KeyboardPopup keyboard;

    protected List<String> fieldList = Collections.synchronizedList(new ArrayList<String>());
    protected List<String> usFieldList = Collections.synchronizedList(new ArrayList<String>());
    protected boolean isVisible = true;
    protected boolean isStruct108 = false;
    protected Timer timer108;
    protected TimerTask timerTask108;
    protected List<String> code108NeedRequest;
    public Map<String, List<String>> codeFields = new HashMap<>();
    public boolean hasSend = false;
    public RefreshContentFragment child;
    public PullToRefreshLayout swipe;
    public boolean isRefreshing = false;
    public boolean isClickRefresh = false;
    private View loading;
    /**
     * Guards msgList between addMsg and getMsg; both take the write lock because both change the
     * list.
     */
    private final ReentrantReadWriteLock msgListLock = new ReentrantReadWriteLock();
    protected List<Object> msgList = new ArrayList<Object>();
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REFRESH_DATA:
                    try {
                        // A message that arrives before onResume, or one with an empty list, is
                        // dropped and only resets AppSession.isWideLayout.
                        if ((!interceptRefreshing()) && (((List<QuoteItem>) (msg.obj))).size() > 0) {
                            _refresh((List<QuoteItem>) (msg.obj));
                        } else {
                            AppSession.isWideLayout = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    // UIREADY and any other message are dropped while the layout is not ready.
                    if (!interceptRefreshing())
                        _refreshUI(msg);
                    break;
            }
        }
    };
    public boolean hadInitializeLayout = false;

    /**
     * Removes and returns the oldest queued object, or null when the queue is empty, which ends
     * msgHandler's drain loop.
     */
    private Object getMsg() {
        msgListLock.writeLock().lock();
        try {
            return msgList.size() > 0 ? msgList.remove(0) : null;
        } finally {
            msgListLock.writeLock().unlock();
        }
    }

    /**
     * intercept things while layout is not ready
     * layout is ready when {@link RefreshContentFragment#onResume() onResume()} be executed.
     * {@link RefreshContentFragment#hadInitializeLayout} is also set true when {@link RefreshContentFragment#onResume() onResume()} method be executed
     *
     * @return return true when {@link RefreshContentFragment#hadInitializeLayout} is false
     */
    private boolean interceptRefreshing() {
        return !hadInitializeLayout;
    }

    @Keep
    public abstract void _refreshUI(Message msg);

    /**
     * Hook for REFRESH_DATA that does nothing unless overridden; it only receives a non-empty list
     * after the layout is ready.
     */
    public void _refresh(List<QuoteItem> _itemList) {

    }

    public void addMsg(Object msg) {
        msgListLock.writeLock().lock();
        try {
            msgList.add(msg);
        } finally {
            msgListLock.writeLock().unlock();
        }
        // One empty message is sent per add, but each handling drains the whole queue, so later
        // messages may find it empty and do nothing.
        msgHandler.sendMessage(msgHandler.obtainMessage());
    }

    /**
     * Needs swipe to be set; clearing isRefreshing lets setLoadingVisibility act again.
     */
    protected void compeleteRefresh() {
        isRefreshing = false;
        swipe.refreshFinish(PullToRefreshLayout.SUCCEED);
    }

    protected View createMaskingView(View v) {
        // With the flag off, v is wrapped in a FrameLayout under a masking layer; with it on, v is
        // returned as is.
        if (!MainHelper.getEFlag()) {
            FrameLayout stub = new FrameLayout(AppSession.hostActivity);
            stub.addView(v);
            v = stub;
            View maskingView = (RelativeLayout) LayoutInflater.from(AppSession.hostActivity).inflate(ResIds.masking_layout, null);
            // Setting even a null click listener marks the mask clickable, so taps land on it
            // instead of the wrapped view.
            maskingView.setOnClickListener(null);
            stub.addView(maskingView);
        }
        return v;
    }

    protected View createView(View layout) {


        ViewGroup stub = new FrameLayout(AppSession.hostActivity);


        stub.addView(layout);
        layout = stub;


        // The overlay is added after the layout, so it draws on top, and its touch listener
        // returns true to swallow touches while shown; it starts hidden.
        loading = (RelativeLayout) LayoutInflater.from(AppSession.hostActivity).inflate(ResIds.loading_layout, null);
        loading.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        loading.setVisibility(View.GONE);

        stub.addView(loading);


        return layout;
    }


    public void dispatchRequest() {
        // Set before sendRequest so that onResume and setUserVisibleHint skip performRequest until
        // removeRequestsAndTimer clears it.
        hasSend = true;
        sendRequest();
    }


    public View getLoading() {
        return loading;
    }

    public Map<String, Object> getResultMap() {
        return resultMap;
    }

    protected void handleMsg(Object msg) {

    }

    public boolean isContainCode(String[] _code108) {
        // Filled before the null check; afterwards it holds only the codes not yet in
        // AppSession.uniqueCodes. Example: with uniqueCodes holding A, the array {A, B} returns
        // false and leaves [B].
        code108NeedRequest = MarketDataUtils.arrayToList(_code108);
        // A null array counts as all present, so startWait dispatches at once.
        if (_code108 == null)
            return true;
        boolean flag = true;
        for (String _code : _code108) {
            if (!AppSession.uniqueCodes.contains(_code)) {
                flag = false;
            } else {
                code108NeedRequest.remove(_code);
            }
        }
        return flag;
    }

    public boolean isNeedRefreshContent(String code, List<String> fields) {

        // With no mapping at all, every update counts as relevant.
        if (codeFields == null || codeFields.size() <= 0)
            return true;
        // Returns true on the first field in fields that is mapped for code. Example: with
        // codeFields {X: [price]}, (X, [vol, price]) gives true and (Y, [price]) gives false.
        if (codeFields.containsKey(code)) {

            for (int i = 0; i < fields.size(); i++) {
                String field = fields.get(i);
                try {
                    boolean isexist = codeFields.get(code).contains(field);
                    if (isexist)
                        return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return false;
    }

    @Keep
    abstract public void sendRequest();

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Posted rather than run at once, so registration happens after the current message and is
        // skipped if the fragment was hidden by then.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isVisible)
                    AppSession.setRefreshFragment(RefreshContentFragment.this);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so mHandler drops updates until onResume runs again.
        hadInitializeLayout = false;
        // The session's refresh fragment is reset only when no live fragment is set or the live
        // one is of this same class.
        if (isVisible && (AppSession.getLiveFragment() == null
                || AppSession.getLiveFragment().getClass().getName().equals(this.getClass().getName()))) {
            AppSession.setRefreshFragment(null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CustomToast.cancel();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing registers this fragment as the session's refresh fragment; hiding passes null
        // whichever fragment was registered.
        if (!hidden) {
            AppSession.setRefreshFragment(RefreshContentFragment.this);
        } else {
            AppSession.setRefreshFragment(null);
        }
    }

    public boolean iSOnPause = false;

    @Override
    public void onPause() {
        super.onPause();
        iSOnPause = true;
        InputMethodManager mgr = (InputMethodManager) AppSession.hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            // The soft keyboard is hidden only when a KeyboardPopup is attached.
            mgr.hideSoftInputFromWindow(keyboard.getInputView().getWindowToken(), 0);
        }
        // Stops the polling timer and clears the flags, so the next onResume of a visible fragment
        // requests again.
        if (isVisible && (hasSend || hasWait)) {
            removeRequestsAndTimer();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppSession.isWideLayout = false;
        // Marks the layout ready, which unblocks mHandler and the waiting thread started by
        // setUserVisibleHint.
        hadInitializeLayout = true;
        iSOnPause = false;
        // Requests only if nothing has been sent since the flags were last cleared.
        if (isVisible && !hasSend) {
            AppSession.isPagerTouched = false;
            AppSession.isScrolling = false;
            readBundleData();
            performRequest();
        }
    }

    public void performRequest() {
        AppSession.isRefreshFailed = false;
        if (AppSession.getStateHandlerBase() != null)
            AppSession.getStateHandlerBase().hideRetry();
        // Shows the overlay first; setLoadingVisibility(false) or the 20-second timeout hides it.
        setLoadingVisibility(true);

        // Once the codes have been gathered, later requests skip the wait; otherwise startWait
        // gathers code108 first.
        if (isStruct108) {
            dispatchRequest();
        } else
            startWait(code108);
    }

    /**
     * Lets the next performRequest wait for the codes again instead of dispatching at once.
     */
    public void prepareForReWait108() {
        isStruct108 = false;
        hasWait = false;
    }

    protected void readBundleData() {

    }

    public boolean refreshChildAndScrollTop() {
        return false;
    }

    protected void removeRequestsAndTimer() {
        // isStruct108 is kept, so the next performRequest dispatches directly if the codes were
        // already gathered.
        if (timer108 != null) timer108.cancel();
        hasSend = false;
        hasWait = false;
    }

    public void setLoading(final View view) {
        // Replaces the overlay built by createView; a null view makes setLoadingVisibility do
        // nothing.
        loading = view;
        if (loading == null) return;
        loading.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        loading.setVisibility(View.GONE);
    }

    /**
     * Timeout action posted by setLoadingVisibility: hides the overlay and turns pull-to-refresh
     * back on for the active fragment.
     */
    Runnable run = new Runnable() {

        @Override
        public void run() {
            if (loading.getVisibility() != View.GONE) {
                loading.setVisibility(View.GONE);
                AppSession.activeFragment.setRefreshEnabled(true);
            }
        }
    };

    public void setLoadingVisibility(final boolean visible) {
        // Does nothing while isRefreshing is set or when there is no overlay.
        if (loading != null && !isRefreshing) {

            // Posted so the view changes run on mHandler's thread even when called from the
            // waiting thread or a Timer thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (visible) {
                        if (loading.getVisibility() != View.VISIBLE) {
                            loading.setVisibility(View.VISIBLE);
                            // Pull-to-refresh on the active fragment is turned off while the
                            // overlay shows and back on when it hides.
                            AppSession.activeFragment.setRefreshEnabled(false);
                        }
                    } else {
                        if (loading.getVisibility() != View.GONE) {
                            loading.setVisibility(View.GONE);
                            AppSession.activeFragment.setRefreshEnabled(true);
                        }
                    }
                }
            });
            // Each call restarts the 20-second timeout, so on a visible fragment the overlay hides
            // 20 s after the last call unless hidden sooner.
            mHandler.removeCallbacks(run);
            if (isVisible)
                mHandler.postDelayed(run, 20000);

        }
    }

    /**
     * Set by startWait so repeated calls start only one wait; cleared by removeRequestsAndTimer
     * and prepareForReWait108.
     */
    protected boolean hasWait = false;

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        if (isVisibleToUser) {
            isVisible = true;
            AppSession.setRefreshFragment(RefreshContentFragment.this);
            // Polls every 100 ms until onResume has run or the fragment pauses, then requests if
            // it is still unpaused, visible and has sent nothing.
            new Thread() {
                public void run() {
                    while (!iSOnPause && !hadInitializeLayout) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }

                    }
                    if (!iSOnPause && isVisible && !hasSend) {
                        AppSession.isPagerTouched = false;
                        AppSession.isScrolling = false;
                        readBundleData();
                        performRequest();
                    }
                    // Sent whether or not a request was made; mHandler passes it to _refreshUI
                    // only once the layout is ready.
                    mHandler.sendEmptyMessage(UIREADY);
                }
            }.start();

        } else {//显示第二个fragment时，停止第一个fragment的计时器
            if (isVisible) {
                removeRequestsAndTimer();
            }
            isVisible = false;
        }
    }

    public void startWait(final String[] code108) {
        // Check and set happen under one lock, so among concurrent callers only one gets past this
        // until hasWait is cleared.
        synchronized (this) {
            if (hasWait)
                return;
            hasWait = true;
        }
        // All codes already present: build the list and send straight away.
        if (isContainCode(code108)) {
            structList();
            isStruct108 = true;
            dispatchRequest();
        } else {

            RequestErrorListener listener = new RequestErrorListener();
            // These two names are fetched through their own data-bundle calls and removed so they
            // are not sent as codes.
            if (code108NeedRequest.contains("index_json")) {
                code108NeedRequest.remove("index_json");
                AppInitializer.getDataBundle().requestIndexJson(listener);
            }
            if (code108NeedRequest.contains("future_json")) {
                code108NeedRequest.remove("future_json");
                AppInitializer.getDataBundle().requestFutureJson(listener);
            }
            // Remaining codes are split by whether they contain the _US suffix.
            if (code108NeedRequest != null && code108NeedRequest.size() > 0) {
                String hkcodes = "";
                String uscodes = "";
                // Example: [X1, Y_US, Z_US] gives hkcodes "X1," with a trailing comma and uscodes
                // "Y,Z" with the suffix stripped and no trailing comma.
                for (String code : code108NeedRequest) {
                    if (code.contains("_US"))
                        uscodes += (uscodes.isEmpty() ? "" : ",") + code.replace("_US", "");
                    else
                        hkcodes += code + ",";
                }
                if (!TextUtils.isEmpty(hkcodes))
                    RequestCommand.requestCodeData(null, listener, AppSession.getString(StringRes.code_data_request), hkcodes);
                if (!TextUtils.isEmpty(uscodes)) {
                    // US codes are subscribed on the core connection under a key made of the
                    // prefix plus the joined list, and the list is split back into single codes.
                    String quoteType = UsCacheKeys.us458CodePrefix + uscodes;
                    CoreConnectionManager.getInstance().getOrCreateCore().subscribeQuoteInternal(quoteType,
                            new SnapshotDataHandler(),
                            Market.US_CORE,
                            ApiModelRegistry.getApiModel("commonList"),
                            MarketDataUtils.splitToList(uscodes, ","),
                            new HashMap<>(), 0);
                }
            }
            // Any earlier timer is cancelled first, so only one poll runs at a time.
            if (timer108 != null) {
                timer108.cancel();
            }
            timer108 = new Timer();
            // Runs on the Timer's thread every 500 ms from now; once isContainCode passes, it
            // stops the timer and repeats the immediate branch, so structList and dispatchRequest
            // run off the main thread on this path.
            timerTask108 = new TimerTask() {
                @Override
                public void run() {
                    if (isContainCode(code108)) {
                        timer108.cancel();
                        structList();
                        isStruct108 = true;
                        dispatchRequest();
                    }
                }
            };
            timer108.schedule(timerTask108, 0, 500);
        }
    }

    /**
     * Hook called once every code is present, just before dispatchRequest; empty by default.
     */
    public void structList() {

    }

    public void updateAccount(String selectedAccount) {

    }

    /**
     * Attached to the code requests in startWait; on failure it stops polling and clears hasWait
     * and isStruct108 so a later performRequest tries again.
     */
    class RequestErrorListener extends AppSession.RefreshErrorListener {
        @Override
        public void onErrorResponse(ResponseError error) {
            super.onErrorResponse(error);
            if (timer108 != null)
                timer108.cancel();
            prepareForReWait108();
        }
    }

    public Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object obj;
            // Objects added by several addMsg calls may all be handled in one pass, in the order
            // they were added.
            while ((obj = getMsg()) != null) {

                AppLog.logDebug(TAG, "handleMessage (1) from " + (SystemClock.uptimeMillis() - msg.getWhen()) + "ms ago, msg: ");
                // An exception from one handleMsg is printed and the loop moves on to the next
                // object.
                try {
                    handleMsg(obj);
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                }
                AppLog.logDebug(TAG, "handleMessage (2) from " + (SystemClock.uptimeMillis() - msg.getWhen()) + "ms ago, msg: ");
            }
        }
    };

    public interface CodeListCallback {

        void onStart();

        void onCodes(String[] codes);
    }

    public interface CodeListResultCallback {

        void onStart();

        void onCodes(String[] codes);

        void onResult(ItemContainer result);
    }


    public interface CodeRefreshCallback {
        void onStart();

        String getCodeName(String result);
    }

    /** A CodeListCallback under the quote page's names: onError for onStart, onResult for onCodes. */
    public interface CodesCallback extends CodeListCallback {
        void onError();

        void onResult(String[] codes);

        @Override
        default void onStart() {
            onError();
        }

        @Override
        default void onCodes(String[] codes) {
            onResult(codes);
        }
    }

}
