package app.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ettrade.ssplus.android.ffgwm.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import items.IndexQuote;

/**
 * Rows of the index list (app.index.IndexFragment): icon, name and code, then nominal, change and
 * percent change. The rows follow the codes given; each code's IndexQuote is looked up in the
 * fragment's item map, so quote updates show on the next redraw.
 */
public class IndexListAdapter extends BaseAdapter {
    final String type;
    final Map iconCache;
    final Map itemMap;
    List codes = new ArrayList();

    public IndexListAdapter(String type, Map iconCache, Map itemMap) {
        this.type = type;
        this.iconCache = iconCache;
        this.itemMap = itemMap;
    }

    public void setCodes(List codes) {
        this.codes = new ArrayList(codes);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return codes.size();
    }

    @Override
    public Object getItem(int position) {
        return itemMap.get(codes.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.index_list_item, parent, false);
        String code = (String) codes.get(position);
        IndexQuote item = (IndexQuote) itemMap.get(code);
        ((ImageView) view.findViewById(R.id.index_item_icon)).setImageDrawable((Drawable) iconCache.get(code));
        ((TextView) view.findViewById(R.id.index_item_code)).setText(code);
        if (item != null) {
            ((TextView) view.findViewById(R.id.index_item_name)).setText(item.getName());
            ((TextView) view.findViewById(R.id.index_item_price)).setText(item.getField34());
            ((TextView) view.findViewById(R.id.index_item_change)).setText(item.getField40());
            ((TextView) view.findViewById(R.id.index_item_percent)).setText(item.getField36());
        } else {
            ((TextView) view.findViewById(R.id.index_item_name)).setText("");
            ((TextView) view.findViewById(R.id.index_item_price)).setText("");
            ((TextView) view.findViewById(R.id.index_item_change)).setText("");
            ((TextView) view.findViewById(R.id.index_item_percent)).setText("");
        }
        return view;
    }
}
