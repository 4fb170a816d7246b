/*
 * Builds the app's menu model in static state shared by all callers. initMenuIcons picks one of
 * four builders from demo mode and the demo-account flag, and each builder fills totalMenuMap
 * keyed by menu id. The map's ascending key order then seeds displayMenuList, extra menus from
 * settings are spliced in before anchor menus, and the menu bar is resolved from the configured
 * shortcut ids. The first-item, shortcut, trade and optional menus come in through setters; two
 * builders store those fields as they stand, so a setter not yet called leaves a null value in the
 * map.
 */
package com.talrotia.library.mq;

import app.res.DrawableIds;
import app.res.StringRes;

import androidx.annotation.Keep;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.AuthenticationUtils;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.utilities.MenuStruct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class MenuIconManager {
    /**
     * Menus shown in the bar, in the order of the configured shortcut ids; created on first use,
     * then cleared and refilled so the same instance is reused.
     */
    private static ArrayList<MenuStruct> menuBarList;
    /**
     * Every built menu keyed by id; as a TreeMap it iterates in ascending id order, which fixes
     * the base display order, and id 0 sorts the first-item menu ahead of all others.
     */
    private static TreeMap<Integer, MenuStruct> totalMenuMap;
    /**
     * Ordered list for display: starts as the map's values in id order, then extra menus are
     * inserted before their anchors.
     */
    private static ArrayList<MenuStruct> displayMenuList;
    private static MenuStruct firstItemMenu;
    private static MenuStruct tradeMenu;
    private static MenuStruct shortCutMenu;
    private static MenuStruct optionalMenuOne;
    private static MenuStruct optionalMenuTwo;
    // Menu ids before which extra menus are inserted, indexed by their configured position
    private static final Integer[] shortCutOrder = new Integer[]{20, 30, 10, 70, 80, 85, 90};
    /**
     * Anchors for non-shortcut extras, looked up the same way as shortCutOrder; for example,
     * position 3 maps to id 50, so those extras go before menu 50.
     */
    private static final Integer[] displayOrder = new Integer[]{20, 30, 10, 50, 60, 70, 80, 85, 90, 95};

    /**
     * Walks the extra menus from settings, grouped by configured position, and inserts each one
     * before its anchor. The anchor index is looked up again for every menu, so menus sharing a
     * position keep their list order. Example: display [10,20,30] with shortcut menus A then B at
     * position 1 (anchor 30) gives [10,20,A,30] and then [10,20,A,B,30].
     */
    private static void insertIntoDisplayList() {
        Map<Integer, ArrayList<MenuStruct>> menuLists = SettingHelper.getMenuItemMap();
        Iterator<Map.Entry<Integer, ArrayList<MenuStruct>>> it = menuLists.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, ArrayList<MenuStruct>> menuEntry = it.next();
            Integer position = menuEntry.getKey();
            ArrayList<MenuStruct> moduleList = menuEntry.getValue();
            for (MenuStruct menu : moduleList) {
                // Shortcut extras are always placed; non-shortcut extras only when showExtraMenus
                // is on.
                if (menu.getIsShortCut()) {
                    // A position past the end of the table has no anchor, so the menu is appended
                    // at the end.
                    if (position < shortCutOrder.length) {
                        Integer menuId = shortCutOrder[position];
                        int displayIndex;
                        // When the anchor is DASH_BOARD and a menu shortcut is set, the anchor
                        // becomes the entry at id 0, which places the extra ahead of the
                        // first-item menu.
                        if (menuId == ModuleManager.DASH_BOARD && SettingHelper.isMenuShortCutSet()) {
                            displayIndex = displayMenuList.indexOf(totalMenuMap.get(0));
                        } else {
                            displayIndex = displayMenuList.indexOf(totalMenuMap.get(menuId));
                        }
                        // If the anchor wasn't built in this variant, indexOf returns -1 and the
                        // menu is not shown. It is still put in the map below, so it can still
                        // reach the menu bar.
                        if (displayIndex != -1) {
                            displayMenuList.add(displayIndex, menu);
                        }
                    } else {
                        // Appending at size() has the same effect as add(menu).
                        displayMenuList.add(displayMenuList.size(), menu);
                    }
                } else {
                    // With showExtraMenus off, non-shortcut extras never reach the display list,
                    // but they are still registered in the map.
                    if (AppStateHelper.showExtraMenus) {
                        if (position < displayOrder.length) {
                            Integer menuId = displayOrder[position];
                            int displayIndex;
                            if (menuId == ModuleManager.DASH_BOARD && SettingHelper.isMenuShortCutSet()) {
                                displayIndex = displayMenuList.indexOf(totalMenuMap.get(0));
                            } else {
                                displayIndex = displayMenuList.indexOf(totalMenuMap.get(menuId));
                            }
                            if (displayIndex != -1) {
                                displayMenuList.add(displayIndex, menu);
                            }
                        } else {
                            displayMenuList.add(displayMenuList.size(), menu);
                        }
                    }
                }
                // every extra menu is registered in the map, displayed or not
                totalMenuMap.put(menu.getMenuId(), menu);
            }
        }
    }

    /**
     * The configured menu-bar ids from settings; setMenuBar resolves them against totalMenuMap.
     */
    private static ArrayList getMenuBarIds() {
        return SettingHelper.getMenuShortcuts();
    }

    /**
     * Used outside demo mode for demo accounts. It stores the externally supplied menus under
     * fixed ids (0, 35, 40, 130, 160), then builds the numbered menus, whose child string lists
     * depend on account, feature and settings flags.
     */
    private static void buildFullMenu() {
        if (SettingHelper.isMenuShortCutSet()) {
            totalMenuMap.put(0, firstItemMenu);
        }
        if (MainHelper.getBFlag()) {
            totalMenuMap.put(130, optionalMenuOne);
            totalMenuMap.put(160, optionalMenuTwo);
        }
        if (SettingHelper.supportTrade) totalMenuMap.put(40, tradeMenu);
        totalMenuMap.put(35, shortCutMenu);

        int[] list = new int[]{StringRes.menu20Title};
        totalMenuMap.put(20, new MenuStruct(20, DrawableIds.menu20Icon, StringRes.menu20Title, list, true));

        // An account with extended menus gets the three-item menu 10 and also menus 50 and 95;
        // without it, anchors 50 and 95 in displayOrder resolve to -1.
        if (AccountState.hasExtendedMenus()) {
            list = new int[]{StringRes.menu30FirstItem, StringRes.menu30SecondItem};
        } else {
            list = new int[]{StringRes.menu30FirstItem, StringRes.menu30SecondItem};
        }
        totalMenuMap.put(30, new MenuStruct(30, DrawableIds.menu30Icon, StringRes.menu30Title, list, true));
        if (AccountState.hasExtendedMenus()) {
            list = new int[]{StringRes.menu10Title, StringRes.menu10SecondItem, StringRes.menu10ThirdItem};
        } else {
            list = new int[]{StringRes.menu10Title, StringRes.menu10ThirdItem};
        }
        totalMenuMap.put(10, new MenuStruct(10, DrawableIds.menu10Icon, StringRes.menu10Title, list, true));

        if (AccountState.hasExtendedMenus()) {
            list = new int[]{StringRes.menu50FirstItem, StringRes.menu50SecondItem};
            totalMenuMap.put(50, new MenuStruct(50, DrawableIds.menu50Icon, StringRes.menu50Title, list, false));
        }
        // Menu 60 exists only with feature 7100; feature 7150 adds the third child, giving four
        // children instead of three.
        if(AuthenticationUtils.isFeature7100()) {
            if(AuthenticationUtils.isFeature7150())
                list = new int[]{StringRes.menu60FirstItem, StringRes.menu60SecondItem, StringRes.menu60ThirdItem, StringRes.menu60LastItem};
            else
                list = new int[]{StringRes.menu60FirstItem, StringRes.menu60SecondItem, StringRes.menu60LastItem};
            totalMenuMap.put(60, new MenuStruct(60, DrawableIds.menu60Icon, StringRes.menu60Title, list, false));
        }
        // Menu 92 is built unless the account hides it; this variant omits menu92ThirdItem.
        if (!AccountState.isMenu92Hidden()) {
            list = new int[]{StringRes.menu92FirstItem, StringRes.menu92SecondItem, StringRes.menu92FourthItem, StringRes.menu92FifthItem, StringRes.menu92SixthItem, StringRes.menu92SeventhItem,
                    StringRes.menu92LastItem};
            totalMenuMap.put(92, new MenuStruct(92, DrawableIds.menu92Icon, StringRes.menu92Title, list, true));
        }

        // The extra-item setting makes menu 70 five children instead of four.
        if (SettingHelper.hasExtraMenu70Item()) {
            list = new int[]{StringRes.menu70FirstItem, StringRes.menu70ThirdItem, StringRes.menu70FourthItem, StringRes.menu70FifthItem, StringRes.menu70SixthItem};
        } else {
            list = new int[]{StringRes.menu70FirstItem, StringRes.menu70ThirdItem, StringRes.menu70FourthItem, StringRes.menu70FifthItem};
        }
        totalMenuMap.put(70, new MenuStruct(70, DrawableIds.menu70Icon, StringRes.menu70Title, list, true));
        list = new int[]{StringRes.menu80FirstItem, StringRes.menu80SecondItem,
                StringRes.menu80ThirdItem, StringRes.menu80FourthItem, StringRes.menu80FifthItem, StringRes.menu80SixthItem};
        totalMenuMap.put(80, new MenuStruct(80, DrawableIds.menu80Icon, StringRes.menu80Title, list, true));

        if (AccountState.isMenu85Enabled()) {
            list = new int[]{StringRes.menu85Item};
            totalMenuMap.put(85, new MenuStruct(85, DrawableIds.menu85Icon, StringRes.menu85Title, list, true));
        }

        list = new int[]{StringRes.menu90FirstItem, StringRes.menu90SecondItem};
        totalMenuMap.put(90, new MenuStruct(90, DrawableIds.menu90Icon, StringRes.menu90Title, list, true));

        // Menu 93 reuses three of menu 92's child strings alongside its own two.
        if (AccountState.isMenu93Enabled()) {
            list = new int[]{StringRes.menu92FourthItem, StringRes.menu92SixthItem, StringRes.menu93ThirdItem, StringRes.menu93FourthItem, StringRes.menu92LastItem};
            totalMenuMap.put(93, new MenuStruct(93, DrawableIds.menu93Icon, StringRes.menu93Title, list, true));
        }

        if (AccountState.hasExtendedMenus()) {
            list = new int[]{StringRes.menu95FirstItem, StringRes.menu95SecondItem};
            totalMenuMap.put(95, new MenuStruct(95, DrawableIds.menu95Icon, StringRes.menu95Title, list, false));
        }
        // Menus 140 and 150 exist only when the B flag is set. The children of menu 140 are
        // assembled from flags in a fixed order. Example: main items, C and D all true give first,
        // second, third, fourth, fifth, sixth; only D true gives just fifth. With all three false,
        // menu 140 is still added, with no children.
        if (MainHelper.getBFlag()) {
            ArrayList<Integer> newsList = new ArrayList<>();
            if (MainHelper.hasMenu140MainItems()) {
                if(MainHelper.getCFlag()){
                    newsList.add(StringRes.menu140FirstItem);
                    newsList.add(StringRes.menu140SecondItem);
                }
                newsList.add(StringRes.menu140ThirdItem);
                newsList.add(StringRes.menu140FourthItem);
            }
            if (MainHelper.getDFlag()) newsList.add(StringRes.menu140FifthItem);
            if (MainHelper.getCFlag()) newsList.add(StringRes.menu140SixthItem);

            // Unboxes the collected ids into an int array, keeping insertion order.
            list = newsList.stream().mapToInt(Integer::valueOf).toArray();
            totalMenuMap.put(140, new MenuStruct(140, DrawableIds.menu140Icon, StringRes.menu140Title, list, false));

            list = new int[]{StringRes.menu150FirstItem, StringRes.menu150SecondItem, StringRes.menu150ThirdItem, StringRes.menu150FourthItem};
            totalMenuMap.put(150, new MenuStruct(150, DrawableIds.menu150Icon, StringRes.menu150Title, list, false));
        }
    }

    /**
     * Used in demo mode for demo accounts. It injects no external menus, so ids 0, 35, 40, 130 and
     * 160 are absent and anchors on them fail. It builds menu 30 from the demo strings and always
     * builds 50, 60 and 95.
     */
    private static void buildReducedMenu() {
        int[] list = new int[]{StringRes.menu20Title};
        totalMenuMap.put(20, new MenuStruct(20, DrawableIds.menu20Icon, StringRes.menu20Title, list, true));
        // Either menu-30 account flag adds the sixth demo child.
        if (AccountState.isMenu30ExtraItemEnabled() || AccountState.isMenu30ExtraItemGranted())
            list = new int[]{StringRes.menu30DemoFirstItem, StringRes.menu30DemoSecondItem, StringRes.menu30DemoThirdItem, StringRes.menu30DemoFourthItem, StringRes.menu30DemoFifthItem, StringRes.menu30DemoSixthItem};
        else
            list = new int[]{StringRes.menu30DemoFirstItem, StringRes.menu30DemoSecondItem, StringRes.menu30DemoThirdItem, StringRes.menu30DemoFourthItem, StringRes.menu30DemoFifthItem};
        totalMenuMap.put(30, new MenuStruct(30, DrawableIds.menu30Icon, StringRes.menu30Title, list, true));
        list = new int[]{StringRes.menu10Title, StringRes.menu10SecondItem, StringRes.menu10ThirdItem};
        totalMenuMap.put(10, new MenuStruct(10, DrawableIds.menu10Icon, StringRes.menu10Title, list, true));
        list = new int[]{StringRes.menu50FirstItem, StringRes.menu50SecondItem};
        totalMenuMap.put(50, new MenuStruct(50, DrawableIds.menu50Icon, StringRes.menu50Title, list, false));
        // Here the extra menu-60 child needs both features together; with neither or one, menu 60
        // has three children and is still built.
        if (AuthenticationUtils.isFeature7100() && AuthenticationUtils.isFeature7150())
            list = new int[]{StringRes.menu60FirstItem, StringRes.menu60SecondItem, StringRes.menu60ThirdItem, StringRes.menu60LastItem};
        else
            list = new int[]{StringRes.menu60FirstItem, StringRes.menu60SecondItem, StringRes.menu60LastItem};
        totalMenuMap.put(60, new MenuStruct(60, DrawableIds.menu60Icon, StringRes.menu60Title, list, true));
        list = new int[]{StringRes.menu70FirstItem, StringRes.menu70SecondItem, StringRes.menu70ThirdItem, StringRes.menu70FourthItem, StringRes.menu70FifthItem};
        totalMenuMap.put(70, new MenuStruct(70, DrawableIds.menu70Icon, StringRes.menu70Title, list, true));
        list = new int[]{StringRes.menu80FirstItem, StringRes.menu80SecondItem,
                StringRes.menu80ThirdItem, StringRes.menu80FourthItem, StringRes.menu80FifthItem, StringRes.menu80SixthItem};
        totalMenuMap.put(80, new MenuStruct(80, DrawableIds.menu80Icon, StringRes.menu80Title, list, true));

        list = new int[]{StringRes.menu90FirstItem, StringRes.menu90SecondItem};
        totalMenuMap.put(90, new MenuStruct(90, DrawableIds.menu90Icon, StringRes.menu90Title, list, true));

        if (!AccountState.isMenu92Hidden()) {
            // Unlike the full and alternate builds, this menu 92 includes menu92ThirdItem, for
            // eight children.
            list = new int[]{StringRes.menu92FirstItem, StringRes.menu92SecondItem, StringRes.menu92ThirdItem, StringRes.menu92FourthItem, StringRes.menu92FifthItem, StringRes.menu92SixthItem, StringRes.menu92SeventhItem,
                    StringRes.menu92LastItem};
            totalMenuMap.put(92, new MenuStruct(92, DrawableIds.menu92Icon, StringRes.menu92Title, list, true));
        }
        list = new int[]{StringRes.menu95FirstItem, StringRes.menu95SecondItem};
        totalMenuMap.put(95, new MenuStruct(95, DrawableIds.menu95Icon, StringRes.menu95Title, list, false));
    }

    /**
     * Used outside demo mode for non-demo accounts. It injects the same external menus as the full
     * build, but menus 30 and 10 have fixed child lists and menus 50, 60, 93, 95 and 150 are never
     * built.
     */
    private static void buildAlternateMenu() {
        if (SettingHelper.isMenuShortCutSet()) {
            totalMenuMap.put(0, firstItemMenu);
        }
        if (MainHelper.getBFlag()) {
            totalMenuMap.put(130, optionalMenuOne);
            totalMenuMap.put(160, optionalMenuTwo);
        }
        if (SettingHelper.supportTrade) totalMenuMap.put(40, tradeMenu);
        totalMenuMap.put(35, shortCutMenu);

        int[] list = new int[]{StringRes.menu20Title};
        totalMenuMap.put(20, new MenuStruct(20, DrawableIds.menu20Icon, StringRes.menu20Title, list, true));

        list = new int[]{StringRes.menu30FirstItem, StringRes.menu30SecondItem};
        totalMenuMap.put(30, new MenuStruct(30, DrawableIds.menu30Icon, StringRes.menu30Title, list, true));

        list = new int[]{StringRes.menu10Title, StringRes.menu10ThirdItem};
        totalMenuMap.put(10, new MenuStruct(10, DrawableIds.menu10Icon, StringRes.menu10Title, list, true));

        if (SettingHelper.hasExtraMenu70Item()) {
            list = new int[]{StringRes.menu70FirstItem, StringRes.menu70ThirdItem, StringRes.menu70FourthItem, StringRes.menu70FifthItem, StringRes.menu70SixthItem};
        } else {
            list = new int[]{StringRes.menu70FirstItem, StringRes.menu70ThirdItem, StringRes.menu70FourthItem, StringRes.menu70FifthItem};
        }
        totalMenuMap.put(70, new MenuStruct(70, DrawableIds.menu70Icon, StringRes.menu70Title, list, true));
        list = new int[]{StringRes.menu80FirstItem, StringRes.menu80SecondItem,
                StringRes.menu80ThirdItem, StringRes.menu80FourthItem, StringRes.menu80FifthItem, StringRes.menu80SixthItem};
        totalMenuMap.put(80, new MenuStruct(80, DrawableIds.menu80Icon, StringRes.menu80Title, list, true));

        if (AccountState.isMenu85Enabled()) {
            list = new int[]{StringRes.menu85Item};
            totalMenuMap.put(85, new MenuStruct(85, DrawableIds.menu85Icon, StringRes.menu85Title, list, true));
        }

        list = new int[]{StringRes.menu90FirstItem, StringRes.menu90SecondItem};
        totalMenuMap.put(90, new MenuStruct(90, DrawableIds.menu90Icon, StringRes.menu90Title, list, true));

        if (!AccountState.isMenu92Hidden()) {
            list = new int[]{StringRes.menu92FirstItem, StringRes.menu92SecondItem, StringRes.menu92FourthItem, StringRes.menu92FifthItem, StringRes.menu92SixthItem, StringRes.menu92SeventhItem,
                    StringRes.menu92LastItem};
            totalMenuMap.put(92, new MenuStruct(92, DrawableIds.menu92Icon, StringRes.menu92Title, list, true));
        }

        // Menu 140 here does not depend on the B flag. The guard ensures at least one child: main
        // items add third and fourth, D adds fifth, and C adds sixth.
        if (MainHelper.hasMenu140MainItems() || MainHelper.getCFlag() || MainHelper.getDFlag()) {
            ArrayList<Integer> newsList = new ArrayList<>();
            if (MainHelper.hasMenu140MainItems()) {
                if(MainHelper.getCFlag()){
                    newsList.add(StringRes.menu140FirstItem);
                    newsList.add(StringRes.menu140SecondItem);
                }
                newsList.add(StringRes.menu140ThirdItem);
                newsList.add(StringRes.menu140FourthItem);
            }
            if (MainHelper.getDFlag()) newsList.add(StringRes.menu140FifthItem);
            if (MainHelper.getCFlag()) newsList.add(StringRes.menu140SixthItem);
            list = newsList.stream().mapToInt(Integer::valueOf).toArray();
            totalMenuMap.put(140, new MenuStruct(140, DrawableIds.menu140Icon, StringRes.menu140Title, list, false));
        }
    }

    /**
     * Used in demo mode for non-demo accounts. It builds the fixed set 10, 20, 30, 60, 70, 80, 90
     * and 92 with no flag checks and no external menus.
     */
    private static void buildMinimalMenu() {
        int[] list = new int[]{StringRes.menu20Title};
        totalMenuMap.put(20, new MenuStruct(20, DrawableIds.menu20Icon, StringRes.menu20Title, list, true));
        list = new int[]{StringRes.menu30DemoFirstItem, StringRes.menu30DemoSecondItem, StringRes.menu30DemoThirdItem, StringRes.menu30DemoFourthItem};
        totalMenuMap.put(30, new MenuStruct(30, DrawableIds.menu30Icon, StringRes.menu30Title, list, true));
        list = new int[]{StringRes.menu10Title, StringRes.menu10ThirdItem};
        totalMenuMap.put(10, new MenuStruct(10, DrawableIds.menu10Icon, StringRes.menu10Title, list, true));
        list = new int[]{StringRes.menu60FirstItem, StringRes.menu60SecondItem, StringRes.menu60LastItem};
        totalMenuMap.put(60, new MenuStruct(60, DrawableIds.menu60Icon, StringRes.menu60Title, list, true));
        list = new int[]{StringRes.menu70FirstItem, StringRes.menu70SecondItem, StringRes.menu70ThirdItem, StringRes.menu70FourthItem, StringRes.menu70FifthItem};
        totalMenuMap.put(70, new MenuStruct(70, DrawableIds.menu70Icon, StringRes.menu70Title, list, true));
        list = new int[]{StringRes.menu80FirstItem, StringRes.menu80SecondItem,
                StringRes.menu80ThirdItem, StringRes.menu80FourthItem, StringRes.menu80FifthItem, StringRes.menu80SixthItem};
        totalMenuMap.put(80, new MenuStruct(80, DrawableIds.menu80Icon, StringRes.menu80Title, list, true));
        list = new int[]{StringRes.menu90FirstItem, StringRes.menu90SecondItem};
        totalMenuMap.put(90, new MenuStruct(90, DrawableIds.menu90Icon, StringRes.menu90Title, list, true));
        list = new int[]{StringRes.menu92FirstItem, StringRes.menu92SecondItem, StringRes.menu92ThirdItem, StringRes.menu92FourthItem, StringRes.menu92FifthItem, StringRes.menu92SixthItem, StringRes.menu92SeventhItem,
                StringRes.menu92LastItem};
        totalMenuMap.put(92, new MenuStruct(92, DrawableIds.menu92Icon, StringRes.menu92Title, list, true));
    }

    /**
     * Returns the field itself; setMenuBar refills the same instance, so a held reference sees the
     * new contents.
     */
    static ArrayList getMenuBarList() {
        return menuBarList;
    }

    /**
     * Returns the field itself. The next initMenuIcons assigns a new list, so references held from
     * before no longer track the current menus.
     */
    @Keep
    public static ArrayList<MenuStruct> getDisplayMenuList() {
        return displayMenuList;
    }

    /**
     * Also returned directly; because initMenuIcons replaces the map, callers should fetch it
     * again after each init.
     */
    @Keep
    public static TreeMap<Integer, MenuStruct> getTotalMenuMap() {
        return totalMenuMap;
    }

    /**
     * Returns whatever setTradeMenu last stored, or null if it was never called.
     */
    public static MenuStruct getTradeMenu() {
        return tradeMenu;
    }

    /*
     * Checks whether the menu bar list has been filled
     */
    public static boolean isMenuBarListSet() {
        // False before the first setMenuBar call, and also when none of the configured ids matched
        // a built menu.
        return menuBarList != null && !menuBarList.isEmpty();
    }

    /*
     * Checks whether the total menu map has been filled
     */
    public static boolean isTotalMenuSet() {
        return totalMenuMap != null && !totalMenuMap.isEmpty();
    }

    /**
     * Rebuilds all menu state. The order matters: the display list must be seeded before extras
     * are inserted, because insertion needs the anchors present. The menu bar is resolved last so
     * it can pick up extras registered in the map.
     */
    public static void initMenuIcons(boolean isDemoAccount) {
        totalMenuMap = new TreeMap<>();
        displayMenuList = new ArrayList<>();
        // Demo mode with a demo account gives the reduced build and without one the minimal build;
        // outside demo mode, a demo account gives the full build and any other account the
        // alternate build.
        if (AppStateHelper.isDemoMode()) {
            if (isDemoAccount)
                buildReducedMenu();
            else
                buildMinimalMenu();
        } else {
            if (isDemoAccount)
                buildFullMenu();
            else
                buildAlternateMenu();
        }

        // Entries come in ascending key order, so the base order is by id; for example, 0, 10, 20,
        // 30, 35, 40, and so on.
        for (Map.Entry<Integer, MenuStruct> totalEntry : totalMenuMap.entrySet()) {
            displayMenuList.add(totalEntry.getValue());
        }

        insertIntoDisplayList();

        setMenuBar(getMenuBarIds());
    }

    /**
     * Reusing the existing list keeps references from getMenuBarList current.
     */
    private static void clearMenuBarList() {
        if (null == menuBarList) {
            menuBarList = new ArrayList<>();
        } else {
            menuBarList.clear();
        }
    }

    public static void setFirstItemMenu(MenuStruct menu) {
        firstItemMenu = menu;
    }

    /**
     * Marked as a shortcut before the builders store it at id 35; a null argument throws on
     * setIsShortCut.
     */
    public static void setShortCutMenu(MenuStruct menu) {
        shortCutMenu = menu;
        shortCutMenu.setIsShortCut(true);
    }

    /**
     * Marked as not a shortcut; the builders store it at id 160 when the B flag is set.
     */
    public static void setOptionalMenuTwo(MenuStruct menu) {
        optionalMenuTwo = menu;
        optionalMenuTwo.setIsShortCut(false);
    }

    /**
     * Marked as not a shortcut; the builders store it at id 130 when the B flag is set.
     */
    public static void setOptionalMenuOne(MenuStruct menu) {
        optionalMenuOne = menu;
        optionalMenuOne.setIsShortCut(false);
    }

    public static void setTradeMenu(MenuStruct menu) {
        // Forces id 40 so the menu's own id matches the map key the builders use for it.
        menu.setMenuId(40);
        tradeMenu = menu;
    }

    /**
     * An empty array is ignored, and nothing changes unless trade is supported. The put also adds
     * id 40 in the reduced and minimal builds, which never store it, but the display list doesn't
     * gain it until the next initMenuIcons.
     */
    public static void updateTradeMenuChildRes(int ids[]) {
        if (ids.length <= 0) return;

        if (SettingHelper.supportTrade) {
            tradeMenu.updateChildRes(ids);
            totalMenuMap.put(40, tradeMenu);
        }
    }

    @Keep
    public static void setMenuBar(ArrayList<Integer> menuIds) {
        clearMenuBarList();
        for (int i = 0; i < menuIds.size(); i++) {
            MenuStruct tempMenu = MenuIconManager.totalMenuMap.get(menuIds.get(i));
            if (tempMenu != null) {
                menuBarList.add(tempMenu);
            }
        }
    }
}
