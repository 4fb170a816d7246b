/*
 * Shows the dividend history of one stock code in a pull-to-refresh list, under a header that
 * shows the code and opens a code-entry keyboard popup when tapped. sendRequest builds a URL that
 * depends on the code kind, fetches it on a background thread and parses it into a notice message
 * and a list of row maps. It then posts what 0 to mHandler, and _refreshUI fills the notice text,
 * the empty view and the adapter. The fragment is its own keyboard listener, so onCodeInput swaps
 * stockCode and codeType and requests again. codeType steers URL building, parsing, row binding
 * and the keyboard type, so it must be set before performRequest runs.
 */
package app.ipo;

import app.res.IdRes;
import app.res.KeyboardPopup;
import app.res.ResIds;
import app.res.StringRes;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.quote.QuoteFragment;
import app.quote.TradeFragment;
import app.stock2.ResponseParser;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppSession;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.talrotia.library.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DividendFragment2 extends RefreshContentFragment implements KeyboardPopup.CodeListener {

    /**
     * Saved in onCreateView before initViews and used later by DividendAdapter.getView to inflate
     * each row.
     */
    private LayoutInflater inflater;
    /**
     * Holds HashMap rows. It is cleared when a request starts and replaced by the list from the
     * parsed response.
     */
    private ArrayList items = new ArrayList();
    /**
     * Public and read by initViews to derive codeType, so a caller must set it before the view is
     * created for it to take effect.
     */
    public String stockCode = "1";

    // code kind as given by AppSession.getCodeKind; 3 is set for codes accepted by DataLoadScreen.isUsCode
    private int codeType = 0;
    private LinearLayout container;
    private TransTextView codeText;
    private TransTextView noticeText;
    private TextView noticeTextAlt;
    /**
     * Notice text taken from index 1 of the parse result. It is shown by _refreshUI above the
     * list.
     */
    private String message;
    private View rootView;
    private TransTextView emptyView;
    private MyListViewItemNoMove listView;
    private DividendAdapter adapter;
    /**
     * Static reference to the instance whose onCreateView ran most recently.
     */
    public static DividendFragment2 dmf;
    /**
     * Needs rootView to be inflated already. It reads stockCode once to pick codeType and the
     * header text.
     */
    private void initViews(){
        emptyView = rootView.findViewById(IdRes.no_data_text);
        container = rootView.findViewById(IdRes.code_layout);
        codeText = (TransTextView) rootView.findViewById(IdRes.code_text);
        ViewGroup.LayoutParams lp = codeText.getLayoutParams();
        // Converts 80 by 25 units to pixels. For example, a scale of 2 and a multiplier of 1 give
        // a 160 by 50 pixel header.
        lp.width = (int)(80 * AppSession.getDensityScale() * AppSession.densityMultiplier);
        lp.height = (int)(25 * AppSession.getDensityScale() * AppSession.densityMultiplier);
        codeText.setLayoutParams(lp);
        codeType = AppSession.getCodeKind(stockCode);
        // Kind 3 shows the display name from DataLoadScreen. Other numeric codes go through
        // StringUtil.padCode with width 5, and anything else goes through
        // MarketDataUtils.getSymbolCode.
        if (codeType == 3)
            codeText.setText(DataLoadScreen.getDisplayName(stockCode));
        else if(StringUtil.isNumeric(stockCode))
            codeText.setText(StringUtil.padCode(stockCode,5));
        else codeText.setText(MarketDataUtils.getSymbolCode(stockCode));
        noticeText = (TransTextView) rootView.findViewById(IdRes.notice_text);
        noticeTextAlt = (TextView) rootView.findViewById(IdRes.notice_text_alt);

        // Hands the current stockCode to whichever fragment is active. The three checks are
        // separate ifs, not else-if, so each type is tested on its own.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseFragment baseFragment = AppSession.activeFragment;
                if (baseFragment == null)
                    return;
                if (baseFragment instanceof QuoteFragment)
                    baseFragment.onCodeInput(stockCode);
                if (AppSession.activeFragment instanceof TradeFragment)
                    AppSession.activeFragment.onCodeInput(stockCode);
                // For ChildMenuFragment the quote is opened through the main activity, and only
                // when one is present.
                if (AppSession.activeFragment instanceof ChildMenuFragment) {
                    if (AppSession.getMainActivity() != null)
                        AppSession.getMainActivity().openQuote(stockCode, true);
                }
            }
        });
        ImageView headerArrow  = (ImageView) rootView.findViewById(IdRes.arrow_image);
        AppSession.setViewSize(headerArrow, ViewGroup.LayoutParams.WRAP_CONTENT, 18);
        headerArrow.setVisibility(View.VISIBLE);
        listView = (MyListViewItemNoMove) rootView.findViewById(IdRes.list_view);
        adapter = new DividendAdapter();
        listView.setAdapter(adapter);

        swipe = (PullToRefreshLayout) rootView.findViewById(IdRes.swipe_layout);
        // The pull gesture sets isRefreshing so that _refreshUI knows it must end the swipe
        // animation once the data arrives.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
            }
        });
        listView.setSwipe(swipe);
        // Tapping the code text opens the keyboard popup. Its choice arrives back through
        // onCodeInput.
        codeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupBar(true);
            }
        });

    }

    /**
     * Binds each row from the outer items list. The outer codeType chooses which map keys fill the
     * shared row views.
     */
    class DividendAdapter extends BaseFragment2 {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A view is reused only when it carries a ViewHolder tag. Otherwise a new row is
            // inflated and tagged.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(ResIds.dividend_item, null);
                holder.particulars = (TransTextView) convertView.findViewById(IdRes.particulars_text);
                holder.releaseDate = (TransTextView) convertView.findViewById(IdRes.release_date_text);
                holder.exDate = (TransTextView) convertView.findViewById(IdRes.ex_date_text);
                holder.payDate = (TransTextView) convertView.findViewById(IdRes.pay_date_text);
                holder.bookCloseDate = (TransTextView) convertView.findViewById(IdRes.book_close_text);
                holder.finYear = (TransTextView) convertView.findViewById(IdRes.fin_year_text);
                holder.finYearLabel = (TransTextView) convertView.findViewById(IdRes.fin_year_label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Visibility is set in both branches because rows are recycled. INVISIBLE hides the
            // year for kind 3 but keeps its space, so the columns stay aligned.
            if(codeType == 3) {
                holder.finYearLabel.setVisibility(View.INVISIBLE);
                holder.finYear.setVisibility(View.INVISIBLE);
            }else {holder.finYearLabel.setVisibility(View.VISIBLE);
            holder.finYear.setVisibility(View.VISIBLE);
            }

            // Kind 0 reads releasedate, payabledate and finyear, and joins bkclsfrm and bkclsto as
            // "from - to"; with a key missing, string concatenation prints "null". Kind 3 reads
            // anndate, recorddate and paydate with no year, and other kinds add financialyear. An
            // exception is printed, and the row keeps whatever it showed before.
            try {
                HashMap hm = (HashMap) items.get(position);
                if (codeType == 0) {
                    holder.releaseDate.setText((String) hm.get("releasedate"));
                    holder.bookCloseDate.setText((String) hm.get("bkclsfrm") + " - " + (String) hm.get("bkclsto"));
                    holder.payDate.setText((String) hm.get("payabledate"));
                    holder.finYear.setText((String) hm.get("finyear"));
                }else if (codeType == 3) {
                    holder.releaseDate.setText((String) hm.get("anndate"));
                    holder.bookCloseDate.setText((String) hm.get("recorddate"));
                    holder.payDate.setText((String) hm.get("paydate"));
                } else {
                    holder.releaseDate.setText((String) hm.get("anndate"));
                    holder.bookCloseDate.setText((String) hm.get("recorddate"));
                    holder.payDate.setText((String) hm.get("paydate"));
                    holder.finYear.setText((String) hm.get("financialyear"));
                }
                // particulars and exdate use the same keys for every code kind.
                holder.particulars.setText((String) hm.get("particulars"));
                holder.exDate.setText((String) hm.get("exdate"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        private class ViewHolder {
            TransTextView releaseDate;
            TransTextView particulars;
            TransTextView bookCloseDate;
            TransTextView exDate;
            TransTextView payDate;
            TransTextView finYear;
            TransTextView finYearLabel;
        }
    }

    @Override
    public void sendRequest() {
        // Cleared on the calling thread before the request starts. A response with too few parts
        // therefore leaves an empty list and a blank message.
        items.clear();
        message ="";
        new Thread(){
            @Override
            public void run() {
                super.run();
                String url;
                // Kind 0 appends the raw code, and kind 3 appends the display name with spaces
                // encoded as %20 plus a stockLang parameter. Other kinds drop the SZ. and SH.
                // prefixes, so SH.600000 becomes 600000. The language codes are upper-cased in
                // every case.
                if(codeType == 0){
                    url = AppSession.getString(StringRes.dividend_hk_url)+stockCode+"&lang="+(SettingHelper.getLanTopicCode().toUpperCase());
                }else if(codeType == 3){
                    url = AppSession.getString(StringRes.dividend_us_url)+DataLoadScreen.getDisplayName(stockCode).replaceAll(" ","%20")+"&lang="+(SettingHelper.getLanTopicCode().toUpperCase())+"&stockLang="+(SettingHelper.getUSLanKey().toUpperCase());
                }else{
                    url = AppSession.getString(StringRes.dividend_cn_url)+stockCode.replace("SZ.","").replace("SH.","")+"&lang="+(SettingHelper.getLanTopicCode().toUpperCase());
                }
                RequestCommand.send4StringData(new Response.Listener() {
                    @Override
                    public void onResponse(Object responseString) {
                        String responseString1 = (String) responseString;
                        ResponseParser parser = new ResponseParser();
                        ArrayList parseObj;
                        // codeType is read here at response time. Kind 0 uses parseStockInfo, and
                        // every other kind uses parseNamedList.
                        if(codeType == 0){
                            parseObj = parser.parseStockInfo(responseString1);
                        }else{
                            parseObj = parser.parseNamedList(responseString1);
                        }

                        // Index 1 holds the notice message and index 2 the row list. Message 0 is
                        // sent even when the result is shorter than 3, so the loading state still
                        // ends.
                        if(parseObj.size()>=3){
                            message = (String) parseObj.get(1);
                            items = (ArrayList) parseObj.get(2);
                        }
                        mHandler.sendEmptyMessage(0);
                    }
                }, new AppSession.RefreshErrorListener(), url,"");
            }
        }.start();
    }

    @Override
    public void _refresh(List optIds) {
    }

    @Override
    public void _refreshUI(Message message) {
        // Only what 0, the signal from sendRequest, is handled here.
        if (message.what == 0) {
            setLoadingVisibility(false);
            if (isRefreshing) {
                isRefreshing = false;
                swipe.refreshFinish(0);
            }
            // Kind 3 shows the message in the plain TextView and the others in the TransTextView.
            // The unused view is set to GONE so only one of them takes space.
            if(codeType == 3) {
                noticeTextAlt.setVisibility(View.VISIBLE);
                noticeText.setVisibility(View.GONE);
                noticeTextAlt.setText(this.message);
            }else {
                noticeText.setVisibility(View.VISIBLE);
                noticeTextAlt.setVisibility(View.GONE);
                noticeText.setText(this.message);
            }
            if (items != null) {
                // An empty list shows the empty view and hides the list, and any other size does
                // the reverse.
                emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
                listView.setVisibility(items.size() == 0 ? View.GONE : View.VISIBLE);
                adapter.replaceItems(items);
            }
        }
    }

    @Override
    public void onCodeInput(String code) {
        // An empty code is ignored, leaving the current stock and list as they are.
        if (!StringUtil.isEmpty(code)) {
            // Codes accepted by isUsCode get kind 3 directly. Other numeric codes go through
            // StringUtil.parseInt and back to a string before codeType is recomputed from the
            // result.
            if (DataLoadScreen.isUsCode(code)) {
                codeType = 3;
                stockCode = code;
                codeText.setText(DataLoadScreen.getDisplayName(stockCode));
            } else {
                if (StringUtil.isNumeric(code)) {
                    stockCode = "" + StringUtil.parseInt(code, 1);
                }else{
                    stockCode = code;
                }
                codeText.setText(MarketDataUtils.getSymbolCode(stockCode));
                codeType = AppSession.getCodeKind(stockCode);
            }
            performRequest();
            // Setting the same adapter again resets the list's scroll state for the new code.
            listView.setAdapter(adapter);
            AppSession.trackEvent("Quote", "Calender_Dividend_ChgCode");
        }
    }

    @Override
    public boolean onBackPressed() {
        BaseFragment f = AppSession.activeFragment;
        if (f != null && f instanceof QuoteFragment) {
            ((QuoteFragment) f).showQuotePage();
            return true;
        } else if (f != null && f instanceof TradeFragment) {
            ((TradeFragment) f).showQuotePage();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        dmf = this;
        this.inflater = inflater;
        // Inflated without attaching to a parent. createView wraps the root before it is returned.
        rootView = inflater.inflate(ResIds.dividend_layout, null, false);
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismisses the keyboard popup so it does not stay on screen after this view is gone.
        showPopupBar(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppSession.trackScreen("Calendar_Dividend_Stock");
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        if(listView != null && !listView.isAtTop()) {
            listView.setSelection(0);
            performRequest();
            return true;
        }
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // visible is static on KeyboardPopup, so stopping this fragment clears it for every
        // user of the popup.
        KeyboardPopup.visible = false;

    }

    @Override
    public void onDismiss() {
        showPopupBar(false);
    }

    public void showPopupBar(boolean showKeyBoard) {
        if (showKeyBoard) {
            // keyboard type: 1 for code kind 3, 2 for code kinds 1 and 2, otherwise 0
            int kbType = 1;
            if (codeType != 3) {
                kbType = codeType != 1 && codeType != 2 ? 0 : 2;
            }
            // The keyboard is built once, with the type worked out from codeType at that moment.
            // Later calls only reset its input, so the type stays fixed after the first show.
            if (keyboard == null) {
                keyboard = new KeyboardPopup.KeyboardPopupBuilder().setListener(this).setKeyboardType(kbType).build();
            } else {
                keyboard.resetInput();
            }
            keyboard.setTitle(AppSession.getString(StringRes.keyboard_title));
            // Shown at the bottom of this fragment's view. getView must therefore be non-null when
            // this is called.
            keyboard.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        } else {
            if (keyboard != null) {
                keyboard.dismiss();
            }
        }
    }
}
