/*
 * Abstract base for list fragments that sort their entries. It holds default sort field and
 * direction codes, static tab and side values, current sort settings, three option arrays and a
 * map of extra parameters. Its one behaviour is closing the sort popup when the view is destroyed.
 */
package app.trade;

import android.app.Dialog;
import android.util.SparseArray;

import app.ui.AppBridge;

import com.talrotia.library.components.SortByFieldPopupWindow;
import com.ettrade.ssplus.android.ffgwm.R;

import java.util.HashMap;
import java.util.Map;

public abstract class SortableDetailFragment extends ListQuoteFragment {

    // constants

    public static String myOrderTab = "tradeMyOrder";
    public static String myOrderSide = "A";

    // sort option ids

    private final String defaultSortField = "A";
    private final String defaultSortDirection = "D";

    // views

    SortByFieldPopupWindow sortPopup;

    // internal state

    public static String myOrderTabAlt = "tradeMyOrder";
    public static String myOrderSideAlt = "A";
    public static String myOrderTabLast = "tradeMyOrder";
    public static String myOrderSideLast = "A";
    /**
     * Starts at the default direction code "D".
     */
    public String sortDirection = defaultSortDirection;
    public String sortOrderType = "D";
    public String sortFieldCode = "1";
    protected int selectedPosition = -1;
    /**
     * Sort field is a view id, starting at R.id.code; selectedPosition of -1 means no row is
     * selected.
     */
    protected int sortFieldId = R.id.code;

    private SparseArray sortOptionsA = new SparseArray();
    private SparseArray sortOptionsB = new SparseArray();
    private SparseArray sortOptionsC = new SparseArray();

    protected Map extraParams = new HashMap();

    String[] sortMenuItems = new String[] { AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.com_talrotia_more_sort) };
    int[] sortIconIds = new int[] { com.ettrade.ssplus.android.ffgwm.R.drawable.com_talrotia_icon_edit, com.ettrade.ssplus.android.ffgwm.R.drawable.com_talrotia_desc };

    /* popup menu handling */

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Dialog popup = this.sortPopup;
        // The null check covers fragments whose popup was never created, and dismiss is called
        // only while the popup is showing.
        if (popup != null && popup.isShowing()) this.sortPopup.dismiss();
    }

}
