/*
 * Shows item codes in groups under pinned section headers, using the same row layout and row
 * binding as the flat stock list. setGroups copies in a list of groups, each a List of code
 * strings, and getGroupCount and getChildCount size the sections from it. getHeaderView titles
 * each section from headerLabels by group index. getChildView looks the code up in shared data and
 * icon maps and fills a recycled or newly inflated row. Unlike the flat list, the four column
 * headings and value fields are fixed. Tapping a row opens a quote, and tapping the icon opens a
 * chart.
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
import android.widget.TextView;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderAdapter;
import com.talrotia.library.external.struct.PorDataStruct;

import app.index.DisplayMode;
import app.res.AttrRes;
import app.res.ColorRes;
import app.res.FeatureFlags;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PinnedStockAdapter extends PinnedHeaderAdapter {
    /**
     * Keyed by code, values cast to PorDataStruct; replaced by the constructor's map.
     */
    private Map dataMap = new HashMap();
    /**
     * Each element is a List of code strings for one section; indexed by group position, then
     * child position.
     */
    private List groups = new ArrayList();
    private LayoutInflater inflater;
    /**
     * Null until setHeaderLabels is called; indexed by group position in getHeaderView.
     */
    private String[]  headerLabels;
    /**
     * Fixed at construction and written onto every child row as it is bound.
     */
    private String[]  columnLabels;
    private Map iconMap = new HashMap();
    private int themeColorRes = ColorRes.themeColor;
    /**
     * Resolved once from themeColorRes; used to reset text colours on rows with no data.
     */
    int defaultTextColor;
    /**
     * Overwritten by each bound row; index 0 is an int colour, 1 the trend Drawable, 2 the
     * visibility.
     */
    Object[] lastColors = null;

    /**
     * Reads the RowHolder tag set in getChildView; does nothing without an action handler or a
     * bound code.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            RowHolder holder = (RowHolder) v.getTag();
            if(AppStateHelper.getActionHandler()!=null&&!TextUtils.isEmpty(holder.itemCode))
                AppStateHelper.getActionHandler().openQuote(holder.itemCode,true);
        }
    };

    /**
     * The tag is the code string set on the action icon during binding.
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
     * Both maps are kept by reference, so later changes show on redraw. The inflater passed in is
     * used only for headers; rows build their own from the host activity.
     */
    public PinnedStockAdapter(Map dataMap, Map iconMap,
                              LayoutInflater inflater) {
        this.dataMap = dataMap;
        this.iconMap = iconMap;
        this.inflater = inflater;
        this.defaultTextColor = AppStateHelper.getColorById(themeColorRes);
        columnLabels = new String[] { AppStateHelper.appResources.getString(StringRes.labelColumn1),
                AppStateHelper.appResources.getString(StringRes.labelColumn2),
                AppStateHelper.appResources.getString(StringRes.labelColumn3),
                AppStateHelper.appResources.getString(StringRes.labelColumn4)};
    }


    /**
     * Builds a new header each time without using convertView; the title stays as the layout has
     * it when no labels are set, and labels must have an entry for every group index shown.
     */
    @Override
    public View getHeaderView(int groupPosition, View convertView, ViewGroup parent) {
        HeaderHolder holder = new HeaderHolder();
        convertView = inflater.inflate(ResIds.headerLayout, parent, false);
        holder.titleText = (TextView) convertView.findViewById(IdRes.headerTitle);
        AppStateHelper.setTextSizeScaled(holder.titleText,15);
        if (headerLabels != null)
            holder.titleText.setText(headerLabels[groupPosition]);
        return convertView;
    }

    /**
     * A position past the last group returns -1 instead of throwing; e.g. with groups of sizes 3
     * and 5, position 1 gives 5 and position 2 gives -1.
     */
    @Override
    public int getChildCount(int groupPosition) {
        return groupPosition >= groups.size() ? -1 : ((List) groups.get(groupPosition)).size();
    }

    /**
     * Rows are resolved straight from groups in getChildView, so no child object is returned.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) { return null; }

    /**
     * The id is only the position inside the group, so the same id appears in every group.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) { return childPosition; }

    @Override
    public View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        // Inflation and subview lookup mirror the flat list; the holder is stored as the tag and
        // reused when the view is recycled.
        RowHolder holder = null;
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
            holder.percentText = (TransTextView) convertView.findViewById(IdRes.idPercent);
            holder.extraText = (TransTextView) convertView.findViewById(IdRes.idExtraText);
            holder.tagText = (TransTextView) convertView.findViewById(IdRes.idTag);
            holder.extraView = convertView.findViewById(IdRes.idExtraView);
            holder.actionIcon = (ImageView) convertView.findViewById(IdRes.idActionIcon);
            holder.loadingBar = (ProgressBar) convertView.findViewById(IdRes.idLoading);

            // Only index 0 is read; if the theme does not resolve the attribute, fallbackGreen is
            // used, and the array is recycled straight after.
            TypedArray typedArray = AppStateHelper.hostActivity.obtainStyledAttributes(new int[]{
                    AttrRes.textColorAttr,
                    AttrRes.textColorAttr,
            });
            int fallbackGreen = 0xFF00;
            int defaultTextColor = typedArray.getColor(0, fallbackGreen);
            typedArray.recycle();

            // Set only at inflation; binding never changes percentText's colour.
            holder.percentText.setTextColor(defaultTextColor);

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
            // Listeners are attached once; they read the tag and holder, which each bind updates.
            holder.actionIcon.setOnClickListener(codeClickListener);
            convertView.setOnClickListener(rowClickListener);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        // Headings are written first on every bind; since they are fixed, order does not matter
        // here.
        String code = null;
        int len = columnLabels.length;
        for (int i = 0; i < len; ++i) {
            holder.labelViews[i].setText(columnLabels[i]);
        }
        // the icon row is only shown in display mode 1
        holder.rowGroup.setVisibility(DisplayMode.mode == 1 ? View.VISIBLE : View.GONE);

        // Casts the group to a List and the child to a String; positions out of range throw.
        code = (String) ((List) groups.get(groupPosition)).get(childPosition);
        // Icon handling runs only when the row group is visible; with the loading flag off, the
        // loading bar is not touched.
        if (holder.rowGroup.getVisibility() == View.VISIBLE) {
            if (iconMap.containsKey(code)) {
                holder.actionIcon.setVisibility(View.VISIBLE);
                holder.loadingBar.setVisibility(View.GONE);
                holder.actionIcon.setImageDrawable((Drawable)iconMap.get(code));
            } else {
                if (FeatureFlags.isLoadingEnabled())
                    holder.loadingBar.setVisibility(View.VISIBLE);
                holder.actionIcon.setVisibility(View.GONE);
                holder.actionIcon.setImageDrawable(null);
            }
        }

        // Stored on the holder and the icon tag so both listeners act on the bound code.
        holder.itemCode = code;
        holder.actionIcon.setTag(code);
        // A missing key and a null value both lead to the blanking branch.
        PorDataStruct porData = dataMap.get(code) == null ? null : (PorDataStruct) dataMap.get(code);

        if (porData != null) {
            // Status, option and promo views are filled first, then passed with the trade view to
            // hideEmptyViews4.
            AppStateHelper.applyCountText(holder.tagText, porData.getStockStatus(), false);
            AppStateHelper.buildRowViewsOption(porData, holder.container, false);

            AppStateHelper.applyPromoText(porData.getPromoInfo(),holder.extraText );

            AppStateHelper.applyStatusText(true,porData.getStockStatus(),holder.tradeText,true);

            AppStateHelper.hideEmptyViews4(holder.extraText,holder.container,holder.tradeText,holder.tagText);

            holder.codeText.setText(MarketDataUtils.getSymbolCode(porData.getCode()));
            holder.nameText.setText(porData.getName());

            // Nominal price, with getPrevClose passed to defaultIfEmpty as the default.
            holder.priceText.setText(MarketDataUtils.defaultIfEmpty(porData.getNominal(), porData.getPrevClose()));
            AppStateHelper.setViewSize(holder.trendIcon,15,14);
            // percentText here is the idPercent view, showing day high and low joined by
            // joinNames.
            holder.percentText.setText(AppStateHelper.joinNames(porData.getDayHigh(), porData.getDayLow()));

            holder.changeViews[0].setText(porData.getChg());
            holder.changeViews[1].setText(porData.getChgPercent());

            holder.valueViews[0].setText(porData.getTurnover());
            holder.valueViews[1].setText(porData.getVolume());

            // Columns 3 and 4 always show PE ratio and yield, matching the fixed headings.
            holder.valueViews[2].setText(porData.getPeRatio());
            holder.valueViews[3].setText(porData.getYield());

            // If the helper returns null, price and change colours and the trend icon keep their
            // previous state.
            lastColors = AppStateHelper.buildChangeColors(AppStateHelper.appContext,porData.getChg());
            if (lastColors != null) {
                holder.priceText.setTextColor((int)lastColors[0]);

                holder.changeViews[0].setTextColor((int)lastColors[0]);
                holder.changeViews[1].setTextColor((int)lastColors[0]);

                holder.trendIcon.setImageDrawable((Drawable)lastColors[1]);
                holder.trendIcon.setVisibility((int)lastColors[2]);
            }
        } else {
            // No data: blank all texts, empty the container, restore defaultTextColor and hide the
            // trend icon so nothing of a previous code remains.
            holder.codeText.setText("");
            holder.nameText.setText("");
            holder.priceText.setText("");
            holder.percentText.setText("");
            holder.tradeText.setText("");
            holder.extraText.setText("");
            holder.tagText.setText("");
            holder.container.removeAllViews();
            holder.priceText.setTextColor(defaultTextColor);
            holder.trendIcon.setVisibility(View.GONE);
            for (TransTextView changeText : holder.changeViews){
                changeText.setTextColor(defaultTextColor);
                changeText.setText("");
            }
            for (TransTextView valueText : holder.valueViews)
                valueText.setText("");
        }
        return convertView;
    }

    @Override
    public int getGroupCount() {
        // groups is created at construction and only cleared or added to, so this is its size.
        return groups == null ? 0 : groups.size();
    }

    /**
     * Copies the outer list, so replacing the caller's list later has no effect, but each inner
     * group list is shared. Call notifyDataSetChanged afterwards for the list to redraw.
     */
    public void setGroups(List list) {
        groups.clear();
        groups.addAll(list);
    }

    /**
     * Stored by reference; it needs an entry for every group index that gets a header.
     */
    public void setHeaderLabels(String[] labels) {
        headerLabels = labels;
    }

    /**
     * Holds the title view of one header built in getHeaderView.
     */
    class HeaderHolder {
        TextView titleText;
    }

    /**
     * Same fields as the flat list's holder, but here percentText is the idPercent view, extraText
     * the idExtraText view and tagText the idTag view.
     */
    class RowHolder {
        View rowGroup;
        TransTextView codeText;
        TransTextView nameText;
        TransTextView priceText;
        TransTextView[] changeViews;
        LinearLayout container;
        TransTextView tradeText;
        TransTextView percentText;
        TransTextView extraText;
        TransTextView tagText;
        View extraView;
        ImageView actionIcon;
        ProgressBar loadingBar;
        TransTextView[] labelViews;
        TransTextView[] valueViews;
        ImageView trendIcon;

        String itemCode;
    }
}
