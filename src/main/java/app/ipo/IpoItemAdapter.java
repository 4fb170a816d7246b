/*
 * Binds a list of IpoItem objects to IPO rows and opens a stock quote when a row, its code or its
 * name is tapped. Each new row is inflated once and stores an ItemRowHolder as its tag; getView
 * refreshes the holder's views and its code for the item at that position. One shared click
 * listener reads the code back from the tag, while the code and name views get fresh listeners on
 * each bind. The change percentage also drives the trend icon and the text colour of the nominal
 * and change columns.
 */
package app.ipo;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.List;

import app.res.IdRes;
import app.res.ResIds;

class IpoItemAdapter extends BaseAdapter {
    private ArrayList items;
    private List sourceList;
    /**
     * Created once in the constructor and set on every inflated row; it relies on the row's tag
     * holding an ItemRowHolder.
     */
    private View.OnClickListener onItemClickListener;

    public IpoItemAdapter(ArrayList items, List sourceList) {
        this.items = items;
        this.sourceList = sourceList;
        onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ItemRowHolder holder = (ItemRowHolder) v.getTag();
                // Rows with an empty code do nothing, and the quote is opened only when a quote
                // handler is registered.
                if (!TextUtils.isEmpty(holder.code)) {
                    if (AppStateHelper.getQuoteHandler() != null) {
                        AppStateHelper.getQuoteHandler().openQuote(holder.code, true);
                    }
                }
            }
        };
    }

    /**
     * Swaps in the caller's list directly, without copying, and redraws.
     */
    public void updateItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(AppStateHelper.hostActivity).inflate(ResIds.ipoRowLayout, null);
            ItemRowHolder holder = new ItemRowHolder();
            holder.codeView = (TransTextView) convertView.findViewById(IdRes.codeText);
            holder.nameView = (TransTextView) convertView.findViewById(IdRes.nameText);
            holder.nominalView = (TransTextView) convertView.findViewById(IdRes.nominalText);
            holder.listPriceView = (TransTextView) convertView.findViewById(IdRes.listPriceText);
            holder.openListDateView = (TransTextView) convertView.findViewById(IdRes.openListDateText);
            holder.accChgView = (TransTextView) convertView.findViewById(IdRes.accChgText);
            holder.changePctView = (TransTextView) convertView.findViewById(IdRes.changePctText);
            holder.listDateView = (TransTextView) convertView.findViewById(IdRes.dateText);
            holder.badgeIcon = (ImageView) convertView.findViewById(IdRes.badgeIcon);
            holder.trendIcon = (ImageView) convertView.findViewById(IdRes.trendIcon);
            // The row listener is attached only at inflation, since it reads the current code from
            // the holder rather than capturing an item.
            convertView.setOnClickListener(onItemClickListener);
            convertView.setTag(holder);
        }
        ItemRowHolder holder = (ItemRowHolder) convertView.getTag();
        final IpoItem item = (IpoItem) items.get(position);
        // A null entry skips all binding, so the row keeps the views it was inflated or recycled
        // with.
        if (item != null) {
            AppStateHelper.setViewSize(holder.badgeIcon, LinearLayout.LayoutParams.WRAP_CONTENT, 18);
            AppStateHelper.setViewSize(holder.trendIcon, 15, 15);
            holder.badgeIcon.setVisibility(View.VISIBLE);
            // Storing the code on the holder lets the shared row listener open the item now bound,
            // even after the row has been recycled.
            holder.code = item.getCode();
            holder.codeView.setText(StringUtil.formatCode(item.getCode(), 5));
            holder.nameView.setText(item.getName());
            holder.nominalView.setText(item.getNominal());
            holder.listPriceView.setText(item.getListPrice());
            holder.openListDateView.setText(item.getOpenListDate());
            holder.listDateView.setText(item.getListDate());
            holder.changePctView.setText(item.getChangePct());
            holder.accChgView.setText(item.getAccChg());
            // buildChangeColors returns the text colour at index 0, the trend drawable at 1 and
            // the icon visibility at 2, all derived from the change percentage.
            Object[] value = AppStateHelper.buildChangeColors(AppStateHelper.appContext, "" + item.getChangePct());
            holder.trendIcon.setImageDrawable((Drawable) value[1]);
            holder.trendIcon.setVisibility((int) value[2]);
            holder.nominalView.setTextColor((int) value[0]);
            holder.changePctView.setTextColor((int) value[0]);

            // New listeners are created on each bind and capture this item, replacing any set for
            // an earlier item on a recycled row.
            holder.codeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppStateHelper.getQuoteHandler() != null) {
                        AppStateHelper.getQuoteHandler().openQuote(item.getCode(), true);
                    }
                }
            });

            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppStateHelper.getQuoteHandler() != null) {
                        AppStateHelper.getQuoteHandler().openQuote(item.getCode(), true);
                    }
                }
            });
        }
        return convertView;
    }

    private class ItemRowHolder {
        /**
         * Code of the item last bound to this row, read by the shared row click listener.
         */
        String code;
        TransTextView codeView;
        TransTextView nameView;
        TransTextView nominalView;
        TransTextView listDateView;
        TransTextView listPriceView;
        TransTextView openListDateView;
        TransTextView accChgView;
        TransTextView changePctView;
        ImageView badgeIcon;
        ImageView trendIcon;
    }

}
