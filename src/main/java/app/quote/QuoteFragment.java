/*
 * Hosts the quote screen: an index bar, a two-entry menu spinner for quote and chart, a quote
 * child frame, and a content frame that shows either a news article or a related page. The
 * inherited childFM marks which child receives refresh lists. Every page switch updates it and
 * plays paired out and in animations on quoteLayout and contentLayout. Menu entry 0 builds a fresh
 * QuoteFragment2, while entry 1 opens the chart activity and sets the spinner back to the previous
 * entry. onCodeInput stores a new code in the default or secondary slot, then resets shared quote
 * state and re-runs the child's request.
 */
package app.quote;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.ipo.DividendFragment2;
import app.nav.ScreenState;
import app.news.FontSizePopup;
import app.news.NewsArticleFragment;
import app.news.NewsHelper;
import app.res.AnimRes;
import app.res.IdRes;
import app.res.KeyboardPopup;
import app.res.ResIds;
import app.res.StringRes;
import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.IndexBarFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.watchlist.WatchlistHelper;

import java.util.HashMap;
import java.util.List;

public class QuoteFragment extends BaseFragment {
    /**
     * Replaced by a new instance on every menu 0 rebuild and set to null in onDestroyView.
     */
    public QuoteFragment2 quoteFragment;
    public NewsArticleFragment newsFragment;
    public ImageView floatIcon;
    public ImageView sortIcon;
    public ImageView indicatorIcon;
    public ImageView toolbarIcon;
    public DividendFragment2 relatedFragment;
    /**
     * Holds the quote child and is swapped against contentLayout by every page switch.
     */
    private LinearLayout quoteLayout;
    /**
     * Frame into which the news or related fragment is placed.
     */
    private FrameLayout contentLayout;
    /**
     * quoteContainer and newsContainer are toggled only by switchPage, so showRelatedPage leaves
     * whichever of them is already visible.
     */
    private RelativeLayout quoteContainer;
    private RelativeLayout newsContainer;
    protected CustomSpinner menuSpinner;
    private FontSizePopup settingsPopup;

    /**
     * Removes the related fragment and makes the quote child the refresh target again, then slides
     * the content frame out and the quote layout in.
     */
    public void showQuotePage() {
        AppStateHelper.removeChildFragment(this, relatedFragment);
        childFM = quoteFragment;
        Animation anim = AnimationUtils.loadAnimation(AppStateHelper.appContext, AnimRes.content_out);
        contentLayout.startAnimation(anim);
        contentLayout.setVisibility(View.GONE);
        Animation anim2 = AnimationUtils.loadAnimation(AppStateHelper.appContext, AnimRes.quote_in);
        quoteLayout.startAnimation(anim2);
        quoteLayout.setVisibility(View.VISIBLE);
    }

    /**
     * switchPage(0) restores the quote containers and layout before the news fragment is removed.
     * The refresh target then returns to the quote child.
     */
    public void showMainPage() {
        switchPage(0);
        AppStateHelper.removeChildFragment(this, newsFragment);
        childFM = quoteFragment;
    }

    /**
     * The popup is created on first use and reused afterwards. Its listener is set on every call
     * and forwards size changes to newsFragment, which must still exist; onDestroyView sets it to
     * null.
     */
    public void showSettingsPopup() {
        if (settingsPopup == null) {
            settingsPopup = new FontSizePopup(AppStateHelper.appContext);
        }

        settingsPopup.setListener(new FontSizePopup.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int oldSize, int newSize) {
                newsFragment.refreshStyle(oldSize, newSize);
            }
        });

        settingsPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Makes the related fragment the refresh target and places it in the content frame before the
     * quote layout slides out.
     */
    public void showRelatedPage() {
        AppStateHelper.replaceChildFragment(this, IdRes.content_frame, relatedFragment);
        childFM = relatedFragment;
        Animation anim = AnimationUtils.loadAnimation(AppStateHelper.appContext, AnimRes.quote_out);
        quoteLayout.startAnimation(anim);
        quoteLayout.setVisibility(View.GONE);
        Animation anim2 = AnimationUtils.loadAnimation(AppStateHelper.appContext, AnimRes.content_in);
        contentLayout.startAnimation(anim2);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The screen is tracked and the news fragment is placed in the content frame before
     * switchPage(1) swaps the visible containers.
     */
    public void showNewsPage() {
        AppStateHelper.trackScreen("Quote_RelNews_NewsContent");
        AppStateHelper.replaceChildFragment(this, IdRes.content_frame, newsFragment);
        childFM = newsFragment;
        switchPage(1);
    }

    /**
     * 0 shows the quote header and layout, and 1 shows the news header and content frame. Any
     * other value changes nothing.
     */
    public void switchPage(int page) {
        if (page != 0) {
            if (page == 1) {
                quoteContainer.setVisibility(View.GONE);
                newsContainer.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(AppStateHelper.appContext, AnimRes.quote_out);
                quoteLayout.startAnimation(anim);
                quoteLayout.setVisibility(View.GONE);
                Animation anim2 = AnimationUtils.loadAnimation(AppStateHelper.appContext, AnimRes.content_in);
                contentLayout.startAnimation(anim2);
                contentLayout.setVisibility(View.VISIBLE);
            }
        } else {
            newsContainer.setVisibility(View.GONE);
            quoteContainer.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(AppStateHelper.appContext, AnimRes.content_out);
            contentLayout.startAnimation(anim);
            contentLayout.setVisibility(View.GONE);
            Animation anim2 = AnimationUtils.loadAnimation(AppStateHelper.appContext, AnimRes.quote_in);
            quoteLayout.startAnimation(anim2);
            quoteLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The search and float icons both open the popup bar, and the refresh icon calls refresh.
     * Clicks from any other id are ignored.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id != IdRes.search && id != IdRes.float_icon) {
                if (id == IdRes.refresh) {
                    QuoteFragment.this.refresh();
                }
            } else {
                QuoteFragment.this.showPopupBar(true);
            }
        }
    };

    /**
     * An empty list is dropped. Otherwise the same list goes, in order, to the current child, the
     * index bar and the state handler's popup list.
     */
    @Override
    public void _refresh(List list) {
        if (list.size() != 0) {
            if (childFM != null) {
                childFM._refresh(list);
            }
            if (indexbar != null) {
                indexbar._refresh(list);
            }
            AppStateHelper.getStateHandlerRaw().refreshPopupList(list);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    /**
     * A visible content frame means a news or related page is open, so the quote page is shown
     * first. The code goes to the secondary slot while the switching flag is set; otherwise it
     * goes to the default slot and the watchlist is notified. currentCode is read back from
     * getActiveCode, so it reflects whichever slot is active.
     */
    @Override
    public void onCodeInput(String newCode) {
        AppStateHelper.trackEvent("Quote", "FN_Quote_ChgCode");
        if (contentLayout.getVisibility() == View.VISIBLE) {
            QuoteFragment.this.showQuotePage();
        }
        if (AppStateHelper.isSwitchingFlag()) {
            AppStateHelper.setSecondaryCode(newCode);
        } else {
            AppStateHelper.setDefaultCode(newCode);
            WatchlistHelper.onQuoteCodeChanged();
        }
        QuoteFragment2.currentCode = AppStateHelper.getActiveCode();
        if (adContainer != null) {
            loadAdForQuote("Quote", QuoteFragment2.currentCode);
        }
        // The quote state is reset and the real-time setting is reapplied before the child sends its
        // request, so the new request does not reuse state from the previous code.
        if (childFM != null) {
            MarketDataUtils.getState().setSymbol(null);
            MarketDataUtils.configNeedRt(AccountState.isRealTimeUser());
            childFM.mHandler.sendEmptyMessage(101);
            quoteFragment.removeRequest();
            childFM.performRequest();
            childFM.mHandler.sendEmptyMessage(106);
        }
    }

    /**
     * Reselecting the current entry, once any earlier selection has been recorded, only refreshes
     * the quote child and scrolls it to the top, without rebuilding it. On the first call
     * lastChildIndex is -1, so changeMenu(0) always builds the quote child. For index 1 the
     * spinner is set to the previous entry, or 0 if there was none, while the chart activity
     * opens.
     */
    @Override
    public void changeMenu(int index) {
        if (childFM instanceof NewsArticleFragment) {
            showMainPage();
        }
        if (lastChildIndex != -1 && currentChildIndex == index) {
            if (childFM == quoteFragment) {
                quoteFragment.refreshChildAndScrollTop();
            }
            return;
        }
        super.changeMenu(index);
        if (index == 1) {
            // Worked case: with lastChildIndex -1, choosing chart sets currentChildIndex to 0 and
            // lastChildIndex to 1, so the spinner shows quote again.
            currentChildIndex = lastChildIndex == -1 ? 0 : lastChildIndex;
            lastChildIndex = 1;
            AppStateHelper.isPendingLogin = true;
            AppStateHelper.openChartActivity(AppStateHelper.hostActivity, AppStateHelper.getActiveCode(), null);
        } else if (index == 0) {
            // A new instance is built on each rebuild and receives the toolbar icon before it is
            // placed in the quote child frame.
            quoteFragment = new QuoteFragment2();
            quoteFragment.addButton = toolbarIcon;
            childFM = quoteFragment;
            AppStateHelper.replaceChildFragment(this, IdRes.quote_child_frame, quoteFragment);
        }
        menuSpinner.setSelection(currentChildIndex);
    }

    /**
     * quoteFragment must be non-null here; its nested child's loading view is hidden only when
     * that child exists.
     */
    @Override
    public void dismissAllLoading() {
        quoteFragment.setLoadingVisibility(false);
        if (quoteFragment.child != null) {
            quoteFragment.child.setLoadingVisibility(false);
        }
    }

    /**
     * Must run before changeMenu, which uses menuSpinner and toolbarIcon. The spinner items are in
     * the order quote, chart, matching indices 0 and 1 in changeMenu. The news and related
     * fragments are created here, so each view creation gets fresh instances.
     */
    protected void initViews() {
        IndexBarFragment adFragment = new IndexBarFragment();
        indexbar = adFragment;
        AppStateHelper.replaceChildFragment(this, IdRes.index_bar_frame, adFragment);
        menuSpinner = (CustomSpinner) view.findViewById(IdRes.menu_spinner);
        toolbarIcon = (ImageView) view.findViewById(IdRes.toolbar_icon);
        refresh = (ImageView) view.findViewById(IdRes.refresh);
        refresh.setVisibility(View.VISIBLE);
        search = (ImageView) view.findViewById(IdRes.search);
        floatIcon = (ImageView) view.findViewById(IdRes.float_icon);
        AppStateHelper.setViewSize(toolbarIcon, 28, 28);
        AppStateHelper.setViewSize(refresh, 28, 28);
        AppStateHelper.setViewSize(search, 28, 28);
        search.setOnClickListener(clickListener);
        refresh.setOnClickListener(clickListener);
        floatIcon.setOnClickListener(clickListener);
        // The floating icon follows the global setting at the time the view is built.
        if (SettingHelper.floatingIcon) {
            floatIcon.setVisibility(View.VISIBLE);
        } else {
            floatIcon.setVisibility(View.GONE);
        }
        String[] items = {AppStateHelper.getString(StringRes.menu_quote), AppStateHelper.getString(StringRes.menu_chart)};
        CustomSpinnerTwoAdapter adapter = new CustomSpinnerTwoAdapter(AppStateHelper.hostActivity, items);
        adapter.setFlag(true);
        menuSpinner.setAdapter(adapter);
        menuSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                QuoteFragment.this.changeMenu(position);
            }
        });
        newsFragment = new NewsArticleFragment();
        relatedFragment = new DividendFragment2();
        quoteLayout = (LinearLayout) view.findViewById(IdRes.quote_layout);
        contentLayout = (FrameLayout) view.findViewById(IdRes.content_frame);
        quoteContainer = (RelativeLayout) view.findViewById(IdRes.quote_container);
        newsContainer = (RelativeLayout) view.findViewById(IdRes.news_container);
        IconTextView backButton = (IconTextView) view.findViewById(IdRes.back_button);
        popupIcon = (ImageView) view.findViewById(IdRes.popup_icon);
        indicatorIcon = (ImageView) view.findViewById(IdRes.indicator_icon);
        sortIcon = (ImageView) view.findViewById(IdRes.sort_icon);
        AppStateHelper.setViewSize(popupIcon, 28, 28);
        AppStateHelper.setViewSize(indicatorIcon, 28, 28);
        AppStateHelper.setViewSize(sortIcon, 28, 28);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppStateHelper.trackEvent("Back", "Back_button");
                QuoteFragment.this.showMainPage();
            }
        });
        popupIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The current index is checked against the list size before reading. The bookmark
                // key is refid, underscore, language and a trailing bar; for example, refid 42
                // with language x gives 42_x|.
                if (newsFragment.newsList != null && newsFragment.newsList.size() > newsFragment.currentIndex) {
                    String id = String.valueOf(((HashMap) newsFragment.newsList.get(newsFragment.currentIndex)).get("refid"));
                    String lang = String.valueOf(((HashMap) newsFragment.newsList.get(newsFragment.currentIndex)).get("language"));
                    String keyToAddOrRemove = id + "_" + lang + "|";
                    NewsHelper.toggleBookmark(popupIcon, keyToAddOrRemove);
                }
            }
        });
        indicatorIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSettingsPopup();
            }
        });
        sortIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                newsFragment.share(sortIcon, 1);
            }
        });
    }

    /**
     * While the switching flag is set, back re-enables the main area and consumes the event
     * instead of running the default handling.
     */
    @Override
    public boolean onBackPressed() {
        if (AppStateHelper.isSwitchingFlag()) {
            AppStateHelper.getHostHandler().setMainAreaEnabled(true);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * If the chart entry was the last one selected, the index falls back to the previous entry, or
     * 0, and the chart activity is reopened. The stored quote code is restored into the slot that
     * matches the switching flag before the views are built and the menu is applied.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        if (currentChildIndex == 1) {
            currentChildIndex = lastChildIndex == -1 ? 0 : lastChildIndex;
            AppStateHelper.openChartActivity(AppStateHelper.hostActivity, AppStateHelper.getActiveCode(), null);
        }
        if (AppStateHelper.isSwitchingFlag()) {
            AppStateHelper.setSecondaryCode(AppStateHelper.secondaryQuoteCode);
        } else {
            AppStateHelper.setDefaultCode(AppStateHelper.quoteCode);
        }
        view = inflater.inflate(ResIds.fragment_quote, null);
        addAd(view);
        initViews();
        changeMenu(currentChildIndex);
        return view;
    }

    /**
     * References to the index bar, quote child and news fragment are dropped, so the next
     * onCreateView works with newly created ones. An open settings popup is dismissed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppStateHelper.removeChildFragment(this, indexbar);
        quoteFragment = null;
        indexbar = null;
        newsFragment = null;
        if (settingsPopup != null && settingsPopup.isShowing()) {
            settingsPopup.dismiss();
        }
    }

    /**
     * Records screen 1 as current each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        ScreenState.setCurrentScreen(1);
    }

    /**
     * needRefreshed is true only when the real-time menu flag is set and a detail exists; then the
     * real-time setting is reapplied before the base refresh. Afterwards, markets 104 and 15
     * always send message 106 to the quote child. Other markets send it only when the real-time
     * menu flag is off or needRefreshed is true, and only while the quote child is current.
     */
    @Override
    public void refresh() {
        boolean needRefreshed = false;
        if (MarketDataUtils.isNeedRtMenu && MarketDataUtils.getState().getDetail() != null) {
            needRefreshed = true;
        }
        if (needRefreshed) {
            MarketDataUtils.configNeedRt(AccountState.isRealTimeUser());
        }
        super.refresh();
        if (QuoteFragment2.currentMarket == 104 || QuoteFragment2.currentMarket == 15) {
            if (childFM != null && childFM == quoteFragment) {
                childFM.mHandler.sendEmptyMessage(106);
            }
        } else if (childFM != null && childFM == quoteFragment && (!MarketDataUtils.isNeedRtMenu || needRefreshed)) {
            childFM.mHandler.sendEmptyMessage(106);
        }
    }

    /**
     * Leaves a news or related page for the quote page before the base refresh runs.
     */
    @Override
    public void refreshBaseAndScrollTop() {
        if (childFM == newsFragment) {
            showMainPage();
        }
        if (childFM == relatedFragment) {
            showQuotePage();
        }
        super.refreshBaseAndScrollTop();
    }

    /**
     * The keyboard type is 1 for market 104, 2 for markets 102 and 103, and 0 otherwise. The popup
     * is built once and only has its type updated afterwards. 80 is the value of Gravity.BOTTOM.
     * Hiding does nothing if the popup was never built.
     */
    @Override
    public void showPopupBar(boolean isShow) {
        if (isShow) {
            int type = 0;
            if (QuoteFragment2.currentMarket == 104) {
                type = 1;
            } else if (QuoteFragment2.currentMarket == 102 || QuoteFragment2.currentMarket == 103) {
                type = 2;
            }
            if (keyboard == null) {
                keyboard = new KeyboardPopup.KeyboardPopupBuilder().setFragment(this).setSearchable(true).setType(type).build();
            } else {
                keyboard.setType(type);
            }
            keyboard.showAtLocation(getView(), 80, 0, 0);
        } else if (keyboard != null) {
            keyboard.dismiss();
        }
    }
}
