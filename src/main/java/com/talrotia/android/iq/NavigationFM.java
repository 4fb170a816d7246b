/*
 * Builds a full-screen navigation panel as a fragment: a header with a logo and a close label, a
 * scrollable list of menu sections, and a bottom bar of four icons. onCreateView first loads theme
 * colours into static fields, because every view builder reads them. Each section pairs a
 * top-level item in the left quarter with a grid of child entries in the right three quarters. The
 * entry matching ModuleManager's current menu is highlighted, or its last menu while the settings
 * or notification page is in front. Clicks route through ModuleManager menu changes, and posted
 * runnables record each section's top so the list can scroll to the active one.
 */
package com.talrotia.android.iq;

import app.res.KeyboardPopup;
import app.messages.NotificationCenterFragment;
import app.ui.AppBridge;
import app.ui.AppLog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.NotificationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.AppSession;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.MenuGridView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuFragment;
import com.talrotia.library.mq.MenuIconManager;
import com.talrotia.library.mq.MenuNavigation;
import com.talrotia.library.utilities.MenuStruct;
import com.ettrade.ssplus.android.ffgwm.R;

import java.util.List;

public class NavigationFM extends BaseFragment {
	/**
	 * Theme values filled by loadThemeAttributes. They are static, so each new instance overwrites
	 * them, and they keep their last values after the view is gone.
	 */
	private static Drawable talrotiaMenuDrawable;
	public FrameLayout root;
	private static int menuBgColor;
	private static int sectionBgActiveColor;
	private static int sectionBgColor;
	private static int sectionIconActiveColor;
	private static int sectionIconColor;
	private static int pageBgColor;
	private static Drawable pageBgActiveDrawable;
	private static int pageTextColor;
	private static int pageTextActiveColor;
	private static int bottomIconUnselColor;
	private static int bottomViewBgColor;
	/**
	 * Static final, so it is read once when the class loads; later changes to AppSession's screen
	 * width do not reach it.
	 */
	private static final int screenWidth = AppSession.screenWidth;
	private static int contentHeight = (int)(AppSession.screenHeight-MenuFragment.MENU_HEIGHT);
	/**
	 * The product is cast to int and its fraction is dropped; for example, a product of 2.75 gives
	 * a scale of 2, and every size below is a multiple of it.
	 */
	private static final int scale = (int) (1.f * AppSession.densityMultiplier * AppSession.getDensityScale());
	private static final int itemHeight = 48 * scale;
	/**
	 * The scaled height is truncated; with scale 3 it is 48*3*1.2 = 172.8, stored as 172.
	 */
	private static final int headerHeight = (int)(48 * scale*1.2);
	private static final int footerHeight = 40 * scale;
	/**
	 * The bottom bar splits footerHeight into an icon row of footerHeight - barHeight and a line
	 * strip of barHeight.
	 */
	private static final int barHeight = MenuFragment.SHORTCUT_TOP_MARGIN;
	/**
	 * These starting values are overwritten by createContentView before any view uses them.
	 */
	private static float titleTextSize = 14 * scale;
	private static float gridTextSize = 14 * scale;
	// Top offset of each menu section, keyed by menu id
	private static SparseIntArray menuTops = new SparseIntArray();
	/**
	 * Replaced on every createMenuList call; the scroll posted in onCreateView acts on whichever
	 * instance was built last.
	 */
	private static MyScrollView menuScrollView;
	/**
	 * The TypedArray indexes follow the order of the attribute array, so both must change
	 * together. A missing colour falls back to -1, which as an ARGB int is opaque white. recycle
	 * must come after the last read.
	 */
	private void loadThemeAttributes() {// Load the default attributes
		TypedArray attr=AppSession.mainActivity.obtainStyledAttributes(new int[] {R.attr.com_talrotia_menu_talrotia, R.attr.com_talrotia_menu_bg,R.attr.com_talrotia_section_bg_active,R.attr.com_talrotia_section_bg,
				R.attr.com_talrotia_section_icon_active,R.attr.com_talrotia_section_icon,R.attr.com_talrotia_page_bg,R.attr.com_talrotia_page_bg_active,R.attr.com_talrotia_page_text,
				R.attr.com_talrotia_page_text_active,R.attr.com_talrotia_menu_bottom_icon_unsel,R.attr.com_talrotia_menu_bottom_view_bg});
		talrotiaMenuDrawable = attr.getDrawable(0);
		menuBgColor = attr.getColor(1, -1);
		sectionBgActiveColor = attr.getColor(2, -1);
		sectionBgColor = attr.getColor(3, -1);
		sectionIconActiveColor = attr.getColor(4, -1);
		sectionIconColor = attr.getColor(5, -1);
		pageBgColor = attr.getColor(6, -1);
		pageBgActiveDrawable = attr.getDrawable(7);
		pageTextColor = attr.getColor(8, -1);
		pageTextActiveColor = attr.getColor(9, -1);
		bottomIconUnselColor = attr.getColor(10, -1);
		bottomViewBgColor = attr.getColor(11, -1);
		attr.recycle();
	}
	/**
	 * Each icon is a quarter of the screen wide, so the four bottom icons fill the row. It has
	 * 7*scale padding above and below and takes the unselected tint.
	 */
	private ImageView createMenuIcon(Context context,int icon){
		ImageView btn = new ImageView(context);
		int margin = 7 * scale;
		btn.setPadding(0, margin, 0, margin);
		btn.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / 4, footerHeight - barHeight));
		btn.setImageResource(icon);
		btn.setColorFilter(bottomIconUnselColor);
		return btn;
	}
	/**
	 * Stacks the icon row over a thin line row. The icons are, in order: login, settings,
	 * notification and search.
	 */
	private View createBottomBar(Context context){
		LinearLayout bottomBar=new LinearLayout(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth*7/7, footerHeight);
		bottomBar.setOrientation(LinearLayout.VERTICAL);
		bottomBar.setLayoutParams(lp);
		LinearLayout iconRow=new LinearLayout(context);
		iconRow.setOrientation(LinearLayout.HORIZONTAL);
		lp = new RelativeLayout.LayoutParams(screenWidth, footerHeight - barHeight);
		iconRow.setLayoutParams(lp);
		iconRow.setBackgroundColor(bottomViewBgColor);
		ImageView iconLogin = createMenuIcon(context, R.drawable.menu_login);
		if(AppSession.isLogin)
			iconLogin.setColorFilter(AppSession.getColorById(R.color.user_icon));
		ImageView iconSetting = createMenuIcon(context, R.drawable.menu_setting);
		iconRow.addView(iconLogin);
		iconLogin.setId(R.id.com_talrotia_tag_first);
		iconRow.addView(iconSetting);
		ImageView iconNotification = createMenuIcon(context, R.drawable.menu_notification);
		iconRow.addView(iconNotification);
		// Publishes the notification icon through NotificationUtils.mAlertView and hands it, with
		// the stored alert count, to createTipView.
		NotificationUtils.mAlertView = iconNotification;
		NotificationUtils.createTipView(NotificationUtils.alertNum, context,iconNotification);
		ImageView iconSearch = createMenuIcon(context, R.drawable.menu_search);
		iconRow.addView(iconSearch);
		// line1 spans the screen width minus shortcutWidth in the bar colour. line2 is transparent
		// and shortcutWidth wide, which leaves a see-through gap at the right end.
		LinearLayout lineRow =new LinearLayout(context);
		View line1 = new View(context);
		View line2 = new View(context);
		lineRow.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams buttomLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barHeight);
		lineRow.setLayoutParams(buttomLP);
		line1.setBackgroundColor(bottomViewBgColor);
		LinearLayout.LayoutParams buttomLP1 = new LinearLayout.LayoutParams(AppSession.screenWidth-MenuFragment.shortcutWidth, barHeight);
		line1.setLayoutParams(buttomLP1);
		LinearLayout.LayoutParams buttomLP2 = new LinearLayout.LayoutParams(MenuFragment.shortcutWidth, barHeight);
		line2.setLayoutParams(buttomLP2);
		line2.setBackgroundColor(Color.TRANSPARENT);
		lineRow.addView(line1);
		lineRow.addView(line2);
		bottomBar.addView(iconRow);
		bottomBar.addView(lineRow);
		iconLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppSession.getLoginHelper().showLogin(AppSession.mainActivity);
				dismiss();
			}
		});
		iconSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records the menu to come back to; when the current id is 110, the last menu is
				// kept instead. For example, cur 110 with lastMenuId 30 stores 30.
				int cur = ModuleManager.curMenuId;
				ModuleManager.beforeSetting = cur == 110 ? ModuleManager.lastMenuId : cur;
				MenuFragment.clearMenuCheck();
				AppSession.getMainController().showModule(ModuleManager.SETTING);
			}
		});
		iconNotification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count is zeroed before it is saved under "GCM_NUM", so the stored value is
				// 0; apply writes asynchronously.
				NotificationUtils.alertNum = 0;
				SettingHelper.getPrefs().edit().putInt("GCM_NUM", NotificationUtils.alertNum).apply();
				MenuFragment.clearMenuCheck();
				AppSession.replaceFragment(AppSession.mainActivity, R.id.main_content, ModuleManager.getFragment(ModuleManager.NOTIFICATION_CENTER));
			}
		});
		iconSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuNavigation.showSubPopup(true);
			}
		});
		return bottomBar;
	}
	/**
	 * Builds a new TextView for every position and ignores convertView. A null child list becomes
	 * an empty array, so getCount and getView never see null.
	 */
	private class MenuGridAdapter extends BaseAdapter {
		private Context context;
		private int menuId;
		private int[] childResIds;

		private MenuGridAdapter(Context context,MenuStruct menu) {
			this.context = context;
			menuId = menu.getMenuId();
			this.childResIds = menu.getChildsRes()==null?new int[0]:menu.getChildsRes();
		}
		@Override
		public int getCount() {
			// An odd count is rounded up to even so the last row of a two-column grid is filled.
			// For example, 5 children give 6 cells, and cell 5 is blank.
			return childResIds.length%2!=0?childResIds.length+1:childResIds.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(context);
			tv.setHeight(itemHeight);
			// The padding cell gets empty text, which the click handler later uses to ignore it.
			if (childResIds.length <= position)
				tv.setText("");
			else
				tv.setText(AppSession.getString(childResIds[position]));
			tv.setId(position);
			tv.setTextSize(gridTextSize);
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundColor(pageBgColor);
			tv.setTextColor(pageTextColor);
			// In the HOME section outside demo mode, position 0 is highlighted when the tracked
			// menu is HOME, and position 1 when it is menu 20. The tracked menu is lastMenuId
			// while the settings or notification page is shown, and curMenuId otherwise.
			if (!AppSession.isDemoMode() && menuId == ModuleManager.HOME) {
				if (isAlternateMenu()) {
					if (isHomeMenu(ModuleManager.lastMenuId) && position == 0 || 20 == ModuleManager.lastMenuId && position == 1) {
						AppSession.setViewBackground(tv, pageBgActiveDrawable);
						tv.setTextColor(pageTextActiveColor);
					}
				} else {
					if (isHomeMenu(ModuleManager.curMenuId) && position == 0 || 20 == ModuleManager.curMenuId && position == 1) {
						AppSession.setViewBackground(tv, pageBgActiveDrawable);
						tv.setTextColor(pageTextActiveColor);
					}
				}
			} else {
				if (isAlternateMenu()) {
					// While an alternate page is in front, the highlighted child comes from
					// primaryFragment's child index, and only in the section that matches
					// lastMenuId.
					if (menuId == ModuleManager.lastMenuId && AppSession.primaryFragment.getCurrentChildIndex() == position) {
						AppSession.setViewBackground(tv, pageBgActiveDrawable);
						tv.setTextColor(pageTextActiveColor);
					}
				} else {
					// i is the current child index of this section's own fragment. The branches
					// below compare it with position.
					int i = ModuleManager.getFragment(menuId).getCurrentChildIndex();
					if (menuId == ModuleManager.NEWS&&ModuleManager.curMenuId==ModuleManager.NEWS) {
						// With a market fund, child 0 maps to cell 0 and child 1 highlights no
						// cell here. Any later child i maps to cell i-1; for example, child 3
						// highlights cell 2.
						if (MainHelper.hasMarketFund()){
							if(i==0){
								if (i == position) {
									AppSession.setViewBackground(tv, pageBgActiveDrawable);
									tv.setTextColor(pageTextActiveColor);
								}
							}else{
								// Child 1 belongs to the fund section, later children shift by one
								if(i != 1 && i-1==position){
									AppSession.setViewBackground(tv, pageBgActiveDrawable);
									tv.setTextColor(pageTextActiveColor);
								}
							}
						} else {
							if (i == position) {
								AppSession.setViewBackground(tv, pageBgActiveDrawable);
								tv.setTextColor(pageTextActiveColor);
							}
						}
					} else if (menuId == ModuleManager.FUND && ModuleManager.curMenuId == ModuleManager.NEWS) {
						// Shown in the FUND section while NEWS is current. The cell whose text is
						// the fund news label lights up when NEWS is on child 1, so that child is
						// marked under FUND instead.
						int mi = ModuleManager.getFragment(ModuleManager.curMenuId).getCurrentChildIndex();
						if (mi == 1 && getFundMenuIndex(tv) == 4) {
							AppSession.setViewBackground(tv, pageBgActiveDrawable);
							tv.setTextColor(pageTextActiveColor);
						}
					} else if (menuId == ModuleManager.curMenuId && i == position) {
						AppSession.setViewBackground(tv, pageBgActiveDrawable);
						tv.setTextColor(pageTextActiveColor);
					}else if (menuId == ModuleManager.PERSON&&ModuleManager.curMenuId == ModuleManager.INTEGRATED_PORTFOLIO) {
						if (i == position) {
							AppSession.setViewBackground(tv, pageBgActiveDrawable);
							tv.setTextColor(pageTextActiveColor);
						}
					}
				}
			}
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Blank padding cells do nothing.
					if(tv.getText().equals(""))
						return;
					if (menuId == ModuleManager.NEWS || menuId == ModuleManager.WATCHLIST || menuId== ModuleManager.TRADE) {
						AppSession.fromNavigation = true;
					}
					// NEWS cell 5 opens the MESSAGE fragment when logged in, and the login screen
					// otherwise. Both paths return before the general routing below.
					if (menuId == ModuleManager.NEWS && position == 5) {
						if (AppSession.isLogin) {
							dismiss();
							MenuFragment.clearMenuCheck();
							AppSession.replaceFragment(AppSession.mainActivity, R.id.main_content, ModuleManager.getFragment(ModuleManager.MESSAGE));
						} else
							AppSession.getLoginHelper().showLogin(AppSession.mainActivity);
						return;
					} else if (menuId == ModuleManager.FUND) {
						// The fund news cell is matched by its text, through getFundMenuIndex,
						// rather than by position, and jumps to menu 70, child 1. Every other fund
						// cell requires login before the general routing.
						if (getFundMenuIndex(tv) == 4){
							AppSession.fromNavigation = true;
							ModuleManager.changeMainMenuByChild(70, 1);
							return;
						}else if(!AppSession.isLogin){
							AppSession.getLoginHelper().showLogin(AppSession.mainActivity);
							return;
						}
					} else if (menuId == ModuleManager.PERSON) {
						// PERSON cell 0 resets the fragment to child 0 and switches to menu 130,
						// child 0. Cell 3 only opens the login screen.
						if (position == 0) {
							ModuleManager.getFragment(menuId).setCurrentChildIndex(0);
							ModuleManager.changeMainMenuByChild(130, position);
							return;
						} else if (position == 3) {
							AppSession.getLoginHelper().showLogin(AppSession.mainActivity);
							return;
						}
					}
					// HOME cells switch the main menu to 0 or 20 only when it is not already
					// there; otherwise the click does nothing.
					if (!AppSession.isDemoMode()&&menuId == ModuleManager.HOME) {
						if (position == 0 && ModuleManager.curMenuId != ModuleManager.HOME) {
							ModuleManager.changeMainMenu(0);
						} else if (position == 1 && ModuleManager.curMenuId != ModuleManager.DASH_BOARD) {
							ModuleManager.changeMainMenu(20);
						}
					} else if (MenuFragment.mRadiogroup.getCheckedRadioButtonId() == menuId) {
						if (AppSession.getMainController() != null)
							AppSession.setRefreshPending(false);
						if (menuId == ModuleManager.NEWS&&position > 0)
							AppSession.activeFragment.changeMenu(MainHelper.hasMarketFund()?position+1:position);
						else
							AppSession.activeFragment.changeMenu(position);
					} else {
						// When the section is not checked, the main menu switches to it at the
						// same mapped child index.
						if(menuId == ModuleManager.NEWS&&position > 0)
							ModuleManager.changeMainMenuByChild(menuId, MainHelper.hasMarketFund()?position+1:position);
						else
							ModuleManager.changeMainMenuByChild(menuId, position);
					}
				}
			});
			return tv;
		}

	}
	/**
	 * Shared across instances; showPopupBar creates it on first use and resets it afterwards.
	 */
	public static KeyboardPopup popupBar;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.navigation_main, container,false);
		root = (FrameLayout) view.findViewById(R.id.nav_root);
		// Must run before createContentView, because every builder reads the theme fields.
		loadThemeAttributes();
		// The content is MENU_HEIGHT shorter than the screen, but MENU_PADDING taller.
		int height = (int)(AppSession.screenHeight-MenuFragment.MENU_HEIGHT+MenuFragment.MENU_PADDING);
		View content = createContentView(AppSession.appContext);
		content.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, height));
		root.addView(content);
		// Queued after the runnables that createMenuList posted on the same view, so menuTops
		// already holds this build's offsets when it runs.
		menuScrollView.post(new Runnable() {

			@Override
			public void run() {
				int menuId = isAlternateMenu()?ModuleManager.lastMenuId:ModuleManager.curMenuId;
				// A NEWS page on child 1 with a market fund scrolls to section 140, and
				// INTEGRATED_PORTFOLIO scrolls to 150. An id missing from menuTops reads as 0,
				// which scrolls to the top.
				if(menuId==ModuleManager.NEWS&&MainHelper.hasMarketFund()){
					int i = ModuleManager.getFragment(menuId).getCurrentChildIndex();
					if(i==1)
						menuId = 140;
				}
				if(menuId==ModuleManager.INTEGRATED_PORTFOLIO)
					menuId = 150;
				menuScrollView.scrollTo(0, menuTops.get(menuId));
			}
		});
		return view;
	}
	@Override
	public void showPopupBar(boolean shown) {
		if (shown) {
			// The popup is built once and reset on later calls, then anchored to the bottom of the
			// active fragment's view.
			if(popupBar==null)
				popupBar= new KeyboardPopup.KeyboardPopupBuilder().setFragment(NavigationFM.this).build();
			else
				popupBar.reset();
			popupBar.showAtLocation(AppSession.activeFragment.getView(), Gravity.BOTTOM, 0, 0);
		} else {
			popupBar.dismiss();
		}
	}
	private View createContentView(Context context) {
		// Converts 14sp to pixels and back, then multiplies by the density scale. Both sizes are
		// refreshed on every build.
		titleTextSize = AppSession.pxToSp(context, AppSession.pxFromSp(context,14.0F));
		titleTextSize =titleTextSize*AppSession.getDensityScale();
		gridTextSize = AppSession.pxToSp(context, AppSession.pxFromSp(context,14.0F));
		gridTextSize =gridTextSize*AppSession.getDensityScale();
		// The header is aligned to the top and the bottom bar to the bottom. The list's top and
		// bottom margins equal their heights, so it fills exactly the space between them.
		RelativeLayout linear = new RelativeLayout(context);
		linear.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		linear.addView(createHeader(context));
		View view = createMenuList(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.topMargin = headerHeight;
		lp.bottomMargin =  footerHeight;
		view.setLayoutParams(lp);
		linear.addView(view);
		view = createBottomBar(context);
		lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		view.setLayoutParams(lp);
		linear.addView(view);
		FrameLayout frame = new FrameLayout(context);
		frame.addView(linear);
		return frame;
	}
	/**
	 * The logo takes a quarter of the width. The close label sits at the end of a full-width inner
	 * layout, and tapping it calls dismiss.
	 */
	private View createHeader(Context context) {
		LinearLayout linear = new LinearLayout(context);
		linear.setVerticalGravity(0);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		linear.setLayoutParams(lp);
		linear.setBackgroundColor(menuBgColor);
		ImageView img = new ImageView(context);
		img.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth*1/4, ViewGroup.LayoutParams.MATCH_PARENT));
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int padding = 10 * scale;
		img.setPadding(padding, padding, padding, padding);
		img.setImageDrawable(talrotiaMenuDrawable);
		LinearLayout ll = new LinearLayout(context);
		ll.setGravity(Gravity.END);
		ll.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		TextView btn = new TextView(context);
		btn.setGravity(Gravity.CENTER);
		btn.setPadding(padding, padding, padding, padding);
		btn.setText(AppSession.getString(R.string.com_talrotia_close));
		// The size is truncated to an int; for example, 14 * 1.2 = 16.8 becomes 16.
		btn.setTextSize((int) (1.2*gridTextSize));
		btn.setTextColor(pageTextColor);
		btn.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		ll.addView(btn);
		linear.addView(ll);
		return linear;
	}
	/**
	 * Icons start with the inactive tint; createMenuItem recolours only the active one.
	 */
	private ImageView createSectionIcon(Context context, int icon) {
		ImageView img = new ImageView(context);
		img.setLayoutParams(new ViewGroup.LayoutParams(screenWidth*1/4, 28 * scale));
		img.setImageResource(icon);
		img.setColorFilter(sectionIconColor);
		return img;
	}
	private View createSectionTitle(Context context, String title) {
		TextView tv = new TextView(context);
		tv.setPadding(0, 8*scale, 0, 0);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(titleTextSize);
		tv.setText(title);
		tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*1/4, ViewGroup.LayoutParams.WRAP_CONTENT));
		return tv;
	}
	/**
	 * Left cell of a section, sized to the same height as its child grid. The click handling runs
	 * in this order: PERSON goes to menu 130, child 0. FUND goes to menu 70, child 1, when there
	 * is a market fund but no fund trade. FUND asks for login when logged out. Tapping the current
	 * menu resets it to child 0 and refreshes it. Any other tap opens child 0 of the menu.
	 */
	private View createMenuItem(Context context, MenuStruct menu, int height) {
		LinearLayout linear = new LinearLayout(context);
		final int menuId = menu.getMenuId();
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setGravity(Gravity.CENTER);
		linear.setPadding(0, 2 * scale, 0, 2 * scale);
		linear.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth*1/4, height));
		ImageView icon = createSectionIcon(context, menu.getIcon());
		linear.addView(icon);
		final TransTextView title = new TransTextView(context,null);
		title.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth*1/4, 16 * scale));
		title.setText(context.getResources().getString(menu.getNameRes()));
		title.setTextSize(titleTextSize);
		linear.addView(title);
		linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(menuId==ModuleManager.PERSON){
					ModuleManager.getFragment(menuId).setCurrentChildIndex(0);
					ModuleManager.changeMainMenuByChild(130, 0);
					return;
				}else if(menuId==ModuleManager.FUND){
					if(MainHelper.hasMarketFund()&&!MainHelper.hasFundTrade()){
						AppSession.fromNavigation = true;
						ModuleManager.changeMainMenuByChild(70, 1);
						return;
					}else if(!AppSession.isLogin){
						AppSession.getLoginHelper().showLogin(AppSession.mainActivity);
						return;
					}
				}
				// Tapping the current section reopens its first child and scrolls to the top. It
				// also closes the panel; a refresh is marked pending only in mini-tab view.
				if (ModuleManager.curMenuId == menuId) {
					if(AppSession.isViewMiniTab())
						AppSession.setRefreshPending(true);
					AppSession.activeFragment.changeMenu(0);
					AppSession.activeFragment.refreshBaseAndScrollTop();
					dismiss();
					return;
				}
				onOneLevelClick(menuId);
			}
		});
		// The HOME item also counts as active when the tracked menu is DASH_BOARD. Inactive
		// branches leave the icon with the tint from createSectionIcon.
		if (isAlternateMenu()) {
			if (menuId == ModuleManager.lastMenuId || (menuId == ModuleManager.HOME && (ModuleManager.lastMenuId == ModuleManager.DASH_BOARD || isHomeMenu(ModuleManager.lastMenuId)))) {
				linear.setBackgroundColor(sectionBgActiveColor);
				icon.setColorFilter(sectionIconActiveColor);
				title.setTextColor(sectionIconActiveColor);
			} else {
				linear.setBackgroundColor(sectionBgColor);
				title.setTextColor(sectionIconColor);
			}
		} else {
			if (menuId == ModuleManager.curMenuId || (menuId == ModuleManager.HOME && (ModuleManager.curMenuId == ModuleManager.DASH_BOARD||isHomeMenu(ModuleManager.curMenuId)))) {
				if(ModuleManager.curMenuId==ModuleManager.NEWS){
					// When NEWS shows child 1 with a market fund, the NEWS item stays inactive and
					// FUND is highlighted instead by the branch below.
					if(MainHelper.hasMarketFund()&&ModuleManager.getFragment(menuId).getCurrentChildIndex()==1){
						linear.setBackgroundColor(sectionBgColor);
						title.setTextColor(sectionIconColor);
					}else{
						linear.setBackgroundColor(sectionBgActiveColor);
						icon.setColorFilter(sectionIconActiveColor);
						title.setTextColor(sectionIconActiveColor);
					}
				}else{
					linear.setBackgroundColor(sectionBgActiveColor);
					icon.setColorFilter(sectionIconActiveColor);
					title.setTextColor(sectionIconActiveColor);
				}
			} else if(menuId==ModuleManager.PERSON&&ModuleManager.curMenuId == ModuleManager.INTEGRATED_PORTFOLIO){
				linear.setBackgroundColor(sectionBgActiveColor);
				icon.setColorFilter(sectionIconActiveColor);
				title.setTextColor(sectionIconActiveColor);
			} else if(menuId==ModuleManager.FUND&&ModuleManager.curMenuId == ModuleManager.NEWS){
				int i = ModuleManager.getFragment(ModuleManager.curMenuId).getCurrentChildIndex();
				if(MainHelper.hasMarketFund()&&i==1){
					linear.setBackgroundColor(sectionBgActiveColor);
					icon.setColorFilter(sectionIconActiveColor);
					title.setTextColor(sectionIconActiveColor);
				}else{
					linear.setBackgroundColor(sectionBgColor);
					title.setTextColor(sectionIconColor);
				}
			}else {
				linear.setBackgroundColor(sectionBgColor);
				title.setTextColor(sectionIconColor);
			}
		}
		return linear;
	}
	private boolean isHomeMenu(int menuId) {
		return menuId == ModuleManager.HOME;
	}

	/**
	 * Takes three quarters of the width. One column is used for menus 20 and 85, and for 140 when
	 * exactly one of market fund and fund search is present without fund trade; every other menu
	 * uses two columns.
	 */
	private View createChildGrid(Context context, MenuStruct menu, int height) {
		MenuGridView gridView = new MenuGridView(context);
		gridView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth/4*3, height));
		gridView.setSelector(R.color.com_talrotia_transparent);
		gridView.setPadding(scale, 0, 0, 0);
		gridView.setVerticalSpacing(scale);
		gridView.setHorizontalSpacing(scale);
		if(menu.getMenuId()==20||menu.getMenuId()==85)
			gridView.setNumColumns(1);
		else if(menu.getMenuId()==140){
			if(MainHelper.hasMarketFund()&&!MainHelper.hasFundSearch()&&!MainHelper.hasFundTrade()||!MainHelper.hasMarketFund()&& MainHelper.hasFundSearch()&&!MainHelper.hasFundTrade())
				gridView.setNumColumns(1);
			else
				gridView.setNumColumns(2);
		}else
			gridView.setNumColumns(2);
		
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setAdapter(new MenuGridAdapter(context, menu));
		return gridView;
	}

	/**
	 * Skips PRICE_ALERT without a registration id, TRADE when logged out, DASH_BOARD when a menu
	 * shortcut is set, and any menu without children. Titled groups start before the FUND,
	 * WATCHLIST and PERSON sections.
	 */
	private View createMenuList(Context context) {
		menuScrollView = new MyScrollView(context);
		menuScrollView.setBackgroundColor(menuBgColor);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		menuScrollView.setLayoutParams(lp);
		menuScrollView.setMinimumHeight((int)(AppSession.screenHeight-MenuFragment.MENU_HEIGHT-itemHeight));
		LinearLayout sectionList=new LinearLayout(context);
		sectionList.setOrientation(LinearLayout.VERTICAL);
		sectionList.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		boolean isFrist = true;
		
		for (final MenuStruct menu : MenuIconManager.getDisplayMenuList()) {
			final int menuId=menu.getMenuId();
			if(StringUtil.isEmpty(NotificationUtils.regId)&&menuId==ModuleManager.PRICE_ALERT)
				continue;
			if (!AppSession.isLogin&&menuId==ModuleManager.TRADE)
				continue;
			if (SettingHelper.isMenuShortCutSet()&&menuId==ModuleManager.DASH_BOARD)
				continue;
			int[] childes = menu.getChildsRes();
			if (childes == null || childes.length == 0)
				continue;
			if(menuId == ModuleManager.FUND)
				sectionList.addView(createSectionTitle(context, AppBridge.getFormattedString(R.string.menu_nav_fund_title)));
			if(menuId == ModuleManager.WATCHLIST)
				sectionList.addView(createSectionTitle(context, AppBridge.getFormattedString(R.string.menu_nav_stock_title)));
			if(menuId == ModuleManager.PERSON)
				sectionList.addView(createSectionTitle(context, AppBridge.getFormattedString(R.string.menu_nav_person_title)));
			// The height assumes two cells per row: rows = ceil(n/2), and each row adds the
			// spacing except the last. For example, with scale 3 and 5 children, the height is
			// 147*3 - 3 = 438.
			int chRows = (childes.length + 1) / 2;
			int tRow = itemHeight + scale;
			final View menuView = createMenuItem(context, menu, tRow * chRows - scale);
			View childGrid = createChildGrid(context,menu, tRow * chRows - scale);
			LinearLayout sectionRow = new LinearLayout(context);
			sectionRow.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			sectionRow.addView(menuView);
			sectionRow.addView(childGrid);

			// Only the first section gets extra top padding.
			if (isFrist) {
				sectionRow.setPadding(0, 5 * scale, 0, 8 * scale);
				isFrist = false;
			} else
				sectionRow.setPadding(0, 0, 0, 8 * scale);
			
			menuScrollView.post(new Runnable() {
				
				@Override
				public void run() {
					// getTop is relative to sectionList, the scroll view's only child, so it is
					// the scroll offset of the section. It is read after layout.
					menuTops.put(menuId, sectionRow.getTop());
				}
			});
			sectionList.addView(sectionRow);
		}
		menuScrollView.addView(sectionList);
		return menuScrollView;
	}
	/**
	 * Opens child 0 of the chosen menu and logs the id.
	 */
	private void onOneLevelClick(int id) {
		ModuleManager.changeMainMenuByChild(id, 0);
		AppLog.log("MenuNavigation", "handleOneLevelClickEvent menuId=" + id);
	}

	@Keep
	public static PopupWindow navigationPop =null;
	/**
	 * Calls ModuleManager.changeMainMenu with the menu that is already current; no view is touched
	 * here. Because it is static, every listener in this class can call it.
	 */
	public static void dismiss(){
		ModuleManager.changeMainMenu(ModuleManager.curMenuId);
	}
	/**
	 * Matches the cell text against six formatted labels and returns -1 when none match. The
	 * result is the label's fixed slot, not the cell's position in the grid.
	 */
	private int getFundMenuIndex(TextView tv){
		String s = tv.getText().toString();
		int index =-1;
		if(s.equals(AppBridge.getFormattedString(R.string.menu_nav_fund_dashboard))){
			index = 0;
		}
		if(s.equals(AppBridge.getFormattedString(R.string.menu_nav_fund_search))){
			index = 1;
		}
		if(s.equals(AppBridge.getFormattedString(R.string.menu_nav_fund_trade))){
			index = 2;
		}
		if(s.equals(AppBridge.getFormattedString(R.string.menu_nav_fund_book))){
			index = 3;
		}
		if(s.equals(AppBridge.getFormattedString(R.string.menu_nav_fund_news))){
			index = 4;
		}
		if(s.equals(AppBridge.getFormattedString(R.string.menu_nav_my_fund))){
			index = 5;
		}
		return index;
	}
	// True while the settings page or the notification page is in front
	private boolean isAlternateMenu(){
		// Settings is matched by exact runtime class, so a subclass would not count. The
		// notification page is matched with instanceof, which also accepts subclasses.
		return AppSession.activeFragment.getClass().equals(ModuleManager.getFragment(ModuleManager.SETTING).getClass())||AppSession.activeFragment instanceof NotificationCenterFragment;
	}
	
	/**
	 * Empty: the panel ignores refresh messages.
	 */
	@Override
	public void _refreshUI(Message msg) {
	
	}
	/**
	 * Empty: channel updates do not change the panel.
	 */
	@Override
	public void _refresh(List channels) {
	
	}
}
