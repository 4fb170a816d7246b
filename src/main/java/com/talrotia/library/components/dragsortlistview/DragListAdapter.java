package com.talrotia.library.components.dragsortlistview;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter of a drag-sort list of codes (mData). Each row has a check icon (check_del) that
 * marks the row for deletion, the delete button (del) shown on the marked row, the text (tv) and
 * a drag handle (drag). Subclasses make the rows and decide what remove does.
 */
public abstract class DragListAdapter extends BaseAdapter {

    protected List mData = new ArrayList();
    /** The drag handles are hidden. */
    public boolean disabledrag;
    /** The list was set or reordered since it was saved. */
    public boolean isChanged;
    /** The row marked for deletion, -1 for none; isHidden is set while its delete button shows. */
    public int deletePos = -1;
    public boolean isHidden;

    /** Shows a copy of list. */
    @SuppressWarnings("unchecked")
    public void setList(List list) {
        mData = new ArrayList(list);
        notifyDataSetChanged();
    }

    /** Moves the row at from to to; the rows between shift by one. */
    @SuppressWarnings("unchecked")
    public void exChange(int from, int to) {
        if (from < 0 || from >= mData.size() || to < 0 || to >= mData.size() || from == to) {
            return;
        }
        mData.add(to, mData.remove(from));
        isChanged = true;
    }

    /** Removes the row at which. */
    public void remove(int which) {
        mData.remove(which);
        deletePos = -1;
        isHidden = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class Holder {
        public ImageView check_del;
        public TransTextView tv;
        public ImageView drag;
        public TransTextView del;
    }

    /**
     * The clicks of one row: the check icon marks the row for deletion (or unmarks it when it was
     * marked), the delete button removes it.
     */
    public class onClickListener implements View.OnClickListener {
        private final Holder holder;
        private final int position;

        public onClickListener(Holder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (v == holder.del) {
                remove(position);
                return;
            }
            isHidden = !(isHidden && deletePos == position);
            deletePos = isHidden ? position : -1;
            notifyDataSetChanged();
        }
    }
}
