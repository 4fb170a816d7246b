/*
 * Shows the user's watchlist of stock codes in a draggable list and keeps it in step with a remote
 * monitor service through select, add and delete URLs. sendRequest loads the codes into the codes
 * list, and WatchlistAdapter renders them with names fetched one code at a time into resultMap.
 * The add, edit and import buttons belong to the shared SettingMainFragment toolbar: initViews
 * shows and wires them, and onDestroyView hides them again. Add and delete requests change codes
 * only after the server answers with resultCode "0", and then refreshList redraws the list.
 */
package app.trade;

import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.talrotia.library.components.DragListView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.dragsortlistview.DragListAdapter;
import com.talrotia.library.components.dragsortlistview.DragSortController;
import com.talrotia.library.components.dragsortlistview.DragSortListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.volley.Response;
import com.talrotia.mq.setting.ResponseParser;
import com.talrotia.mq.setting.SettingMainFragment;
import com.ettrade.ssplus.android.ffgwm.R;

import callback.ResultCallback2;
import network.ResponseError;
import app.ui.AppBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class WatchlistEditFragment extends RefreshContentFragment {
    private View rootView;
    private PopupWindow popupWindow;

    private LayoutInflater inflater;
    private WatchlistAdapter adapter;

    private LinearLayout topLayout;
    private TransTextView addStockText;
    private DragListView dragListView;
    private EditToolbar editPopup;

    /**
     * Flat list of codes shown in view mode 1; sendRequest fills it with codes normalised to plain
     * integers, so "00700" is stored as "700".
     */
    private ArrayList codes = new ArrayList();
    /**
     * shCodes and szCodes back the sectioned view (mode 2), and splitCodeLists rebuilds both from
     * the adapter's rows after each drop.
     */
    private ArrayList shCodes = new ArrayList();
    private ArrayList szCodes = new ArrayList();

    /**
     * Code of the single-row delete in flight; the delete success handler reads it when the reply
     * arrives, so it removes whichever code was stored last.
     */
    private String pendingCode;
    ArrayList pendingCodes = new ArrayList();
    public boolean editing = false;

    ResponseParser responseParser = new ResponseParser();

    /**
     * listType == 3 is passed to EditToolbar as its first flag, and listType 1 hides the "/20"
     * counts in the section titles.
     */
    public int listType;

    private String selectUrl;
    private String addUrl;
    private String deleteUrl;
    private String urlSuffix;

    private final String shPrefix = "SH.";
    private final String szPrefix = "SZ.";

    /**
     * 1 renders the flat codes list and 2 renders SH/SZ sections; refreshList switches on this,
     * and sendRequest sets it to 1.
     */
    private int viewMode = 1;

    // ── Static Helpers ───────────────────────────────────────────────────────

    public static String padWithZeros(String code, int length)  {
        // Null, empty and "-" all yield an empty string, so callers never get null back.
        if (code == null || code.equals("") || code.equals("-")) {
            return "";
        }
        // A non-numeric code, or one too large for an int, is returned unpadded.
        try {
            Integer.valueOf(code);
        } catch (NumberFormatException e1) {
            return code;
        }
        String result = "";
        int zeros = length - code.length();
        // When the code is already longer than length, zeros is negative, the loop never runs, and
        // the code comes back unchanged.
        if (zeros == 0) {
            return code;
        }
        // Each pass prefixes one zero, for example "700" with length 5 becomes "00700" after two
        // passes.
        for (int i = 0; i < zeros; i++) {
            code = "0" + code;
        }
        result = code;
        return result;
    }

    /**
     * Turns a stored code into display text: "SH.600000" becomes "600000" (everything after the
     * first dot) and "5" becomes "00005".
     */
    public static String toDisplayCode(String code)  {
        if (code == null) {
            return "";
        } else if (code.contains(".")) {
            return code.substring(code.indexOf(".") + 1);
        } else {
            code = padWithZeros(code, 5);
            return code;
        }
    }


    /**
     * Fetches one code's name asynchronously, stores it in the resultMap entry for that code
     * (creating the entry if needed), then redraws the list.
     */
    private void loadStockName(final String code) {
        TradeApi.fetchName(new Response.Listener () {
            public void handleResponse(List response) {
                String result = TradeApi.retrieveName(response);
                if (!TextUtils.isEmpty(result)) {
                    // response is "code|name"
                    String[] results = result.split("\\|");
                    // Only a reply that splits into exactly two parts is used; anything else
                    // leaves the name unset and the list is not refreshed.
                    if (results.length == 2) {
                        PorDataStruct data = (PorDataStruct) resultMap.get(results[0]);
                        if (data == null) {
                            data = new PorDataStruct(results[0]);
                            resultMap.put(results[0], data);
                        }
                        data.setName(results[1]);
                        adapter.refreshList();
                    }
                }

            }

            @Override
            public void onResponse(Object response) {
                handleResponse((List) response);
            }
        }, code);
    }

    /**
     * Makes sure every code has a resultMap entry, and requests a name only where the entry has
     * none, so repeated calls do not refetch names already known.
     */
    private void loadStockNames(ArrayList codes) {
        String code;
        @SuppressWarnings("unchecked")
        Iterator<String> it = codes.iterator();
        while (it.hasNext()) {
            code = it.next();
            PorDataStruct data = (PorDataStruct) resultMap.get(code);
            if (data == null) {
                data = new PorDataStruct(code);
                resultMap.put(code, data);
            }
            if (TextUtils.isEmpty(data.getName())) {
                loadStockName(code);
            }
        }
    }

    /**
     * Drag controller that uses R.id.drag_handle as the grip and clamps the floating row so it
     * cannot be dragged above the first row while a section header is present.
     */
    private class DragTouchController extends DragSortController {
        private WatchlistAdapter adapter;
        DragSortListView listView;

        public DragTouchController(DragSortListView listView, WatchlistAdapter adapter)  {
            super(listView, R.id.drag_handle, 0, 0);
            this.adapter = adapter;
            this.listView = listView;
        }

        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
            // keep the floating item below the first section header
            if (adapter.shHeaderPos != -1 || adapter.szHeaderPos != -1) {
                if (listView.getFirstVisiblePosition() == 0) {
                    int topOfFirstItem = listView.getChildAt(0).getBottom();
                    topOfFirstItem += listView.getDividerHeight();
                    if (floatPoint.y < topOfFirstItem) {
                        floatPoint.y = topOfFirstItem;
                    }
                }
            }
        }
    }

    /**
     * Dragging starts off and the adapter starts with its drag-hidden flag set to true, so handles
     * stay hidden until edit mode is entered; the adapter receives drops, and the controller
     * serves as both float-view manager and touch listener.
     */
    private void setupDragList()  {
        dragListView.setDragEnabled(false);
        adapter = new WatchlistAdapter(true);
        dragListView.setDropListener(adapter);
        dragListView.setAdapter(adapter);
        DragTouchController touchController = new DragTouchController(dragListView, adapter);
        dragListView.setFloatViewManager(touchController);
        dragListView.setOnTouchListener(touchController);
    }

    /**
     * Every URL carries pid and uid; the add and delete URLs end in "&stock=" so that callers can
     * append a comma-separated code list, and urlSuffix is passed to registerW when importing.
     */
    private void buildRequestUrls()  {
        selectUrl = AppBridge.getFormattedString(R.string.monitor_select) + "?pid=" + MainHelper.getGcmPid() + "&uid=" + MainHelper.getLinkUrl();
        addUrl = AppBridge.getFormattedString(R.string.monitor_add) + "?pid=" + MainHelper.getGcmPid() + "&uid=" + MainHelper.getLinkUrl() + "&stock=";
        deleteUrl = AppBridge.getFormattedString(R.string.monitor_del) + "?pid=" + MainHelper.getGcmPid() + "&uid=" + MainHelper.getLinkUrl() + "&stock=";
        urlSuffix = "&uid=" + MainHelper.getLinkUrl() + "&token=" + AppStateHelper.getDefaultQuoteCode();
    }

    /**
     * Shows the import choice sheet at the bottom of the fragment and dims the activity window to
     * alpha 0.4 while it is open; the window is created only on the first call.
     */
    private void showImportPopup()  {
        View contentView = LayoutInflater.from(AppBridge.getMainActivity()).inflate(R.layout.com_talrotia_setting_trade_importnotice_pop, null);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置点击窗口外边窗口消失
            popupWindow.setOutsideTouchable(true);
            // 设置此参数获得焦点
            popupWindow.setFocusable(true);
            ColorDrawable dw = new ColorDrawable();
            popupWindow.setBackgroundDrawable(dw);
            // 设置弹出窗体动画效果
            popupWindow.setAnimationStyle(R.style.AnimationPopupWindow);

            // Dismissing the window by any route restores the activity window to full opacity.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = AppBridge.getMainActivity().getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    AppBridge.getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    AppBridge.getMainActivity().getWindow().setAttributes(lp);
                }
            });
        }

        WindowManager.LayoutParams lp = AppBridge.getMainActivity().getWindow().getAttributes();
        lp.alpha = 0.4f;
        AppBridge.getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        AppBridge.getMainActivity().getWindow().setAttributes(lp);
        popupWindow.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);

        // Both import choices first delete every current code on the server; removeStocks then
        // calls reloadCodes with destination 0 or 1 to fill the list from that source.
        contentView.findViewById(R.id.import_to_mygroup).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeStocks(codes, 0);
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.import_to_iq).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeStocks(codes, 1);
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.import_cancer).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * The toolbar buttons live on the SettingMainFragment singleton, so this fragment only makes
     * them visible and attaches listeners; onDestroyView hides them again.
     */
    private void initViews()  {
        SettingMainFragment.getInstance().finishTradeNotice.setVisibility(View.VISIBLE);
        SettingMainFragment.getInstance().addTradeNotice.setVisibility(View.VISIBLE);
        SettingMainFragment.getInstance().importTradeNotice.setVisibility(View.VISIBLE);
        if (editing) {
            SettingMainFragment.getInstance().finishTradeNotice.setText(AppBridge.getFormattedString(R.string.com_talrotia_finish));
        } else {
            SettingMainFragment.getInstance().finishTradeNotice.setText(AppBridge.getFormattedString(R.string.notification_edit));
        }
        SettingMainFragment.getInstance().finishTradeNotice.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Entering edit mode shows the add row, the delete toggles and the drag handles;
                // leaving it hides all three. Dragging stays enabled on the list in both states.
                if (!editing) {
                    editing = true;
                    topLayout.setVisibility(View.VISIBLE);
                    adapter.setDragDisabled(Boolean.TRUE);
                    dragListView.setDragEnabled(true);
                    adapter.disabledrag = false;
                    adapter.notifyDataSetChanged();
                    SettingMainFragment.getInstance().finishTradeNotice.setText(AppBridge.getFormattedString(R.string.com_talrotia_finish));
                } else {
                    editing = false;
                    topLayout.setVisibility(View.GONE);
                    adapter.setDragDisabled(Boolean.FALSE);
                    dragListView.setDragEnabled(true);
                    adapter.disabledrag = true;
                    adapter.notifyDataSetChanged();
                    SettingMainFragment.getInstance().finishTradeNotice.setText(AppBridge.getFormattedString(R.string.notification_edit));
                }

            }
        });

        // Opens the add-code toolbar unless it is already open, and locks the list while it is
        // shown; resetEditLock unlocks the list again.
        SettingMainFragment.getInstance().addTradeNotice.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!editPopup.isShowing()) {
                    dragListView.setLock(true);
                    editPopup.showPopup(editPopup.anchorView, true);
                    editPopup.show(getView());
                }
            }
        });

        // Opens the import sheet only when it has never been created or is not currently showing,
        // so a second tap does not show it twice.
        SettingMainFragment.getInstance().importTradeNotice.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow == null) {
                    showImportPopup();
                } else if (!popupWindow.isShowing()) {
                    showImportPopup();
                }
            }
        });

        // The add-code row stays hidden until edit mode is entered and is sized to full width by
        // 40.
        topLayout = (LinearLayout) rootView.findViewById(R.id.top_ll);
        topLayout.setVisibility(View.GONE);
        AppBridge.setViewSize(topLayout, LinearLayout.LayoutParams.MATCH_PARENT, 40);
        addStockText = (TransTextView) rootView.findViewById(R.id.add_stock);

        dragListView = (DragListView) rootView.findViewById(R.id.draglist);
        // editPopup must exist before resetEditLock and the add listeners below run, because they
        // call its methods directly.
        editPopup = new EditToolbar(listType == 3, new EditToolbar.OnSelectListener() {
        });

        // add code clicked
        topLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!editPopup.isShowing()) {
                    dragListView.setLock(true);
                    editPopup.showPopup(editPopup.anchorView, true);
                    editPopup.show(getView());
                }
            }
        });

        // add button in edit pop
        editPopup.setAddListener(new EditToolbar.OnAddListener() {
            @Override
            public void onAdd() {
                // A null error message means the typed code passed the toolbar's own checks for
                // this listType.
                String errorMessage = editPopup.getErrorMessage(listType);
                if (errorMessage == null) {
                    @SuppressWarnings("unchecked")
                    Iterator<String> iter = codes.iterator();
                    // The duplicate check compares numbers, not strings, so an input of "00700"
                    // matches a stored "700"; an input that does not parse is compared as -1, the
                    // default passed to parseIntOr.
                    while (iter.hasNext()) {
                        String code = iter.next();
                        int code_int = Integer.parseInt(code);
                        if (code_int == TradeUtils.parseIntOr(editPopup.inputCode, -1)) {
                            editPopup.showMessage(true, AppBridge.getFormattedString(R.string.notification_haved_code));
                            return;
                        }
                    }
                    // Passing a null list selects the single-code path of addStocks; the code is
                    // added to codes only after the server reports success.
                    addStocks(null, editPopup.inputCode);
                    editPopup.dismiss();
                } else {
                    editPopup.showMessage(true, errorMessage);
                }
            }
        });

        // setupDragList runs after the list view has been looked up above, since it attaches the
        // adapter and controller to that view.
        editPopup.init(true, dragListView, listType);
        resetEditLock();

        setupDragList();

        // Whenever the list unlocks, the add toolbar is closed as well, so the toolbar and the
        // list lock stay in step.
        dragListView.setUnlockListener(new DragListView.UnlockListener() {
            @Override
            public void unlock() {
                resetEditLock();
            }
        });

    }

    /**
     * Closes the add-code toolbar if it is open and always unlocks the list; it is used by the
     * unlock listener, by back handling and by onDestroyView.
     */
    public void resetEditLock() {
        if (editPopup.isShowing()) {
            editPopup.dismiss();
        }
        dragListView.setLock(false);
    }

    /**
     * Renders the rows in mData, which are plain code strings plus the marker strings "SH." and
     * "SZ." used as section headers, and applies drag-and-drop reordering to them.
     */
    private class WatchlistAdapter extends DragListAdapter implements DragSortListView.DropListener {
        private final int titleType = 0;
        private final int itemType = 1;
        /**
         * True while edit mode is on; getView then shows the per-row delete toggles.
         */
        private Boolean dragDisabled = false;

        /**
         * Row indexes of the two section headers, or -1 when that section is absent;
         * getItemViewType, drop and splitCodeLists all depend on them.
         */
        private int shHeaderPos = -1;
        private int szHeaderPos = -1;

        public WatchlistAdapter(boolean disabledrag)  {
            super();
            this.disabledrag = disabledrag;
        }

        /**
         * Builds header-and-codes rows; for example 2 SH codes and 3 SZ codes give [SH., a, b,
         * SZ., c, d, e] with shHeaderPos 0 and szHeaderPos 3.
         */
        private void setSectionedData(List shCodes, List szCodes) {
            mData.clear();
            if (shCodes != null && shCodes.size() > 0) {
                shHeaderPos = 0;
                mData.add(shPrefix);
                mData.addAll(shCodes);
            }
            if (szCodes != null && szCodes.size() > 0) {
                szHeaderPos = mData.size();
                mData.add(szPrefix);
                mData.addAll(szCodes);
            }

            notifyDataSetChanged();
        }

        /**
         * Rebuilds codes, shCodes and szCodes from the current row order so the backing lists
         * match what the user sees after a drag.
         */
        public void splitCodeLists() {
            codes.clear();
            shCodes.clear();
            szCodes.clear();

            for (int i = 0; i < mData.size(); i++) {
                String code = (String) mData.get(i);

                // When at most one header is present, index 0 is skipped as that header; when
                // neither is present, every row goes to codes.
                if (shHeaderPos == -1 || szHeaderPos == -1) {
                    if (shHeaderPos == -1 && szHeaderPos != -1) {
                        if (i > 0) {
                            szCodes.add(code);
                        }
                    } else if (shHeaderPos != -1 && szHeaderPos == -1) {
                        if (i > 0) {
                            shCodes.add(code);
                        }
                    } else {
                        codes.add(code);
                    }
                } else {
                    // With both headers, the example above puts rows 1 and 2 into shCodes and rows
                    // 4 to 6 into szCodes, skipping both header rows.
                    if (i > 0 && i < szHeaderPos) {
                        shCodes.add(code);
                    } else if (i > szHeaderPos){
                        szCodes.add(code);
                    }
                }
            }
        }

        public void setDragDisabled(Boolean dragDisabled)  {
            this.dragDisabled = dragDisabled;
        }

        /**
         * Moves a dragged row and then resynchronises the backing lists.
         */
        @Override
        public void drop(int oldPosition, int newPosition) {

            // dropping from one list to the other
            if (oldPosition < szHeaderPos && newPosition >= szHeaderPos) {
                exChange(oldPosition, szHeaderPos - 1);
            } else if (oldPosition > szHeaderPos && newPosition <= szHeaderPos){
                exChange(oldPosition, szHeaderPos + 1);
            } else {
                // dropping within one list (shares position with header so have to "bump down" if at 0)
                if (shHeaderPos == -1 && szHeaderPos == -1) {
                    exChange(oldPosition, newPosition);
                } else {
                    // When headers are present, a drop on row 0 becomes row 1, so the top header
                    // keeps index 0.
                    exChange(oldPosition, newPosition > 0 ? newPosition : 1);
                }
            }

            splitCodeLists();
            notifyDataSetChanged();

        }

        /**
         * In mode 1 the add row also shows the current count against a limit of 50, for example
         * "(12/50)".
         */
        public void refreshList()  {
            isChanged = true;

            if (viewMode == 1) {
                setList(codes);
                addStockText.setText(AppBridge.getFormattedString(R.string.com_talrotia_new_code) + "(" + codes.size() + "/50)");
            } else if (viewMode == 2) {
                setSectionedData(shCodes, szCodes);
            }
        }

        @Override
        public int getItemViewType(int position)  {
            // Header rows are recognised by index alone, so the two header positions must match
            // mData after every rebuild.
            if (position == shHeaderPos || position == szHeaderPos) {
                return titleType;
            }
            return itemType;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent)  {
            ItemHolder iHolder = null;
            SectionHolder tHolder = null;
            int type = this.getItemViewType(position);

            // Views are recycled by type, which is why getViewTypeCount returns 2: header rows
            // reuse SectionHolder views and code rows reuse ItemHolder views.
            if (v == null) {

                if (type == titleType) {
                    v = inflater.inflate(R.layout.com_talrotia_drag_listtitle, parent, false);
                    ViewGroup.LayoutParams params = v.getLayoutParams();
                    // Header rows are 30 units tall and code rows 50, scaled by the screen scale
                    // and the layout ratio.
                    params.height = (int) (30 * AppBridge.getScale() * AppBridge.getLayoutRatio());

                    tHolder = new SectionHolder();
                    tHolder.titleText = (TransTextView) v.findViewById(R.id.draglist_title);

                    v.setTag(tHolder);
                } else if (type == itemType) {
                    v = inflater.inflate(R.layout.com_talrotia_drag_listitem, parent, false);
                    ViewGroup.LayoutParams params = v.getLayoutParams();
                    params.height = (int) (50 * AppBridge.getScale() * AppBridge.getLayoutRatio());

                    iHolder = new ItemHolder();
                    iHolder.check_del = (ImageView) v.findViewById(R.id.check_del);
                    AppBridge.setViewSize(iHolder.check_del, 30, 30);
                    int padding = (int) ((float) 5 * AppBridge.getLayoutRatio() * AppBridge.getScale());
                    iHolder.check_del.setPadding(padding, padding, padding, padding);
                    iHolder.codeLayout = (LinearLayout) v.findViewById(R.id.codename_ll);
                    iHolder.portfolioLayout = (LinearLayout) v.findViewById(R.id.porfolio_ll);
                    iHolder.tv = (TransTextView) v.findViewById(R.id.drag_list_item_text);
                    iHolder.nameText = (TransTextView) v.findViewById(R.id.drag_list_item_text1);
                    iHolder.avgLabel = (TransTextView) v.findViewById(R.id.avg_txt);
                    iHolder.sharesLabel = (TransTextView) v.findViewById(R.id.shares_txt);
                    iHolder.avgText = (TransTextView) v.findViewById(R.id.avg);
                    iHolder.sharesText = (TransTextView) v.findViewById(R.id.shares);
                    iHolder.drag = (ImageView) v.findViewById(R.id.drag_handle);
                    iHolder.del = (TransTextView) v.findViewById(R.id.click_remove);
                    AppBridge.setViewSize(iHolder.drag, 40, 30);
                    v.setTag(iHolder);
                }
            } else {
                if (type == titleType) {
                    tHolder = (SectionHolder) v.getTag();
                } else if (type == itemType) {
                    iHolder = (ItemHolder) v.getTag();
                }
            }
            final String code = (String) mData.get(position);
            switch (type) {
                case titleType:
                    if (shPrefix.equals(code)) {
                        String title = AppBridge.getFormattedString(R.string.com_talrotia_sh);
                        // Each section title carries its count against a limit of 20, for example
                        // "(3/20)", except when listType is 1.
                        if (listType != 1) {
                            title = title + "(" + shCodes.size() + "/20)";
                        }

                        tHolder.titleText.setText(title);
                    } else if (szPrefix.equals(code)) {
                        String title = AppBridge.getFormattedString(R.string.com_talrotia_sz);
                        if (listType != 1) {
                            title = title + "(" + szCodes.size() + "/20)";
                        }

                        tHolder.titleText.setText(title);
                    }
                    break;
                case itemType:

                    PorDataStruct data = (PorDataStruct) resultMap.get(code);
                    // Name text comes from resultMap, so a row shows an empty name until
                    // loadStockName fills the entry and refreshes the list.
                    iHolder.tv.setText(toDisplayCode(code));
                    if (data != null) {
                        iHolder.nameText.setText(data.getName());
                    } else {
                        iHolder.nameText.setText("");
                    }

                    iHolder.check_del.setOnClickListener(new onClickListener(iHolder, position));
                    iHolder.del.setOnClickListener(new onClickListener(iHolder, position));
                    // In edit mode each row shows its delete toggle, except the row at deletePos
                    // while isHidden is set, which shows the delete button in its place; outside
                    // edit mode both are hidden.
                    if (dragDisabled) {
                        if (position == deletePos && isHidden) {
                            iHolder.check_del.setVisibility(View.INVISIBLE);
                            iHolder.del.setVisibility(View.VISIBLE);
                        } else {
                            iHolder.check_del.setVisibility(View.VISIBLE);
                            iHolder.del.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        iHolder.check_del.setVisibility(View.INVISIBLE);
                        iHolder.del.setVisibility(View.INVISIBLE);
                    }

                    iHolder.codeLayout.setVisibility(View.VISIBLE);
                    iHolder.portfolioLayout.setVisibility(View.INVISIBLE);

                    // The drag handle follows disabledrag, which the edit toggle sets to false on
                    // entry and true on exit.
                    iHolder.drag.setVisibility(disabledrag ? View.INVISIBLE : View.VISIBLE);
                    break;
            }
            return v;
        }

        @Override
        public int getViewTypeCount()  {
            return 2;
        }

        /**
         * Deletes one row on the server; -1 means no row is selected, and the row's code is kept
         * in pendingCode for the success handler.
         */
        @Override
        public void remove(int which) {
            if (which == -1) {
                return;
            }
            pendingCode = (String) mData.get(which);
            isHidden = false;
            if (pendingCode == null) {
                return;
            }
            pendingCodes.clear();
            pendingCodes.add(pendingCode);
            // Destination -1 makes the success handler remove only pendingCode from codes, rather
            // than reloading the whole list.
            removeStocks(pendingCodes, -1);
            deletePos = -1;
            isHidden = false;
        }

        public class SectionHolder {
            TransTextView titleText;
        }

        public class ItemHolder extends DragListAdapter.Holder {
            TransTextView nameText;
            TransTextView avgLabel;
            TransTextView avgText;
            TransTextView sharesLabel;
            TransTextView sharesText;
            LinearLayout codeLayout;
            LinearLayout portfolioLayout;
        }
    }

    /**
     * Sends an add request for either a list of codes (stocks non-null) or a single code, and
     * changes local state only after the server answers with resultCode "0".
     */
    @SuppressWarnings("unchecked")
    public void addStocks(final ArrayList stocks, final String code) {
        String url = null;

        if (stocks != null) {
            String stockParam = "";
            if (stocks != null && stocks.size() > 0) {
                int total1 = stocks.size();
                // List codes lose their leading zeros and are joined with commas, for example
                // ["00700", "00005"] gives "700,5"; the single code is appended as typed.
                for (int i = 0; i < total1; i++) {
                    if (i == total1 - 1) {
                        stockParam += ((String) stocks.get(i)).replaceAll("^(0+)", "");
                    } else {
                        stockParam += ((String) stocks.get(i)).replaceAll("^(0+)", "") + ",";
                    }
                }
            }

            url = addUrl + stockParam;
        } else {
            url = addUrl + code;
        }

        TradeApi.sendCommon(new Response.Listener () {
            public void handleResponse(String response) {
                // An empty reply and a non-zero result both show a failure toast; a reply that
                // parses to no fields shows nothing.
                if (response == null || response.equals("")) {
                    Toast.makeText(AppBridge.getMainActivity(), R.string.notification_failure, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    HashMap map = new ResponseParser().parseResultCode(response);
                    if (map != null && map.size() > 0) {
                        String resultCode = (String) map.get("resultCode");
                        if (resultCode != null && resultCode.equals("0")) {
                            // In the list path the codes are already in codes (reloadCodes put
                            // them there), so only their names are fetched; the single code is
                            // appended here.
                            if (stocks != null) {
                                loadStockNames(stocks);
                            } else {
                                loadStockName(code);
                                codes.add(code);
                            }
                            adapter.refreshList();
                            Toast.makeText(AppBridge.getMainActivity(), R.string.notification_success, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(AppBridge.getMainActivity(), R.string.notification_failure, Toast.LENGTH_LONG).show();
                        }
                    }
                }

            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                Toast.makeText(AppBridge.getMainActivity(), R.string.notification_failure, Toast.LENGTH_LONG).show();
                return;
            }
        }, url, null);
    }

    /**
     * Deletes the given codes on the server in one request, stripping leading zeros and joining
     * them with commas the same way addStocks does; a null or empty list sends an empty stock
     * parameter.
     */
    public void removeStocks(ArrayList stocks, int destination) {
        int total;
        String stockParam = "";

        if (stocks != null) {
            if (stocks != null && stocks.size() > 0) {
                total = stocks.size();
                for (int i = 0; i < total; i++) {
                    if (i == total - 1) {
                        stockParam += ((String) stocks.get(i)).replaceAll("^(0+)", "");
                    } else {
                        stockParam += ((String) stocks.get(i)).replaceAll("^(0+)", "") + ",";
                    }
                }
            }
        }

        String url = deleteUrl + stockParam;

        TradeApi.sendCommon(new Response.Listener () {
            public void handleResponse(String response) {
                if (response == null || response.equals("")) {
                    Toast.makeText(AppBridge.getMainActivity(), R.string.notification_failure, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    HashMap map = new ResponseParser().parseResultCode(response);
                    if (map != null && map.size() > 0) {
                        String resultCode = (String) map.get("resultCode");
                        if (resultCode != null && resultCode.equals("0")) {
                            // Destination -1 is a single-row delete; 0 and 1 are the import
                            // choices, which refill the list through reloadCodes once the delete
                            // has succeeded.
                            if (destination == -1) {
                                codes.remove(pendingCode);
                                adapter.refreshList();
                                Toast.makeText(AppBridge.getMainActivity(), R.string.notification_success, Toast.LENGTH_LONG).show();

                            } else {
                                reloadCodes(destination);
                            }
                            return;
                        } else {
                            Toast.makeText(AppBridge.getMainActivity(), R.string.notification_failure, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }

            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                Toast.makeText(AppBridge.getMainActivity(), R.string.notification_failure, Toast.LENGTH_LONG).show();
                return;
            }
        }, url, null);
    }

    /**
     * Refills codes from an import source and posts them back with addStocks; destination 0 copies
     * the company info list, 1 registers with urlSuffix and waits for a callback, and any other
     * value does nothing.
     */
    public void reloadCodes(int destination)  {
        if (destination == 0) {
            if (!codes.isEmpty()) {
                codes.clear();
            }
            codes.addAll(MainHelper.getCompanyInfo());
            addStocks(codes, null);
        } else if (destination == 1) {
            if (!codes.isEmpty()) {
                codes.clear();
            }
            MainHelper.registerW(urlSuffix, 1, new ResultCallback2() {
                @Override
                public void onResult(int total) {
                    // The list is filled and sent only when the callback reports a total of 0.
                    if (total == 0) {
                        codes.clear();
                        codes.addAll(MainHelper.getQtInfo(1));
                        addStocks(codes, null);
                    }
                }
            });
        }
    }

    @Override
    public void _refresh(List vector) {
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    /**
     * Back presses are always consumed: the add toolbar closes first, then the import sheet, and
     * otherwise the settings back button is clicked.
     */
    @Override
    public boolean onBackPressed()  {
        if (editPopup != null && editPopup.isShowing()) {
            resetEditLock();
            return true;
        } else if (popupWindow != null && popupWindow.isShowing())  {
            popupWindow.dismiss();
            return true;
        } else {
            SettingMainFragment.getInstance().backButton.performClick();
            return true;
        }
    }

    @Override
    public void onPause()  {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is stored before initViews because the adapter's getView inflates rows with
        // it.
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.com_talrotia_watchlist_edit, null, false);

        initViews();
        // The request URLs are built here, after initViews, and must exist before sendRequest or
        // any add or delete runs.
        buildRequestUrls();

        editing = false;
        return createView(rootView);
    }

    /**
     * Loads the server's watchlist into codes, normalising each entry through Integer.valueOf so
     * "00700" becomes "700" and duplicates collapse; entries that do not parse are skipped.
     */
    @Override
    public void sendRequest() {
        String url = selectUrl;
        TradeApi.sendData(new Response.Listener () {
            public void handleResponse(String response) {
                HashMap map = responseParser.parseStockList(response);
                if (map != null && map.size() > 0) {
                    String resultCode = map.get("resultCode").toString();
                    if (resultCode != null && resultCode.equals("0")) {
                        ArrayList result = (ArrayList)map.get("result");
                        codes.clear();

                        String code = "";
                        @SuppressWarnings("unchecked")
                        Iterator<String> it = result.iterator();
                        while (it.hasNext()) {
                            code = it.next();
                            try {
                                Integer integer = Integer.valueOf(code);
                                code = "" + integer;
                                if (!codes.contains(code)) {
                                    codes.add(code);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The loading indicator is hidden whatever the result code; only a
                        // non-empty list triggers name loading and a switch to flat mode.
                        if (codes != null && codes.size() > 0) {
                            loadStockNames(codes);
                            viewMode = 1;
                            adapter.refreshList();
                            setLoadingVisibility(false);

                        } else {
                            setLoadingVisibility(false);
                        }

                    } else {
                        setLoadingVisibility(false);
                    }
                }

            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                setLoadingVisibility(false);
                Toast.makeText(AppBridge.getMainActivity(), R.string.notification_failure, Toast.LENGTH_LONG).show();
            }
        }, url, null);
    }

    /**
     * Leaves no toolbar open or list locked, resets edit mode, and hides the shared toolbar
     * buttons that initViews made visible.
     */
    @Override
    public void onDestroyView()  {
        super.onDestroyView();
        resetEditLock();
        editing = false;
        SettingMainFragment.getInstance().finishTradeNotice.setVisibility(View.GONE);
        SettingMainFragment.getInstance().addTradeNotice.setVisibility(View.GONE);
        SettingMainFragment.getInstance().importTradeNotice.setVisibility(View.GONE);
    }

    @Override
    public void performRequest()  {
        super.performRequest();
    }
}
