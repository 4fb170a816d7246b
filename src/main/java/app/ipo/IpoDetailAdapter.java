/*
 * Binds a list of maps, one IPO per entry, to detail rows showing code, name, industry,
 * application period, listing date, offer price, board lot and admission fee. Rows are inflated
 * once and reused through a holder kept in the view tag, and the name shown follows the current
 * language setting.
 */
package app.ipo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.Map;

import app.res.IdRes;
import app.res.ResIds;

class IpoDetailAdapter extends BaseAdapter {
    private ArrayList items;

    /**
     * Keeps the caller's list itself, so later changes to it show after the next
     * notifyDataSetChanged.
     */
    public IpoDetailAdapter(ArrayList items) {
        this.items = items;

    }

    /**
     * Copies the given list, so changes the caller makes afterwards do not reach this adapter; the
     * list is then redrawn.
     */
    public void updateItems(ArrayList items) {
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
        // Ids are just positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row does the view lookups; a recycled row already carries its holder as its
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(AppStateHelper.hostActivity).inflate(ResIds.ipoDetailRowLayout, null);
            DetailRowHolder holder = new DetailRowHolder();
            holder.codeView = (TransTextView) convertView.findViewById(IdRes.codeText);
            holder.nameView = (TransTextView) convertView.findViewById(IdRes.nameText);
            holder.industryView = (TransTextView) convertView.findViewById(IdRes.industryText);
            holder.appPeriodView = (TransTextView) convertView.findViewById(IdRes.dateText);
            holder.listDateView = (TransTextView) convertView.findViewById(IdRes.listDateText);
            holder.offerPriceView = (TransTextView)convertView.findViewById(IdRes.offerPriceText);
            holder.boardLotView = (TransTextView) convertView.findViewById(IdRes.boardLotText);
            holder.admissionFeeView = (TransTextView) convertView.findViewById(IdRes.admissionFeeText);
            convertView.setTag(holder);

        }
        DetailRowHolder holder = (DetailRowHolder) convertView.getTag();
        Map item = (Map) items.get(position);

        // Appending an empty string turns each map value, whatever its type, into display text.
        holder.codeView.setText(item.get("code") + "");
        // When checkLan(2) is true the nameeng value is shown, otherwise namechi.
        holder.nameView.setText((SettingHelper.checkLan(2) ? item.get("nameeng") : item.get("namechi")) + "");
        holder.industryView.setText(item.get("industry") + "");
        holder.appPeriodView.setText(item.get("appperiod") + "");
        holder.listDateView.setText(item.get("listdate") + "");
        holder.boardLotView.setText(item.get("boardlot") + "");
        holder.offerPriceView.setText(item.get("offerp") + "");
        holder.admissionFeeView.setText(item.get("admissionfee")+ "");
        return convertView;
    }

    private class DetailRowHolder {
        TransTextView codeView;
        TransTextView nameView;
        TransTextView industryView;
        TransTextView appPeriodView;
        TransTextView listDateView;
        TransTextView offerPriceView;
        TransTextView boardLotView;
        TransTextView admissionFeeView;
    }
}
