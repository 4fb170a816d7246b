/*
 * Shows the same five ranking tabs, but each tab fetches its code list over HTTP and then requests
 * quote refreshes for those codes. sendRequest chooses the endpoint path and header label from the
 * account's realtime status, and a sort field and direction from currentTab. It then passes a
 * CodesCallback tagged with that tab. The callback fills codes, rebuilds resultMap with one
 * PorDataStruct per code, binds the tab's adapter and requests refreshes through mHandler.
 * _refresh copies incoming fields into resultMap, and _refreshUI ends loading and writes the
 * header.
 */
package app.home2;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppSession;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;

import app.index.DisplayMode;
import pager.ItemPagerAdapter;
import quote.QuoteItem;
import model2.ItemContainer;
import model2.NamedStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PorTabFragment extends RefreshContentFragment {
  private TransTextView emptyText;
  private    TabPagerStrip tabStrip;
  private   ViewPager pager;
  private   TabPageListener pageListener;
  private List pages;
  public    int currentTab = 0;
  private     LayoutInflater inflater;
  /**
   * Set to "HK" in sendRequest and combined with lastCodes to build the header text.
   */
  private String market = "";
  public static PorTabFragment instance;

  private class TabHolder {
    RelativeLayout loadingOverlay;
    RecyclerView list;
    StockListAdapter adapter;
  }
  /**
   * One holder per tab, always indexed by currentTab.
   */
  private  TabHolder[] tabs = new TabHolder[5];
  /**
   * Header prefix, chosen in sendRequest from the account type and the tab.
   */
  private String loadingText = "";
  private String extraParam = "";
  /**
   * Array delivered with message 7859631; reset to null on every page change.
   */
  private String[] lastCodes;
  /**
   * Path inserted into both the sort URL and the quote URL strings, so both requests use the same
   * endpoint family.
   */
  private String requestType;
  private final String ascType = "A";
  private final String descType = "D";
  public String sortType = descType;
  public String sortField = "37";
  private String requestUrl = "";
  private String sortOrder = "1";
  private String statusMessage = "";
  private View rootView;

  private void initViews() {
    emptyText = (TransTextView) rootView.findViewById(app.res.IdRes.headerText);
    AppSession.setViewSize(emptyText, -1, 25);
    tabStrip = rootView.findViewById(app.res.IdRes.tabPagerStrip);
    pager = (ViewPager) rootView.findViewById(app.res.IdRes.viewPager);
    AppSession.setViewSize(pager, -1, 250);

    tabStrip.setmHeight(35);
    tabStrip.setFixCount(5);

    pages = new ArrayList();
    for (int i = 0; i < 5; i++) {
      View listView = inflater.inflate(app.res.ResIds.recyclerPage, null);
      tabs[i] = new TabHolder();
      FrameLayout pageLayout = new FrameLayout(AppSession.hostActivity);
      pageLayout.addView(listView);
      tabs[i].loadingOverlay = (RelativeLayout) inflater.inflate(app.res.ResIds.loading_layout, null);
      tabs[i].loadingOverlay.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          return true;
        }
      });
      tabs[i].loadingOverlay.setVisibility(View.GONE);
      // MATCH_PARENT makes the overlay cover the whole page above the list.
      pageLayout.addView(tabs[i].loadingOverlay, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
      tabs[i].list = listView.findViewById(app.res.IdRes.recyclerView);

      DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(AppSession.hostActivity, 1);
      tabs[i].list.addItemDecoration(dividerItemDecoration);
      final LinearLayoutManager layoutManager = new LinearLayoutManager(AppSession.hostActivity, LinearLayoutManager.VERTICAL, false);
      tabs[i].list.setLayoutManager(layoutManager);
      tabs[i].list.setNestedScrollingEnabled(false);
      tabs[i].adapter = new StockListAdapter(StockListAdapter.MODE_ALL);
      tabs[i].list.setAdapter(tabs[i].adapter);

      pages.add(pageLayout);
    }
    setupPager();
  }

  /**
   * Rebuilds resultMap so it holds exactly one new PorDataStruct per code, with no quote values
   * carried over from an earlier list. A null or empty list leaves the old map untouched.
   */
  private void buildResultMap(List codes) {
    if (codes == null || codes.size() == 0)
      return;
    if (resultMap != null)
      resultMap.clear();
    for (int i = 0; i < codes.size(); i++) {
      String code = (String) codes.get(i);
      PorDataStruct data = new PorDataStruct(code);
      resultMap.put(code, data);
    }
  }
  private class TabPageListener implements  ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
      // The request is sent as soon as a page is selected, after clearing the previous tab's
      // exchange array.
      lastCodes = null;
      tabStrip.setCurrentItem(position);
      currentTab = position;
      performRequest();
    }

    @Override
    public void onPageScrollStateChanged(int state) { }
  }
  public void setupPager() {
    String[] titles = { AppSession.getString(app.res.StringRes.tabTitleFirst), AppSession.getString(app.res.StringRes.tabTitleSecond)
        , AppSession.getString(app.res.StringRes.tabTitleThird)
        , AppSession.getString(app.res.StringRes.tabTitleFourth), AppSession.getString(app.res.StringRes.tabTitleFifth) };
    ItemPagerAdapter pagerAdapter = new ItemPagerAdapter(pages);
    pager.setAdapter(pagerAdapter);
    pageListener = new TabPageListener();
    pager.setOnPageChangeListener(pageListener);
    tabStrip.setTitles(pager, titles);
    tabStrip.setCurrentItem(currentTab);
  }

  @Override
  public void _refresh(List codes) {
    // Base handling runs first. Then each ItemContainer's NamedStore entries are matched to
    // this.codes by name.
    super._refresh(codes);
    boolean update = false;
    Iterator iter = codes.iterator();
    QuoteItem item;
    while (iter.hasNext()) {
      item = (QuoteItem) iter.next();
      if (item instanceof ItemContainer) {
        ItemContainer container = (ItemContainer) item;
        if (container.getCount() > 0) {
          Iterator iterator = container.getItems().iterator();
          while (iterator.hasNext()) {
            NamedStore item1 = (NamedStore) iterator.next();
            String code = item1.getName();
            // Only codes in the current list that also have a resultMap entry are filled; a quote
            // for a code from a previously selected tab is skipped.
            if (this.codes != null && this.codes.size() > 0) {
              if (this.codes.contains(code)) {
                Map objectMap = item1.getAttributes();
                PorDataStruct data = (PorDataStruct) resultMap.get(code);
                if (data != null) {
                  update = true;
                  DisplayMode.fillBaseFields(code, data, objectMap);
                  DisplayMode.fillExtraFields(code, data, objectMap);
                }
              }
            }
          }
        }
      }
    }
    // The adapter is notified once per batch, and only if at least one code matched.
    if (update) {
      tabs[currentTab].adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void _refreshUI(Message msg) {
    switch (msg.what) {
      // This message carries an exchange array in msg.obj. It ends loading and sets the header to
      // loadingText plus the value MarketDataUtils returns for that array and market.
      case 7859631:
        setLoadingVisibility(false);
        isRefreshing = false;
        String[] exchanges = (String[]) msg.obj;
        lastCodes = exchanges;
        emptyText.setText(loadingText + MarketDataUtils.getExchangeValue(lastCodes, market));
        break;
      // Only hides the overlay; isRefreshing is left as it is.
      case 8575495:
        setLoadingVisibility(false);
        break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(app.res.ResIds.tabPagerLayout, null);
    this.inflater = inflater;

    instance = this;

    initViews();

    return rootView;
  }

  @Override
  public void sendRequest() {
    market = "HK";
    // Realtime accounts start with contentPath and its label; other accounts use contentDlPath.
    if (AccountState.isRealtime()) {
      loadingText = AppSession.getString(app.res.StringRes.contentLabel);
      requestType = RequestCommand.contentPath;
    } else {
      requestType = RequestCommand.contentDlPath;
      loadingText = AppSession.getString(app.res.StringRes.contentDlLabel);
    }

    // Tab 0 sorts field 235 descending; tabs 1 and 2 sort field 36 descending then ascending; tabs
    // 3 and 4 sort fields 95 and 96 descending.
    switch (currentTab) {
      case 0:
        sortField = "235";
        sortType = descType;
        break;
      case 1:
        sortField = "36";
        sortType = descType;
        break;
      case 2:
        sortField = "36";
        sortType = ascType;
        break;
      case 3:
        sortField = "95";
        sortType = descType;
        // Moves realtime accounts to contentDlPath too, so on tabs 3 and 4 every account type uses
        // that path and label.
        if (AccountState.isRealtime()) {
          requestType = RequestCommand.contentDlPath;
          loadingText = AppSession.getString(app.res.StringRes.contentDlLabel);
        }
        break;
      case 4:
        sortField = "96";
        sortType = descType;
        if (AccountState.isRealtime()) {
          requestType = RequestCommand.contentDlPath;
          loadingText = AppSession.getString(app.res.StringRes.contentDlLabel);
        }
        break;

    }
    // requestType must be final here, because CodesCallback reads it later to build the quote URL.
    requestUrl = AppSession.getString(app.res.StringRes.sortRequestUrl, requestType);
    // Requests five codes from position 0. The callback captures currentTab so that the reply can
    // be matched to the tab that asked for it.
    RequestCommand.requestCustomCodes(new CodesCallback(currentTab), requestUrl, "6", sortOrder, sortField,
      sortType, 0, 5, "", extraParam, true);
  }

  private class CodesCallback implements RefreshContentFragment.CodeRefreshCallback {

    /**
     * Tab index at the moment the request was sent.
     */
    private int tab;
    public CodesCallback(int currentTab) {
      this.tab = currentTab;
    }
    @Override
    public void onStart() {
    }

    @Override
    public String getCodeName(String codes) {
      // A reply for a tab the user has already left is ignored, so a slow response cannot
      // overwrite the current tab's list.
      if (currentTab == tab) {
        PorTabFragment.this.codes.clear();
        // An empty reply leaves codes empty and hides the overlay; the adapter keeps whatever data
        // it had before.
        if (codes.isEmpty()) {
          setLoadingVisibility(false);
        } else {
          // A reply such as "A,B,C" becomes three codes. resultMap and the adapter are rebuilt
          // from them before quote refreshes begin.
          PorTabFragment.this.codes.addAll(MarketDataUtils.splitToList(codes, ","));
          statusMessage = AppSession.getString(app.res.StringRes.quoteUrl,requestType);
          buildResultMap(PorTabFragment.this.codes);
          tabs[currentTab].adapter.setData(PorTabFragment.this.codes, resultMap);
          // Quote refreshes are requested with mHandler as the target handler.
          RequestCommand.requestRefreshWithList(statusMessage, PorTabFragment.this.codes, mHandler, extraParam, false);
        }
      }
      // Always returns null; the method is used only for its side effects.
      return null;
    }

  }
  @Override
  public void setLoadingVisibility(final boolean visible) {
    // Replaces the base loading indicator with the current tab's overlay, and does nothing while
    // isRefreshing.
    if (tabs != null && tabs.length >= currentTab && currentTab >= 0 && tabs[currentTab].loadingOverlay != null && !isRefreshing) {
      final RelativeLayout loadingOverlay = tabs[currentTab].loadingOverlay;
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          if (visible) {
            if (loadingOverlay.getVisibility() != View.VISIBLE) {
              loadingOverlay.setVisibility(View.VISIBLE);
              AppSession.activeFragment.setRefreshEnabled(false);
            }
          } else {
            if (loadingOverlay.getVisibility() != View.GONE) {
              loadingOverlay.setVisibility(View.GONE);
              AppSession.activeFragment.setRefreshEnabled(true);
            }
          }
        }
      });
      // While the fragment is visible, a fallback hides the overlay after 20 seconds if no message
      // has ended loading.
      if (isVisible) {
        mHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (loadingOverlay.getVisibility() != View.GONE) {
              loadingOverlay.setVisibility(View.GONE);
              AppSession.activeFragment.setRefreshEnabled(true);
            }
          }
        }, 20 * 1000);
      }
    }
  }

}
