/*
 * Adapts alerted quote rows, grouped by section title, for a pinned-header list. setData replaces
 * the ordered title list and the map from title to rows. Each callback from the base class
 * resolves a section index to its title, and that title to its list of OrderInfo. Direction text
 * per code comes from directionMap, which starts as the shared AlertManager.quoteCache and can be
 * replaced by setDirectionMap.
 */
package app.alarm.ui;

import app.order.OrderInfo;
import app.res.AttrRes;
import app.res.IdRes;
import app.res.ResIds;

import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.SectionedBaseAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionedQuoteAdapter extends SectionedBaseAdapter {

    /**
     * Maps each section title to the List of OrderInfo rows in that section. Every title in
     * sectionTitles needs an entry here, or the count and row lookups dereference null.
     */
    Map sectionItems = new HashMap();
    private List sectionTitles = new ArrayList();

    /**
     * Maps a row's type string to the text shown in its code column; a type with no entry is shown
     * as is.
     */
    HashMap codeNames;
    SimpleDateFormat dateFormat, timeFormat;
    int textColor;

    Map directionMap;

    public SectionedQuoteAdapter(HashMap codeNames, SimpleDateFormat dateFormat, SimpleDateFormat timeFormat) {
        super();
        this.codeNames = codeNames;
        this.dateFormat = dateFormat;
        this.timeFormat = timeFormat;
        // Starts on the shared cache, so direction text can show before onExtraLoaded supplies a
        // map. Only the reference is assigned, so clearing the cache elsewhere empties what this
        // adapter sees.
        this.directionMap = AlertManager.quoteCache;
        TypedArray a = AppStateHelper.hostActivity.obtainStyledAttributes(new int[]{AttrRes.list_text_color});
        // Falls back to opaque white when the theme lacks the attribute. recycle hands the
        // TypedArray back and must come after the read.
        textColor = a.getColor(0, 0xffffffff);
        a.recycle();
    }

    @Override
    public View getSectionHeaderView(int section, View header, ViewGroup parent) {
        SectionHeaderHolder holder;

        if (header == null) {
            holder = new SectionHeaderHolder();

            LayoutInflater inflater = LayoutInflater.from(AppStateHelper.hostActivity);
            header = inflater.inflate(ResIds.list_section_header, null);
            holder.titleView = (TransTextView) header.findViewById(IdRes.section_title);

            header.setTag(holder);
        } else {
            holder = (SectionHeaderHolder) header.getTag();
        }
        // Guards the title lookup while no titles are loaded; in that case a recycled header keeps
        // its previous text.
        if (sectionTitles.size() != 0) {
            holder.titleView.setText((String) sectionTitles.get(section));
        }

        return header;
    }

    @Override
    public int getCountForSection(int section) {
        return ((List) sectionItems.get(sectionTitles.get(section))).size();
    }

    @Override
    public Object getItem(int section, int position) {
        // Rows are read directly from sectionItems in getItemView, so this returns no item object.
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return position;
    }

    class QuoteItemHolder {
        TransTextView dateView, timeView, priceView, changeView, codeView, volumeView, turnoverView;
    }

    @Override
    public View getItemView(int section, int index, View row, ViewGroup parent) {

        QuoteItemHolder holder;
        if (row == null) {
            holder = new QuoteItemHolder();

            LayoutInflater inflater = LayoutInflater.from(AppStateHelper.hostActivity);
            row = inflater.inflate(ResIds.alarm_alerted_item, null);

            holder.dateView = (TransTextView) row.findViewById(IdRes.date_text);
            holder.timeView = (TransTextView) row.findViewById(IdRes.time_text);
            holder.priceView = (TransTextView) row.findViewById(IdRes.price_text);
            holder.changeView = (TransTextView) row.findViewById(IdRes.change_text);
            holder.codeView = (TransTextView) row.findViewById(IdRes.code_text);
            holder.volumeView = (TransTextView) row.findViewById(IdRes.volume_text);
            holder.turnoverView = (TransTextView) row.findViewById(IdRes.turnover_text);

            // The color is applied only when a row is inflated, and recycled rows keep it. The
            // date and time views keep the color set in the layout.
            holder.priceView.setTextColor(textColor);
            holder.changeView.setTextColor(textColor);
            holder.codeView.setTextColor(textColor);
            holder.volumeView.setTextColor(textColor);
            holder.turnoverView.setTextColor(textColor);

            row.setTag(holder);
        } else {
            holder = (QuoteItemHolder) row.getTag();
        }
        OrderInfo orderInfo = (OrderInfo) ((List) sectionItems.get(sectionTitles.get(section))).get(index);

        if (orderInfo != null) {
            String code = orderInfo.getCode();

            String time = orderInfo.getTime();
            String bestv = orderInfo.getVolume();
            String bestd = orderInfo.getTurnover();

            // Decimal places passed to unit formatting; the default is 3 unless the prefix check
            // below lowers it.
            int digit = 3;

            // Shanghai and Shenzhen codes use two decimals
            if (code.startsWith("SH.") || code.startsWith("SZ.")) {
                digit = 2;
            }

            // Only type "38" rows have volume and turnover shortened. For example, turnover
            // "25000" on "SZ.000001" becomes formatWithUnit(25000.0, 2, true, 10000), while "9999"
            // stays as received. Null or empty values become "". Rows of other types show the raw
            // strings.
            if (orderInfo.getType().equals("38")) {
                if (TextUtils.isEmpty(bestd)) {
                    bestd = "";
                } else if (StringUtil.parseDouble(bestd) >= 10000) {
                    bestd = StringUtil.formatWithUnit(StringUtil.parseDouble(bestd), digit, true, 10000);
                }
                if (TextUtils.isEmpty(bestv)) {
                    bestv = "";
                } else if (StringUtil.parseDouble(bestv) >= 10000) {
                    bestv = StringUtil.formatWithUnit(StringUtil.parseDouble(bestv), digit, true, 10000);
                }
            }

            String ti = orderInfo.getType();
            // time must be a decimal string of epoch milliseconds, because Long.valueOf throws on
            // anything else, including null.
            Date updateDate = new Date(Long.valueOf(time));
            String date = dateFormat.format(updateDate);
            holder.dateView.setText(date);
            String sTime = timeFormat.format(updateDate);
            holder.timeView.setText(sTime);
            holder.priceView.setText(MarketDataUtils.getSymbolCode(code));
            // The change view is cleared first, so a recycled row never keeps an earlier row's
            // direction when directionMap is null. With a map present, a code that has no entry
            // sets null text.
            holder.changeView.setText("");
            String title = ti;
            if (codeNames.containsKey(title))
                title = (String) codeNames.get(title);
            holder.codeView.setText(title);
            holder.volumeView.setText(bestv);
            holder.turnoverView.setText(bestd);
            if (directionMap != null) {
                holder.changeView.setText((String) directionMap.get(code));
            }


        }

        return row;
    }

    @Override
    public int getSectionCount() {
        return sectionTitles == null ? 0 : sectionTitles.size();
    }

    /**
     * Copies the data into the adapter's own collections, so later changes to the caller's map or
     * list show only after the next setData. A null sections list yields zero sections.
     */
    public void setData(Map list, List sections) {
        sectionItems.clear();
        sectionItems.putAll(list);
        sectionTitles.clear();

        if (sections != null)
            sectionTitles.addAll(sections);

        notifyDataSetChanged();
    }

    /**
     * Replaces the map rather than merging into it. A null map leaves the change column empty for
     * every row.
     */
    public void setDirectionMap(Map map) {
        this.directionMap = map;
        notifyDataSetChanged();
    }

    private class SectionHeaderHolder {
        TransTextView titleView;
    }

}
