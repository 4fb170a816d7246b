package com.talrotia.library.components;

import android.widget.PopupWindow;

/**
 * The popup of menu entries that a screen's menu button opens.
 */
public class PopupMenuWindow extends PopupWindow {
}
