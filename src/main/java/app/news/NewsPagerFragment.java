/*
 * Hosts a tabbed news pager: a TabPagerStrip over a ViewPager of list fragments, plus a content
 * frame that swaps an article or sort detail fragment in over the list. The tab order depends on
 * MainHelper.getDFlag(), which adds an extra list tab at position 1 and moves the stored indices
 * for the sort, second and third tabs. currentChildIndex and childFM track the visible tab and the
 * fragment that receives refresh data. showChildContent and restoreChildView switch between list
 * and detail, and they pair up so that the matching detail fragment is removed. Static fields
 * expose this instance and the toolbar icons, and RumourListFragment calls showChildContent
 * through instance.
 */
package app.news;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import app.res.AnimRes;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;

import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.GuestIndexBar;
import com.talrotia.library.external.MemberIndexBar;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsPagerFragment extends BaseFragment {
	
	private RelativeLayout titleBar, searchBar;
	private LinearLayout listContainer;
	private FrameLayout contentFrame;
	private TabPagerStrip tabStrip;
	private ViewPager viewPager;
	private IconTextView backButton;
	/**
	 * Public static, so the icons of the most recently built pager can be reached without a
	 * reference to the fragment; initViews reassigns them each time.
	 */
	public static ImageView refreshIcon;
	public static ImageView menuIcon;
	public static ImageView sortIcon;
	private FontSizePopup popup;
	
	private Bundle arguments;
	private String[] tabTitles;
	/**
	 * Raw list of the page fragments in tab order, rebuilt by setupPager; onPageSelected,
	 * restoreChildView and changeMenu index it by tab position.
	 */
	private ArrayList pages = new ArrayList();
	
	/**
	 * Assigned in onCreateView; RumourListFragment reaches articleFragment and showChildContent
	 * through it.
	 */
	public static NewsPagerFragment instance;
	public NewsSortFragment sortFragment;
	private String shareKey;
	
	/**
	 * These three indices are set in setupPager from the flag; the share, style and detail
	 * handlers compare currentChildIndex against them.
	 */
	private int sortChildIndex;
	private int secondChildIndex;
	private int thirdChildIndex;
	/**
	 * Set by onDestroy when a tab other than the first was showing; cleared by the next
	 * onPageSelected or by setupPager in edit mode.
	 */
	private boolean restoreOnSelect;
	public NewsArticleFragment articleFragment;
	/**
	 * The tab that setupPager shows first: the current tab when the menu is unchanged or edit mode
	 * is on, otherwise 0.
	 */
	private int savedChildIndex = 0;
	
	/**
	 * Binds views from the inflated layout, so it must run after onCreateView assigns view; then
	 * wires the toolbar clicks, attaches the index bar and builds the pager.
	 */
	private void initViews() {
		listContainer = view.findViewById(IdRes.news_list_container);
		contentFrame = view.findViewById(IdRes.news_content_frame);
		titleBar = view.findViewById(IdRes.news_title_bar);
		searchBar = view.findViewById(IdRes.news_search_bar);
		tabStrip = view.findViewById(IdRes.news_tab_strip);
		viewPager = view.findViewById(IdRes.news_view_pager);
		backButton = view.findViewById(IdRes.news_back_button);
		popupIcon = view.findViewById(IdRes.news_popup_icon);
		refreshIcon = view.findViewById(IdRes.news_refresh_icon);
		sortIcon = view.findViewById(IdRes.news_sort_icon);
		menuIcon = view.findViewById(IdRes.news_menu_icon);

		AppStateHelper.setViewSize(popupIcon, 28, 28);
		AppStateHelper.setViewSize(refreshIcon, 28, 28);
		AppStateHelper.setViewSize(sortIcon, 28, 28);
		AppStateHelper.setViewSize(menuIcon, 28, 28);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppStateHelper.trackEvent("Back", "Back_button");
				// Goes from the detail back to the list first; only when the restored tab page is
				// a NewsFragment does its handler get empty message 0.
				restoreChildView();
				if (childFM instanceof NewsFragment)
					childFM.mHandler.sendEmptyMessage(0);
			}
		});
		
		popupIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when currentIndex is within newsList. An entry with a datatype key
				// gets the key refid_language|, for example 123_en| for refid 123 and language en;
				// any other entry gets 1_newsid_tc|.
				if(articleFragment.newsList!=null && articleFragment.newsList.size() > articleFragment.currentIndex){
					if(null != ((HashMap)articleFragment.newsList.get(articleFragment.currentIndex)).get("datatype")){
						shareKey = String.valueOf(((HashMap)articleFragment.newsList.get(articleFragment.currentIndex)).get("refid")) 
								+ "_" + ((HashMap)articleFragment.newsList.get(articleFragment.currentIndex)).get("language") + "|";
									NewsHelper.toggleBookmark(popupIcon, shareKey);
					}else{
						shareKey = "1_" + ((HashMap)articleFragment.newsList.get(articleFragment.currentIndex)).get("newsid") + "_tc|";
						NewsHelper.toggleBookmark(popupIcon, shareKey);
					}
				}
			}
		});
		refreshIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFilterPopup();
			}
		});
		
		sortIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picks the share target from the visible tab: the sort fragment on the sort tab,
				// otherwise the article fragment with mode 2 or 3 for the second and third indices
				// and 1 for any other tab; the tests run in order, so if two indices are equal the
				// earlier branch wins.
				if(currentChildIndex == sortChildIndex){
					sortFragment.share(sortIcon);
				}else if(currentChildIndex == secondChildIndex){
					articleFragment.share(sortIcon, 2);
				}else if(currentChildIndex == thirdChildIndex){
					articleFragment.share(sortIcon, 3);
				}else{
					articleFragment.share(sortIcon, 1);
				}
			}
		});
		
		menuIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPopupBar(true);
			}
		});
		
		// A logged-in member gets the member index bar and everyone else the guest bar;
		// onDestroyView removes it again.
		if (AppStateHelper.isLogin && AccountState.isMember())
			indexbar = new MemberIndexBar();
		else 
			indexbar = new GuestIndexBar();
		AppStateHelper.replaceChildFragment(NewsPagerFragment.this, IdRes.news_index_bar, indexbar);
		// currentChildIndex may already hold the childIndex argument read in onCreateView.
		setupPager(currentChildIndex);
	}
	
	@SuppressWarnings("unchecked")
	private void setupPager(final int index) {
		// The current tab is kept only when no earlier menu is recorded (-1) or the menu is the
		// same; a menu switch starts again at the first tab.
		int lastMenuId = ModuleManager.lastMenuId;
		if (lastMenuId == -1 || lastMenuId == ModuleManager.curMenuId) {
			savedChildIndex = currentChildIndex;
		} else
			savedChildIndex = 0;
		pages = new ArrayList();
		// In edit mode the current tab always wins and any pending restore is dropped.
		if(AppStateHelper.isEditMode){
			if (restoreOnSelect) {
				restoreOnSelect = false;
			}
			savedChildIndex = currentChildIndex;
		}
		
		// Titles and pages both test the flag, so position N of the strip names page N; with the
		// flag there are five tabs, without it four.
		ArrayList titleList = new ArrayList();
		titleList.add(AppStateHelper.getString(StringRes.news_tab_all));
		if( MainHelper.getDFlag()){
			titleList.add(AppStateHelper.getString(StringRes.news_tab_list));
		}
		titleList.add(AppStateHelper.getString(StringRes.news_tab_rumour));
		titleList.add(AppStateHelper.getString(StringRes.news_tab_topic));
		titleList.add(AppStateHelper.getString(StringRes.news_tab_news));
		
		// Tab positions shift by one when the optional list tab is present
		boolean dFlag = MainHelper.getDFlag();
		secondChildIndex = dFlag?2:1;
		thirdChildIndex = dFlag?3:1;
		sortChildIndex = dFlag?4:2;
		
		tabTitles = (String[]) titleList.toArray(new String[titleList.size()]);
		pages.add(new NewsAllFragment());
		if( MainHelper.getDFlag() ){
			pages.add(new NewsListFragment());
		}
		pages.add(new RumourListFragment());
		pages.add(new NewsTopicFragment());
		pages.add(new NewsFragment());
		MyFragmentPageAdapter adapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), pages);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// While edit mode is on, the strip is set back to currentChildIndex and
				// currentChildIndex takes savedChildIndex, and the return comes before childFM is
				// assigned, so the refresh target stays the same.
				if (AppStateHelper.isEditMode) {
					int savedIndex = savedChildIndex;
					tabStrip.setCurrentItem(currentChildIndex);
					lastChildIndex = currentChildIndex;
	                currentChildIndex = savedIndex;
	                return;
	            }
				// After the view was destroyed, jump back to the previously shown tab
				if (restoreOnSelect) {
					position = savedChildIndex;
					restoreOnSelect = false;
					
				}
				// childFM follows the selected page, so _refresh and dismissAllLoading reach it;
				// lastChildIndex keeps the previous tab.
				childFM = (RefreshContentFragment) pages.get(position);
				tabStrip.setCurrentItem(position);
				lastChildIndex = currentChildIndex;
				currentChildIndex = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Any scroll ends edit mode, so later selections take the normal path.
				if (AppStateHelper.isEditMode) {
					AppStateHelper.isEditMode = false;
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		tabStrip.setTitles(viewPager, tabTitles);
		
		if (AppStateHelper.isEditMode) {
			savedChildIndex = currentChildIndex;
		}
		
		// savedChildIndex must be below pages.size(), which is 5 with the flag and 4 without it.
		childFM = (RefreshContentFragment) pages.get(savedChildIndex);
		tabStrip.setCurrentItem(savedChildIndex);
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		instance = this;
		arguments = getArguments();
		// An optional childIndex argument chooses the starting tab before initViews builds the
		// pager.
		if (arguments != null && arguments.containsKey("childIndex")) {
			currentChildIndex = arguments.getInt("childIndex");
		}
		
		NewsHelper.refreshAuthors();
		
		// New detail fragments are made every time the view is created; only showChildContent adds
		// them to the content frame.
		articleFragment = new NewsArticleFragment();
		sortFragment = new NewsSortFragment();
		view = inflater.inflate(ResIds.fragment_news_pager, null, false);
		initViews();

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Marks that the next page selection should jump back to savedChildIndex instead of the
		// position reported.
		if (currentChildIndex != 0) {
			restoreOnSelect = true;
		}
		
		// Dismissed here so the popup window does not outlive the fragment.
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		AppStateHelper.clearFragmentArguments(NewsPagerFragment.this);
		// Removes the index bar that initViews attached.
		AppStateHelper.removeChildFragment(NewsPagerFragment.this, indexbar);
	}
	
	@Override
	public void refreshBaseAndScrollTop() {
		// With a detail page open, goes back to the list first so that the superclass refresh acts
		// on the tab fragment.
		if (childFM == articleFragment || childFM == sortFragment) {
			restoreChildView();
		}
		super.refreshBaseAndScrollTop();
	}
	
	public void restoreChildView() {
		// Uses the same sortChildIndex test as showChildContent to remove whichever detail
		// fragment it added, then points childFM back at the tab page.
		switchContentVisibility(0);
		if(currentChildIndex == sortChildIndex){
			AppStateHelper.removeChildFragment(NewsPagerFragment.this, sortFragment);
		}else{
			AppStateHelper.removeChildFragment(NewsPagerFragment.this, articleFragment);
		}
		childFM = (RefreshContentFragment) pages.get(currentChildIndex);
	}
	
	public void showFilterPopup() {
		// Created once and reused; its listener always reads the current tab when a size changes.
		if (popup == null) { 
			popup = new FontSizePopup(AppStateHelper.appContext);
			popup.setListener(new FontSizePopup.OnSizeChangedListener() {
				@Override
				public void onSizeChanged(int contentLevel, int buttonLevel) {
					if(currentChildIndex == sortChildIndex){
						sortFragment.refreshStyle(contentLevel, buttonLevel);
					}else{
						articleFragment.refreshStyle(contentLevel, buttonLevel);
					}
				}
			});
		}
		popup.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	
	public void showChildContent() {
		if (currentChildIndex == sortChildIndex) {
			// The bookmark icon is hidden on the sort tab and shown for articles.
			popupIcon.setVisibility(View.GONE);
			AppStateHelper.replaceChildFragment(this, IdRes.news_content_frame, sortFragment);
			childFM = sortFragment;
		} else {
			popupIcon.setVisibility(View.VISIBLE);
			AppStateHelper.replaceChildFragment(this, IdRes.news_content_frame, articleFragment);
			childFM = articleFragment;
		}
		switchContentVisibility(1);
	}

	/**
	 * 0 shows the list with the title bar, 1 shows the content frame with the search bar; any
	 * other value changes nothing.
	 */
	public void switchContentVisibility(int style) {
		switch (style) {
		case 0:
			searchBar.setVisibility(View.GONE);
			titleBar.setVisibility(View.VISIBLE);
			listContainer.startAnimation(AnimationUtils.loadAnimation(AppStateHelper.appContext, AnimRes.list_in));
			listContainer.setVisibility(View.VISIBLE);
			contentFrame.setVisibility(View.GONE);
			break;
			
		case 1:
			titleBar.setVisibility(View.GONE);
			searchBar.setVisibility(View.VISIBLE);
			contentFrame.startAnimation(AnimationUtils.loadAnimation(AppStateHelper.appContext, AnimRes.content_in));
			contentFrame.setVisibility(View.VISIBLE);
			listContainer.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void _refresh(List data) {
		// An empty list is ignored; otherwise the data goes to the active child, the index bar and
		// the popup list in turn.
		if (data.size() != 0) {
			AppStateHelper.isWideLayout = true;
			if (childFM != null) {
				childFM._refresh(data);
			}
			if (indexbar != null)
				indexbar._refresh(data);
			AppStateHelper.getStateHandlerRaw().refreshPopupList(data);
		}
	}
	
	@Override
	public void _refreshUI(Message msg) {
		
	}

	@Override
	public void changeMenu(int position) {
		// Only the sort detail is closed here; refreshBaseAndScrollTop below closes an open
		// article detail.
		if (childFM == sortFragment) {
			restoreChildView();
		}

		super.changeMenu(position);
		    if(AppStateHelper.isEditMode){
		    	AppStateHelper.isEditMode = false;
			 }
		    refreshBaseAndScrollTop();
		    // position is used directly as an index into pages, so it must be a valid tab
		    // position.
		    childFM = (RefreshContentFragment) pages.get(position);
		    tabStrip.setCurrentItem(position);
	}

	@Override
	public void dismissAllLoading() {
		if(childFM != null){
			childFM.setLoadingVisibility(false);
		}
	}

	
}
