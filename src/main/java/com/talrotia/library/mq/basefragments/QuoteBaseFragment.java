package com.talrotia.library.mq.basefragments;

import android.os.Message;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.res.IdRes;

import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;

import model2.ItemContainer;
import model2.ListState;
import model2.NamedStore;

import quote.QuoteItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The base of the quote screens. Each batch of streamed quotes is handed out store by store
 * (handleQuoteStruct) and sort list by sort list (handleSortStruct), the screens note in one map
 * what needs redrawing, and handleUI then redraws it once per batch. A timer re-sends the
 * screen's request at the refresh interval the settings give, and pulling down refreshes.
 */
public abstract class QuoteBaseFragment extends RefreshContentFragment {

    private Timer timer;
    /** Set by handleQuoteStruct when a store changed something handleUI must redraw. */
    protected boolean isNeedRefresh = false;

    /** One store (a code and its changed fields) of a batch; note what to redraw in uiFunction. */
    public void handleQuoteStruct(NamedStore store, HashMap uiFunction) {
    }

    /** One sort list of a batch; note what to redraw in uiFunction. */
    public void handleSortStruct(ListState list, HashMap uiFunction) {
    }

    /** Redraws what the batch's handlers noted. */
    public void handleUI(HashMap uiFunction) {
    }

    @Override
    public void _refresh(List<QuoteItem> items) {
        HashMap uiFunction = new HashMap();
        for (QuoteItem item : items) {
            if (item instanceof ItemContainer) {
                for (Object store : ((ItemContainer) item).getItems()) {
                    handleQuoteStruct((NamedStore) store, uiFunction);
                }
            } else if (item instanceof ListState) {
                handleSortStruct((ListState) item, uiFunction);
            }
        }
        handleUI(uiFunction);
    }

    /** The refresh interval the settings give, in ms; 0 when quotes are not refreshed by timer. */
    protected long getTimerPeriod() {
        if (SettingHelper.updateType == SettingHelper.THREE_SEC) return 3000L;
        if (SettingHelper.updateType == SettingHelper.FIVE_SEC) return 5000L;
        return 0L;
    }

    /**
     * Sends the screen's request next on the main thread, and again at the refresh interval while the
     * timer runs. Without an interval the request is sent once. (Callers such as QuoteFragment's code
     * input unsubscribe the old codes right before starting the request for the new ones.)
     */
    public void startMyTimer() {
        stopMyTimer();
        long period = getTimerPeriod();
        if (period <= 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        sendRequest();
                    }
                }
            });
            return;
        }
        timer = new Timer("quote-refresh", true);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            sendRequest();
                        }
                    }
                });
            }
        }, 0L, period);
    }

    /** A quote screen's request goes out through its timer, which each screen may take over. */
    @Override
    public void dispatchRequest() {
        hasSend = true;
        startMyTimer();
    }

    public void stopMyTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** Stops asking for quotes (the timer); subclasses also unsubscribe their codes. */
    public void removeRequest() {
        stopMyTimer();
    }

    @Override
    protected void removeRequestsAndTimer() {
        super.removeRequestsAndTimer();
        // leaving the page (pause, another page shown) ends its requests as well as its timer
        removeRequest();
    }

    /** Codes in current but not previous at [0], codes in previous but not current at [1]. */
    public List[] checkCodes(List current, List previous) {
        List added = new ArrayList();
        List removed = new ArrayList();
        for (Object c : current) {
            if (!previous.contains(c)) added.add(c);
        }
        for (Object c : previous) {
            if (!current.contains(c)) removed.add(c);
        }
        return new List[]{added, removed};
    }

    /** Finds the screen's pull-to-refresh layout; a pull sends the request again. */
    public void initPullToRefresh(View root) {
        swipe = (PullToRefreshLayout) root.findViewById(IdRes.swipe_layout);
        if (swipe == null) {
            return;
        }
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
            }
        });
    }

    /** The request type the screen's codes are streamed under ("1": realtime updates). */
    protected String commandType = "1";

    /** Screens that take messages other than REFRESH_DATA override this. */
    @Override
    public void _refreshUI(Message msg) {
    }

    /** Subscribes the screen's streamed quotes again after the quote connection came back. */
    public void onResubscribe() {
    }
}
