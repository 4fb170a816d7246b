/*
 * Builds and runs a bottom menu bar inside an Android fragment. onAttach stores the context and
 * resources, and onCreateView inflates the layout and calls initViews, which reads theme
 * attributes, sizes the bars and fills the radio group with one button per configured shortcut.
 * Views and theme values live in static fields, so the static methods act on the views of
 * whichever instance last ran onCreateView and work only after that has happened. A check change
 * goes through onMenuSelected, which updates ModuleManager's current and last menu ids and asks
 * the module host to show that module. MainHelper.getBFlag() switches between two layouts: one
 * with a toggle icon and login and settled-trade shortcuts, the other with a wider empty middle
 * slot.
 */
package com.talrotia.library.mq;

import app.res.AttrRes;
import app.res.DrawableIds;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.Crypto;
import com.talrotia.library.components.DialogHolder;
import com.talrotia.library.components.MyRadioGroup;
import com.talrotia.library.components.TiOptionStore;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.utilities.MenuStruct;

import app.ui.AppLog;

import java.util.concurrent.Executors;

import analytics.UsageTracker;
import launcher.AppRestarter;

public class MenuFragment extends Fragment {

	/**
	 * Set in onAttach to the attaching activity and used to build every button, so it refers to
	 * the most recently attached instance.
	 */
	private static Context hostContext;
	private static Resources resources;
	private static View rootView;

	@Keep
	public static MyRadioGroup mRadiogroup;
	private static View topBarView;
	private static View secondaryBarView;
	private static LinearLayout loginShortcutLayout;
	private static LinearLayout settledTradeLayout;

	private static ImageView menuToggleIcon;

	/**
	 * True only while onMenuSelected puts the previous check back, so a listener call caused by
	 * that revert returns at once instead of navigating.
	 */
	private static boolean restoringCheck;

	private static int backgroundColor;
	private static Drawable menuIconNormal;
	private static Drawable menuIconActive;

	@Keep
	public static final float MENU_HEIGHT = (AppStateHelper.screenHeight / 11);

	public static final int MENU_PADDING = (int) (MENU_HEIGHT / 10);
	public static final int MENU_HALF_HEIGHT = (int) (MENU_HEIGHT / 10 * 5);
	/**
	 * With MENU_HEIGHT 200, both branches give 36: 200 / 11 * 2 and 200 / 10 * 2 = 40 would
	 * differ, but the flag's divisor of 11 applies, otherwise 40.
	 */
	public static int MENU_ITEM_MARGIN = (int) (MENU_HEIGHT / (MainHelper.getBFlag() ? 11 : 10) * 2);
	@Keep
	public static final int SHORTCUT_HEIGHT = (int) (19 * MENU_HEIGHT / 20);
	public static final int SHORTCUT_TOP_MARGIN = (int) (MENU_HEIGHT / 20);

	/**
	 * Starts at one fifth of the screen width and is replaced by initSettledLayout or
	 * buildMenuItems before any button is sized.
	 */
	public static int shortcutWidth = AppStateHelper.screenWidth / 5;

	/**
	 * Update the menu button icon based on whether a shortcut is set for the current module.
	 */
	public static void updateMenuIcon() {
		// The active icon is shown when the current module is one of the saved shortcuts. It needs
		// menuToggleIcon, which initViews sets only when the flag is off.
		if (SettingHelper.getMenuShortcuts() != null && SettingHelper.getMenuShortcuts().contains(ModuleManager.curMenuId)) {
			AppStateHelper.setViewBackground(menuToggleIcon, menuIconActive);
		} else {
			AppStateHelper.setViewBackground(menuToggleIcon, menuIconNormal);
		}
	}

	/**
	 * Clear all menu RadioButton check states.
	 */
	public static void clearMenuCheck() {
		// -1 means nothing is selected, so clearing is skipped when the group is already empty.
		if (ModuleManager.curMenuId != -1) {
			mRadiogroup.check(-1);
			AppStateHelper.primaryFragment = AppStateHelper.activeFragment;
		}
	}

	/**
	 * Initialize shortcut area. Filter out invalid ones, calculate width, and show/hide buttons.
	 */
	private static void initSettledLayout() {
		boolean shouldChange = false;
		// The bound is re-read on every pass, so removing an entry shortens the loop, and i--
		// revisits the same index. For example, with 3 bar entries and a count of 4, i = 3 throws,
		// shortcut 3 is removed, the count drops to 3 and the loop ends.
		for (int i = 0; i < (SettingHelper.menuIconCount > 0 ? SettingHelper.menuIconCount : SettingHelper.getMenuShortcuts().size()); i++) {
			try {
				MenuIconManager.getMenuBarList().get(i);
			} catch (Exception e) {
				AppLog.debug("Morgan-2020_11_23", "MenuFragment initSettledLayout: invalid shortcut found, removed from list, i: " + i);
				SettingHelper.getMenuShortcuts().remove(i);
				if (SettingHelper.menuIconCount > 0) {
					SettingHelper.menuIconCount--;
				}
				shouldChange = true;
				i--;
			}
		}
		if (shouldChange) {
			SettingHelper.changeMenuIcon(SettingHelper.getMenuShortcuts());
		}
		// One slot is reserved beyond the icons, and two when the login shortcut is shown. With
		// screenWidth 1080 and 4 icons, that is 1080 / 6 = 180 with login and 1080 / 5 = 216 without.
		int iconCount = SettingHelper.menuIconCount > 0 ? SettingHelper.menuIconCount : SettingHelper.getMenuShortcuts().size();
		if (SettingHelper.isShowMenuLogin()) {
			shortcutWidth = AppStateHelper.screenWidth / (iconCount + 2);
		} else {
			shortcutWidth = AppStateHelper.screenWidth / (iconCount + 1);
		}
		// The settled-trade slot appears only while logged out and with the setting on, and it
		// takes one slot width.
		if (!AppStateHelper.isLogin && SettingHelper.settledTrade) {
			settledTradeLayout.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(shortcutWidth, SHORTCUT_HEIGHT);
			settledTradeLayout.setLayoutParams(layoutParams);
		} else {
			settledTradeLayout.setVisibility(View.GONE);
		}
		if (SettingHelper.hasLoginShortCut && SettingHelper.isShowMenuLogin()) {
			loginShortcutLayout.setVisibility(View.VISIBLE);
			// RadioGroup.LayoutParams is a subclass of LinearLayout.LayoutParams, so it can be
			// stored in this variable and also carry the top margin.
			LinearLayout.LayoutParams llp = new RadioGroup.LayoutParams(shortcutWidth, SHORTCUT_HEIGHT);
			llp.topMargin = SHORTCUT_TOP_MARGIN;

			loginShortcutLayout.setLayoutParams(llp);
			// The background label reads logout when logged in and login otherwise.
			if (AppStateHelper.isLogin) {
				AppStateHelper.setViewBackground(loginShortcutLayout, new DialogHolder(AppStateHelper.appContext, DrawableIds.loginShortcutBackground, AppStateHelper.getString(StringRes.logoutLabel), false, 6));
			} else {
				AppStateHelper.setViewBackground(loginShortcutLayout, new DialogHolder(AppStateHelper.appContext, DrawableIds.loginShortcutBackground, AppStateHelper.getString(StringRes.loginLabel), false, 2));
			}
		} else {
			loginShortcutLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Build bottom navigation button list and initialize click events.
	 */
	private static void buildMenuItems() {
		// With the flag on, the width is a fixed 1080 / 5.5 = 196 for a 1080-pixel screen.
		// initSettledLayout is skipped because its layouts are looked up only when the flag is
		// off.
		if (MainHelper.getBFlag()) {
			shortcutWidth = (int) (AppStateHelper.screenWidth / 5.5);
		} else {
			initSettledLayout();
		}
		// Clearing first means a rebuild from changeMenuWhenChanged replaces the buttons instead
		// of adding duplicates.
		mRadiogroup.removeAllViews();
		for (int i = 0; i < (SettingHelper.menuIconCount > 0 ? SettingHelper.menuIconCount : SettingHelper.getMenuShortcuts().size()); i++) {

			int tempWidth = shortcutWidth;
			if (MainHelper.getBFlag() && i == 2) {
				// The middle slot is 1.5 times as wide, for example 196 becomes 294.
				tempWidth = (int) (tempWidth * 1.5);
			}
			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(tempWidth, RadioGroup.LayoutParams.MATCH_PARENT);
			layoutParams.gravity = Gravity.CENTER;
			final Crypto radiobutton = new Crypto(hostContext);
			// This assumes the bar list has at least as many entries as the loop count. With the
			// flag off, initSettledLayout has already trimmed the shortcuts to match.
			MenuStruct menuStruct = (MenuStruct) MenuIconManager.getMenuBarList().get(i);
			final int menuId = menuStruct.getMenuId();
			// The view id is the menu id, so check(menuId) and the checkedId passed to
			// onMenuSelected map straight to modules.
			radiobutton.setId(menuId);
			radiobutton.setLabelAndIcon(resources.getString(menuStruct.getNameRes()), menuStruct.getIcon(), 2, 11);
			radiobutton.setGravity(Gravity.CENTER);
			radiobutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With the flag on, the navigation button never acts here, and the integrated
					// portfolio button does nothing while logged out.
					if (MainHelper.getBFlag()) {
						if (menuId == ModuleManager.NAVIGATION) {
							return;
						} else if (!AppStateHelper.isLogin && menuId == ModuleManager.INTEGRATED_PORTFOLIO) {
							return;
						}
					}
					// Logged-in TRADE and MY first switch the active fragment to tab 0 or 2, then
					// continue into the block below.
					if ((menuId == ModuleManager.TRADE) && AppStateHelper.isLogin) {
						AppStateHelper.activeFragment.changeMenu(0);
					}
					if ((menuId == ModuleManager.MY) && AppStateHelper.isLogin) {
						AppStateHelper.activeFragment.changeMenu(2);
					}
					// When logged out, clicks on TRADE or MY skip this block, so nothing is shown
					// or logged from this listener.
					if (!(menuId == ModuleManager.TRADE || menuId == ModuleManager.MY) || AppStateHelper.isLogin) {
						if (AppStateHelper.isSwitchingFlag()) {
							AppStateHelper.getModuleHost().setMainAreaEnabled(true);
						} else {
							BaseFragment fragment = ModuleManager.getFragment(menuId);
							// Clicking the module that is already active refreshes it and scrolls
							// it to the top instead of showing it again.
							if (fragment == AppStateHelper.activeFragment) {
								AppStateHelper.activeFragment.refreshBaseAndScrollTop();
							} else {
								AppStateHelper.getModuleHost().showModule(menuId);
							}
						}
						logShortcutClick(menuId);
						return;
					}
				}
			});

			// The middle slot stays empty in this layout mode
			if (MainHelper.getBFlag() && i == 2) {
				TextView mockView = new TextView(hostContext);
				// The placeholder keeps index 2 and the wider params, so the slots on either side
				// keep their positions.
				mRadiogroup.addView(mockView, i, layoutParams);
			} else {
				mRadiogroup.addView(radiobutton, i, layoutParams);
			}
		}
	}

	/**
	 * Load theme-related attributes such as background color and icons.
	 */
	private static void loadThemeAttributes() {
		// The array order sets the indices read below: 0 is the background, 1 the normal icon and
		// 2 the active icon.
		TypedArray a = hostContext.obtainStyledAttributes(new int[]{
				AttrRes.menuBackgroundColor,
				AttrRes.menuIcon,
				AttrRes.menuIconSelected,
		});
		// White is used when the theme lacks the attribute. Recycling afterwards returns the
		// TypedArray to the framework.
		backgroundColor = a.getColor(0, Color.WHITE);
		menuIconNormal = a.getDrawable(1);
		menuIconActive = a.getDrawable(2);
		a.recycle();
	}

	/**
	 * Handle click on the "Login" shortcut button.
	 */
	private static void onLoginShortcutClick(View v) {
		AppStateHelper.getActionHandler().requestLogin(AppStateHelper.hostActivity);
	}

	/**
	 * Handle click on the "Settled Trade" shortcut button.
	 */
	private static void onSettledTradeClick(View v) {
		AppStateHelper.getActionHandler().requestLogin(AppStateHelper.hostActivity);
	}

	/**
	 * Log analytics event for a shortcut click.
	 */
	private static void logShortcutClick(int menuId) {
		// Menu ids not listed here log no event.
		switch (menuId) {
			case 10:
				AppStateHelper.trackEvent("Shortcut", "Shortcut_quote");
				break;
			case 30:
				AppStateHelper.trackEvent("Shortcut", "Shortcut_watchlist");
				break;
			case 60:
				AppStateHelper.trackEvent("Shortcut", "Shortcut_future");
				break;
			case 92:
				AppStateHelper.trackEvent("Shortcut", "Shortcut_ashare");
				break;
			case 70:
				AppStateHelper.trackEvent("Shortcut", "Shortcut_news");
				break;
			case 80:
				AppStateHelper.trackEvent("Shortcut", "Shortcut_market");
				break;
			case 90:
				AppStateHelper.trackEvent("Shortcut", "Shortcut_calendar");
				break;
		}
	}

	/**
	 * Programmatically select a menu item.
	 *
	 * @param menuId The menu item ID
	 */
	public static void selectMenu(int menuId) {
		// Nothing is done while no menu is selected, that is, while curMenuId is -1.
		if (ModuleManager.curMenuId != -1) {
			mRadiogroup.check(menuId);
		}
	}

	/**
	 * Reload theme attributes and rebuild the menu.
	 */
	@Keep
	public static void changeMenuWhenChanged() {
		// The theme is reloaded first so the colors and icons set below use the new values. This
		// requires that initViews has already found the views.
		loadThemeAttributes();
		buildMenuItems();

		topBarView.setBackgroundColor(backgroundColor);
		if (!MainHelper.getBFlag()) {
			secondaryBarView.setBackgroundColor(backgroundColor);
			menuToggleIcon.setImageDrawable(new TiOptionStore(hostContext, DrawableIds.menuToggleIcon, resources.getString(StringRes.menuLabel), Color.parseColor("#B72729")));
			updateMenuIcon();
		}
	}

	/**
	 * Initialize all menu-related views and event listeners.
	 */
	private void initViews() {
		AppLog.debug("Jordan", "MenuFragment initViews");
		// Theme values are loaded before any view, because backgroundColor is applied below.
		loadThemeAttributes();

		topBarView = rootView.findViewById(IdRes.menuBar);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topBarView.getLayoutParams();
		layoutParams.height = SHORTCUT_HEIGHT;
		layoutParams.topMargin = SHORTCUT_TOP_MARGIN;

		mRadiogroup = rootView.findViewById(IdRes.menuRadioGroup);
		if (!MainHelper.getBFlag()) {
			LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) rootView.findViewById(IdRes.menuContainer).getLayoutParams();
			lp1.height = (int) MENU_HEIGHT;

			secondaryBarView = rootView.findViewById(IdRes.menuToggleLayout);
			// The toggle bar takes the same height as the top bar, SHORTCUT_HEIGHT.
			secondaryBarView.getLayoutParams().height = layoutParams.height;

			menuToggleIcon = rootView.findViewById(IdRes.menuToggleIcon);
			menuToggleIcon.setImageDrawable(new TiOptionStore(hostContext, DrawableIds.menuToggleIcon, resources.getString(StringRes.menuLabel), Color.parseColor("#B72729")));
			updateMenuIcon();
			menuToggleIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The toggle closes the navigation popup if it is open, otherwise resets the
					// icon and opens the popup anchored to the top bar.
					if (MenuNavigation.isShowing()) {
						MenuNavigation.dismissNavigationPop();
					} else {
						AppStateHelper.setViewBackground(menuToggleIcon, menuIconNormal);
						MenuNavigation.showNavigation(topBarView);
					}
					AppStateHelper.trackEvent("Shortcut", "Shortcut_menu");
					UsageTracker.track(4);
				}
			});
		}

		// Icons and the menu map are set up before buildMenuItems, which reads
		// MenuIconManager.getMenuBarList().
		MenuIconManager.initMenuIcons(AppStateHelper.isLogin);
		ModuleManager.initMenuMap();
		if (!MainHelper.getBFlag()) {
			loginShortcutLayout = rootView.findViewById(IdRes.loginShortcut);
			loginShortcutLayout.setOnClickListener(MenuFragment::onLoginShortcutClick);

			settledTradeLayout = rootView.findViewById(IdRes.settledTradeShortcut);
			settledTradeLayout.setOnClickListener(MenuFragment::onSettledTradeClick);
			secondaryBarView.setBackgroundColor(backgroundColor);
		}

		buildMenuItems();
		topBarView.setBackgroundColor(backgroundColor);

		// Every check change, including a clear to -1, is routed to onMenuSelected.
		mRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onMenuSelected(checkedId);
			}
		});
	}

	/**
	 * Called when a menu item is selected. Handles login check and navigation.
	 *
	 * @param checkedId Selected menu ID
	 */
	public void onMenuSelected(int checkedId) {
		if (restoringCheck) return;
		// For these ids while logged out, login is requested and the previous check is put back.
		// restoringCheck must be true around selectMenu so that re-entry returns early. The wanted
		// id is kept as pending.
		if ((checkedId == 40 || checkedId == 35) && !AppStateHelper.isLogin) {
			AppStateHelper.getActionHandler().requestLogin(AppStateHelper.hostActivity);
			restoringCheck = true;
			selectMenu(ModuleManager.curMenuId);
			restoringCheck = false;
			AppStateHelper.setPendingMenuId(checkedId);
			return;
		}
		if (MainHelper.getBFlag()) {
			if (!AppStateHelper.isLogin && checkedId == 130) {
				AppStateHelper.getActionHandler().requestLogin(AppStateHelper.hostActivity);
				return;
			}
			// With the flag on, id 160 leaves the current and last ids unchanged.
			if (checkedId != 160) {
				ModuleManager.lastMenuId = ModuleManager.curMenuId;
				ModuleManager.curMenuId = checkedId;
			}
		} else {
			ModuleManager.lastMenuId = ModuleManager.curMenuId;
			ModuleManager.curMenuId = checkedId;
			updateMenuIcon();
		}
		if (AppStateHelper.getModuleHost() != null) {
			AppStateHelper.getModuleHost().setMainAreaEnabled(true);
		}
		// A clear (-1) still re-enables the main area above but shows no module.
		if (checkedId == -1) return;

		// Stopping the single worker interrupts its running task and drops queued ones. A fresh
		// one-thread pool then serves the new module.
		AppStateHelper.singleWorker.shutdownNow();
		AppStateHelper.singleWorker = Executors.newFixedThreadPool(1);
		AppStateHelper.getModuleHost().showModule(checkedId);

		AppLog.debug("MenuFragment", "跳转checkedId=" + checkedId);
		mRadiogroup.invalidate();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity becomes the static context used for building the buttons and the theme.
		hostContext = activity;
		resources = activity.getResources();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(ResIds.fragmentMenu, container, false);
		rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// If initViews throws, an error is logged and the app is restarted, but the inflated view
		// is still returned.
		try {
			initViews();
		} catch (Exception e) {
			AppLog.error("MenuFragment", "MenuFragment initView occur Exception and relaunch app");
			AppRestarter.restart();
			e.printStackTrace();
		}
		return rootView;
	}
}
