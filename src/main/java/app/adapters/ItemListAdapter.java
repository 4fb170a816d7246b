/*
 * Fills a ten-row list from a sparse map of row index to QuoteItem and blanks rows whose index has
 * no entry. Rows are recycled through a view holder. Their height starts at the constructor's
 * value and becomes a fifth of the ListView's height once setListView has been called. Rows 0 to 4
 * use the plain row background and rows 5 to 9 the theme's alternate row color.
 */
package app.adapters;

import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.TransTextView;

import app.quote2.QuoteItem;
import app.res.AttrRes;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.ResIds;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter for a fixed list of ten rows, each showing four text columns of an item.
 */
public class ItemListAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    /**
     * Keys must be Integer because getView looks rows up by the autoboxed position; entries
     * outside 0 to 9 are never shown.
     */
    private Map items = new HashMap(); // int index → QuoteItem
    private int itemHeight;
    private int highlightColor;
    private ListView listView;

    public ItemListAdapter(LayoutInflater inflater, int defaultItemHeight) {
        this.inflater = inflater;
        this.itemHeight = defaultItemHeight;
        int[] attrs = {AttrRes.alternateRowColor};
        TypedArray ta = AppStateHelper.hostActivity.obtainStyledAttributes(attrs);
        // Falls back to 0 when the theme lacks the attribute.
        this.highlightColor = ta.getColor(0, 0);
        ta.recycle();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setItems(Map newItems) {
        // The map is copied, so later changes to the caller's map appear only after another
        // setItems; clear empties this copy, not the caller's map.
        this.items = new HashMap(newItems);
        notifyDataSetChanged();
    }

    public void setListView(ListView lv) {
        listView = lv;
    }

    @Override
    public int getCount() {
        // Fixed at ten whatever the map holds.
        return 10;
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            holder = new ItemViewHolder();
            convertView = inflater.inflate(ResIds.itemListRow, parent, false);
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            // Applies the constructor height, which is replaced below once a ListView has been
            // set.
            params.height = itemHeight;
            convertView.setLayoutParams(params);
            holder.firstText = (TransTextView) convertView.findViewById(IdRes.firstText);
            holder.secondText = (TransTextView) convertView.findViewById(IdRes.secondText);
            holder.thirdText = (TransTextView) convertView.findViewById(IdRes.thirdText);
            holder.fourthText = (TransTextView) convertView.findViewById(IdRes.fourthText);
            // The holder is stored as the tag so the else branch can fetch it from a recycled
            // view.
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        if (listView != null) {
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            // Example: a 503 px list gives 503 / 5.0 = 100.6, truncated to 100 px, so five rows
            // fill the view and the other five scroll.
            params.height = (int) (listView.getHeight() / 5.0f);
            convertView.setLayoutParams(params);
        }

        QuoteItem item = null;
        if (items.containsKey(position)) {
            item = (QuoteItem) items.get(position);
        }

        // Rows from index 5 onward get the highlight background
        convertView.setBackgroundColor(
                position >= 5 ? highlightColor : AppStateHelper.getColorById(ColorRes.rowBackground));
        // A null field clears its column (setText(null) shows nothing). A missing item clears all
        // four columns.
        if (item != null) {
            holder.firstText.setText(item.getFirstText());
            holder.secondText.setText(item.getSecondText());
            holder.thirdText.setText(item.getThirdText());
            holder.fourthText.setText(item.getFourthText());
        } else {
            holder.firstText.setText("");
            holder.secondText.setText("");
            holder.thirdText.setText("");
            holder.fourthText.setText("");
        }
        return convertView;
    }
    /**
     * Caches the four text views so recycled rows skip findViewById.
     */
    class ItemViewHolder {
        TransTextView firstText;
        TransTextView secondText;
        TransTextView thirdText;
        TransTextView fourthText;
    }
}
