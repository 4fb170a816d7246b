/*
 * Fetches news related to the quote page's current code and shows it in a pinned-header list.
 * sendRequest builds a query from the display language and member tier, parses the reply on a
 * background thread, then gives the parsed data to the adapter through the handler and posts
 * message 2. _refreshUI handles message 2 by hiding the loader, ending any swipe refresh and
 * showing or hiding the empty view by list size. A tap passes the adapter's news list to the news
 * page of whichever trade or quote fragment is active.
 */
package app.quote;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ettrade.ssplus.android.ffgwm.R;
import app.adapters.PinnedIpoAdapter;
import app.stock2.RelatedNewsParser;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists news related to QuoteFragment2.currentCode in a pinned-header list, reloaded by
 * swipe or by message 201.
 */
public class RelatedNewsFragment extends RefreshContentFragment {

    /**
     * Holds the parsed items, header map and symbols; its newsList is read both for the empty
     * check and when handing items to a news page.
     */
    private PinnedIpoAdapter adapter;
    private PinnedHeaderListView listView;
    private TransTextView emptyView;
    private View rootView;
    /**
     * Overwritten by every buildRequestUrl call with the language code last sent.
     */
    private String lang;

    private String buildRequestUrl(String code) {
        // checkLan(2) is tested first, so EN wins if both checks pass; when neither passes the
        // request falls back to TC.
        lang = SettingHelper.checkLan(2) ? "EN" : SettingHelper.checkLan(1) ? "SC" : "TC";
        // For example, code 00700 in TC gives
        // "lang=TC&section=RELATED&packagecd=IQ&relatedcode=00700&isrestricted=" followed by the
        // member tier.
        return "lang=" + lang + "&section=RELATED&packagecd=IQ&relatedcode=" + code + "&isrestricted=" + AppStateHelper.getMemberTier();
    }

    /**
     * rootView must already be assigned, because the disclaimer lookup at the end reads rootView
     * rather than the passed view.
     */
    private void initViews(View v) {
        listView = v.findViewById(R.id.related_news_list);
        adapter = new PinnedIpoAdapter();
        adapter.setPinnedHeader(true);
        emptyView = v.findViewById(R.id.no_data_iq);
        emptyView.setTextSize(18);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int section, int position, long id) {
                // Logged-in users with trading enabled open news inside TradeFragment, and
                // everyone else inside QuoteFragment; if the active fragment is not the expected
                // type, the tap does nothing.
                if (AppStateHelper.isLogin && AccountState.isTradeEnabled()) {
                    BaseFragment fragment = AppStateHelper.activeFragment;
                    if (fragment instanceof TradeFragment) {
                        TradeFragment tradeFragment = (TradeFragment) fragment;
                        // The whole adapter list is handed over together with the row id narrowed
                        // to int, not just the tapped item.
                        tradeFragment.newsFragment.setNewsList((ArrayList) adapter.newsList, (int) id, false);
                        tradeFragment.showNewsPage();
                    }
                } else {
                    BaseFragment fragment = AppStateHelper.activeFragment;
                    if (fragment instanceof QuoteFragment) {
                        QuoteFragment quoteFragment = (QuoteFragment) fragment;
                        quoteFragment.newsFragment.setNewsList((ArrayList) adapter.newsList, (int) id, false);
                        quoteFragment.showNewsPage();
                    }
                }
            }

            @Override
            public void onSectionClick(AdapterView adapterView, View view, int section, long id) {
            }
        });

        swipe = v.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks this load as swipe-started so that message 2 knows to stop the refresh
                // animation.
                isRefreshing = true;
                performRequest();
            }
        });
        listView.setSwipe(swipe);

        // The disclaimer is hidden in demo mode and for any current code that contains a dot.
        rootView.findViewById(R.id.disclaimer).setVisibility(!AppStateHelper.isDemoMode() && !QuoteFragment2.currentCode.contains(".") ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.iq_fragment_related_news, container, false);
        initViews(rootView);
        return createView(rootView);
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    // Only swipe-started loads end the refresh animation; other reloads just hide
                    // the loading indicator.
                    swipe.refreshFinish(0);
                }
                adapter.notifyDataSetChanged();
                // An empty result shows the no-data text in place of the list.
                emptyView.setVisibility(adapter.newsList.size() > 0 ? View.GONE : View.VISIBLE);
                break;
            case 201:
                performRequest();
                break;
            case 101:
                listView.setAdapter(adapter);
                break;
        }
    }

    @Override
    public void sendRequest() {
        // When quote access needs authorisation and no default quote code exists, nothing is sent,
        // and the loading indicator is cleared so it does not stay up.
        if (AccountState.isQuoteAuthRequired() && TextUtils.isEmpty(AppStateHelper.getDefaultQuoteCode())) {
            setLoadingVisibility(false);
            return;
        }
        // The resource string is passed as the tag argument, and the query string from
        // buildRequestUrl is passed separately.
        final String tag = AppStateHelper.getString(R.string.related_news_url);
        String cmc = buildRequestUrl(QuoteFragment2.currentCode);
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Parsing runs off the main thread, and the parser fills the three new collections
                // in place.
                new Thread() {
                    @Override
                    public void run() {
                        ArrayList list = new ArrayList<>();
                        HashMap map = new HashMap<>();
                        ArrayList newsSymbols = new ArrayList<>();
                        RelatedNewsParser.parse(response, list, map, newsSymbols);
                        // setData notifies the list, so it runs on the main thread.
                        mHandler.post(() -> {
                            adapter.setData(list, map, newsSymbols);
                            mHandler.sendEmptyMessage(2);
                        });
                    }
                }.start();
            }
        }, new AppStateHelper.RefreshErrorListener(), tag, cmc);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Tracking fires each time the page becomes visible, not only when it is created.
            AppStateHelper.trackScreen("Quote_RelNews");
        }
    }
}
