/*
 * Hosts a two-entry spinner that switches between an IPO tab set and a dividend tab set,
 * rebuilding the child tabs for the chosen entry. On top of the tabs it can swap in a news article
 * fragment (data mode) or a pending fragment in the child container (search). While doing so it
 * moves an index bar fragment in and out of the detail container and animates four layouts through
 * switchState. changeMenu leaves data mode and search when either is active before changing tabs.
 * The fragment itself and three buttons are published through static fields for other classes, and
 * are cleared when this instance's view is destroyed.
 */
package app.ipo;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.news.FontSizePopup;
import app.news.NewsArticleFragment;
import app.news.NewsHelper;
import app.res.AnimRes;
import app.res.ArrayRes;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;

import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.IndexBar;
import com.talrotia.library.external.QuoteIndexBar;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.mq.basefragments.TabbedQuoteFragment;

import java.util.HashMap;
import java.util.List;

/**
 * Tabbed fragment hosting the child tabs chosen from the spinner, with a news article
 * view and an overlay child fragment on top of them.
 */
public class ChildMenuFragment extends TabbedQuoteFragment {

  /**
   * Most recently created instance, set in onCreateView; DividendFragment reaches the host's
   * refresh control through it, and onDestroyView clears it only while it still points at this
   * object.
   */
  public static ChildMenuFragment instance;

  public View menuView;
  public View listView;
  public View detailView;
  public View childView;

  private RelativeLayout menuLayout;
  private RelativeLayout contentLayout;
  private RelativeLayout optionLayout;


  private IconTextView backButton;
  /**
   * Static so other classes can reach them; they are set to null together with instance in
   * onDestroyView.
   */
  public static ImageView sortButton;
  public static ImageView filterButton;
  public static ImageView bookmarkButton;
  private FontSizePopup popupBar;

  public TransTextView titleText;
  public ImageView closeButton;

  /**
   * News article fragment created once in initViews and swapped into the menu container by
   * showDataMode; the bookmark, font size and share handlers act on its current article.
   */
  public NewsArticleFragment dataHelper;

  /**
   * Child that was current before showDataMode replaced childFM with the article fragment;
   * showMainContent puts it back.
   */
  private RefreshContentFragment previousChild;
  /**
   * Fragment placed in the child container by showPendingFragment, then removed and set back to
   * null by closeSearch.
   */
  private RefreshContentFragment pendingFragment;

  /**
   * State codes for switchState, which matches on the raw numbers 0 to 3 rather than on these
   * names.
   */
  public final int stateMain = 0;
  public final int stateSearch = 1;
  public final int stateDetail = 2;
  public final int stateOverlay = 3;

  private final int stateDefault = 0;
  private final int stateSelected = 1;
  /**
   * True between showPendingFragment and closeSearch; changeMenu reads it to close the search view
   * before switching menus.
   */
  private Boolean searchActive = false;
  /**
   * Saved-items tab, created only in createTabs for index 0 when not in demo mode, the account is
   * linked and the user is logged in; showPendingFragment and closeSearch toggle its visibility
   * hint.
   */
  private RefreshContentFragment savedFragment;

  /**
   * Spinner position 0 is the IPO menu and position 1 the dividend menu, matching the two branches
   * of createTabs. The closing changeMenu call loads the tabs for currentChildIndex once the
   * listener is in place.
   */
  private void setupSortSpinner() {
    String[] values = new String[]{
       AppStateHelper.getString(StringRes.menu_ipo),
       AppStateHelper.getString(StringRes.menu_dividend)
    };

    sortSpinner.setAdapter(new CustomSpinnerTwoAdapter(AppStateHelper.hostActivity, values));
    sortSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
      @Override
      public void onItemClick(int position) {
        changeMenu(position);

        // Every menu pick hides the secondary header and shows the refresh control;
        // DividendFragment hides that control again when it receives UIREADY.
        headerTextB.setVisibility(View.GONE);
        refresh.setVisibility(View.VISIBLE);
      }
    });
    changeMenu(currentChildIndex);
  }

  @Override
  public void showTab(int index) {
    super.showTab(index);

    headerTextB.setVisibility(View.GONE);
    refresh.setVisibility(View.VISIBLE);
  }

  /**
   * Fills childFragments and tabTitles for one menu. For index 0 the order is listing, then the
   * saved tab when its three conditions hold, then a quote tab or a listed tab, then the calendar,
   * so there are four tabs with the saved tab and three without. The title array is picked by the
   * same condition as the saved tab. Index 1 gives two dividend tabs, and any other index adds
   * nothing.
   */
  @Override
  protected void createTabs(int index) {
    if (index == 0) {
      childFragments.add(new IpoListingFragment());
      if (!AppStateHelper.isDemoMode() && AccountState.isAccountLinked() && AppStateHelper.isLogin) {
        tabTitles = AppStateHelper.appResources.getStringArray(ArrayRes.tabs_with_saved);
        savedFragment = AppStateHelper.getNavigator().createChildFragment(0);
        childFragments.add(savedFragment);
        // This fragment becomes the quote provider only on the branch that adds the saved tab.
        AppStateHelper.setQuoteProvider(this);
      } else {
        tabTitles = AppStateHelper.appResources.getStringArray(ArrayRes.tabs_default);
      }

      // The quote tab needs both login and streaming, the same test initViews uses to choose the
      // quote index bar.
      if (AppStateHelper.isLogin && AccountState.isStreamingEnabled()) {
        headerTextB.setVisibility(View.GONE);
        IpoQuoteFragment quoteFragment = new IpoQuoteFragment();
        childFragments.add(quoteFragment);
      } else {
        childFragments.add(new IpoListedFragment());
      }

      childFragments.add(new IpoCalendarFragment());
    } else if (index == 1) {
      tabTitles = AppStateHelper.appResources.getStringArray(ArrayRes.tabs_dividend);
      childFragments.add(new DividendFragment());
      childFragments.add(new DividendFragment2());
    }
  }

  /**
   * Leaves data mode by switching to state 1, dropping the article fragment, making the index bar
   * visible again and restoring the child kept by showDataMode. It therefore expects an earlier
   * showDataMode call.
   */
  public void showMainContent() {
    switchState(stateSearch);
    AppStateHelper.removeChildFragment(this, dataHelper);
    indexbar.setUserVisibleHint(true);
    childFM = previousChild;
  }

  /**
   * Reverses showPendingFragment step by step. State 3 brings back the menu, detail and list
   * views, the pending fragment is removed and the index bar returns to the detail container.
   * savedFragment is set only when createTabs built the saved tab.
   */
  public void closeSearch() {
    switchState(stateOverlay);

    AppStateHelper.removeChildFragment(this, pendingFragment);
    AppStateHelper.replaceChildFragment(this, IdRes.detail_container, indexbar);
    searchActive = false;
    savedFragment.setUserVisibleHint(true);
    pendingFragment = null;
  }

  /**
   * setTitleText sets the main header text content
   */
  public void setTitleText(String value) {
    titleText.setText(value);
  }

  /**
   * Shows the font size popup, creating it on first use.
   */
  public void showFilterPopup() {
    // The popup is built on first use and then reused. Its listener passes each chosen font size
    // and level to the article fragment so the article restyles.
    if (popupBar == null) {
      popupBar = new FontSizePopup(AppStateHelper.appContext);
      popupBar.setListener(new FontSizePopup.OnSizeChangedListener() {
        @Override
        public void onSizeChanged(final int fontSize, final int level) {
          dataHelper.refreshStyle(fontSize, level);}
      });
    }
    popupBar.showAtLocation(view, Gravity.CENTER, 0, 0);
  }

  /**
   * Enters data mode: the current child is kept in previousChild before childFM is replaced, the
   * article fragment goes into the menu container, the index bar is hidden and the state becomes
   * 0. A second call before showMainContent would store the article fragment itself in
   * previousChild.
   */
  public void showDataMode() {
    previousChild = childFM;
    AppStateHelper.replaceChildFragment(this, IdRes.menu_container, dataHelper);
    indexbar.setUserVisibleHint(false);
    childFM = dataHelper;
    switchState(stateMain);
  }

  /**
   * Starts search: the given fragment goes into the child container, the index bar leaves the
   * detail container and the saved tab is hidden, then the state becomes 2.
   */
  public void showPendingFragment(RefreshContentFragment pendingFragment) {
    this.pendingFragment = pendingFragment;
    AppStateHelper.replaceChildFragment(this, IdRes.child_container, pendingFragment);
    AppStateHelper.removeChildFragment(this, indexbar);
    searchActive = true;
    savedFragment.setUserVisibleHint(false);
    switchState(stateDetail);
  }


  /**
   * Case 0 shows the content layout with the menu view pushed in. Case 1 shows the menu layout
   * with the list view popped in. Case 2 hides the menu, list and detail views and pushes the
   * child view in over the option layout. Case 3 restores the menu layout with the detail and list
   * views popped in. Each case sets only the views it names, so the others keep their visibility,
   * and any other value changes nothing.
   */
  public void switchState(int state) {
    switch (state) {
      case 0:
        menuLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        menuView.startAnimation(AnimationUtils.loadAnimation(AppStateHelper.appContext, AnimRes.push_in));
        menuView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        break;
      case 1:
        contentLayout.setVisibility(View.GONE);
        menuLayout.setVisibility(View.VISIBLE);
        listView.startAnimation(AnimationUtils.loadAnimation(AppStateHelper.appContext, AnimRes.pop_in));
        listView.setVisibility(View.VISIBLE);
        menuView.setVisibility(View.GONE);
        break;
      case 2:
        menuLayout.setVisibility(View.GONE);
        optionLayout.setVisibility(View.VISIBLE);
        childView.setVisibility(View.VISIBLE);
        childView.startAnimation(AnimationUtils.loadAnimation(AppStateHelper.appContext, AnimRes.push_in));
        listView.setVisibility(View.GONE);
        detailView.setVisibility(View.GONE);
        break;
      case 3:
        menuLayout.setVisibility(View.VISIBLE);
        optionLayout.setVisibility(View.GONE);
        detailView.setVisibility(View.VISIBLE);
        detailView.startAnimation(AnimationUtils.loadAnimation(AppStateHelper.appContext, AnimRes.pop_in));
        listView.setVisibility(View.VISIBLE);
        listView.startAnimation(AnimationUtils.loadAnimation(AppStateHelper.appContext, AnimRes.pop_in));
        childView.setVisibility(View.GONE);
        break;
    }
  }

  @Override
  public void _refresh(List list) {
    super._refresh(list);
    // After the base refresh the same list also goes to the state handler's popup list.
    AppStateHelper.getStateHandlerRaw().refreshPopupList(list);
  }

  @Override
  public void changeMenu(int index) {
    // Overlays are closed before the index check, so picking the current menu again still leaves
    // data mode or search.
    if (childFM == dataHelper) {
      showMainContent();
    }

    if (searchActive) {
      closeSearch();
    }

    // When lastChildIndex is not -1 and the index is unchanged, the tabs are kept as they are;
    // with lastChildIndex at -1 even the current index goes on to rebuild them.
    if (lastChildIndex != -1 && currentChildIndex == index) {
      return;
    }
    super.changeMenu(index);
    reloadTabs(index);
    // Keeps the spinner showing the chosen menu when the change came from elsewhere than the
    // spinner.
    sortSpinner.setSelection(index);
  }

  @Override
  public void dismissAllLoading() {
    // Only the current child's loading indicator is hidden, and nothing happens when no child is
    // current.
    if (childFM != null) {
      childFM.setLoadingVisibility(false);
    }
  }

  /**
   * Finds the views after the base setup, places the index bar, creates the article fragment and
   * wires each button. setupSortSpinner runs last because its changeMenu call can reach
   * switchState and dataHelper, which need every view and the article fragment to be set already.
   */
  @Override
  protected void initViews() {
    super.initViews();
    optionLayout = (RelativeLayout) view.findViewById(IdRes.option_layout);

    childView = view.findViewById(IdRes.child_container);
    detailView = view.findViewById(IdRes.detail_container);
    titleText = (TransTextView) view.findViewById(IdRes.title_text);
    closeButton = (ImageView) view.findViewById(IdRes.close_button);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {closeSearch();}
    });

    headerTextB = (TransTextView) view.findViewById(IdRes.header_text);

    // The quote index bar is used with login plus streaming, and the plain one otherwise; either
    // starts in the detail container.
    if (AppStateHelper.isLogin && AccountState.isStreamingEnabled()) {
      indexbar = new QuoteIndexBar();
    } else {
      indexbar = new IndexBar();
    }
    AppStateHelper.replaceChildFragment(this, IdRes.detail_container, indexbar);

    dataHelper = new NewsArticleFragment();
    listView = view.findViewById(IdRes.list_container);
    menuView = view.findViewById(IdRes.menu_container);
    menuLayout = (RelativeLayout) view.findViewById(IdRes.menu_layout);
    contentLayout = (RelativeLayout) view.findViewById(IdRes.content_layout);

    backButton = (IconTextView) view.findViewById(IdRes.back_button);
    bookmarkButton = (ImageView) view.findViewById(IdRes.bookmark_button);
    filterButton = (ImageView) view.findViewById(IdRes.filter_button);
    sortButton = (ImageView) view.findViewById(IdRes.sort_button);
    search = (ImageView) view.findViewById(IdRes.search_button);

    AppStateHelper.setViewSize(bookmarkButton, 28, 28);
    AppStateHelper.setViewSize(filterButton, 28, 28);
    AppStateHelper.setViewSize(sortButton, 28, 28);
    AppStateHelper.setViewSize(search, 28, 28);

    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AppStateHelper.trackEvent("Back", "Back_button");
        showMainContent();
      }
    });

    bookmarkButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Acts only when the list exists and currentIndex is inside it. The bookmark key is refid,
        // an underscore, the language and a trailing bar, so refid 123 with language en gives
        // 123_en|.
        if (dataHelper.newsList != null && dataHelper.newsList.size() > dataHelper.currentIndex) {
          String refId = String.valueOf(((HashMap) dataHelper.newsList.get(dataHelper.currentIndex)).get("refid"));
          String data = refId + "_" + ((HashMap) dataHelper.newsList.get(dataHelper.currentIndex)).get("language") + "|";
          NewsHelper.toggleBookmark(bookmarkButton, data);
        }
      }
    });

    filterButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showFilterPopup();
      }
    });

    sortButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // This button calls share on the article fragment rather than sorting anything.
        dataHelper.share(sortButton, 1);
      }
    });

    search.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the base fragment's popup bar.
        showPopupBar(true);
      }
    });

    setupSortSpinner();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // instance is set first, before initViews builds the child tabs that read it. The ad is added
    // only for users who are not logged in.
    instance = this;
    view = inflater.inflate(ResIds.child_menu_fragment, null);
    initViews();
    if (!AppStateHelper.isLogin) {
      super.addAd(view);
    }
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // A popup still on screen is dismissed along with the view.
    if (popupBar != null && popupBar.isShowing()) {
      popupBar.dismiss();
    }
    // Statics are cleared only while they still belong to this fragment, so a newer instance that
    // has already replaced them keeps its references.
    if (instance == this) {
      instance = null;
      sortButton = null;
      filterButton = null;
      bookmarkButton = null;
    }
  }

}
