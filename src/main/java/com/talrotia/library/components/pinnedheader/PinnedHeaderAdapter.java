package com.talrotia.library.components.pinnedheader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A grouped list adapter: each group shows a header row followed by its child rows, all laid out
 * as one flat list so any ListView can show it.
 */
public abstract class PinnedHeaderAdapter extends BaseAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CHILD = 1;

    public abstract View getHeaderView(int groupPosition, View convertView, ViewGroup parent);

    public abstract int getChildCount(int groupPosition);

    public abstract Object getChild(int groupPosition, int childPosition);

    public abstract long getChildId(int groupPosition, int childPosition);

    public abstract View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent);

    public abstract int getGroupCount();

    @Override
    public int getCount() {
        int count = 0;
        for (int group = 0; group < getGroupCount(); group++) {
            count += 1 + Math.max(0, getChildCount(group));
        }
        return count;
    }

    /** The group that a flat list position falls in. */
    public int getGroupPosition(int position) {
        return locate(position)[0];
    }

    /** The child index within its group, or -1 for the group's header row. */
    public int getChildPosition(int position) {
        return locate(position)[1];
    }

    public boolean isHeader(int position) {
        return getChildPosition(position) == -1;
    }

    private int[] locate(int position) {
        int start = 0;
        for (int group = 0; group < getGroupCount(); group++) {
            int size = 1 + Math.max(0, getChildCount(group));
            if (position < start + size) {
                return new int[] {group, position - start - 1};
            }
            start += size;
        }
        throw new IndexOutOfBoundsException("position " + position + " of " + start);
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        return at[1] == -1 ? null : getChild(at[0], at[1]);
    }

    @Override
    public long getItemId(int position) {
        int[] at = locate(position);
        return at[1] == -1 ? -1 : getChildId(at[0], at[1]);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_CHILD;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        return at[1] == -1 ? getHeaderView(at[0], convertView, parent)
                : getChildView(at[0], at[1], convertView, parent);
    }
}
