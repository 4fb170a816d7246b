package menu;

import android.widget.PopupWindow;

/**
 * The popup opened over the navigation menu, and the navigation position to select once it is
 * closed (MainHelper.dismissPopup).
 */
public class PopupHolder {

    public static PopupWindow popupWindow;
    public static int selectedPosition = -1;

    public static void selectPosition(int position) {
        selectedPosition = position;
    }
}
