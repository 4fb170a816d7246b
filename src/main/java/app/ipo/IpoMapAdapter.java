/*
 * Binds a list of maps, one IPO per entry, to the same row layout IpoItemAdapter uses, formatting
 * the values itself. getView fills a MapRowHolder kept in each row's tag, picks the name for the
 * current language with a fallback to the other, and formats the change fields as percentages. A
 * single click listener, set when a row is inflated, opens a quote for the code stored in that
 * row's holder. The raw change percentage decides the trend icon and the colour of the nominal and
 * change texts.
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
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.res.IdRes;
import app.res.ResIds;

class IpoMapAdapter extends BaseAdapter {
    private List items;
    private View.OnClickListener onItemClickListener;

    /**
     * Keeps the caller's list itself; updateItems instead takes a copy.
     */
    public IpoMapAdapter(final List items) {
        this.items = items;
        onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The holder's code is refreshed on each getView, so a recycled row opens the item
                // it currently shows.
                MapRowHolder holder = (MapRowHolder) v.getTag();
                if (!TextUtils.isEmpty(holder.code)) {
                    if (AppStateHelper.getQuoteHandler() != null) {
                        AppStateHelper.getQuoteHandler().openQuote(holder.code, true);
                    }
                }
            }
        };
    }

    /**
     * Copies the list so later edits by the caller do not change what is shown until the next
     * update.
     */
    public void updateItems(List items) {
        this.items = new ArrayList(items);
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
            MapRowHolder holder = new MapRowHolder();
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
            // Only fresh rows get the listener; recycled rows keep it along with their holder tag.
            convertView.setOnClickListener(onItemClickListener);
            convertView.setTag(holder);
        }
        MapRowHolder holder = (MapRowHolder) convertView.getTag();
        Map item = (Map) items.get(position);
        String mOfferPrice="";
        AppStateHelper.setViewSize(holder.badgeIcon, LinearLayout.LayoutParams.WRAP_CONTENT, 18);
        AppStateHelper.setViewSize(holder.trendIcon, 15, 15);
        holder.badgeIcon.setVisibility(View.VISIBLE);
        // Concatenation turns the value into text whatever its stored type.
        holder.code = item.get("code") + "";
        holder.codeView.setText(holder.code);
        // When checkLan(2) is true the English name is preferred; a null or empty preferred name
        // falls back to the other language's name.
        if (SettingHelper.checkLan(2)) {
            holder.nameView.setText(StringUtil.isNullOrEmpty((String) item.get("nameeng")) ? (String) item.get("namechi") : (String) item.get("nameeng"));
        } else {
            holder.nameView.setText(StringUtil.isNullOrEmpty((String) item.get("namechi")) ? (String) item.get("nameeng") : (String) item.get("namechi"));
        }
        holder.nominalView.setText(item.get("nominal") + "");
        mOfferPrice = item.get("offerprice")+"";
        if (mOfferPrice.contains("-")) mOfferPrice.substring(0,mOfferPrice.indexOf("-")).trim();
        mOfferPrice.substring(mOfferPrice.indexOf("-")+1,mOfferPrice.length()).trim();
        holder.listPriceView.setText("" + item.get("listprice"));
        holder.openListDateView.setText(item.get("openlistdate") + "");
        holder.listDateView.setText("" + item.get("listdate"));
        String change="";
        // A percent sign in the value is removed before formatNumber and added back after, so for
        // example 1.5% is formatted from 1.5; an empty value leaves the text blank.
        if(!(item.get("changepct").toString().isEmpty())) {
            change = StringUtil.formatNumber((item.get("changepct").toString()).replace("%",""), 2, true) + "%";
        }

        holder.changePctView.setText(change);

        String accChg = "";
        // Formatted the same way as the change percentage above.
        if(!(item.get("accchg").toString().isEmpty())) {
            accChg = StringUtil.formatNumber((item.get("accchg").toString()).replace("%",""), 2, true) + "%";
        }
        holder.accChgView.setText(accChg);
        // Colouring uses the unformatted changepct text, not the formatted string shown.
        Object[] value = AppStateHelper.buildChangeColors(AppStateHelper.appContext, item.get("changepct") + "");
        holder.trendIcon.setImageDrawable((Drawable) value[1]);
        holder.trendIcon.setVisibility((int) value[2]);
        holder.nominalView.setTextColor((int) value[0]);
        holder.changePctView.setTextColor((int) value[0]);
        return convertView;
    }

    private class MapRowHolder {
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
