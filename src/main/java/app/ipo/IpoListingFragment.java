/*
 * Lists IPO entries fetched from the IPO listing URL in a pull-to-refresh list backed by
 * IpoDetailAdapter. sendRequest refills items in place from IpoParser.parseListingList and posts
 * message 0. _refreshUI then ends the loading state and updates the adapter. On UIREADY this page
 * hides the shared TabbedQuoteFragment header that the listed page shows.
 */
package app.ipo;

import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.stock2.IpoParser;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppSession;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabbedQuoteFragment;
import com.talrotia.library.volley.Response;

import java.util.ArrayList;

public class IpoListingFragment extends RefreshContentFragment {


    /**
     * The same instance is shared with IpoDetailAdapter. sendRequest clears and refills it in
     * place.
     */
    private ArrayList items;
    private MyListViewItemNoMove listView;
    private IpoDetailAdapter adapter;
    private View rootView;


    private void initViews(){
        swipe = (PullToRefreshLayout) rootView.findViewById(IdRes.swipe_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
            }
        });
        listView = (MyListViewItemNoMove) rootView.findViewById(IdRes.list_view);
        items = new ArrayList();
        adapter = new IpoDetailAdapter(items);
        TransTextView emptyIpoView=(TransTextView) rootView.findViewById(IdRes.empty_text);
        // The list shows this text view by itself whenever the adapter has no rows.
        listView.setEmptyView(emptyIpoView);
        listView.setAdapter(adapter);
        listView.setSwipe(swipe);

    }

    @Override
    public void sendRequest() {
        // The URL is the listing URL with the current language code appended.
        RequestCommand.send4StringData(new Response.Listener() {
            @Override
            public void onResponse(Object responseString) {
                String responseString1 = (String) responseString;
                items.clear();
                items.addAll(IpoParser.parseListingList(responseString1));
                mHandler.sendEmptyMessage(0);
            }
        }, new AppSession.RefreshErrorListener(), AppSession.getString(StringRes.ipo_listing_url) + "&lang=" + SettingHelper.getLanTopicCode(), "");

    }

    @Override
    public void _refreshUI(Message message) {
                // UIREADY hides the shared header, and 0 ends the loading state, stops any pull
                // animation and updates the adapter.
                switch (message.what) {

                    case UIREADY:
                        TabbedQuoteFragment.headerTextB.setVisibility(View.GONE);
                        break;
                    case 0:
                        setLoadingVisibility(false);
                        if (isRefreshing) {
                            isRefreshing = false;
                            swipe.refreshFinish(0);
                        }
                        adapter.updateItems(items);
                        break;

                }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(ResIds.ipo_list_layout, null);
        initViews();
        return createView(rootView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppSession.trackScreen("Calendar_IPO_Listing");
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        if(listView != null && !listView.isAtTop()) {
            listView.setSelection(0);
            performRequest();
            return true;
        }
        return false;
    }
}
