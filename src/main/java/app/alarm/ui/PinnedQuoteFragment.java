/*
 * Shows alerted quotes in a list with pinned section headers; TabbedChartFragment uses it as its
 * first tab. onCreateView inflates the layout, and initViews builds a SectionedQuoteAdapter from
 * the inherited market names and date and time formats. The inherited loading flow then passes
 * results to onDataLoaded, which fills the rows, and to onExtraLoaded, which supplies per-code
 * direction text.
 */
package app.alarm.ui;

import app.res.IdRes;
import app.res.ResIds;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PinnedQuoteFragment extends AlarmBaseFragment {

    private View rootView;
    private PinnedHeaderListView listView;
    private SectionedQuoteAdapter adapter;

    private void initViews() {
        if (rootView == null) {
            return;
        }

        requestType = 0;
        initMarketNames();
        initFormats();

        listView = (PinnedHeaderListView) rootView.findViewById(IdRes.pinned_list);
        // The two init calls above must fill marketNames, dateFormat and timeFormat before this
        // point, because the adapter keeps these references for formatting every row.
        adapter = new SectionedQuoteAdapter(marketNames, dateFormat, timeFormat);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDataLoaded(Map data) {
        // Loading is hidden first, so the spinner clears even when the view was never built and
        // the method returns early.
        setLoadingVisibility(false);
        if (adapter == null) {
            return;
        }
        // A result map carries rows under "data" (section title to list of rows) and the ordered
        // titles under "sections". A null result passes a null title list, which leaves the
        // adapter with zero sections, so the list shows empty.
        if (data != null) {
            adapter.setData((Map) data.get("data"), (List) data.get("sections"));
        } else {
            adapter.setData(new TreeMap(), null);
        }
    }

    @Override
    protected void onExtraLoaded(Map directionMap) {
        if (adapter != null) {
            adapter.setDirectionMap(directionMap);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResIds.alarm_alerted_fragment, null, false);
        initViews();
        return createView(rootView);
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        if (listView != null) {
            // Only a scrolled list is moved to the top and reloaded. At the top nothing happens,
            // and the false result tells the caller that.
            if (listView.getScroll() != 0) {
                listView.setSelection(0);
                performRequest();
                return true;
            } else {
                return false;
            }
        } else
            return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The parent's expand button is shown only for the monitor tab, so it is hidden
            // whenever this tab becomes visible inside that parent.
            if (AppStateHelper.activeFragment instanceof TabbedChartFragment) {
                TabbedChartFragment.expandButton.setVisibility(View.GONE);
            }
            AppStateHelper.trackScreen("AF_LimitAlarm_Alerted");
        }
    }

}
