/*
 * Shows a sectioned, pull-to-refresh list of IPO calendar entries loaded from a URL held in app
 * resources. onCreateView inflates the layout and wires the swipe layout, the list and a
 * PinnedIpoAdapter. A pull, or refreshChildAndScrollTop while scrolled down, calls performRequest
 * to reload. sendRequest parses each response into three new collections that replace the
 * adapter's data, then sends message 0 to mHandler so that _refreshUI hides the loading view, ends
 * the pull animation and redraws the list. Tapping a row hands the adapter's whole list and the
 * row id to ChildMenuFragment.
 */
package app.ipo;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabbedQuoteFragment;
import com.talrotia.library.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapters.PinnedIpoAdapter;
import app.stock2.RelatedNewsParser;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;

/**
 * IpoCalendarFragment is for showing the Ipo Calendar.
 */
public class IpoCalendarFragment extends RefreshContentFragment {
    private View mRootView;
    private PinnedHeaderListView listView;
    private PinnedIpoAdapter adapter;
    /**
     * Language code for the request URL, set from SettingHelper.globalLan on each sendRequest; an
     * unmatched language value keeps whatever this held before.
     */
    private String lan;
    private void initViews() {
        /* Swipe Refresh layout */
        swipe = (PullToRefreshLayout) mRootView.findViewById(IdRes.refreshLayout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks the reload as user-started, so _refreshUI knows to stop the pull animation
                // once data arrives.
                isRefreshing = true;
                performRequest();
            }
        });
        /* List view listView*/
        listView = (PinnedHeaderListView) mRootView.findViewById(IdRes.pinnedListView);
        listView.setSwipe(swipe);
        adapter = new PinnedIpoAdapter();
        adapter.setSectioned(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                // Hands over the adapter's entire data list with the row id narrowed to int, then
                // switches ChildMenuFragment to its data view; section and position are not used.
                ChildMenuFragment.instance.dataHelper.setNewsList((ArrayList) adapter.dataList, (int) id, false);
                ChildMenuFragment.instance.showDataMode();
            }

            @Override
            public void onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            }

        });
    }

    @Override
    public void _refreshUI(Message msg) {
        // Message 0 follows a finished load; message 1 only hides the shared header text in
        // TabbedQuoteFragment.
        switch (msg.what) {
            case 0:
                setLoadingVisibility(false);
                // Only a pull-started reload has a running refresh animation to finish; other
                // reloads just hide the loading indicator and redraw.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                adapter.notifyDataSetChanged();
                break;
            case 1:
                TabbedQuoteFragment.headerTextB.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void structList() {
        super.structList();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView must be set before initViews, which looks up every view from it; the inflated
        // root is then wrapped by createView.
        mRootView = inflater.inflate(ResIds.ipoCalendarLayout, null);
        initViews();
        return createView(mRootView);
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Acts only when the list is scrolled away from the top: it jumps to row 0, reloads and
        // returns true; at the top it does nothing and returns false.
        if (listView != null && listView.getScroll() != 0) {
            listView.setSelection(0);
            performRequest();
            return true;
        }
        return false;
    }

    @Override
    public void sendRequest() {
        String url = AppStateHelper.appResources.getString(StringRes.ipoCalendarUrl);
        // Maps globalLan 0, 1 and 2 to TC, SC and EN.
        switch (SettingHelper.globalLan) {
            case 0:
                lan = "TC";
                break;
            case 1:
                lan = "SC";
                break;
            case 2:
                lan = "EN";
                break;
            default:
                break;
        }
        // For example, with globalLan 2 this appends
        // "?lang=EN&section=REALTIME&packagecd=IQ&pseudocategory=_Z12_&isrestricted=" and then the
        // member tier.
        url = url + "?lang=" + lan + "&section=REALTIME&packagecd=IQ&pseudocategory=_Z12_&isrestricted=" + AppStateHelper.getMemberTier();
        RequestCommand.send4StringData(new Response.Listener<String>() {
            public void handleResponse(String response) {
                // Fresh collections are filled by RelatedNewsParser on every response, so setData
                // receives a complete new set rather than additions to the old one.
                ArrayList ipoCalendar = new ArrayList<>();
                HashMap ipoMap = new HashMap<>();
                ArrayList ipoMarket = new ArrayList<>();
                RelatedNewsParser.parse(response, ipoCalendar, ipoMap, ipoMarket);
                adapter.setData(ipoCalendar, ipoMap, ipoMarket);
                // The loading-state changes and adapter redraw happen in _refreshUI through
                // mHandler rather than inside this callback.
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }
        }, new AppStateHelper.RefreshErrorListener(), url, "");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Logs the screen each time the fragment becomes visible to the user.
            AppStateHelper.trackScreen("Calendar_IPO_News");
        }
    }
}
