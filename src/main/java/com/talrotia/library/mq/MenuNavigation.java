/*
 * Builds and shows a full-screen navigation popup: a header with a logo and a close label, a
 * scrolling list in which each top-level menu gets an icon tile beside a grid of its child
 * entries, and a bottom toolbar of four icons. showNavigation first reads theme attributes into
 * static fields, then builds the view tree through createContentView, which calls createHeader,
 * createMenuList (which calls createMenuItem and createGridView for each menu) and createToolbar,
 * and finally scrolls to the highlighted menu using the offsets kept in menuTopPositions. All
 * state is static and shared, so the style fields must be loaded before any builder runs. Clicks
 * switch screens through ModuleManager and AppSession and then close the popup through
 * dismissNavigationPop, while a separate code-entry keyboard popup is created lazily and reused.
 */
package com.talrotia.library.mq;

import app.res.AttrRes;
import app.res.ColorRes;
import app.res.DrawableIds;
import app.res.IdRes;
import app.res.KeyboardPopup;
import app.res.StringRes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppSession;
import com.talrotia.library.android.util.NotificationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MenuGridView;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.utilities.MenuStruct;

import app.messages.NotificationCenterFragment;
import app.quote.QuoteFragment;
import app.quote.TradeFragment;

import app.ui.AppBridge;
import app.ui.AppLog;

/**
 * Static-only holder: every view builder reads the shared size and style fields below, so the
 * class keeps one navigation popup and one keyboard popup at a time.
 */
public class MenuNavigation {
    /**
     * Built on the first showSubPopup(true) and kept for later shows, so it stays null until then.
     */
    public static KeyboardPopup subPopup;
    /**
     * Replaced by a new PopupWindow on every showNavigation call and null until the first one,
     * which is why isShowing and dismissNavigationPop test it for null.
     */
    @Keep
    public static PopupWindow navigationPop = null;
    private static final int screenWidth = AppSession.screenWidth;
    private static int menuHeight = (int) (AppSession.screenHeight - MenuFragment.MENU_HEIGHT);
    /**
     * Base pixel unit, truncated to int, from which the sizes below are derived. For example, if
     * the density product is 3, rowHeight is 144 px, headerHeight is (int) 172.8 = 172 px and
     * bottomHeight is 120 px.
     */
    private static final int unit = (int) (AppSession.densityMultiplier * 1.0F * AppSession.getDensityScale());
    private static final int rowHeight = unit * 48;
    private static final int headerHeight = (int)(1.2 * rowHeight);
    private static final int bottomHeight = unit * 40;
    /**
     * Height of the strip under the toolbar icons; the icon row gets bottomHeight minus this
     * value.
     */
    private static final int shortcutHeight = MenuFragment.SHORTCUT_TOP_MARGIN;
    /**
     * The style fields from here down to dividerColor are filled by loadStyleAttributes on each
     * showNavigation; colours fall back to white when the theme lacks the attribute.
     */
    private static Drawable headerDrawable;
    private static int backgroundColor;
    private static int selectedBgColor;
    private static int unselectedBgColor;
    private static int selectedTextColor;
    private static int textColor;
    private static int childBgColor;
    private static Drawable selectorDrawable;
    private static int titleTextColor;
    private static int selectedChildTextColor;
    private static int iconTint;
    private static int dividerColor;
    /**
     * Starting values only: createContentView overwrites both sizes before any view is built.
     */
    private static float titleTextSize = unit * 14;
    private static float childTextSize = unit * 14;
    /**
     * Set by createMenuList on each build; showNavigation posts its initial scroll on this view.
     */
    private static MyScrollView scrollView;
    /**
     * Maps a menu id to the top offset of its row in the list. SparseIntArray.get returns 0 for an
     * absent id, so the initial scroll then lands at the top.
     */
    private static SparseIntArray menuTopPositions = new SparseIntArray();

    /**
     * With true, builds the keyboard popup on first use or resets the kept one, then shows it at
     * the bottom of the active fragment's view; with false, dismisses it.
     */
    public static void showSubPopup(boolean isShow) {
        if (isShow) {
            if (null == subPopup) {
                KeyboardPopup.KeyboardPopupBuilder builder = new KeyboardPopup.KeyboardPopupBuilder()
                        .setListener(new KeyboardPopup.CodeListener() {
                            @Override
                            public void onCodeInput(String code) {
                                // The code is stored as the default before dispatch, so whichever
                                // screen handles it next can read it.
                                AppSession.setDefaultCode(code);
                                // Quote and trade screens take the code directly; on any other
                                // screen the code goes through a module change instead.
                                if (AppSession.activeFragment instanceof QuoteFragment) {
                                    AppSession.activeFragment.onCodeInput(code);
                                } else if (AppSession.activeFragment instanceof TradeFragment) {
                                    AppSession.activeFragment.onCodeInput(code);
                                } else {
                                    ModuleManager.changeMainMenuByChild(10, 0);
                                }
                            }

                            @Override
                            public void onDismiss() {
                                // Routes the popup's own dismissal back through
                                // showSubPopup(false), which calls dismiss on subPopup.
                                showSubPopup(false);
                            }
                        });
                subPopup = builder.build();
            } else {
                // A kept instance is reset before each reshow rather than rebuilt.
                subPopup.reset();
            }
            // Anchored to the active fragment's view, so AppSession.activeFragment must have a
            // view at this point.
            subPopup.showAtLocation(AppSession.activeFragment.getView(), Gravity.BOTTOM, 0, 0);
        } else {
            subPopup.dismiss();
        }
    }


    @Keep
    public static boolean isShowing() {
        // Guards against the null state before the first showNavigation.
        return navigationPop != null && navigationPop.isShowing();
    }

    /**
     * Each icon takes a quarter of the screen width, so four of them fill the toolbar row; its
     * height is the row height, with 7 units of padding above and below, tinted with iconTint.
     */
    private static ImageView createIcon(Context context, int icon) {
        ImageView imageView = new ImageView(context);
        imageView.setPadding(0, 7 * unit, 0, 7 * unit);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / 4,
                bottomHeight - shortcutHeight));
        imageView.setImageResource(icon);
        imageView.setColorFilter(iconTint);
        return imageView;
    }

    /**
     * Stacks a row of four icons over a strip shortcutHeight tall, which is split into a
     * divider-coloured left piece and a transparent right piece of MenuFragment.shortcutWidth.
     */
    private static View createToolbar(Context context) {
        LinearLayout toolbar = new LinearLayout(context);
        toolbar.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, bottomHeight));
        toolbar.setOrientation(LinearLayout.VERTICAL);

        LinearLayout horizontalLayout = new LinearLayout(context);
        horizontalLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth,
                bottomHeight - shortcutHeight));
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        horizontalLayout.setBackgroundColor(dividerColor);

        ImageView profileIcon = createIcon(context, DrawableIds.nav_profile);
        // Logged-in users get a separate tint that overrides the iconTint set by createIcon.
        if (AppSession.isLogin) {
            profileIcon.setColorFilter(AppSession.getColorById(ColorRes.nav_login_tint));
        }

        ImageView settingsIcon = createIcon(context, DrawableIds.nav_settings);
        ImageView notificationIcon = createIcon(context, DrawableIds.nav_notification);
        ImageView watchlistIcon = createIcon(context, DrawableIds.nav_watchlist);

        horizontalLayout.addView(profileIcon);
        profileIcon.setId(IdRes.nav_profile_icon);
        horizontalLayout.addView(settingsIcon);
        horizontalLayout.addView(notificationIcon);
        // The notification icon is registered with NotificationUtils and given a badge for the
        // current alertNum; the popup's dismiss listener clears this reference again.
        NotificationUtils.mAlertView = notificationIcon;
        NotificationUtils.createTipView(NotificationUtils.alertNum, context, notificationIcon);
        horizontalLayout.addView(watchlistIcon);

        LinearLayout hLayoutBottom = new LinearLayout(context);
        View viewLeft = new View(context);
        View viewRight = new View(context);

        hLayoutBottom.setOrientation(LinearLayout.HORIZONTAL);
        hLayoutBottom.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, shortcutHeight));
        viewLeft.setBackgroundColor(dividerColor);
        // The two pieces together span the full screen width.
        viewLeft.setLayoutParams(new LinearLayout.LayoutParams(AppSession.screenWidth - MenuFragment.shortcutWidth,
                shortcutHeight));
        viewRight.setLayoutParams(new LinearLayout.LayoutParams(MenuFragment.shortcutWidth,
                shortcutHeight));
        // An alpha of zero makes the right piece fully transparent.
        viewRight.setBackgroundColor(0x00);
        hLayoutBottom.addView(viewLeft);
        hLayoutBottom.addView(viewRight);

        toolbar.addView(horizontalLayout);
        toolbar.addView(hLayoutBottom);

        // Set click listeners for the icons
        profileIcon.setOnClickListener(view -> {
            // Profile runs the action handler on the host activity before closing the popup.
            AppSession.getActionHandler().handle(AppSession.hostActivity);
            dismissNavigationPop();
        });

        settingsIcon.setOnClickListener(view -> {
            dismissNavigationPop();
            int curMenuId = ModuleManager.curMenuId;
            // When the current menu is CHAT, lastMenuId is recorded instead, so beforeSetting
            // holds the menu from before the chat.
            if (curMenuId == ModuleManager.CHAT) {
                curMenuId = ModuleManager.lastMenuId;
            }
            ModuleManager.beforeSetting = curMenuId;
            MenuFragment.clearMenuCheck();
            AppSession.getPageManager().showModule(ModuleManager.SETTING);
        });

        notificationIcon.setOnClickListener(view -> {
            dismissNavigationPop();
            // Opening the notification center zeroes the badge count and saves it under GCM_NUM;
            // apply writes asynchronously.
            NotificationUtils.alertNum = 0;
            SettingHelper.getPrefs().edit().putInt("GCM_NUM", NotificationUtils.alertNum).apply();
            MenuFragment.clearMenuCheck();
            // The notification center is placed straight into main_content with replaceFragment
            // rather than through a module change.
            AppSession.replaceFragment(AppSession.hostActivity, IdRes.main_content, ModuleManager.getFragment(ModuleManager.NOTIFICATION_CENTER));
        });

        watchlistIcon.setOnClickListener(view -> {
            dismissNavigationPop();
            // The navigation popup closes first, then the keyboard popup opens.
            showSubPopup(true);
        });

        return toolbar;
    }

    /**
     * Builds the child grid that sits beside the quarter-width tile, three quarters of the screen
     * wide, with the height computed by createMenuList; menus 20 and 85 get a single column and
     * all others two.
     */
    private static View createGridView(Context context, MenuStruct menuStruct, int height) {
        MenuGridView gridView = new MenuGridView(context);
        gridView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth / 4 * 3, height));
        gridView.setSelector(ColorRes.nav_grid_selector);
        gridView.setPadding(unit, 0, 0, 0);
        gridView.setVerticalSpacing(unit);
        gridView.setHorizontalSpacing(unit);
        if (menuStruct.getMenuId() == 20 || menuStruct.getMenuId() == 85) {
            gridView.setNumColumns(1);
        } else {
            gridView.setNumColumns(2);
        }
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setAdapter(new MenuGridAdapter(context, menuStruct));

        return gridView;
    }

    /**
     * Supplies one TextView per child string of a menu and highlights the entry matching the
     * current screen.
     */
    private static class MenuGridAdapter extends BaseAdapter {
        private Context context;
        private int[] childsRes;
        private int menuId;

        private MenuGridAdapter(Context context, MenuStruct menuStruct) {
            this.context = context;
            this.menuId = menuStruct.getMenuId();
            this.childsRes = menuStruct.getChildsRes();
            // A null child list becomes empty, so getCount returns 0.
            if (childsRes == null) {
                childsRes = new int[]{};
            }
        }

        @Override
        public int getCount() {
            // An odd count is rounded up so the last two-column row is full; for example, 5
            // children give 6 cells, and cell 5 is blank.
            if (childsRes.length % 2 != 0) {
                return childsRes.length + 1;
            } else {
                return childsRes.length;
            }
        }

        @Override
        public Object getItem(int position) {
            // There is no backing object; the position stands in for the item and its id.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            TextView item = new TextView(context);
            item.setHeight(rowHeight);
            // Positions past the real children are the padding cell; its empty text is what the
            // click handler checks to ignore taps.
            if (childsRes.length <= position) {
                item.setText("");
            } else {
                item.setText(AppSession.getString(childsRes[position]));
            }
            item.setId(position);
            item.setTextSize(childTextSize);
            item.setGravity(Gravity.CENTER);
            item.setBackgroundColor(childBgColor);
            item.setTextColor(titleTextColor);
            // For the home menu outside demo mode, position 0 is highlighted when the menu is HOME
            // and position 1 when it is the dashboard.
            if (!AppSession.isDemoMode() && menuId == ModuleManager.HOME) {
                // While settings or the notification center is active, the choice is made from
                // lastMenuId instead of curMenuId.
                if (isCurrentFragmentMatched()) {
                    if ((isZeroMenu(ModuleManager.lastMenuId) && position == 0) || (20 == ModuleManager.lastMenuId && position == 1)) {
                        AppSession.setViewBackground(item, selectorDrawable);
                        item.setTextColor(selectedChildTextColor);
                    }
                } else if ((isZeroMenu(ModuleManager.curMenuId) && position == 0) || (ModuleManager.curMenuId == ModuleManager.DASH_BOARD && position == 1)) {
                    AppSession.setViewBackground(item, selectorDrawable);
                    item.setTextColor(selectedChildTextColor);
                }
            } else {
                if (isCurrentFragmentMatched()) {
                    // Here the highlight follows the child index reported by
                    // AppSession.primaryFragment.
                    if (menuId == ModuleManager.lastMenuId && AppSession.primaryFragment.getCurrentChildIndex() == position) {
                        AppSession.setViewBackground(item, selectorDrawable);
                        item.setTextColor(selectedChildTextColor);
                    }
                } else {
                    // Asks this menu's own fragment for its current child index.
                    int curChildIndex = ModuleManager.getFragment(menuId).getCurrentChildIndex();
                    // For NEWS with the D flag set, child indexes run one ahead of grid positions:
                    // child 0 maps to position 0, child 1 has no cell and child k above 1 maps to
                    // k - 1, so child 3 highlights position 2.
                    if (menuId == ModuleManager.NEWS && menuId == ModuleManager.curMenuId) {
                        if (MainHelper.getDFlag()) {
                            if (curChildIndex == 0) {
                                if (curChildIndex == position) {
                                    AppSession.setViewBackground(item, selectorDrawable);
                                    item.setTextColor(selectedChildTextColor);
                                }
                            } else {
                                if (curChildIndex == 1) {
                                    // child index 1 has no grid item while the flag is set
                                } else if (curChildIndex - 1 == position) {
                                    AppSession.setViewBackground(item, selectorDrawable);
                                    item.setTextColor(selectedChildTextColor);
                                }
                            }
                        } else {
                            if (curChildIndex == position) {
                                AppSession.setViewBackground(item, selectorDrawable);
                                item.setTextColor(selectedChildTextColor);
                            }
                        }
                    } else if (menuId == ModuleManager.curMenuId && curChildIndex == position) {
                        AppSession.setViewBackground(item, selectorDrawable);
                        item.setTextColor(selectedChildTextColor);
                    } else if (menuId == ModuleManager.PERSON && ModuleManager.curMenuId == ModuleManager.INTEGRATED_PORTFOLIO) {
                        if (curChildIndex == position) {
                            AppSession.setViewBackground(item, selectorDrawable);
                            item.setTextColor(selectedChildTextColor);
                        }
                    }
                }
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the blank padding cell do nothing.
                    if (item.getText().equals("")) return;
                    if (menuId == ModuleManager.NEWS
                            || menuId == ModuleManager.WATCHLIST
                            || menuId == ModuleManager.TRADE) {
                        // Edit mode is turned on for news, watchlist and trade children before any
                        // routing below.
                        AppSession.isEditMode = true;
                    }
                    // News position 5 opens the message screen and needs a login; without one, the
                    // action handler runs and the popup stays open.
                    if (menuId == ModuleManager.NEWS && position == 5) {
                        if (!AppSession.isLogin) {
                            AppSession.getActionHandler().handle(AppSession.hostActivity);
                            return;
                        }
                        dismissNavigationPop();
                        MenuFragment.clearMenuCheck();
                        AppSession.replaceFragment(AppSession.hostActivity, IdRes.main_content, ModuleManager.getFragment(ModuleManager.MESSAGE));
                        return;
                    }
                    if (menuId == ModuleManager.FUND) {
                        // Fund position 4 is routed without a login check; every other fund child
                        // needs a login first.
                        if (position == 4) {
                            dismissNavigationPop();
                            AppSession.isEditMode = true;
                            ModuleManager.changeMainMenuByChild(70, 1);
                            return;
                        }
                        if (!AppSession.isLogin) {
                            AppSession.getActionHandler().handle(AppSession.hostActivity);
                            return;
                        }
                    }
                    if (menuId == ModuleManager.PERSON) {
                        // PERSON position 0 resets the fragment's child index before switching,
                        // and position 3 only runs the action handler, leaving the popup open.
                        if (position == 0) {
                            dismissNavigationPop();
                            ModuleManager.getFragment(menuId).setCurrentChildIndex(0);
                            ModuleManager.changeMainMenuByChild(130, position);
                            return;
                        }
                        if (position == 3) {
                            AppSession.getActionHandler().handle(AppSession.hostActivity);
                            return;
                        }
                    }
                    // Home grid: position 0 switches to HOME and position 1 to 20, each only when
                    // not already current; any other case switches nothing but still closes the
                    // popup.
                    if (!AppSession.isDemoMode() && menuId == ModuleManager.HOME) {
                        if ((position == 0) && (ModuleManager.curMenuId != ModuleManager.HOME)) {
                            ModuleManager.changeMainMenu(0);
                        } else {
                            if ((position == 1) && (ModuleManager.curMenuId != ModuleManager.DASH_BOARD)) {
                                ModuleManager.changeMainMenu(20);
                            }
                        }
                    } else if (MenuFragment.mRadiogroup.getCheckedRadioButtonId() == menuId) {
                        if (null != AppSession.getPageManager()) {
                            AppSession.setRefreshPending(false);
                        }
                        if (menuId == ModuleManager.NEWS && position > 0) {
                            // Reverses the D flag mapping used for highlighting: news position p
                            // above 0 becomes child p + 1, so position 1 opens child 2.
                            if (MainHelper.getDFlag()) {
                                AppSession.activeFragment.changeMenu(position + 1);
                            } else {
                                AppSession.activeFragment.changeMenu(position);
                            }
                        } else {
                            AppSession.activeFragment.changeMenu(position);
                        }
                    } else {
                        if (menuId == ModuleManager.NEWS && position > 0) {
                            if (MainHelper.getDFlag()) {
                                ModuleManager.changeMainMenuByChild(menuId, position + 1);
                            } else {
                                ModuleManager.changeMainMenuByChild(menuId, position);
                            }
                        } else {
                            ModuleManager.changeMainMenuByChild(menuId, position);
                        }
                    }
                    // Every path that did not return early closes the popup here.
                    dismissNavigationPop();
                }
            });
            return item;
        }
    }

    /**
     * A top-aligned row headerHeight tall holding a quarter-width logo from headerDrawable and a
     * close label, pushed to the end by a full-size wrapper with END gravity.
     */
    private static View createHeader(Context context) {
        LinearLayout container = new LinearLayout(context);
        container.setVerticalGravity(Gravity.NO_GRAVITY);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.setLayoutParams(params1);
        container.setBackgroundColor(backgroundColor);

        ImageView logo = new ImageView(context);
        // A height of -1 is MATCH_PARENT.
        logo.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth / 4, -1));
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logo.setPadding(10 * unit, 10 * unit, 10 * unit, 10 * unit);
        logo.setImageDrawable(headerDrawable);
        container.addView(logo);
        LinearLayout closeBtn = new LinearLayout(context);
        closeBtn.setGravity(Gravity.END);
        closeBtn.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView close = new TextView(context);
        close.setGravity(Gravity.CENTER);
        close.setPadding(10 * unit, 10 * unit, 10 * unit, 10 * unit);
        close.setText(AppSession.getString(StringRes.close));
        // The close label is 1.2 times the child text size, truncated; for example, 14 becomes 16.
        close.setTextSize((int) (childTextSize * 1.2));
        close.setTextColor(titleTextColor);
        close.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissNavigationPop();
            }
        });
        closeBtn.addView(close);
        container.addView(closeBtn);
        return container;
    }

    /**
     * Builds the scrolling list of menu rows from the display menu list and schedules the
     * recording of each row's top offset.
     */
    private static View createMenuList(Context context) {
        scrollView = new MyScrollView(context);
        scrollView.setBackgroundColor(backgroundColor);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT);
        scrollView.setLayoutParams(params);
        // The list is at least the screen height minus the menu bar and one row.
        scrollView.setMinimumHeight((int) (AppSession.screenHeight - MenuFragment.MENU_HEIGHT - rowHeight));
        LinearLayout listView = new LinearLayout(context);
        listView.setOrientation(LinearLayout.VERTICAL);
        listView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        boolean isFirst = true;
        for (final MenuStruct menu : MenuIconManager.getDisplayMenuList()) {
            int menuId = menu.getMenuId();
            // Skips price alerts without a registration id, trade when logged out, and the
            // dashboard when a menu shortcut is set.
            if ((StringUtil.isEmpty(NotificationUtils.regId) && menuId == ModuleManager.PRICE_ALERT) || (!AppSession.isLogin && menuId == ModuleManager.TRADE) || (SettingHelper.isMenuShortCutSet() && menuId == ModuleManager.DASH_BOARD)) {
                continue;
            }
            int[] childs = menu.getChildsRes();
            // Menus without children get no row, so they also get no entry in menuTopPositions.
            if (childs == null || childs.length == 0) {
                continue;
            }
            // Fund, watchlist and person rows each get a section title above them.
            if (menuId == ModuleManager.FUND) {
                listView.addView(createSectionTitle(context, AppBridge.getFormattedString(StringRes.section_title_140)));
            }
            if (menuId == ModuleManager.WATCHLIST) {
                listView.addView(createSectionTitle(context, AppBridge.getFormattedString(StringRes.section_title_30)));
            }
            if (menuId == ModuleManager.PERSON) {
                listView.addView(createSectionTitle(context, AppBridge.getFormattedString(StringRes.section_title_150)));
            }
            // The height fits (n + 1) / 2 rows of rowHeight, with unit spacing between rows and
            // none after the last. For example, 5 children give 3 rows, so 3 * (rowHeight + unit)
            // - unit. The one-column menus 20 and 85 need n rows instead, and the grid reuses this
            // height.
            int rows = (menuId == ModuleManager.DASH_BOARD || menuId == ModuleManager.SCREENER) ? childs.length : (childs.length + 1) / 2;
            final View menuItem = createMenuItem(context, menu, rows * (rowHeight + unit) - unit);
            final View menuGrid = createGridView(context, menu, rows * (rowHeight + unit) - unit);
            final LinearLayout menuLayout = new LinearLayout(context);
            menuLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT));
            menuLayout.addView(menuItem);
            menuLayout.addView(menuGrid);
            // Only the first row gets 5 units of top padding; every row gets 8 units below.
            if (isFirst) {
                isFirst = false;
                menuLayout.setPadding(0, 5 * unit, 0, 8 * unit);
            } else {
                menuLayout.setPadding(0, 0, 0, 8 * unit);
            }
            // A row's top is known only after layout, so it is recorded in a posted runnable,
            // queued ahead of the scroll runnable that showNavigation posts later.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    menuTopPositions.put(menu.getMenuId(), menuLayout.getTop());
                }
            });
            listView.addView(menuLayout);
        }
        scrollView.addView(listView);
        return scrollView;
    }

    /**
     * A quarter-width tile with the menu icon and name, as tall as its grid, that switches to the
     * menu or resets it when tapped.
     */
    private static View createMenuItem(Context context, MenuStruct menu, int height) {
        LinearLayout container = new LinearLayout(context);
        int menuId = menu.getMenuId();
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        container.setPadding(0, unit * 2, 0, unit * 2);
        container.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth / 4, height));

        ImageView logo = createMenuIcon(context, menu.getIcon());

        container.addView(logo);

        TransTextView text = new TransTextView(context, null);
        text.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth / 4, unit * 16));
        text.setText(context.getResources().getString(menu.getNameRes()));

        text.setTextSize(titleTextSize);
        container.addView(text);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping another menu opens it at child 0; tapping the current one resets it to
                // child 0 and scrolls it to the top, marking a pending refresh while a switch is
                // in progress.
                if (ModuleManager.curMenuId != menuId) {
                    handleOneLevelClick(menuId);
                } else {
                    if (AppSession.isSwitchingFlag()) {
                        AppSession.setRefreshPending(true);
                    }
                    AppSession.activeFragment.changeMenu(0);
                    AppSession.activeFragment.refreshBaseAndScrollTop();
                    dismissNavigationPop();
                }
            }
        });

        // The HOME tile is also highlighted for the dashboard; on settings or notification screens
        // the choice uses lastMenuId, and unselected icons keep the textColor tint from
        // createMenuIcon.
        if (isCurrentFragmentMatched()) {
            if ((menuId == ModuleManager.lastMenuId) || (menuId == ModuleManager.HOME && (ModuleManager.lastMenuId == ModuleManager.DASH_BOARD || isZeroMenu(ModuleManager.lastMenuId)))) {
                container.setBackgroundColor(selectedBgColor);
                logo.setColorFilter(selectedTextColor);
                text.setTextColor(selectedTextColor);
            } else {
                container.setBackgroundColor(unselectedBgColor);
                text.setTextColor(textColor);
            }
        } else {
            if ((menuId == ModuleManager.curMenuId) || (menuId == ModuleManager.HOME && (ModuleManager.curMenuId == ModuleManager.DASH_BOARD || isZeroMenu(ModuleManager.curMenuId)))) {
                container.setBackgroundColor(selectedBgColor);
                logo.setColorFilter(selectedTextColor);
                text.setTextColor(selectedTextColor);
            } else if (menuId == ModuleManager.PERSON && ModuleManager.curMenuId == ModuleManager.INTEGRATED_PORTFOLIO) {
                container.setBackgroundColor(selectedBgColor);
                logo.setColorFilter(selectedTextColor);
                text.setTextColor(selectedTextColor);
            } else {
                container.setBackgroundColor(unselectedBgColor);
                text.setTextColor(textColor);
            }
        }
        return container;
    }


    /**
     * Icons are 28 units tall and tinted with textColor; selected tiles retint them afterwards.
     */
    private static ImageView createMenuIcon(Context context, int icon) {
        ImageView logo = new ImageView(context);
        logo.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / 4, unit * 28));
        logo.setImageResource(icon);
        logo.setColorFilter(textColor);
        return logo;
    }

    /**
     * A centred, quarter-width title with 8 units of top padding.
     */
    private static View createSectionTitle(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setPadding(0, unit * 8, 0, 0);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(titleTextSize);
        textView.setText(text);
        textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, LayoutParams.WRAP_CONTENT));
        return textView;
    }

    /**
     * Sets both text sizes from a 14 sp round trip through pixels times the density scale, then
     * stacks the header at the top, the list between margins of headerHeight and bottomHeight, and
     * the toolbar at the bottom, all inside a FrameLayout.
     */
    private static View createContentView(Context context) {
        titleTextSize = AppSession.pxToSp(context, AppSession.pxFromSp(context, 14.0f)) * AppSession.getDensityScale();
        childTextSize = AppSession.pxToSp(context, AppSession.pxFromSp(context, 14.0f)) * AppSession.getDensityScale();
        RelativeLayout container = new RelativeLayout(context);
        container.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT));
        container.addView(createHeader(context));
        // The list must be built before the toolbar is added, and its margins leave room for the
        // header and toolbar above and below it.
        View menuList = createMenuList(context);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params2.topMargin = headerHeight;
        params2.bottomMargin = bottomHeight;
        menuList.setLayoutParams(params2);
        container.addView(menuList);
        View toolbar = createToolbar(context);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, bottomHeight);
        params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        toolbar.setLayoutParams(params3);
        container.addView(toolbar);
        ViewGroup rl = new FrameLayout(context);
        rl.addView(container);
        return rl;
    }

    /**
     * Refreshes the menu icon only when a showing popup is actually dismissed; any exception is
     * printed and not passed on.
     */
    public static void dismissNavigationPop() {
        try {
            if (navigationPop == null) {
                return;
            }
            if (navigationPop.isShowing()) {
                navigationPop.dismiss();
                MenuFragment.updateMenuIcon();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the menu at child 0, closes the popup and writes a debug log line.
     */
    private static void handleOneLevelClick(int menuId) {
        ModuleManager.changeMainMenuByChild(menuId, 0);
        dismissNavigationPop();
        AppLog.debug("MenuNavigation", "handleOneLevelClickEvent menuId=" + menuId);
    }

    /**
     * Values are read by position, so the count order must match the attribute array; a new
     * attribute needs the same position in both. Missing drawables come back null, and recycle
     * returns the TypedArray after use.
     */
    private static void loadStyleAttributes() {
        TypedArray typedArray = AppSession.hostActivity.obtainStyledAttributes(new int[]{
                AttrRes.navHeaderDrawable,
                AttrRes.navBackgroundColor,
                AttrRes.navSelectedBgColor,
                AttrRes.navUnselectedBgColor,
                AttrRes.navSelectedTextColor,
                AttrRes.navTextColor,
                AttrRes.navChildBgColor,
                AttrRes.navSelectorDrawable,
                AttrRes.navTitleTextColor,
                AttrRes.navSelectedChildTextColor,
                AttrRes.navIconTint,
                AttrRes.navDividerColor
        });
        int count = 0;
        headerDrawable = typedArray.getDrawable(count++);
        backgroundColor = typedArray.getColor(count++, Color.WHITE);
        selectedBgColor = typedArray.getColor(count++, Color.WHITE);
        unselectedBgColor = typedArray.getColor(count++, Color.WHITE);
        selectedTextColor = typedArray.getColor(count++, Color.WHITE);
        textColor = typedArray.getColor(count++, Color.WHITE);
        childBgColor = typedArray.getColor(count++, Color.WHITE);
        selectorDrawable = typedArray.getDrawable(count++);
        titleTextColor = typedArray.getColor(count++, Color.WHITE);
        selectedChildTextColor = typedArray.getColor(count++, Color.WHITE);
        iconTint = typedArray.getColor(count++, Color.WHITE);
        dividerColor = typedArray.getColor(count++, Color.WHITE);
        typedArray.recycle();
    }

    /**
     * True only for HOME.
     */
    private static boolean isZeroMenu(int menuId) {
        return menuId == ModuleManager.HOME;
    }

    /**
     * True when the active fragment has the same class as the settings fragment or is a
     * NotificationCenterFragment; on those screens selection is taken from lastMenuId.
     */
    private static boolean isCurrentFragmentMatched() {
        return AppSession.activeFragment.getClass().equals(ModuleManager.getFragment(ModuleManager.SETTING).getClass()) || (AppSession.activeFragment instanceof NotificationCenterFragment);
    }


    /**
     * Synchronized on the class and rebuilds the whole popup on each call; its height is
     * screenHeight minus SHORTCUT_HEIGHT plus SHORTCUT_TOP_MARGIN, and false makes it
     * non-focusable.
     */
    public synchronized static void showNavigation(View viewToAnchor) {
        loadStyleAttributes();
        int initialHeight = AppSession.screenHeight - MenuFragment.SHORTCUT_HEIGHT + MenuFragment.SHORTCUT_TOP_MARGIN;
        View contentView = createContentView(AppSession.appContext);
        navigationPop = new PopupWindow(contentView, screenWidth, initialHeight, false);
        // Clears the notification view references when the popup closes, so NotificationUtils
        // keeps none from it.
        navigationPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                NotificationUtils.mAlertView = null;
                NotificationUtils.mBadgeView = null;
            }
        });
        navigationPop.showAtLocation(viewToAnchor, Gravity.TOP, 0, 0);
        // Scrolls to the recorded top of the highlighted menu; an id with no entry scrolls to 0.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                if (isCurrentFragmentMatched()) {
                    scrollView.scrollTo(0, menuTopPositions.get(ModuleManager.lastMenuId));
                } else {
                    scrollView.scrollTo(0, menuTopPositions.get(ModuleManager.curMenuId));
                }
            }
        });
    }

}
