package com.talrotia.library.utilities;

/**
 * One entry of the main menu: its id, icon and title resources, the title resources of its
 * children, and whether it is the shortcut entry.
 */
public class MenuStruct {
    private int menuId;
    private int icon;
    private int nameRes;
    private int[] childsRes;
    private boolean isShortCut;

    /** An entry whose id is given later (setMenuId) and whose only child is itself. */
    public MenuStruct(int icon, int nameRes) {
        this(0, icon, nameRes, new int[]{nameRes}, false);
    }

    public MenuStruct(int icon, int nameRes, int[] childsRes, boolean isShortCut) {
        this(0, icon, nameRes, childsRes, isShortCut);
    }

    public MenuStruct(int menuId, int icon, int nameRes, int[] childsRes, boolean isShortCut) {
        this.menuId = menuId;
        this.icon = icon;
        this.nameRes = nameRes;
        this.childsRes = childsRes;
        this.isShortCut = isShortCut;
    }

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public int getIcon() {
        return icon;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int[] getChildsRes() {
        return childsRes;
    }

    public void setChildsRes(int[] childsRes) {
        this.childsRes = childsRes;
    }

    /** Replaces the children's title resources. */
    public void updateChildRes(int[] childsRes) {
        this.childsRes = childsRes;
    }

    public boolean getIsShortCut() {
        return isShortCut;
    }

    public void setIsShortCut(boolean isShortCut) {
        this.isShortCut = isShortCut;
    }
}
