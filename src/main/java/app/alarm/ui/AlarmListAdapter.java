/*
 * Binds alert rows (OrderInfo) to list items in one of two modes, chosen by constructor. The first
 * constructor takes time and date formats, and each row shows the alert's time and date with an
 * arrow. The second takes showDelete and a callback, and each row shows a delete button that calls
 * AlertManager.deleteAlert. Every row shows the symbol code, the alert type's label from
 * stockNames, the alert value, and extra text looked up by code in extraValues. extraValues starts
 * as AlertManager.quoteCache and is replaced through setExtraValues. A separate selected list
 * marks rows as activated.
 */
package app.alarm.ui;

import app.res.AttrRes;
import app.res.IdRes;
import app.res.ResIds;
import app.order.OrderInfo;

import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmListAdapter extends BaseAdapter {
    /**
     * The adapter's own list: constructors and setItems copy into it, so a caller's list is never
     * held directly.
     */
    private List items = new ArrayList();
    HashMap stockNames;
    Map extraValues;
    SimpleDateFormat dateFormat;
    SimpleDateFormat timeFormat;
    private boolean showDelete = false;
    /**
     * Read from the theme's alarmTextColor. If the theme lacks it, the fallback is -1, which is
     * opaque white.
     */
    private int textColor;
    private AlarmCallback listener;

    public AlarmListAdapter(List datas, HashMap stockNames, SimpleDateFormat timeFormat, SimpleDateFormat dateFormat) {
        this.items.addAll(datas);
        this.stockNames = stockNames;
        this.dateFormat = dateFormat;
        this.timeFormat = timeFormat;
        extraValues = AlertManager.quoteCache;
        int[] attrs = new int[]{AttrRes.alarmTextColor};
        TypedArray ta = AppStateHelper.hostActivity.obtainStyledAttributes(attrs);
        textColor = ta.getColor(0, -1);
        // Releases the TypedArray once the single color has been read.
        ta.recycle();
    }

    /**
     * timeFormat and dateFormat stay null here, so getView's date branch needs showDelete to be
     * true with this constructor.
     */
    public AlarmListAdapter(List datas, HashMap stockNames, boolean showDelete, AlarmCallback listener) {
        this.items.addAll(datas);
        this.stockNames = stockNames;
        this.showDelete = showDelete;
        this.listener = listener;
        extraValues = AlertManager.quoteCache;
        int[] attrs = new int[]{AttrRes.alarmTextColor};
        TypedArray ta = AppStateHelper.hostActivity.obtainStyledAttributes(attrs);
        textColor = ta.getColor(0, -1);
        ta.recycle();
    }

    public void removeItem(int pos) {
        // Out-of-range positions are ignored rather than throwing. For example, pos 5 on a
        // five-item list does nothing.
        if (pos >= 0 && items != null && items.size() > pos) {
            items.remove(pos);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the internal list itself, not a copy; a caller that changes it must also trigger a
     * redraw.
     */
    public List getItems() {
        return items;
    }

    public void setItems(List input) {
        this.items.clear();
        this.items.addAll(input);
        notifyDataSetChanged();
    }

    private final List selectedItems = new ArrayList();

    /**
     * The alerts the user picked (TabbedChartFragment copies them between the monitor list and
     * its expanded chart list). Selected rows are drawn activated.
     */
    public List getSelectedItems() {
        return selectedItems;
    }

    /** Replaces the picked alerts with a copy of the list (null clears them). */
    public void setSelectedItems(List selected) {
        selectedItems.clear();
        if (selected != null) selectedItems.addAll(selected);
        notifyDataSetChanged();
    }

    /**
     * AlarmBaseFragment.onExtraLoaded passes AlertManager.quoteCache itself, so this usually swaps
     * in the same map and forces a redraw.
     */
    public void setExtraValues(Map extraInfo) {
        this.extraValues = extraInfo;
        notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change after removeItem or setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A view is inflated only when no recycled row is offered. Text colors are set just once
        // because they never vary by item.
        if (convertView == null) {
            convertView = LayoutInflater.from(AppStateHelper.appContext).inflate(ResIds.alarm_list_item, null);
            holder = new ViewHolder();
            holder.time = (TransTextView) convertView.findViewById(IdRes.tv_time);
            holder.date = (TransTextView) convertView.findViewById(IdRes.tv_date);
            holder.code = (TransTextView) convertView.findViewById(IdRes.tv_code);
            holder.extraValue = (TransTextView) convertView.findViewById(IdRes.tv_extra_value);
            holder.stockName = (TransTextView) convertView.findViewById(IdRes.tv_stock_name);
            holder.value = (TransTextView) convertView.findViewById(IdRes.tv_value);
            holder.deleteButton = (ImageView) convertView.findViewById(IdRes.iv_delete);
            holder.dateLayout = (LinearLayout) convertView.findViewById(IdRes.layout_date);
            holder.arrowIcon = (ImageView) convertView.findViewById(IdRes.iv_arrow);
            holder.code.setTextColor(textColor);
            holder.extraValue.setTextColor(textColor);
            holder.stockName.setTextColor(textColor);
            holder.value.setTextColor(textColor);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AppStateHelper.setViewSize(holder.deleteButton, 0, 30);
        // Sizing and padding are reapplied on every bind. The padding is density scale × 5 ×
        // densityMultiplier, truncated to an int: a scale of 2.0 and a multiplier of 1.0 give 10
        // px on each side.
        int padding = (int) (AppStateHelper.getDensityScale() * 5.0F * AppStateHelper.densityMultiplier);
        holder.deleteButton.setPadding(padding, padding, padding, padding);
        AppStateHelper.setViewSize(holder.arrowIcon, 0, 30);
        if (items != null && items.size() > position) {
            final OrderInfo info = (OrderInfo) items.get(position);
            if (info != null) {
                if (showDelete) {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.arrowIcon.setVisibility(View.INVISIBLE);
                    holder.dateLayout.setVisibility(View.GONE);
                    // The click sends the row's alert id and its position at bind time. The result
                    // returns through listener.onAlertDeleted.
                    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertManager.deleteAlert(info.getAlertId(), position, listener);
                        }
                    });
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.arrowIcon.setVisibility(View.VISIBLE);
                    holder.dateLayout.setVisibility(View.VISIBLE);
                    String t = info.getTime();
                    // The time string is parsed as epoch milliseconds. A non-numeric value throws
                    // NumberFormatException out of getView.
                    Date date = new Date(Long.valueOf(t));
                    String timeStr = timeFormat.format(date);
                    holder.time.setText(timeStr);
                    String dateStr = dateFormat.format(date);
                    holder.date.setText(dateStr);
                }
                String code = info.getCode();
                String colValue = info.getValue();
                // Shanghai / Shenzhen codes use 2 decimal places, others 3
                int decPlace = 3;
                if(code.startsWith("SH.") || code.startsWith("SZ.")){
                    decPlace = 2;
                }
                // For type "38", an empty value shows blank, and values of 10000 or more go
                // through StringUtil.formatNumber with the decimal places above. For example,
                // "9500" shows unchanged while "12000" is formatted.
                if (info.getAlertType().equals("38")) {
                    if (TextUtils.isEmpty(colValue)) colValue = "";
                    else if(StringUtil.toDouble(colValue)>=10000.0){
                        colValue = StringUtil.formatNumber(StringUtil.toDouble(colValue),decPlace,true,10000);
                    }
                }

                String marketCode = info.getAlertType();
                holder.code.setText(MarketDataUtils.getSymbolCode(code));
                // Cleared first so a recycled row never keeps another alert's extra text when
                // extraValues is null.
                holder.extraValue.setText("");
                // Falls back to the raw type code when no label exists, so type "99" would show as
                // "99".
                String marketName = marketCode;
                if (stockNames != null) {
                    if (stockNames.containsKey(marketCode)) {
                        marketName = (String) stockNames.get(marketCode);
                    }
                }
                holder.stockName.setText(marketName);
                holder.value.setText(colValue);
                if (extraValues != null) {
                    // Looks up by the full code, the same key AlarmBaseFragment.RefreshTask uses
                    // when caching names.
                    holder.extraValue.setText((String) extraValues.get(code));
                }
            }
        }
        // Set on every bind so recycled rows drop another row's activated state. The match uses
        // List.contains, so it compares items by equals.
        convertView.setActivated(selectedItems.contains(items.get(position)));
        return convertView;
    }


    /**
     * Holds a row's child views in the view tag so findViewById runs only when the row is
     * inflated.
     */
    class ViewHolder {
        TransTextView time;
        TransTextView date;
        TransTextView code;
        TransTextView extraValue;
        TransTextView stockName;
        TransTextView value;
        ImageView deleteButton;
        ImageView arrowIcon;
        LinearLayout dateLayout;
    }

}
