/*
 * Base adapter over a Vector that subclasses read directly; replaceItems swaps its contents and
 * refreshes, and a null argument leaves it empty.
 */
package app.adapters;

import android.widget.BaseAdapter;

import java.util.List;
import java.util.Vector;

public abstract class ListDataAdapter extends BaseAdapter {
    public List items = new Vector();

    public void replaceItems(List newItems) {
        this.items.clear();
        if (newItems != null) {
            this.items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int pos) {
        // Positions at or past the end give null.
        return this.items.size() > pos ? this.items.get(pos) : null;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }
}
