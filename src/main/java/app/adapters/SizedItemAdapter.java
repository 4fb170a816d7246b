/*
 * Fills a list with a caller-chosen number of rows from a sparse map of row index to QuoteItem.
 * The first and third columns go through NumberFormatter.formatAmountText and the second and
 * fourth through StringUtil.formatDecimal. Rows are recycled through a holder. A row's height
 * starts at the constructor's width argument and becomes a fifth of the ListView's height once
 * setListView is called. Rows from index 5 onward use the theme's alternate row color.
 */
package app.adapters;

import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import app.quote.util.NumberFormatter;
import app.quote2.QuoteItem;
import app.res.AttrRes;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.ResIds;

import java.util.HashMap;
import java.util.Map;

public class SizedItemAdapter extends BaseAdapter {
    /**
     * Integer keys from row index to QuoteItem; setItems replaces this with a copy, so the
     * caller's map is not read afterwards.
     */
    private Map items = new HashMap();
    private LayoutInflater inflater;
    /**
     * Independent of the map: for example, count 8 with entries only for 0 and 1 shows two filled
     * rows and six blank ones.
     */
    private int count;
    private int highlightColor;
    private ListView listView;
    private int itemWidth;

    public SizedItemAdapter(LayoutInflater inflater, int width, int itemCount) {
        this.inflater = inflater;
        // Stored as itemWidth but applied as the initial row height in getView.
        this.itemWidth = width;
        this.count = itemCount;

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
        this.items = new HashMap(newItems);
        notifyDataSetChanged();
    }

    public void setListView(ListView lv) {
        listView = lv;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int pos) {
        return this.items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = this.inflater.inflate(ResIds.sizedItemRow, parent, false);
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.height = itemWidth;
            convertView.setLayoutParams(params);
            holder.firstText = (TransTextView) convertView.findViewById(IdRes.firstText);
            // The second and fourth holder fields bind to the value text ids rather than
            // secondText and fourthText.
            holder.secondText = (TransTextView) convertView.findViewById(IdRes.secondValueText);
            holder.thirdText = (TransTextView) convertView.findViewById(IdRes.thirdText);
            holder.fourthText = (TransTextView) convertView.findViewById(IdRes.fourthValueText);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        if (listView != null) {
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            // Example: a 400 px list gives 80 px rows; the cast drops any fraction.
            params.height = (int) (listView.getHeight() / 5.0f);
            convertView.setLayoutParams(params);
        }

        QuoteItem item = null;
        if (this.items.containsKey(position)) {
            item = (QuoteItem) this.items.get(position);
        }

        // Set on every bind because a recycled view may come from either side of index 5; with a
        // count of 5 or less no row is highlighted.
        convertView.setBackgroundColor(position >= 5 ? this.highlightColor : AppStateHelper.getColorById(ColorRes.rowBackground));
        // A null field clears its column. A missing item clears all four columns.
        if (item != null) {
            // Each formatter is called only with a non-null value.
            if (item.getFirstText() != null) {
                holder.firstText.setText(NumberFormatter.formatAmountText(item.getFirstText()));
            } else {
                holder.firstText.setText("");
            }
            if (item.getSecondValue() != null) {
                holder.secondText.setText(StringUtil.formatDecimal(item.getSecondValue(), 2));
            } else {
                holder.secondText.setText("");
            }
            if (item.getThirdText() != null) {
                holder.thirdText.setText(NumberFormatter.formatAmountText(item.getThirdText()));
            } else {
                holder.thirdText.setText("");
            }
            if (item.getFourthValue() != null) {
                holder.fourthText.setText(StringUtil.formatDecimal(item.getFourthValue(), 2));
            } else {
                holder.fourthText.setText("");
            }
        } else {
            holder.firstText.setText("");
            holder.secondText.setText("");
            holder.thirdText.setText("");
            holder.fourthText.setText("");
        }
        return convertView;
    }
    /**
     * Holds the four column views so recycled rows skip findViewById.
     */
    class ItemHolder {
        TransTextView firstText;
        TransTextView secondText;
        TransTextView thirdText;
        TransTextView fourthText;
    }
}
