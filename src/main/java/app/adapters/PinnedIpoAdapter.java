package app.adapters;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.library.components.pinnedheader.SectionedBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sectioned list of news and IPO-calendar items (maps of their fields): a header per section
 * (its key) and a row per item with its headline and date. A row's id is the item's index in the
 * list of all items, which the screens use to open it.
 */
public class PinnedIpoAdapter extends SectionedBaseAdapter {

    /** All items in order; dataList, itemList and newsList are the same list. */
    public List allItems = new ArrayList();
    public List dataList = allItems;
    public List itemList = allItems;
    public List newsList = allItems;

    private List sectionKeys = new ArrayList();
    private Map itemsBySection = new HashMap();
    private boolean sectioned = true;
    private boolean showHeader = true;
    private boolean collapsible;

    /** The section keys, the items of each section and all items. */
    public void setData(List sectionKeys, Map itemsBySection, List allItems) {
        this.sectionKeys = sectionKeys == null ? new ArrayList() : sectionKeys;
        this.itemsBySection = itemsBySection == null ? new HashMap() : itemsBySection;
        this.allItems = allItems == null ? new ArrayList() : allItems;
        this.dataList = this.allItems;
        this.itemList = this.allItems;
        this.newsList = this.allItems;
        notifyDataSetChanged();
    }

    public List getSectionKeys() {
        return sectionKeys;
    }

    public Map getItemsBySection() {
        return itemsBySection;
    }

    public List getAllItems() {
        return allItems;
    }

    /** With sections off, the items form one list without headers. */
    public void setSectioned(boolean sectioned) {
        this.sectioned = sectioned;
        notifyDataSetChanged();
    }

    public void setShowHeader(boolean show) {
        this.showHeader = show;
        notifyDataSetChanged();
    }

    /** Whether headers pin (they are shown). */
    public void setPinnedHeader(boolean pinned) {
        setShowHeader(pinned);
    }

    public void setSectionsCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    private List section(int section) {
        if (!sectioned) return allItems;
        Object list = itemsBySection.get(sectionKeys.get(section));
        return list instanceof List ? (List) list : new ArrayList();
    }

    @Override
    public int getSectionCount() {
        return sectioned ? sectionKeys.size() : 1;
    }

    @Override
    public int getCountForSection(int section) {
        return section(section).size();
    }

    @Override
    public Object getItem(int section, int position) {
        // A section header's position in its section is -1 (SectionedBaseAdapter); it has no item.
        if (position < 0) return null;
        return section(section).get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // A section header's row (position -1 in its section) has no item.
        if (position < 0) return -1;
        // By identity: two items with the same fields are still two rows.
        Object item = getItem(section, position);
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i) == item) return i;
        }
        return -1;
    }

    private static String text(Map item, String... keys) {
        for (String k : keys) {
            Object v = item.get(k);
            if (v != null && !TextUtils.isEmpty(String.valueOf(v))) return String.valueOf(v);
        }
        return "";
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : null;
        if (row == null) {
            row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, parent.getResources().getDisplayMetrics());
            row.setPadding(pad, pad / 2, pad, pad / 2);
            row.addView(new TextView(parent.getContext()));
            row.addView(new TextView(parent.getContext()));
        }
        Object o = getItem(section, position);
        Map item = o instanceof Map ? (Map) o : new HashMap();
        ((TextView) row.getChildAt(0)).setText(text(item, "headline", "hl", "name", "title", "code"));
        ((TextView) row.getChildAt(1)).setText(text(item, "newsdate", "date", "timestamp", "listingdate"));
        return row;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        boolean visible = sectioned && showHeader;
        header.setText(visible ? String.valueOf(sectionKeys.get(section)) : "");
        header.setTypeface(null, Typeface.BOLD);
        header.setVisibility(visible ? View.VISIBLE : View.GONE);
        return header;
    }
}
