/*
 * Binds a list of item codes to reusable stock rows, looking each code up in a map of
 * PorDataStruct quote data and a map of Drawable icons. getView inflates a row only when none is
 * recycled and caches its subviews in a RowHolder kept as the row's tag. On every call it then
 * refills text, colours, icon and the four column headings from the current maps. setColumnMode
 * picks which quote fields fill the third and fourth value columns and which headings go above
 * them. The headings array is shared by all rows and is written onto each row as it is bound, so a
 * mode change appears once the list redraws. Tapping a row opens a quote for its code, and tapping
 * the action icon opens a chart.
 */
package app.adapters;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import app.index.DisplayMode;
import app.res.AttrRes;
import app.res.ColorRes;
import app.res.FeatureFlags;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * items is inherited from ListDataAdapter; the constructor fills it, and getView reads one code
 * string from it per position.
 */
public class ColumnStockAdapter extends ListDataAdapter {
    /**
     * Keyed by item code, with values cast to PorDataStruct; the empty map here is replaced by the
     * constructor argument.
     */
    private Map dataMap = new HashMap();
    /**
     * Keyed by item code, with values cast to Drawable; a code with no entry gets the loading bar
     * instead of an icon.
     */
    private Map iconMap = new HashMap();
    /**
     * Four column headings shared by every row; indexes 2 and 3 change with the column mode and,
     * in mode 1, again for each row as it is bound.
     */
    private String[] columnLabels = new String[4];
    private int colorRes = ColorRes.themeColor;
    /**
     * Chooses the switch branch in both setColumnMode and getView; 0 to 4 have branches, and any
     * other value leaves the headings and the third and fourth value views as they were.
     */
    private int columnMode;
    /**
     * Resolved from colorRes once in the constructor and used to reset price and change text
     * colours when a code has no data.
     */
    int defaultColor;
    /**
     * Overwritten by each bound row; index 0 is read as an int text colour, 1 as the trend
     * Drawable and 2 as an Integer visibility.
     */
    Object[] lastColors = null;
    /**
     * The tag is the RowHolder set in getView, so itemCode is whatever code that row was last
     * bound to; nothing happens without an action handler or before a code is set.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            RowHolder holder = (RowHolder) v.getTag();
            if(AppStateHelper.getActionHandler()!=null&&!TextUtils.isEmpty(holder.itemCode))
                AppStateHelper.getActionHandler().openQuote(holder.itemCode,true);
        }
    };

    /**
     * Unlike the row listener, this reads a plain code string, which getView stores as the action
     * icon's tag; isPendingLogin is set before the chart is opened.
     */
    private View.OnClickListener codeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            String code = (String) v.getTag();
            if(!TextUtils.isEmpty(code)){
                AppStateHelper.isPendingLogin = true;
                AppStateHelper.openChartActivity(AppStateHelper.hostActivity, code, "I5");
            }

        }
    };
    /**
     * The list's contents are copied into the inherited items, so later edits to the caller's list
     * are not seen, while both maps are kept by reference and later changes to them show on the
     * next redraw. Headings start as the mode 0 set.
     */
    public ColumnStockAdapter(List items, Map dataMap, Map iconMap) {
        this.items.clear();
        this.items.addAll(items);
        this.dataMap = dataMap;
        this.iconMap = iconMap;
        columnMode = 0;
        this.defaultColor = AppStateHelper.getColorById(colorRes);
        columnLabels[0] =  AppStateHelper.getString(StringRes.labelColumn1);
        columnLabels[1] = AppStateHelper.getString(StringRes.labelColumn2);
        columnLabels[2] = AppStateHelper.getString(StringRes.labelColumn3);
        columnLabels[3] =  AppStateHelper.getString(StringRes.labelColumn4);
    }

    /**
     * Only the headings change here; the values are picked in getView from columnMode, so rows
     * change on the next redraw. For example, mode 2 heads the last two columns with modeLabelA
     * and modeLabelC, and getView fills them with name and change.
     */
    public void setColumnMode(int mode) {
        this.columnMode = mode;
        switch (mode) {
            case 0:
                columnLabels[2] = AppStateHelper.getString(StringRes.labelColumn3);
                columnLabels[3] = AppStateHelper.getString(StringRes.labelColumn4);
                break;
            case 1:
                columnLabels[2] = AppStateHelper.getString(StringRes.modeLabelA);
                columnLabels[3] = AppStateHelper.getString(StringRes.modeLabelB);
                break;
            case 2:
                columnLabels[2] = AppStateHelper.getString(StringRes.modeLabelA);
                columnLabels[3] = AppStateHelper.getString(StringRes.modeLabelC);
                break;
            case 3:
                columnLabels[2] = AppStateHelper.getString(StringRes.modeLabelD);
                columnLabels[3] = AppStateHelper.getString(StringRes.labelColumn3);
                break;
            case 4:
                columnLabels[2] = AppStateHelper.getString(StringRes.labelColumn4);
                columnLabels[3] = AppStateHelper.getString(StringRes.modeLabelE);
                break;
            default:
        }
    }

    /**
     * Returns a row for the code at position: it reuses the recycled view's holder if there is
     * one, fills the icon area, then either quote data or blanks, and finally writes the headings.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder = null;
        // No recycled view: inflate the layout and look up every subview once, so later binds of
        // this view skip findViewById.
        if (convertView == null) {
            TransTextView[] labelViews = new TransTextView[4];
            TransTextView[] valueViews = new TransTextView[4];
            TransTextView[] changeViews = new TransTextView[2];

            LayoutInflater inflater = LayoutInflater.from(AppStateHelper.hostActivity);
            convertView = inflater.inflate(ResIds.rowLayout, parent, false);
            holder = new RowHolder();
            holder.rowGroup = convertView.findViewById(IdRes.idRowGroup);
            holder.codeText = (TransTextView) convertView.findViewById(IdRes.idCode);
            holder.nameText = (TransTextView) convertView.findViewById(IdRes.idName);
            holder.priceText = (TransTextView) convertView.findViewById(IdRes.idPrice);
            changeViews[0] = (TransTextView) convertView.findViewById(IdRes.idChange1);
            changeViews[1] = (TransTextView) convertView.findViewById(IdRes.idChange2);
            holder.changeViews = changeViews;
            holder.container = (LinearLayout) convertView.findViewById(IdRes.idContainer);
            holder.tradeText = (TransTextView) convertView.findViewById(IdRes.idTrade);
            holder.changeText = (TransTextView) convertView.findViewById(IdRes.idPercent);
            holder.ratioText = (TransTextView) convertView.findViewById(IdRes.idExtraText);
            holder.percentText = (TransTextView) convertView.findViewById(IdRes.idTag);
            holder.extraView = convertView.findViewById(IdRes.idExtraView);
            holder.actionIcon = (ImageView) convertView.findViewById(IdRes.idActionIcon);
            holder.loadingBar = (ProgressBar) convertView.findViewById(IdRes.idLoading);

            // Reads the theme text colour from the host activity; only index 0 is read, and the
            // array is recycled straight after.
            TypedArray typedArray = AppStateHelper.hostActivity.obtainStyledAttributes(new int[]{
                    AttrRes.textColorAttr,
                    AttrRes.textColorAttr,
            });
            int fallbackGreen = 0xFF00;
            // If the theme does not resolve the attribute, getColor returns fallbackGreen.
            int defaultTextColor = typedArray.getColor(0, fallbackGreen);
            typedArray.recycle();

            // Set only at inflation; binding never changes changeText's colour.
            holder.changeText.setTextColor(defaultTextColor);

            holder.trendIcon = (ImageView) convertView.findViewById(IdRes.idTrend);
            labelViews[0] = (TransTextView) convertView.findViewById(IdRes.idLabel1);
            labelViews[1] = (TransTextView) convertView.findViewById(IdRes.idLabel2);
            labelViews[2] = (TransTextView) convertView.findViewById(IdRes.idLabel3);
            labelViews[3] = (TransTextView) convertView.findViewById(IdRes.idLabel4);
            holder.labelViews = labelViews;
            valueViews[0] = (TransTextView) convertView.findViewById(IdRes.idValue1);
            valueViews[1] = (TransTextView) convertView.findViewById(IdRes.idValue2);
            valueViews[2] = (TransTextView) convertView.findViewById(IdRes.idValue3);
            valueViews[3] = (TransTextView) convertView.findViewById(IdRes.idValue4);
            holder.valueViews = valueViews;
            // Listeners are attached once per inflated view; they read the tag and holder, which
            // each bind updates, so a recycled row acts on its current code.
            holder.actionIcon.setOnClickListener(codeClickListener);
            convertView.setOnClickListener(rowClickListener);
            convertView.setTag(holder);
        } else {
            // Recycled view: every field below must be overwritten or reset on each bind, or data
            // from the code it showed before would remain.
            holder = (RowHolder) convertView.getTag();
        }
        // the icon row is only shown in display mode 1
        holder.rowGroup.setVisibility(DisplayMode.mode == 1 ? View.VISIBLE : View.GONE);

        // Items must hold code strings; the same code keys both maps.
        String code = (String) items.get(position);
        // Icon handling runs only when the row group is visible, i.e. display mode 1; otherwise
        // the icon and loading bar keep their earlier state.
        if (holder.rowGroup.getVisibility() == View.VISIBLE) {
            if (iconMap.containsKey(code)) {
                holder.actionIcon.setVisibility(View.VISIBLE);
                holder.loadingBar.setVisibility(View.GONE);
                holder.actionIcon.setImageDrawable((Drawable)iconMap.get(code));
            } else {
                // With the flag off, the loading bar's visibility is not touched here.
                if (FeatureFlags.isLoadingEnabled())
                    holder.loadingBar.setVisibility(View.VISIBLE);
                holder.actionIcon.setVisibility(View.GONE);
                holder.actionIcon.setImageDrawable(null);
            }
        }
        // Stored on both the holder and the icon tag so the two click listeners each find the
        // bound code.
        holder.itemCode = code;
        holder.actionIcon.setTag(code);

        // A missing key and a null value both give null and lead to the blanking branch.
        PorDataStruct porData = dataMap.get(code) == null ? null : (PorDataStruct) dataMap.get(code);

        if (porData != null) {
            // The three helpers fill the status, option and promo views; hideEmptyViews4 is called
            // after them with those same views.
            AppStateHelper.applyCountText(holder.percentText, porData.getStockStatus(),false);
            AppStateHelper.buildRowViewsOption(porData,holder.container,false);
            AppStateHelper.applyPromoText(porData.getPromoInfo(), holder.ratioText);
            AppStateHelper.applyStatusText(true,porData.getStockStatus(),holder.tradeText,true);
            AppStateHelper.hideEmptyViews4(holder.ratioText,holder.container,holder.tradeText,holder.percentText);
            holder.codeText.setText(MarketDataUtils.getSymbolCode(porData.getCode()));
            holder.nameText.setText(porData.getName());

            // Shows the nominal price, with getPrevClose passed to defaultIfEmpty as the default.
            holder.priceText.setText(MarketDataUtils.defaultIfEmpty(porData.getNominal(), porData.getPrevClose()));
            AppStateHelper.setViewSize(holder.trendIcon,15,14);

            // changeText shows day high and day low combined by joinNames.
            holder.changeText.setText(AppStateHelper.joinNames(porData.getDayHigh(), porData.getDayLow()));
            holder.changeViews[0].setText(porData.getChg());
            holder.changeViews[1].setText(porData.getChgPercent());

            // Columns 1 and 2 always show turnover and volume; columns 3 and 4 depend on
            // columnMode: 0 PE ratio and yield, 1 name and change percent, 2 name and change, 3 PE
            // ratio in both, 4 yield and PE ratio.
            holder.valueViews[0].setText(porData.getTurnover());
            holder.valueViews[1].setText(porData.getVolume());
            switch (columnMode) {
                case 0:
                    holder.valueViews[2].setText(porData.getPeRatio());
                    holder.valueViews[3].setText(porData.getYield());
                    break;
                case 1:
                    // Mode 1 rewrites the shared headings for each row according to whether its
                    // code is high risk; the heading loop below then writes them onto this row, so
                    // each row's headings follow its own code, replacing what setColumnMode set.
                    if (DataLoadScreen.isHighRiskCode(code)) {
                        columnLabels[2] =  AppStateHelper.getString(StringRes.riskLabelA);
                        columnLabels[3] = AppStateHelper.getString(StringRes.riskLabelB);
                    } else {
                        columnLabels[2] =  AppStateHelper.getString(StringRes.modeLabelA);
                        columnLabels[3] =  AppStateHelper.getString(StringRes.modeLabelB);
                    }
                    holder.valueViews[2].setText(porData.getName());
                    holder.valueViews[3].setText(porData.getChgPercent());
                    break;
                case 2:
                    holder.valueViews[2].setText(porData.getName());
                    holder.valueViews[3].setText(porData.getChg());
                    break;
                case 3:
                    holder.valueViews[2].setText(porData.getPeRatio());
                    holder.valueViews[3].setText(porData.getPeRatio());
                    break;
                case 4:
                    holder.valueViews[2].setText(porData.getYield());
                    holder.valueViews[3].setText(porData.getPeRatio());
                    break;
            }
            // Colours come from the change value; if the helper returns null, the price colour,
            // change colours and trend icon keep whatever the view held before.
            lastColors = AppStateHelper.buildChangeColors(AppStateHelper.appContext,porData.getChg());
            if (lastColors != null) {
                holder.priceText.setTextColor((int)lastColors[0]);

                holder.changeViews[0].setTextColor((int)lastColors[0]);
                holder.changeViews[1].setTextColor((int)lastColors[0]);

                holder.trendIcon.setImageDrawable((Drawable)lastColors[1]);
                holder.trendIcon.setVisibility((Integer)lastColors[2]);
            }
        } else {
            // No data for this code: blank every text, empty the option container, restore
            // defaultColor and hide the trend icon so a recycled row shows nothing of its previous
            // code.
            holder.codeText.setText("");
            holder.nameText.setText("");
            holder.priceText.setText("");
            holder.changeText.setText("");
            holder.tradeText.setText("");
            holder.ratioText.setText("");
            holder.percentText.setText("");
            holder.container.removeAllViews();
            holder.priceText.setTextColor(defaultColor);
            holder.trendIcon.setVisibility(View.GONE);
            for (TransTextView changeText : holder.changeViews){
                changeText.setTextColor(defaultColor);
                changeText.setText("");
            }
            for (TransTextView valueText : holder.valueViews)
                valueText.setText("");
        }
        // Runs for every bind in both branches, after the switch so mode 1's per-row headings
        // apply; labelViews must have at least as many entries as columnLabels.
        int len = columnLabels.length;
        for (int i = 0; i < len; ++i) {
            holder.labelViews[i].setText(columnLabels[i]);
        }
        return convertView;
    }

    /**
     * Subview references for one inflated row plus the code it currently shows; one instance lives
     * in each row's tag.
     */
    class RowHolder {
        View rowGroup;
        TransTextView codeText;
        TransTextView nameText;
        TransTextView priceText;
        TransTextView[] changeViews;
        LinearLayout container;
        TransTextView tradeText;
        TransTextView changeText;
        TransTextView ratioText;
        TransTextView percentText;
        View extraView;
        ImageView actionIcon;
        ProgressBar loadingBar;
        TransTextView[] labelViews;
        TransTextView[] valueViews;
        ImageView trendIcon;

        String itemCode;
    }
}
