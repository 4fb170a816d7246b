package com.talrotia.library.components.pinnedheader;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter made of sections, each a header row followed by its items. Subclasses give the
 * sections and items; this maps the flat list positions onto them.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {
    private static final int HEADER_VIEW_TYPE = 0;
    private static final int ITEM_VIEW_TYPE = 0;

    private final SparseArray<Integer> sectionPositionCache = new SparseArray<>();
    private final SparseArray<Integer> sectionCache = new SparseArray<>();
    private final SparseArray<Integer> sectionCountCache = new SparseArray<>();
    private int count = -1;
    private int sectionCount = -1;

    public SectionedBaseAdapter() {
    }

    @Override
    public void notifyDataSetChanged() {
        clearCaches();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        clearCaches();
        super.notifyDataSetInvalidated();
    }

    private void clearCaches() {
        sectionCache.clear();
        sectionPositionCache.clear();
        sectionCountCache.clear();
        count = -1;
        sectionCount = -1;
    }

    @Override
    public final int getCount() {
        if (count >= 0) return count;
        int total = 0;
        for (int i = 0; i < internalSectionCount(); i++) {
            total += internalCountForSection(i) + 1;
        }
        count = total;
        return total;
    }

    @Override
    public final Object getItem(int position) {
        return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public final long getItemId(int position) {
        return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (isSectionHeader(position)) {
            return getSectionHeaderView(getSectionForPosition(position), convertView, parent);
        }
        return getItemView(getSectionForPosition(position), getPositionInSectionForPosition(position), convertView, parent);
    }

    @Override
    public final int getItemViewType(int position) {
        if (isSectionHeader(position)) {
            return getItemViewTypeCount() + getSectionHeaderViewType(getSectionForPosition(position));
        }
        return getItemViewType(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public final int getViewTypeCount() {
        return getItemViewTypeCount() + getSectionHeaderViewTypeCount();
    }

    /** Section of a flat position. */
    public final int getSectionForPosition(int position) {
        Integer cached = sectionCache.get(position);
        if (cached != null) return cached;
        int sectionStart = 0;
        for (int i = 0; i < internalSectionCount(); i++) {
            int sectionEnd = sectionStart + internalCountForSection(i) + 1;
            if (position >= sectionStart && position < sectionEnd) {
                sectionCache.put(position, i);
                return i;
            }
            sectionStart = sectionEnd;
        }
        return 0;
    }

    /** Index inside its section of a flat position; -1 for a header. */
    public int getPositionInSectionForPosition(int position) {
        Integer cached = sectionPositionCache.get(position);
        if (cached != null) return cached;
        int sectionStart = 0;
        for (int i = 0; i < internalSectionCount(); i++) {
            int sectionEnd = sectionStart + internalCountForSection(i) + 1;
            if (position >= sectionStart && position < sectionEnd) {
                int positionInSection = position - sectionStart - 1;
                sectionPositionCache.put(position, positionInSection);
                return positionInSection;
            }
            sectionStart = sectionEnd;
        }
        return 0;
    }

    public final boolean isSectionHeader(int position) {
        int sectionStart = 0;
        for (int i = 0; i < internalSectionCount(); i++) {
            if (position == sectionStart) return true;
            if (position < sectionStart) return false;
            sectionStart += internalCountForSection(i) + 1;
        }
        return false;
    }

    public int getItemViewType(int section, int position) {
        return ITEM_VIEW_TYPE;
    }

    public int getItemViewTypeCount() {
        return 1;
    }

    public int getSectionHeaderViewType(int section) {
        return HEADER_VIEW_TYPE;
    }

    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    private int internalCountForSection(int section) {
        Integer cached = sectionCountCache.get(section);
        if (cached != null) return cached;
        int n = getCountForSection(section);
        sectionCountCache.put(section, n);
        return n;
    }

    private int internalSectionCount() {
        if (sectionCount >= 0) return sectionCount;
        sectionCount = getSectionCount();
        return sectionCount;
    }
}
