/*
 * Shows several paired quote figures, each named by a code ending in Q or L, with a proportion bar
 * and percentage for each pair. initCodeLists sorts the codes into a list fetched by one refresh
 * request and a list kept up to date through a subscription, depending on account flags.
 * sendRequest sends both lists. handleQuoteStruct parses field "37" of each incoming quote into a
 * long field and posts the text update to mHandler. handleUI then redraws the four bars from the
 * stored longs, dividing each Q value by its L partner. removeRequest drops the subscription and
 * empties the subscribed list.
 */
package app.home2;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.basefragments.QuoteBaseFragment;
import model2.NamedStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The four clickable rows all lead to module 92. Rows for the SD pair open child page 1 and rows
 * for the ZD pair open page 2, with AppStateHelper.marketIndex set to 0 for the Q row and 1 for
 * the L row.
 */
public class HomeIndexFragment extends QuoteBaseFragment {
    private View rootView;
    private LinearLayout sdqLayout,sdlLayout,zdqLayout,zdlLayout;
    private TransTextView sdqText,sdlText,sdqPercentText,zdlText;
    private View sdqPercentBar,sdlPercentBar;
    private TransTextView hdqText,hdlText,hdqPercentText;
    private View hdqBar,hdlBar;
    private TransTextView zdqText,zdqPercentText;
    private View zdqBar,zdlBar;
    private TransTextView kdqValueText,kdlValueText,kdqPercentText;
    private View kdqBar,kdlBar;
    public static HomeIndexFragment instance;
    /**
     * Request path built in onCreateView from a string resource and RequestCommand.contentDlPath,
     * and used only for primaryCodes.
     */
    private String requestType;
    /**
     * Codes kept up to date through updateCodeListsAsync. primaryCodes holds those fetched once
     * per sendRequest through requestRefreshWithList.
     */
    private List secondaryCodes;

    /**
     * Latest parsed field "37" per code. 0 means no value or a value that did not parse, and shows
     * as the no-data text.
     */
    private long sdqValue = 0;
    private long sdlValue = 0;
    private long hdqValue = 0;
    private long hdlValue = 0;
    private long zdqValue = 0;
    private long zdlValue = 0;
    private long kdqValue = 0;
    private long kdlValue = 0;

    private List primaryCodes;

    /**
     * Lists are rebuilt on each onCreateView. An SD or ZD pair moves to the subscribed list when
     * its streamed flag is set. For example, with SD streamed and ZD not, primary holds HSIS.ZDQ
     * and GLOBAL.ZDL, and secondary holds the SD pair plus the four HD and KD codes.
     */
    private void initCodeLists() {
        primaryCodes = new ArrayList();
        secondaryCodes = new ArrayList();

        if(AccountState.isSdStreamed()){
            secondaryCodes.add("HSIS.SDQ");
            secondaryCodes.add("GLOBAL.SDL");
        }else {
            primaryCodes.add("HSIS.SDQ");
            primaryCodes.add("GLOBAL.SDL");
        }

        if(AccountState.isZdStreamed()){
            secondaryCodes.add("HSIS.ZDQ");
            secondaryCodes.add("GLOBAL.ZDL");
        }else {
            primaryCodes.add("HSIS.ZDQ");
            primaryCodes.add("GLOBAL.ZDL");
        }

        // The HD and KD pairs are subscribed whatever the account flags say.
        secondaryCodes.add("GLOBAL.HDQ");
        secondaryCodes.add("GLOBAL.HDL");
        secondaryCodes.add("GLOBAL.KDQ");
        secondaryCodes.add("GLOBAL.KDL");
        // Field "37" is the only attribute handleQuoteStruct reads. Adding it to fieldList makes
        // it part of the subscription request.
        fieldList.add("37");
    }

    private void bindViews() {
        sdqLayout = (LinearLayout) rootView.findViewById(IdRes.sdqLayout);
        sdlLayout = (LinearLayout) rootView.findViewById(IdRes.sdlLayout);
        zdqLayout = (LinearLayout) rootView.findViewById(IdRes.zdqLayout);
        zdlLayout = (LinearLayout) rootView.findViewById(IdRes.zdlLayout);
        sdqText = (TransTextView) rootView.findViewById(IdRes.sdqText);
        sdlText = (TransTextView) rootView.findViewById(IdRes.sdlText);
        sdqPercentBar = rootView.findViewById(IdRes.sdqBar);
        sdlPercentBar = rootView.findViewById(IdRes.sdlBar);
        sdqPercentText = (TransTextView) rootView.findViewById(IdRes.sdqPercent);
        hdqText = (TransTextView) rootView.findViewById(IdRes.hdqText);
        hdlText = (TransTextView) rootView.findViewById(IdRes.hdlText);
        hdqBar = rootView.findViewById(IdRes.hdqBar);
        hdlBar = rootView.findViewById(IdRes.hdlBar);
        hdqPercentText = (TransTextView) rootView.findViewById(IdRes.hdqPercent);
        zdqText = (TransTextView) rootView.findViewById(IdRes.zdqText);
        zdlText = (TransTextView) rootView.findViewById(IdRes.zdlText);
        zdqBar = rootView.findViewById(IdRes.zdqBar);
        zdlBar = rootView.findViewById(IdRes.zdlBar);
        zdqPercentText = (TransTextView) rootView.findViewById(IdRes.zdqPercent);
        kdqValueText = (TransTextView) rootView.findViewById(IdRes.kdqText);
        kdlValueText = (TransTextView) rootView.findViewById(IdRes.kdlText);
        kdqBar = rootView.findViewById(IdRes.kdqBar);
        kdlBar = rootView.findViewById(IdRes.kdlBar);
        kdqPercentText = (TransTextView) rootView.findViewById(IdRes.kdqPercent);

        sdqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A locked SD pair makes the row inert: no marketIndex change, no navigation and
                // no tracking.
                if(AccountState.isSdLocked()){ return;}
                AppStateHelper.marketIndex  = 0;
                ModuleManager.changeMainMenuByChild(92, 1);
                AppStateHelper.trackEvent("Click", "Home_click");
            }
        });

        sdlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AccountState.isSdLocked()){ return;}
                AppStateHelper.marketIndex  = 1;
                ModuleManager.changeMainMenuByChild(92, 1);
                AppStateHelper.trackEvent("Click", "Home_click");
            }
        });

        zdqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AccountState.isZdLocked()){ return;}
                AppStateHelper.marketIndex  = 0;
                ModuleManager.changeMainMenuByChild(92, 2);
                AppStateHelper.trackEvent("Click", "Home_click");
            }
        });

        zdlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AccountState.isZdLocked()){ return;}
                AppStateHelper.marketIndex  = 1;
                ModuleManager.changeMainMenuByChild(92, 2);
                AppStateHelper.trackEvent("Click", "Home_click");
            }
        });
    }

    /**
     * Uses weights inside a horizontal LinearLayout. The left bar's weight is value's share of
     * total as a whole percentage, and the right bar's weight is the remainder. Both bars share a
     * height of 15 scaled by the density factors. If any of the three views is null, nothing is
     * changed.
     */
    private void updateProgressBar(long value, long total, View leftBar, View rightBar, TransTextView percentText) {
        if(leftBar != null && rightBar != null && percentText != null){
            // A zero or negative total would divide by zero or give a meaningless share. Instead,
            // the left bar gets weight 0 and the right bar weight 1, so the right bar fills the
            // row and the text reads 0%.
            if(total <= 0){
                LinearLayout.LayoutParams leftToP = new LinearLayout.LayoutParams(0, (int) (15 * AppStateHelper.getDensityScale() * AppStateHelper.densityMultiplier));
                LinearLayout.LayoutParams rightToP = new LinearLayout.LayoutParams(0, (int) (15 * AppStateHelper.getDensityScale() * AppStateHelper.densityMultiplier) ,1);
                leftBar.setLayoutParams(leftToP);
                rightBar.setLayoutParams(rightToP);
                percentText.setText("0" +"%");
                return;
            }

            // Worked example: value 250 and total 1000 give 25.0, so the left weight is 25, the
            // right weight is 75 and the text is 25%.
            double prophet = (value * 1.0 * 100 / (total * 1.0));
            // Weights are truncated separately, so they may total 99. For example, 33.7 gives left
            // 33 and right (int)66.3 = 66.
            LinearLayout.LayoutParams leftToP = new LinearLayout.LayoutParams(0, (int) (15 * AppStateHelper.getDensityScale() * AppStateHelper.densityMultiplier) ,(int)prophet);
            LinearLayout.LayoutParams rightToP = new LinearLayout.LayoutParams(0, (int) (15 * AppStateHelper.getDensityScale() * AppStateHelper.densityMultiplier) ,(int)(100 - prophet));
            leftBar.setLayoutParams(leftToP);
            rightBar.setLayoutParams(rightToP);

            // Small non-zero shares show as 1%, values just below 100 are not rounded up to 100%
            int per;
            if(prophet > 0 && prophet <= 1){
                per = 1;
            }else if(prophet > 99 && prophet < 100){
                // 99.7 truncates to 99. Exactly 100 is not in this range and takes the
                // branch below.
                per = (int)prophet;
            }else{
                // Ordinary values round half up, so 42.5 shows 43% and 0 shows 0%.
                per = (int)(prophet + 0.5);
            }

            percentText.setText(per + "%");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base createView wraps the inflated layout. Code lists and views are set up before
        // it, so both exist when the fragment appears.
        rootView = inflater.inflate(ResIds.homeIndexLayout, null);
        instance = this;
        requestType = AppStateHelper.appResources.getString(StringRes.snapshotUrl, RequestCommand.contentDlPath);
        initCodeLists();
        bindViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static handle only if it still points here, so destroying an older instance
        // does not wipe a newer one.
        if(instance == this){
            instance = null;
        }
    }

    @Override
    public void handleQuoteStruct(NamedStore store, final HashMap updatedFields) {
        if(store == null) {
            return;
        }
        String code = store.getName();
        Object tradStr;
        Map map = store.getAttributes();
        if(StringUtil.isEmpty(code) || map == null) {
            return;
        }

        // Each branch stores the parsed long right away but sets the text inside a Runnable posted
        // to mHandler, so the view is written on the handler's thread. The stored field is read
        // again when the Runnable runs, so it shows the latest value at that moment.
        if (code.equals("HSIS.SDQ") && map.containsKey("37")) {
            tradStr = "" + map.get("37");
            sdqValue = StringUtil.parseLong(tradStr.toString(), 0L);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Q values are formatted with argument 2 and appear alone. The L branches
                    // below use argument 0 and are prefixed with the secondary label string.
                    sdqText.setText((sdqValue == 0 ? " -- " + AppStateHelper.getString(StringRes.noDataSuffix) : StringUtil.formatNumber(sdqValue, 2)));
                }
            });
        }

        if (code.equals("GLOBAL.SDL") && map.containsKey("37")) {
            tradStr = "" + map.get("37");
            sdlValue = StringUtil.parseLong(tradStr.toString(), 0L);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    sdlText.setText(AppStateHelper.getString(StringRes.secondaryLabel) + (sdlValue == 0 ? " -- " + AppStateHelper.getString(StringRes.noDataSuffix) : StringUtil.formatNumber(sdlValue,0)));
                }
            });
        }

        if (code.equals("GLOBAL.HDQ") && map.containsKey("37")) {
            tradStr = "" + map.get("37");
            hdqValue = StringUtil.parseLong(tradStr.toString(), 0L);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    hdqText.setText((hdqValue == 0 ? " -- " + AppStateHelper.getString(StringRes.noDataSuffix) : StringUtil.formatNumber(hdqValue, 2)));
                }
            });
        }

        if (code.equals("GLOBAL.HDL") && map.containsKey("37")) {
            tradStr = "" + map.get("37");
            hdlValue = StringUtil.parseLong(tradStr.toString(), 0L);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    hdlText.setText(AppStateHelper.getString(StringRes.secondaryLabel) + (hdlValue == 0 ? " -- " + AppStateHelper.getString(StringRes.noDataSuffix) : StringUtil.formatNumber(hdlValue,0)));
                }
            });
        }

        if (code.equals("HSIS.ZDQ") && map.containsKey("37")) {
            tradStr = "" + map.get("37");
            zdqValue = StringUtil.parseLong(tradStr.toString(), 0L);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    zdqText.setText((zdqValue == 0 ? " -- " + AppStateHelper.getString(StringRes.noDataSuffix) : StringUtil.formatNumber(zdqValue, 2)));
                }
            });
        }

        if (code.equals("GLOBAL.ZDL") && map.containsKey("37")) {
            tradStr = "" + map.get("37");
            zdlValue = StringUtil.parseLong(tradStr.toString(), 0L);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    zdlText.setText(AppStateHelper.getString(StringRes.secondaryLabel) + (zdlValue == 0 ? " -- " + AppStateHelper.getString(StringRes.noDataSuffix) : StringUtil.formatNumber(zdlValue,0)));
                }
            });
        }

        if (code.equals("GLOBAL.KDQ") && map.containsKey("37")) {
            tradStr = "" + map.get("37");
            kdqValue = StringUtil.parseLong(tradStr.toString(), 0L);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        kdqValueText.setText((kdqValue == 0 ? " -- " + AppStateHelper.getString(StringRes.noDataSuffix) : StringUtil.formatNumber(kdqValue, 2)));
                    }
                });
        }

        if (code.equals("GLOBAL.KDL") && map.containsKey("37")) {
            tradStr = "" + map.get("37");
            kdlValue = StringUtil.parseLong(tradStr.toString(), 0L);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        kdlValueText.setText(AppStateHelper.getString(StringRes.secondaryLabel) + (kdlValue == 0 ? " -- " + AppStateHelper.getString(StringRes.noDataSuffix) : StringUtil.formatNumber(kdlValue,0)));
                    }
                });
        }
        // Set for every store that passes the early checks, even one whose code or fields matched
        // no branch.
        isNeedRefresh = true;
    }

    @Override
    public void handleUI(HashMap updatedFields) {
        // Ignores updatedFields and redraws all four bars from the stored longs, so each bar
        // reflects the latest value of both codes in its pair.
        updateAllBars();
    }

    private void updateAllBars() {
        // Each Q value is drawn as a share of its L partner, which acts as the total. For example,
        // an HD pair with an L of 0 shows the empty 0% bar.
        updateProgressBar(hdqValue, hdlValue, hdqBar, hdlBar, hdqPercentText);
        updateProgressBar(sdqValue, sdlValue, sdqPercentBar, sdlPercentBar, sdqPercentText);
        updateProgressBar(kdqValue, kdlValue, kdqBar, kdlBar, kdqPercentText);
        updateProgressBar(zdqValue, zdlValue, zdqBar, zdlBar, zdqPercentText);
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // The base handler runs first. This fragment then hides the loading indicator only for
        // this message id.
        if(msg.what==7859631){
            setLoadingVisibility(false);
        }
    }

    @Override
    public void sendRequest() {
        // The empty string and false are passed as fixed arguments. Answers come back through
        // mHandler.
        if(primaryCodes!=null && primaryCodes.size()>0){
            RequestCommand.requestRefreshWithList(requestType, primaryCodes, mHandler, "", false);
        }

        if(secondaryCodes!=null && secondaryCodes.size()>0){
            // Subscribes secondaryCodes for the fields in fieldList under this fragment's
            // commandType.
            RequestCommand.updateCodeListsAsync(secondaryCodes, fieldList, commandType);
        }
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        // updateCodeLists is called with the subscribed codes before both lists are cleared. A
        // later sendRequest then subscribes nothing until onCreateView rebuilds the lists,
        // although primaryCodes are still requested.
        if(secondaryCodes!=null && secondaryCodes.size()>0){
            RequestCommand.updateCodeLists(secondaryCodes, fieldList);
            secondaryCodes.clear();
            codes.clear();
        }
    }
}
