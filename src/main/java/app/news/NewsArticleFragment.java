/*
 * Shows a list of news items in a ViewPager backed by three recycled item views, where list
 * position i draws into slot i % 3. Page changes call loadContent, which fills the headline and
 * date and then either shows the cached body from translatedCache or clears the body and requests
 * the detail through ArticleRequestCallback. The parsed result comes back via mHandler to
 * _refreshUI. setNewsList has to run before the view is created, because initViews sizes the
 * adapter from newsList and starts at currentIndex. Taps on stock codes open a quote or the order
 * popup, the parent's bookmark icon follows the current item, and share() builds the outgoing
 * link.
 */
package app.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.NewsTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.MenuFragment;

import app.home2.MainFragment;
import app.ipo.ChildMenuFragment;
import app.ipo.IpoCalendarFragment;
import app.messages.NotificationCenterFragment;
import pager.ItemPagerAdapter;
import app.quote.QuoteFragment;
import app.quote.TradeFragment;
import app.res.DimenRes;
import app.res.DrawableIds;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;
import app.tracking.PageTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * News article detail fragment
 * Displays news articles in NewsTextView
 * Supports swipe navigation between the articles of the list
 *
 * Swipe: 3-slot recycling
 */
public class NewsArticleFragment extends RefreshContentFragment {

    private ViewPager viewPager;
    private ItemPagerAdapter pagerAdapter;
    private LayoutInflater inflater;

    // 3 item holders for recycling
    private NewsItemHolder[] holders;
    /**
     * The three inflated item views in holder order, handed to ItemPagerAdapter. The list is
     * cleared when the view is destroyed.
     */
    private List views = new java.util.ArrayList();
    /**
     * Each entry is a HashMap. A null datatype marks a plain article identified by newsid;
     * otherwise the entry is a reference item identified by refid together with its language.
     */
    public ArrayList newsList;
    /**
     * The list position on screen. Request callbacks and handler messages compare against it so
     * that results for pages already left are discarded.
     */
    public int currentIndex = 0;

    // Cache for loaded content - key: id_language, value: language|content
    HashMap translatedCache = new HashMap();
    /**
     * Holds the current item's "language|content" string, or "" while its body is not loaded.
     * share() returns early while it is empty.
     */
    private String shareUrl = "";

    private static final int VIEW_COUNT = 3;

    /**
     * Inner holder for each news item view
     */
    private class NewsItemHolder {
        LinearLayout container;
        TextView titleView;
        TextView dateView;
        NewsTextView contentView;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept because initViews inflates the three item layouts with it.
        this.inflater = inflater;

        // Create ViewPager programmatically (no XML needed)
        viewPager = new ViewPager(AppStateHelper.appContext);
        // The pager is filled before createView wraps it, so the adapter and starting page are in
        // place when the view is returned.
        initViews();

        // Track page view
        if (newsList != null && newsList.size() > 1) {
            // Page tracking is sent only when the list has more than one item.
            PageTracker.trackPage(2);
        }

        return createView(viewPager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list and cache are dropped here. If the view is recreated without a fresh
        // setNewsList, the adapter gets a count of 0 and loadContent returns at once.
        views.clear();
        newsList = null;
        translatedCache.clear();
    }

    @Override
    public void sendRequest() {
    }

    @Override
    public void performRequest() {
        // Hides the retry prompt when a state handler exists. Content requests are made per page
        // by loadContent rather than here.
        if (null != AppStateHelper.getStateHandlerBase()) {
            AppStateHelper.getStateHandlerBase().hideRetry();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Dispatches on the type of the active fragment. The first match handles the back action
        // and returns true, and only an unmatched type falls back to the default behaviour.
        BaseFragment parent = AppStateHelper.activeFragment;
        if (parent instanceof ChildMenuFragment) {
            ((ChildMenuFragment) parent).showMainContent();
            RefreshContentFragment fm = ((ChildMenuFragment) parent).childFM;
            if (fm instanceof IpoCalendarFragment) {
                // The IPO calendar also receives an empty message 0 on its handler when returning
                // from this page.
                fm.mHandler.sendEmptyMessage(0);
            }
            return true;
        }
        if (parent instanceof QuoteFragment) {
            ((QuoteFragment) parent).showMainPage();
            return true;
        }
        if (parent instanceof TradeFragment) {
            ((TradeFragment) parent).backToMain();
            return true;
        }
        if (parent instanceof ChildMenuFragment) {
            ((ChildMenuFragment) parent).showMainContent();
            return true;
        }
        if (parent instanceof NotificationCenterFragment) {
            ((NotificationCenterFragment) parent).backToList();
            return true;
        }
        if (parent instanceof MainFragment) {
            ((MainFragment) parent).switchMode(MainFragment.MODE_INDEX);
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Update the parent's bookmark icon for the item at index
     */
    private void updateItemBackground(final int index) {
        BaseFragment parentFragment = null;
        String key = "";
        try {
            // The key is "1_<newsid>_tc" for plain articles and "<refid>_<language>" for reference
            // items. If this throws, for example on a null list or an out-of-range index,
            // parentFragment stays null and the icon is left unchanged.
            key = (((HashMap) newsList.get(index)).get("datatype")) == null ? ("1_" +
                    ((HashMap) newsList.get(index)).get("newsid") + "_tc") : (((HashMap) newsList.get(index)).get("refid") + "_" +
                    ((HashMap) newsList.get(index)).get("language"));
            parentFragment = (BaseFragment) getParentFragment();
        } catch (Exception ex) {
        }
        if (parentFragment != null && parentFragment.popupIcon != null) {
            // Both sides are wrapped in '|' so that only whole entries match. For example,
            // bookmarks "1_55_tc|" becomes "|1_55_tc|", which contains "|1_55_tc|" but would not
            // match key 1_5_tc.
            if (("|" + NewsHelper.getBookmarks()).contains("|" + key + "|")) {
                parentFragment.popupIcon.setBackgroundResource(DrawableIds.bookmarkedBg);
            } else {
                parentFragment.popupIcon.setBackgroundResource(DrawableIds.defaultBg);
            }
        }
    }

    /**
     * Initialize 3-slot news items for recycling
     * Sets up ViewPager with adapter and page listeners
     */
    private void initViews() {
        views.clear();
        // Exactly VIEW_COUNT holders are made. loadContent and _refreshUI address them by position
        // % VIEW_COUNT.
        holders = new NewsItemHolder[VIEW_COUNT];

        for (int i = 0; i < VIEW_COUNT; i++) {
            View itemView = inflater.inflate(ResIds.newsItemLayout, null);
            holders[i] = new NewsItemHolder();
            holders[i].container = (LinearLayout) itemView.findViewById(IdRes.newsContainerId);
            holders[i].titleView = (TextView) itemView.findViewById(IdRes.titleViewId);
            holders[i].dateView = (TextView) itemView.findViewById(IdRes.dateViewId);
            holders[i].contentView = (NewsTextView) itemView.findViewById(IdRes.contentViewId);

            // bottom padding = 1/3 of the menu height
            int bottomPadding = (int) ((MenuFragment.MENU_HEIGHT) / 3f);
            // Bottom padding is a third of the menu height, e.g. a menu height of 150 gives 50.
            // This keeps the end of the text clear of the menu.
            holders[i].container.setPadding(
                    getResources().getDimensionPixelSize(DimenRes.horizontalPadding),
                    getResources().getDimensionPixelSize(DimenRes.topPadding),
                    getResources().getDimensionPixelSize(DimenRes.horizontalPadding),
                    bottomPadding
            );

            // These sizes must stay in step with refreshStyle, which reapplies the same NewsHelper
            // values after a font change.
            AppStateHelper.setTextSizeScaled(holders[i].contentView, NewsHelper.getDateSize());
            AppStateHelper.setTextSizeScaled(holders[i].dateView, NewsHelper.getSubtitleSize());
            AppStateHelper.setTextSizeScaled(holders[i].titleView, NewsHelper.getHeadlineSize());
            holders[i].contentView.setLineSpacing(0f, NewsHelper.getScaleFactor());
            holders[i].contentView.setNewsContentCallBack(new NewsTextView.NewsContentCallBack() {
                @Override
                public void onCodeClick(String itemCode) {
                    // Numeric codes are normalised by parsing, e.g. "00700" becomes "700". A
                    // non-numeric code keeps its text and only a stack trace is printed.
                    try {
                        int c = Integer.parseInt(itemCode);
                        itemCode = c + "";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Stock code tapped: open its quote, or the order screen
                    boolean openOrder = !AppStateHelper.isDemoMode() && AppStateHelper.isLogin
                            && (AppStateHelper.getCodeKind(itemCode) == 0 || AppStateHelper.isRefreshing());
                    // The order popup opens only outside demo mode, when logged in, and when the
                    // code kind is 0 or a refresh is running. Otherwise the quote handler opens
                    // the quote, and nothing happens if there is no quote handler.
                    if (!openOrder) {
                        if (AppStateHelper.getQuoteHandler() == null) {
                            return;
                        }
                        // While the switching flag is set, the quote panel is collapsed first and
                        // the quote is opened with false. Otherwise it is opened with true.
                        if (AppStateHelper.isSwitchingFlag()) {
                            AppStateHelper.getQuoteHandler().setExpanded(false);
                            AppStateHelper.getQuoteHandler().openQuote(itemCode, false);
                        } else {
                            AppStateHelper.getQuoteHandler().openQuote(itemCode, true);
                        }
                    } else {
                        placeOrder(itemCode);
                    }
                }
            });
            views.add(itemView);
        }

        // Create adapter over the recycled views
        pagerAdapter = new ItemPagerAdapter(views, newsList != null ? newsList.size() : 0);
        // The adapter's page count is the list size, or 0 without a list.
        pagerAdapter.setOnItemSelectedListener(new ItemPagerAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int viewIndex) {
                // Only the current position may start a server request. Neighbouring slots built
                // by the adapter show cached text or stay blank until they become current.
                boolean needsLoad = viewIndex == currentIndex;
                loadContent(viewIndex, needsLoad);
            }
        });
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // An unchanged position was already loaded by the adapter callback, so it is not
                // requested again. The bookmark icon is refreshed on every selection.
                if (currentIndex != position) {
                    currentIndex = position;
                    loadContent(position, true);
                }

                // update bookmark icon
                updateItemBackground(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Jump to initial position
        if (currentIndex == 0) {
            // The pager already starts at item 0, so the bookmark icon is set directly. Other
            // start positions are reached through setCurrentItem without animation.
            updateItemBackground(0);
        } else {
            viewPager.setCurrentItem(currentIndex, false);
        }

    }

    /**
     * Show headline, date and content of the item at index in its recycled slot.
     * Content not cached yet is requested when needsLoad is set.
     *
     * @param index   data array index
     */
    private void loadContent(int index, boolean needsLoad) {
        // Without a list there is nothing to show, e.g. after onDestroyView.
        if (newsList == null) return;
        HashMap itemMap = (HashMap) newsList.get(index);
        final String topic = (String) itemMap.get("topic");
        String headline = (String) itemMap.get("headline");
        String datatype = (String) itemMap.get("datatype");

        String prefix = TextUtils.isEmpty(topic) ? "" : topic;
        if (datatype == null) {
            // The url field is reused by the request below. Plain articles and reference items use
            // different detail URLs.
            url = AppStateHelper.getString(StringRes.newsDetailUrl);
        } else {
            url = AppStateHelper.getString(StringRes.refDetailUrl);
        }

        // set headline and date
        int holderIdx = index % VIEW_COUNT;
        // Slots are shared by position modulo three, e.g. position 7 draws into slot 1, the same
        // slot as positions 1 and 4.
        holders[holderIdx].titleView.setText(prefix + headline);
        holders[holderIdx].dateView.setText((String) itemMap.get("newsdate"));

        String id = (String) itemMap.get(datatype == null ? "newsid" : "refid");
        // Plain articles always use "tc". This matches the cache key that ArticleParseThread
        // writes.
        language = datatype == null ? "tc" : (String) itemMap.get("language");

        // A cache hit splits at the first '|', so "tc|Body|x" gives language tc and content
        // "Body|x".
        if (translatedCache.get(id + "_" + language) != null) {
            final String translated = (String) translatedCache.get(id + "_" + language);
            // Only the current position updates shareUrl, so loading a neighbour cannot change
            // what share() sends.
            if (index == currentIndex) {
                shareUrl = translated;
            }
            String lang = translated.substring(0, translated.indexOf("|"));
            String content = translated.substring(translated.indexOf("|") + 1);
            holders[holderIdx].contentView.setNewsContent(content, lang);
        } else {
            // A cache miss clears any body left in this recycled slot by the item that used it
            // before.
            holders[holderIdx].contentView.setText("");
            if (index == currentIndex) {
                shareUrl = "";
            }
            // Fetch article detail from server
            if (needsLoad) {
                // params is kept in a field, and share() requires it to be non-empty. A plain
                // article sends the user token and newsId; a reference item sends lang and refId.
                if (datatype == null)
                    this.params = "userToken=" + MainHelper.getUserToken() + "&newsId=" + id;
                else
                    this.params = "lang=" + language + "&refId=" + id;
                setLoadingVisibility(true);
                // The index is passed both as the position, which comes back as message arg2, and
                // as the index that the callback compares with currentIndex when the response
                // arrives.
                RequestCommand.send4StringData(
                        new ArticleRequestCallback(this, index,index, datatype, id),
                        null, url, this.params);
            }
        }

    }

private String language;
    /**
     * Reapply the news text sizes and line spacing, then redisplay the current item
     */
    public void refreshStyle(int newFontSizeIndex, int newFontSizeLevel) {
        // Sizes and line spacing are read from NewsHelper's current values for all three slots, so
        // each slot picks up the change.
        for (int vi = 0; vi < VIEW_COUNT; vi++) {
            AppStateHelper.setTextSizeScaled(holders[vi].contentView, NewsHelper.getDateSize());
            AppStateHelper.setTextSizeScaled(holders[vi].dateView, NewsHelper.getSubtitleSize());
            AppStateHelper.setTextSizeScaled(holders[vi].titleView, NewsHelper.getHeadlineSize());
            holders[vi].contentView.setLineSpacing(0f, NewsHelper.getScaleFactor());
        }
        // The current item is redrawn from the cache only. A body that has not arrived is not
        // requested again here.
        loadContent(currentIndex, false);
    }
    /**
     * The what code that ArticleParseThread sets on its result message.
     */
    static final int EVENT_SHARE_RESULT = 2015;
    @Override
    public void _refreshUI(Message msg) {
        if (msg.what == EVENT_SHARE_RESULT && currentIndex == msg.arg2) {
            shareUrl = (String) msg.obj;
            // arg2 is the list position the result belongs to. It is drawn and kept only if that
            // page is still current.
            if (shareUrl != null) {
                // The value is split at the first '|' into language and body and drawn into the
                // slot for arg2.
                holders[msg.arg2 % VIEW_COUNT].contentView.setNewsContent(shareUrl.substring(shareUrl.indexOf("|") + 1), shareUrl.substring(0, shareUrl.indexOf("|")));
            }
        }
    }

    private String url, params;
    /**
     * Maps refid to the oldnewsid from the detail response. It is filled by ArticleParseThread and
     * read by share() for reference items.
     */
    HashMap newsIdMap = new HashMap();

    private void placeOrder(String code) {
        // Packs the stock code and fixed order defaults into an Intent's extras and hands it to
        // the state handler's intent popup.
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("STOCK_CODE", code);
        bundle.putString("BID_ASK", "B");
        bundle.putBoolean("SET_NOMINAL_PRICE", false);
        bundle.putDouble("PRICE", 0.0D);
        bundle.putString("ORDER_ACTION", "N");
        bundle.putInt("SRC", 4);
        i.putExtras(bundle);
        AppStateHelper.getStateHandlerRaw().handleIntentPopup(i);
    }

    public void share(final View view, int idx) {
        // Sharing needs the current body to be loaded and at least one detail request to have been
        // made in this fragment.
        if (TextUtils.isEmpty(shareUrl) || TextUtils.isEmpty(this.params)) {
            return;
        }
        if (newsList == null || newsList.get(currentIndex) == null) {
            return;
        }

        AppStateHelper.trackEvent("Article", "ActionBar_share");
        String datetype = (String) ((HashMap) newsList.get(currentIndex)).get("datatype");

        String language = "";
        // Plain articles always share through case 4 using their newsid. Reference items use the
        // oldnewsid recorded for their refid and return if none has been recorded yet.
        if (datetype == null) {
            datetype = "" + ((HashMap) newsList.get(currentIndex)).get("newsid");
            idx = 4;
        } else {
            String rid = ("" + ((HashMap) newsList.get(currentIndex)).get("refid"));
            language = ("" + ((HashMap) newsList.get(currentIndex)).get("language"));
            datetype = (String) newsIdMap.get(rid);
        }
        if (TextUtils.isEmpty(datetype)) {
            return;
        }
        String url = "";

        // Case 1 builds the link only for language TC, SC or EN. Case 3 picks a page by topic
        // phrase. Case 2 looks up an entry by topic. Case 4 uses the detail URL. An unmatched idx
        // or topic leaves url empty, and shareNews is still called.
        switch (idx) {
            case 1:
                if (language.equals("TC")) {
                    url = AppStateHelper.getString(StringRes.shareTextPrefix) + datetype;
                } else if (language.equals("SC")) {
                    url = AppStateHelper.getString(StringRes.shareTextPrefix) + datetype;
                } else if (language.equals("EN")) {
                    url = AppStateHelper.getString(StringRes.shareTextPrefix) + datetype;
                }
                break;
            case 3:
                String topic = "" + ((HashMap) newsList.get(currentIndex)).get("topic");
                if (topic.contains("傳聞") || topic.contains("傳聞共賞")) {
                    url = NewsHelper.sharedKey + "rumours_detail.php?newsid=" + datetype + "&page=1";
                } else if (topic.contains("传闻") || topic.contains("传闻共赏")) {
                    url = NewsHelper.sharedKey + "rumours_detail.php?newsid=" + datetype + "&page=1";
                } else if (topic.contains("魚缸博客")) {
                    url = NewsHelper.sharedKey + "rumours_blogger_detail.php?newsid=" + datetype + "&page=1";
                } else if (topic.contains("鱼缸博客")) {
                    url = NewsHelper.sharedKey + "rumours_blogger_detail.php?newsid=" + datetype + "&page=1";
                } else if (topic.contains("笑傲缸湖")) {
                    url = NewsHelper.sharedKey + "rumours_xiaoaojianghu_detail.php?newsid=" + datetype + "&page=1";
                } else if (topic.contains("笑傲江湖")) {
                    url = NewsHelper.sharedKey + "rumours_xiaoaojianghu_detail.php?newsid=" + datetype + "&page=1";
                }
                break;
            case 2:
                String title = "" + ((HashMap) newsList.get(currentIndex)).get("topic");
                if (!TextUtils.isEmpty(title)) {
                    title = title.replaceAll("《", "").replaceAll("》", "");
                }
                // The entry is found by lower-cased language, then the "all" map, then the topic
                // with 《 and 》 removed. Its extra text is a template in which %@ is replaced by
                // the id, e.g. "page?id=%@" with id 88 gives "page?id=88".
                Map langMap = (Map) NewsHelper.getCacheByLang().get(language.toLowerCase());
                if (langMap != null) {
                    langMap = (Map) langMap.get("all");
                    NewsEntry entry = (NewsEntry) langMap.get(title);
                    if (entry != null) {
                        if (TextUtils.isEmpty(entry.getExtra())) {
                            url = AppStateHelper.getString(StringRes.shareTextPrefix) + datetype;
                        } else {
                            url = entry.getExtra().replace("%@", datetype);
                        }
                    }
                }
                break;
            case 4:
                url = AppStateHelper.getString(StringRes.newsDetailUrl) + "?newsId=" + datetype;
                break;
        }
        // The current item map, its "language|content" string and the built link are passed on
        // together.
        NewsHelper.shareNews(AppStateHelper.hostActivity, view, (HashMap) newsList.get(currentIndex), shareUrl, url);

    }

    public void setNewsList(final ArrayList newsList, int index, boolean isSearch) {
        this.newsList = newsList;
        // For search results above 2 the index is shifted down: 3 or 4 lose one, and anything
        // above 5 loses two (8 gives 6). Exactly 5 leaves currentIndex unchanged. This must be
        // called before onCreateView.
        if (isSearch && index > 2) {
            if(index<5) {
                this.currentIndex = index - 1;
            }
            if(index>5) {
                this.currentIndex = index - 2;
            }
        } else {
            this.currentIndex = index;
        }
    }
}
