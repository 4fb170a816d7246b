/*
 * Keeps a list of Option items alongside a list of their labels in the same order, and makes a
 * LabelTextView for a given label. The constructor and setItems rebuild the labels and then call
 * the onDataChanged hook, which does nothing here.
 */
package ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.library.components.LabelTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class StringListAdapter  {
    /**
     * Assigning this field directly leaves labels stale; setItems rebuilds both.
     */
    public List items;
    public List labels;
    private final Context context;
    private final HashSet selectedItems = new HashSet();

    public StringListAdapter(Context context, List items) {
        this.items = items;
        this.context = context;
        labels = new ArrayList();
        if (items != null) {
            for (Iterator iter = items.iterator(); iter.hasNext();) {
                // Every element must be an Option, otherwise a ClassCastException is thrown.
                Option element = (Option) iter.next();
                labels.add(element.getLabel());
            }
        }
        onDataChanged();
    }

    public int getCount() {
        return labels == null ? 0 : labels.size();
    }

    public String getItem(int position) {
        // A position outside 0 to getCount() - 1 throws IndexOutOfBoundsException.
        return (String) labels.get(position);
    }

    public View createView(ViewGroup parent, int index, String item) {
        TextView view = new LabelTextView(context);
        view.setText(item);
        return view;
    }

    public void onDataChanged() {
    }

    /**
     * Unlike the constructor, this has no null check, so items must not be null.
     */
    public void setItems(List items) {
        this.items = items;
        labels = new ArrayList();
        for (Iterator iter = items.iterator(); iter.hasNext();) {
            Option element = (Option) iter.next();
            labels.add(element.getLabel());
        }
        onDataChanged();
    }

}
