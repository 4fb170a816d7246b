/*
 * Binds one row per stock code in the inherited items list. Each row's figures come from a
 * code-to-PorDataStruct map and its chart image from a code-to-Drawable map, and both maps are
 * held by reference so the caller can update them and refresh. Each bind writes the code into the
 * holder and the chart icon's tag, and the two click listeners read it back to open a quote or a
 * chart. The mode set through setMode picks the fourth header label, the chart type sent on a
 * chart tap, the nominal fallback and the flag given to applyStatusText. A code with no struct
 * gets a blanked row.
 */
package app.adapters;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;

import app.res.AttrRes;
import app.res.ColorRes;
import app.res.FeatureFlags;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;
import app.stockdetail.QuoteFieldMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockListAdapter extends ListDataAdapter {
    /**
     * Code to PorDataStruct; the constructor replaces it with the caller's map without copying.
     */
    private Map structMap = new HashMap();
    /**
     * Defaults to 0; only modes 0, 1 and 2 have their own branches below.
     */
    private int mode;
    /**
     * Code to chart Drawable; when the chart row is visible, a code with no entry shows no chart
     * icon.
     */
    private Map imageMap = new HashMap();
    private View.OnClickListener codeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the code written at bind time, so a recycled icon opens the code it
            // currently shows.
            String code = (String) v.getTag();
            if (!TextUtils.isEmpty(code)) {
                // isPendingLogin is set before the chart activity opens; modes 1 and 2 request
                // "I5" and all others "I5A".
                AppStateHelper.isPendingLogin = true;
                AppStateHelper.openChartActivity(AppStateHelper.hostActivity, code,
                        mode == 1 || mode == 2 ? "I5" : "I5A");
            }
        }
    };
    /**
     * Used once, in the constructor, to resolve emptyColor.
     */
    private int colorId = ColorRes.defaultTextColor;
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row's tag is its holder, whose code is refreshed on each bind.
            StockViewHolder holder = (StockViewHolder) v.getTag();
            // Nothing happens when no action handler is registered or the row has no code.
            if (AppStateHelper.getActionHandler() == null || TextUtils.isEmpty(holder.code)) {
                return;
            }
            AppStateHelper.getActionHandler().openQuote(holder.code, true);
        }
    };
    /**
     * Column labels are read only when a row is inflated, so a label changed by setMode reaches
     * only rows inflated afterwards.
     */
    private String[] headers = new String[4];

    /**
     * Holds the result of the latest buildChangeColors call, shared by all rows and overwritten on
     * each bind: index 0 is cast to a text color, index 1 to the trend Drawable and index 2 to a
     * visibility value.
     */
    Object[] lastColors = null;
    /**
     * Text color given to the nominal and change texts on rows with no struct.
     */
    int emptyColor;

    public StockListAdapter(List stocks, Map structs, Map images) {
        this.items.clear();
        // Elements are copied into the inherited Vector; stocks must hold String codes because
        // getView casts each item to String.
        this.items.addAll(stocks);
        this.structMap = structs;
        this.imageMap = images;
        this.emptyColor = AppStateHelper.appResources.getColor(colorId);
        // The fourth label starts as columnHeader4, the same value setMode(0) writes.
        this.headers[0] = AppStateHelper.getString(StringRes.columnHeader1);
        this.headers[1] = AppStateHelper.getString(StringRes.columnHeader2);
        this.headers[2] = AppStateHelper.getString(StringRes.columnHeader3);
        this.headers[3] = AppStateHelper.getString(StringRes.columnHeader4);
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Modes 1 and 2 share the alternate fourth label; any other value changes mode but keeps
        // the current label.
        switch (mode) {
            case 1:
                this.headers[3] = AppStateHelper.getString(StringRes.columnHeader4Alt);
                break;
            case 2:
                this.headers[3] = AppStateHelper.getString(StringRes.columnHeader4Alt);
                break;
            case 0:
                this.headers[3] = AppStateHelper.getString(StringRes.columnHeader4);
                break;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StockViewHolder holder;
        if (convertView == null) {
            // Inflation happens only for a new row, and everything up to setTag is one-time setup
            // for this view.
            convertView = LayoutInflater.from(AppStateHelper.hostActivity).inflate(ResIds.stockListRow, parent, false);
            holder = new StockViewHolder();
            holder.title = (TextView) convertView.findViewById(IdRes.titleView);
            holder.row = convertView.findViewById(IdRes.chartRow);
            holder.codeText = (TransTextView) convertView.findViewById(IdRes.codeText);
            holder.nameText = (TransTextView) convertView.findViewById(IdRes.nameText);
            holder.nominalText = (TransTextView) convertView.findViewById(IdRes.nominalText);
            TransTextView[] changeTextViews = new TransTextView[2];
            changeTextViews[0] = (TransTextView) convertView.findViewById(IdRes.changeText);
            changeTextViews[1] = (TransTextView) convertView.findViewById(IdRes.changePercentText);
            holder.changeTexts = changeTextViews;
            holder.container = (LinearLayout) convertView.findViewById(IdRes.tagContainer);
            holder.extraText = (TransTextView) convertView.findViewById(IdRes.extraText);
            holder.valueText = (TransTextView) convertView.findViewById(IdRes.valueText);
            holder.turnoverText = (TransTextView) convertView.findViewById(IdRes.promoText);
            holder.lastText = (TransTextView) convertView.findViewById(IdRes.countText);
            holder.trendIcon = (ImageView) convertView.findViewById(IdRes.trendIcon);
            holder.divider = convertView.findViewById(IdRes.divider);
            holder.chartIcon = (ImageView) convertView.findViewById(IdRes.chartIcon);
            holder.loadingBar = (ProgressBar) convertView.findViewById(IdRes.loadingBar);
            TransTextView[] priceTextViews = new TransTextView[4];
            priceTextViews[0] = (TransTextView) convertView.findViewById(IdRes.headerText1);
            priceTextViews[1] = (TransTextView) convertView.findViewById(IdRes.headerText2);
            priceTextViews[2] = (TransTextView) convertView.findViewById(IdRes.headerText3);
            priceTextViews[3] = (TransTextView) convertView.findViewById(IdRes.headerText4);
            holder.priceTexts = priceTextViews;
            TransTextView[] detailTextViews = new TransTextView[4];
            detailTextViews[0] = (TransTextView) convertView.findViewById(IdRes.detailText1);
            detailTextViews[1] = (TransTextView) convertView.findViewById(IdRes.detailText2);
            detailTextViews[2] = (TransTextView) convertView.findViewById(IdRes.detailText3);
            detailTextViews[3] = (TransTextView) convertView.findViewById(IdRes.detailText4);
            holder.detailTexts = detailTextViews;
            int[] attrs = new int[]{AttrRes.quoteTextColor, AttrRes.quoteSubTextColor};
            TypedArray ta = AppStateHelper.hostActivity.obtainStyledAttributes(attrs);
            // Each of the four header views gets the label at its index, taken from headers as
            // they are at this moment.
            int len = holder.priceTexts.length;
            for (int i = 0; i < len; i++) {
                holder.priceTexts[i].setText(this.headers[i]);
            }
            // Code and name use the theme's quoteTextColor, or white if it is missing; the
            // TypedArray is recycled right after.
            holder.codeText.setTextColor(ta.getColor(0, Color.WHITE));
            holder.nameText.setTextColor(ta.getColor(0, Color.WHITE));
            ta.recycle();
            // Listeners are attached once and read the tags, which each bind updates.
            holder.chartIcon.setOnClickListener(this.codeClick);
            convertView.setOnClickListener(this.itemClick);
            convertView.setTag(holder);
        } else {
            holder = (StockViewHolder) convertView.getTag();
        }

        // Chart row visibility follows the global QuoteFieldMapper.mode on every bind, and the
        // trend icon starts hidden so that only the change-color step can show it.
        holder.row.setVisibility(QuoteFieldMapper.mode == 1 ? View.VISIBLE : View.GONE);
        holder.trendIcon.setVisibility(View.GONE);
        String code = (String) this.items.get(position);
        if (holder.row.getVisibility() == View.VISIBLE) {
            // The loading bar appears only when FeatureFlags.isLoadingEnabled is true, and the
            // icon's drawable is cleared so a recycled row does not keep another code's chart.
            if (this.imageMap.containsKey(code)) {
                holder.chartIcon.setVisibility(View.VISIBLE);
                holder.loadingBar.setVisibility(View.GONE);
                holder.chartIcon.setImageDrawable((Drawable) this.imageMap.get(code));
            } else {
                if (FeatureFlags.isLoadingEnabled()) {
                    holder.loadingBar.setVisibility(View.VISIBLE);
                }
                holder.chartIcon.setVisibility(View.GONE);
                holder.chartIcon.setImageDrawable(null);
            }
        }

        // Refreshed on every bind so both click listeners act on the code now shown.
        holder.code = code;
        holder.chartIcon.setTag(code);
        PorDataStruct porDataStruct = null;
        if (this.structMap.get(code) != null) {
            porDataStruct = (PorDataStruct) this.structMap.get(code);
        }

        // With a struct, its fields fill every view in the row.
        if (porDataStruct != null) {
            AppStateHelper.applyCountText(holder.lastText, porDataStruct.getStockStatus(), false);
            AppStateHelper.buildRowViewsOption(porDataStruct, holder.container, false);
            AppStateHelper.applyPromoText(porDataStruct.getPromoInfo(), holder.turnoverText);
            if (this.mode == 1 || this.mode == 2) {
                AppStateHelper.applyStatusText(true, porDataStruct.getNamePrefix(), holder.extraText, true);
            } else {
                AppStateHelper.applyStatusText(false, porDataStruct.getNamePrefix(), holder.extraText, true);
            }
            // Runs after the four views it receives have been filled.
            AppStateHelper.hideEmptyViews4(holder.turnoverText, holder.container, holder.extraText, holder.lastText);
            String codeText = MarketDataUtils.getSymbolCode(porDataStruct.getCode());
            holder.codeText.setText(codeText);
            // A space joins prefix and name only when checkLan(2) is true and the prefix is
            // non-empty; for example, prefix "A" and name "B" give "A B" then and "AB" otherwise.
            String nameText = !SettingHelper.checkLan(2) || TextUtils.isEmpty(porDataStruct.getNamePrefix())
                    ? porDataStruct.getNamePrefix() + porDataStruct.getName()
                    : porDataStruct.getNamePrefix() + " " + porDataStruct.getName();
            holder.nameText.setText(nameText);
            // Modes 1 and 2 fall back to getPrevClose through defaultIfEmpty.
            String nominalText = this.mode == 1 || this.mode == 2
                    ? MarketDataUtils.defaultIfEmpty(porDataStruct.getNominal(), porDataStruct.getPrevClose())
                    : porDataStruct.getNominal();
            holder.nominalText.setText(nominalText);
            AppStateHelper.setViewSize(holder.trendIcon, 15, 14);
            // Day high and low are combined by joinNames into one text.
            String valueText = AppStateHelper.joinNames(porDataStruct.getDayHigh(), porDataStruct.getDayLow());
            holder.valueText.setText(valueText);
            holder.changeTexts[0].setText(porDataStruct.getChg());
            holder.changeTexts[1].setText(porDataStruct.getChgPercent());
            holder.detailTexts[0].setText(porDataStruct.getTurnover());
            holder.detailTexts[1].setText(porDataStruct.getVolume());

            // Modes 0, 1 and 2 show getPeRatio and getYield. Other modes leave the recycled row's
            // texts.
            switch (this.mode) {
                case 1:
                    holder.detailTexts[2].setText(porDataStruct.getPeRatio());
                    holder.detailTexts[3].setText(porDataStruct.getYield());
                    break;
                case 2:
                    holder.detailTexts[2].setText(porDataStruct.getPeRatio());
                    holder.detailTexts[3].setText(porDataStruct.getYield());
                    break;
                case 0:
                    holder.detailTexts[2].setText(porDataStruct.getPeRatio());
                    holder.detailTexts[3].setText(porDataStruct.getYield());
                    break;
            }

            // Recomputed from the change text on each bind; when it returns null, the colors and
            // trend icon are left as they were.
            this.lastColors = AppStateHelper.buildChangeColors(AppStateHelper.appContext, porDataStruct.getChg());
            if (this.lastColors != null) {
                holder.nominalText.setTextColor((int) this.lastColors[0]);
                holder.changeTexts[0].setTextColor((int) this.lastColors[0]);
                holder.changeTexts[1].setTextColor((int) this.lastColors[0]);
                holder.trendIcon.setImageDrawable((Drawable) this.lastColors[1]);
                holder.trendIcon.setVisibility((int) this.lastColors[2]);
            }
            // Runs after the color step, so whatever it sets on trendIcon is applied last.
            QuoteFieldMapper.setUpDownImage(porDataStruct.getUpDown(), holder.trendIcon);

            // A "P" status flag wins and sets a fixed color. Otherwise the type tag picks the
            // background (getStockStatus in every mode).
            if (!StringUtil.isEmptyString(porDataStruct.getStatusFlag()) && "P".equals(porDataStruct.getStatusFlag())) {
                holder.title.setBackgroundColor(0xFF9199EA);
            } else {
                String farewellTag;
                if (this.mode == 2) {
                    farewellTag = porDataStruct.getStockStatus();
                } else {
                    farewellTag = porDataStruct.getStockStatus();
                }

                // A null status matches neither letter and takes the plain row background.
                if ("C".equals(farewellTag)) {
                    holder.title.setBackgroundResource(ColorRes.typeCBackground);
                } else if ("E".equals(farewellTag)) {
                    holder.title.setBackgroundResource(ColorRes.typeEBackground);
                } else {
                    holder.title.setBackgroundResource(ColorRes.rowBackground);
                }
            }
        } else {
            // Blanks texts, change colors and tags. The title background and chart icon keep the
            // recycled view's state.
            holder.codeText.setText("");
            holder.nameText.setText("");
            holder.nominalText.setText("");
            holder.valueText.setText("");
            holder.extraText.setText("");
            holder.turnoverText.setText("");
            holder.lastText.setText("");
            // Removes the option views that buildRowViewsOption added for a previous code.
            holder.container.removeAllViews();
            holder.nominalText.setTextColor(this.emptyColor);
            holder.trendIcon.setVisibility(View.GONE);
            for (TransTextView tv : holder.changeTexts) {
                tv.setTextColor(this.emptyColor);
                tv.setText("");
            }
            for (TransTextView tv : holder.detailTexts) {
                tv.setText("");
            }
        }
        return convertView;
    }

    /**
     * Views are looked up once at inflation, while code is rewritten on each bind.
     */
    class StockViewHolder {
        LinearLayout container;
        ImageView chartIcon;
        View divider;
        TransTextView[] changeTexts;
        TransTextView codeText;
        TransTextView extraText;
        TransTextView lastText;
        TransTextView[] priceTexts;
        TransTextView nameText;
        TextView title;
        TransTextView nominalText;
        View row;
        TransTextView[] detailTexts;
        TransTextView valueText;
        TransTextView turnoverText;
        ProgressBar loadingBar;
        ImageView trendIcon;
        String code;
    }
}
