/*
 * Keeps a list of instrument codes in step with quote pushes and fetches one icon per code.
 * requestIcons sends one paged image request per code, and its listeners store the bitmap, or null
 * on failure, in iconCache; a stored bitmap also sends handler message 2. _refresh feeds pushed
 * fields for listed codes into the PorDataStruct entries that resetResultMap created, through the
 * subclass's updateQuote, and then sends a single message 2. After a long scroll,
 * CodeRequestThread re-requests the codes in the visible range off the scroll callback.
 */
package com.talrotia.library.mq.basefragments;

import network.ResponseError;
import quote.QuoteItem;
import app.res.StringRes;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.AbsListView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.volley.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model2.ItemContainer;
import model2.NamedStore;

public abstract class IconListFragment extends RefreshContentFragment implements AbsListView.OnScrollListener{
    /**
     * Static, so one setCsiMode call changes the icon step of every instance; CodeRequestThread
     * fetches icons only while it is true.
     */
    public static boolean csiMode;
    public String queryParam = "";
    public String requestType = "";
    protected String typeParam;
    protected int lastFirstVisible = 0;
    /**
     * Keyed by code; a failed fetch leaves the key mapped to null, which HashMap allows.
     */
    public Map iconCache = new HashMap();
    protected MyListViewItemNoMove listView;
    protected String baseUrl = AppStateHelper.getString(StringRes.imageBaseUrl);
    /**
     * Records whether any row changed during one _refresh pass, so the redraw message goes out
     * once per pass and not once per quote.
     */
    boolean pendingUpdate;
    /**
     * Integer division throughout. For example, screenWidth 300 gives sizeUnit 100 and pageSize
     * (100/5)*3 = 60. Any sizeUnit below 5 gives a pageSize of 0.
     */
    protected int sizeUnit = AppStateHelper.screenWidth / 3;
    protected int pageSize = (sizeUnit /5)*3;
    protected boolean loadIcons = true;

    /**
     * Maps the kind from AppStateHelper.getCodeKind to a type query suffix. Kinds other than 1 and
     * 2 leave typeParam unchanged, so it keeps the suffix of the previous code, or null before any
     * match.
     */
    private void setTypeFromCode(String code) {
        int codeType = AppStateHelper.getCodeKind(code);
        switch (codeType) {
            case 1:
                this.typeParam = "&type=csistock";
                break;
            case 2:
                this.typeParam = "&type=szstock";
                break;
        }
    }

    /**
     * Only 1 turns the mode on; any other value, including 0, turns it off.
     */
    public static void setCsiMode(int kindCsi) {
        if (kindCsi == 1) {
            csiMode = true;
        } else {
            csiMode = false;
        }
    }

    public void refreshCodes(List codes) {
        requestIcons(codes);
    }

    protected void requestCodes(List codes) {
        RequestCommand.requestRefreshWithList(requestType, codes, this.mHandler, "", !AppStateHelper.isLogin);
    }

    /**
     * Each code gets its own listener pair bound to that code, so replies land in iconCache under
     * the right key. typeParam is a shared field, so it is set for each code just before that
     * code's request is built. An empty list sends nothing.
     */
    public void requestIcons(List codes) {
        if (codes.size() <= 0) return;
        int size = codes.size();
        for (int i = 0; i < size; i++) {
            String code = (String) codes.get(i);
            setTypeFromCode(code);
            RequestCommand.requestPaged(new IconResponseListener(code)
                    , new IconErrorListener(code)
                    , baseUrl, code, typeParam, this.sizeUnit, this.pageSize);
        }
    }

    /**
     * Runs the list request first and then, only in csi mode with loadIcons on, the icon requests,
     * both on this thread rather than in the scroll callback.
     */
    public class CodeRequestThread extends Thread {
        private List codes;

        public CodeRequestThread(List codes) {
            this.codes = codes;
        }

        public void run() {
            super.run();
            requestCodes(this.codes);
            if (csiMode && loadIcons) refreshCodes(this.codes);
        }
    }

    public abstract  void updateQuote(String code, PorDataStruct temp, Map fieldsMap);

    /**
     * Null or empty input returns before clearing, so the previous entries survive. Otherwise
     * every code gets a fresh PorDataStruct, codes not in the list are dropped, and a duplicate
     * code just overwrites its own entry.
     */
    public void resetResultMap(List codes) {
        if(codes==null || codes.size() ==0)
            return;
        if (resultMap != null) {
            resultMap.clear();
        }
        for (int i = 0; i < codes.size(); i++) {
            final String code = (String) codes.get(i);
            PorDataStruct temp = new PorDataStruct(code);
            resultMap.put(code, temp);
        }
    }

    public class IconResponseListener implements Response.Listener {
        protected String code;

        public IconResponseListener(String code) {
            this.code = code;
        }

        /**
         * An empty code is ignored; otherwise the icon is cached and message 2 asks the handler to
         * redraw.
         */
        public void handleBitmap(Bitmap bitmap) {
            if (!TextUtils.isEmpty(this.code)) {
                IconListFragment.this.iconCache.put(this.code, new BitmapDrawable(bitmap));
                IconListFragment.this.mHandler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onResponse(Object bitmap) {
            handleBitmap((Bitmap) bitmap);
        }
    }

    public class IconErrorListener implements Response.ErrorListener {
        String code;

        public IconErrorListener(String code) {
            this.code = code;
        }

        /**
         * Stores null for the code and sends no redraw message.
         */
        @Override
        public void onErrorResponse(ResponseError error) {
            if (!TextUtils.isEmpty(this.code)) {
                IconListFragment.this.iconCache.put(this.code, null);
            }
        }
    }

    /**
     * Walks each ItemContainer's NamedStore entries, whose name is the code and whose attributes
     * are the pushed fields. A store is applied only when its code is non-empty, present in codes
     * and already has a PorDataStruct; anything else is skipped, as are empty containers and items
     * of other types.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void _refresh(List quoteItems) {
        for (QuoteItem item : (List<QuoteItem>) quoteItems) {
            if (item instanceof ItemContainer) {
                ItemContainer container = (ItemContainer) item;
                if (container.getCount() > 0) {
                    for(NamedStore store : (List<NamedStore>)container.getItems()) {
                        String code=null;
                        Map fieldsMap=null;
                        code = store.getName();
                        fieldsMap= store.getAttributes();
                        if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                            PorDataStruct temp = (PorDataStruct) resultMap.get(code);
                            if (temp != null) {
                                updateQuote(code, temp, fieldsMap);
                                pendingUpdate = true;
                            }
                        }
                    }
                }

            }
        }
        // The flag is cleared before the message is sent, so the next pass starts from false.
        if (pendingUpdate) {
            pendingUpdate = false;
            mHandler.sendEmptyMessage(2);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Acts only once scrolling has stopped and the first visible row has moved more than 10 rows
     * since the last fetch. For example, with lastFirstVisible 0, a stop at row 15 gives 15 > 10
     * and records 15, while a stop at row 10 does nothing. The visible range is re-requested only
     * when more than 50 codes are listed, but lastFirstVisible is updated either way.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(scrollState== SCROLL_STATE_IDLE
                && Math.abs(view.getFirstVisiblePosition() - lastFirstVisible)>10){
            lastFirstVisible = view.getFirstVisiblePosition();
            if(codes.size()>50)
                new CodeRequestThread(MarketDataUtils.getVisibleRange(view,codes)).start();
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false without moving when there is no list or it reports busy; true means the
        // list was set to row 0.
        if (listView == null) return false;
        if (listView.isBusy()) return false;
        listView.setSelection(0);
        return true;
    }
}
