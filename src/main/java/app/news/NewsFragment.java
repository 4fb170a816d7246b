/*
 * Shows bookmarked news. sendRequest splits the stored bookmark string on "|" and sends at most
 * two requests, one for plain entries and one for news ids taken from "1_" entries. Each success
 * or error callback stores its list and calls mergeAndShow. Once the last expected response
 * arrives, mergeAndShow joins the lists, orders them by bookmark position, inserts ads for users
 * who are not logged in and hands the result to the adapter. onCreateView must run first, because
 * initViews creates newsList and the adapter.
 */
package app.news;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.external.RefreshContentFragment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicInteger;

import network.ResponseError;
import app.stock2.RelatedNewsParser;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;

public class NewsFragment extends RefreshContentFragment {

    private ArrayList newsList;
    /**
     * Holds the merged list before ads are inserted; it is handed to the article viewer when a row
     * is clicked.
     */
    private ArrayList visibleNews = new ArrayList();
    public NewsAdapter adapter;
    private ListView listView;
    private View rootView;

    private ArrayList bookmarkList = new ArrayList<>();
    private ArrayList newsResults = new ArrayList<>();
    /**
     * Replaced on every request round; callbacks compare against it to drop responses from older
     * rounds.
     */
    private AtomicInteger responseCounter;
    private int expectedResponses = 0;

    // Runs once per response; merges and shows the lists after the last expected one
    private void mergeAndShow() {
        // With two requests, the first callback brings the count to 1 and returns, and the second
        // brings it to 2 and builds the list. Errors also count, so one failed request still lets
        // the other list show.
        if (responseCounter.incrementAndGet() == expectedResponses) {
            ArrayList merged = new ArrayList<>(bookmarkList);
            merged.addAll(newsResults);
            ArrayList sorted = sortByOrder(merged);
            newsList.clear();
            // Clearing before reassigning empties the list the adapter still holds until setItems
            // runs below.
            newsList = sorted;
            AppStateHelper.recentItems.addAll(newsList);
            visibleNews.clear();
            visibleNews.addAll(newsList);
            if (!AppStateHelper.isLogin) {
                // Runs after visibleNews is copied, so ads appear only in the adapter's list.
                NewsHelper.insertAds(newsList);
            }
            adapter.setItems(newsList);
            setLoadingVisibility(false);
        }
    }

    private void onBookmarkLoaded(String response) {
        // Replaces the list object instead of filling it, so only this field sees the parsed
        // items.
        bookmarkList = RelatedNewsParser.parseBookmarkNews(response);
        mergeAndShow();
    }

    private void onBookmarkError(ResponseError error) {
        // An error counts as an empty result, so merging still goes ahead.
        bookmarkList.clear();
        mergeAndShow();
    }

    private void onNewsLoaded(String response) {
        newsResults = RelatedNewsParser.parseNewsById(response);
        mergeAndShow();
    }

    private void onNewsError(ResponseError error) {
        newsResults.clear();
        mergeAndShow();
    }

    private void clearResults() {
        // The adapter and newsList are created together in initViews, so this check also guards
        // newsList.
        if (adapter != null) {
            newsList.clear();
            adapter.notifyDataSetChanged();
        }
        setLoadingVisibility(false);
    }

    private void initViews() {
        listView = rootView.findViewById(IdRes.newsList);
        newsList = new ArrayList();
        adapter = new NewsAdapter(newsList);
        TextView emptyTxtView = rootView.findViewById(IdRes.emptyText);
        AppStateHelper.setTextSizeScaled(emptyTxtView, 18f);
        listView.setEmptyView(emptyTxtView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For these users, clicks at positions 2 and 5 return without opening an article,
                // because the adapter's id equals the position.
                boolean isAd = (AccountState.getStatus() != 0 && !AppStateHelper.isLogin);
                if (isAd) {
                    if (id == 2 || id == 5) {
                        return;
                    }
                }
                NewsPagerFragment.instance.articleFragment.setNewsList(visibleNews, position, isAd);
                NewsPagerFragment.instance.showChildContent();
            }
        });
    }

    public boolean isAtTop() {
        int firstVisible = listView.getFirstVisiblePosition();
        if (firstVisible == 0) {
            View firstChild = listView.getChildAt(0);
            // An empty list counts as being at the top; otherwise the first row's top edge must
            // not be scrolled above the list.
            return firstChild == null || firstChild.getTop() >= 0;
        }
        return false;
    }

    /**
     * Ranks come from each entry's index in the bookmark string. With "88_TC|1_123_abc", an item
     * with refid "88" ranks 0 and one with newsid "123" ranks 1. Items with no match rank last,
     * and because List.sort is stable, tied items keep the merged order, with bookmark results
     * before news results.
     */
    public ArrayList sortByOrder(ArrayList merged) {
        String bookmarks = NewsHelper.getBookmarks();
        String[] order = bookmarks.split("\\|");
        // Build a rank map: key -> index in order
        Map<String, Integer> rankMap = new HashMap<>();
        for (int i = 0; i < order.length; i++) {
            rankMap.put(order[i], i);
        }

        // Sort a copy of merged using the rank map
        Comparator<HashMap> comparator = (a, b) -> compareByRank(rankMap, a, b);
        ArrayList sorted = new ArrayList(merged);
        sorted.sort(comparator);
        return sorted;
    }

    private int compareByRank(Map<String, Integer> rankMap, HashMap a, HashMap b) {
        String keyA = getNewsKey(a);
        String keyB = getNewsKey(b);
        Integer rankA = findRank(keyA, rankMap);
        Integer rankB = findRank(keyB, rankMap);

        // compareTo is used because subtracting ranks that include Integer.MAX_VALUE could
        // overflow.
        return rankA.compareTo(rankB);
    }

    private String getNewsKey(HashMap a) {
        Object refid = a.get("refid");
        // refid takes priority over newsid; when both are missing, the key becomes the text
        // "null".
        Object key = refid != null ? refid : a.get("newsid");
        return String.valueOf(key);
    }

    private Integer findRank(String key, Map<String, Integer> rankMap) {
        for (Map.Entry<String, Integer> entry : rankMap.entrySet()) {
            // The key must be the entry's text before its last underscore ("88" in "88_TC"), or
            // its text between the first and last underscore for a "1_" entry, so key "123"
            // matches "1_123_abc". If several entries match, any of them may supply the rank,
            // because HashMap iteration order is unspecified.
            String entryKey = entry.getKey();
            if ((entryKey.startsWith(key + "_") && entryKey.lastIndexOf("_") == key.length())
                    || (entryKey.startsWith("1_" + key + "_") && entryKey.lastIndexOf("_") == key.length() + 2)) {
                return entry.getValue();
            }
        }
        // Unmatched keys get the largest rank, so they sort after every bookmarked item.
        return Integer.MAX_VALUE;
    }

    @Override
    public void _refreshUI(Message msg) {
        // Only message 0 starts a new request.
        if(msg.what == 0){
            performRequest();
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false before the view exists.
        if (listView == null) return false;

        if (isAtTop()) {
            return false;
        } else {
            // Scrolls to the first row, then reloads, and returns true to say the refresh was
            // handled.
            listView.setSelection(0);
            performRequest();
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResIds.newsFragmentLayout, null);
        initViews();
        return createView(rootView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppStateHelper.trackScreen("News_Bookmark");
        }
    }

    @Override
    public void sendRequest() {
        String bookmarks = NewsHelper.getBookmarks();
        String[] items = bookmarks.split("\\|");

        // Prepare two groups
        StringJoiner refidBuilder = new StringJoiner("|");
        StringJoiner newsIdBuilder = new StringJoiner("|");

        for (String item : items) {
            if (item.startsWith("1_")) {
                // For "1_123_abc", start is 2 and end is 5, so "123" is added.
                int start = item.indexOf("_") + 1;
                int end = item.lastIndexOf("_");
                newsIdBuilder.add(item.substring(start, end));
            } else {
                refidBuilder.add(item);
            }
        }

        // Both lists are cleared before any request is sent, so a callback that never fires leaves
        // its side empty.
        bookmarkList.clear();
        newsResults.clear();

        if (!TextUtils.isEmpty(bookmarks)) {
            boolean result1 = refidBuilder.length() > 0;
            boolean result2 = newsIdBuilder.length() > 0;
            // The counter is created before any request is sent. Callbacks from an earlier round
            // hold that round's counter and are ignored.
            responseCounter = new AtomicInteger(0);
            // Each lambda captures this round's counter; a later sendRequest replaces the field,
            // so older callbacks fail the identity check.
            final AtomicInteger round = responseCounter;
            // Between 0 and 2, matching the requests sent below.
            expectedResponses = (result1 ? 1 : 0) + (result2 ? 1 : 0);

            if (result1) {
                String cmdP1 = AppStateHelper.resolveString(StringRes.refidNewsUrl);
                // Plain entries go into refid_lang joined with "|", along with the member tier.
                String param1 = "?reqid=2016j&refid_lang=" + refidBuilder + "&isrestricted=" + AppStateHelper.getMemberTier();
                RequestCommand.send4StringData(response -> { if (round == responseCounter) onBookmarkLoaded(response); }, error -> { if (round == responseCounter) onBookmarkError(error); }, cmdP1 + param1, "");
            }

            if (result2) {
                String param2 = "?newsId=" + newsIdBuilder;
                String cmdP2 = AppStateHelper.appResources.getString(StringRes.newsIdUrl);
                RequestCommand.send4StringData(response -> { if (round == responseCounter) onNewsLoaded(response); }, error -> { if (round == responseCounter) onNewsError(error); }, cmdP2 + param2, "");
            }
        } else {
            // Posted to the handler, so clearing and hiding the loading state happen on that
            // handler's thread.
            mHandler.post(() -> clearResults());
        }
    }
}
