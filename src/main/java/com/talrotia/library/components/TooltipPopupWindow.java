package com.talrotia.library.components;

import android.widget.PopupWindow;

/**
 * A tooltip shown next to the view it explains.
 */
public class TooltipPopupWindow extends PopupWindow {
}
