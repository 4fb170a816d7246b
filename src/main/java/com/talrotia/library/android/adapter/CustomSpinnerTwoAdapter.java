/*
 * Supplies spinner rows from a String array. Each row view is inflated once, with its title and
 * check icon cached in a ViewHolder stored as the view's tag. On every bind, the row at
 * selectedIndex shows the check icon with dark text, while all other rows hide the icon and use
 * grey text.
 */
package com.talrotia.library.android.adapter;

import app.res.AttrRes;
import app.res.DrawableIds;
import app.res.IdRes;
import app.res.ResIds;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TransTextView;

public class CustomSpinnerTwoAdapter extends CustomSpinner.SpinnerAdapter {
    private int selectedTextColor;
    private boolean flag;
    private String[] items;
    private int textColor;

    /**
     * Inflation and styling go through AppStateHelper.hostActivity rather than the context
     * argument, so that activity has to be set before rows are built.
     */
    @Keep
    public CustomSpinnerTwoAdapter(Context context, String[] items) {
        this.items = items;
        AppStateHelper.hostActivity.obtainStyledAttributes(new int[]{AttrRes.spinnerTextColor}).recycle();
        // Selected rows use near-black (16,16,16) text; other rows use mid grey (107,107,107).
        selectedTextColor = Color.rgb(16, 16, 16);
        textColor = Color.rgb(107, 107, 107);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public String getItem(int arg0) {
        // A null array, or an index at or past the end, yields an empty string instead of
        // throwing.
        return items != null && items.length > arg0 ? items[arg0] : "";
    }

    @Override
    public long getItemId(int arg0) {
        // The item id is simply the position, so ids change if the array order changes.
        return arg0;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(AppStateHelper.hostActivity).inflate(ResIds.spinnerItem, parent, false);
            holder = new ViewHolder();
            holder.titleView = convertView.findViewById(IdRes.itemText);
            holder.iconView = convertView.findViewById(IdRes.itemIcon);
            holder.iconView.setImageResource(DrawableIds.spinnerCheck);
            // Row height is 40 scaled by the density scale and densityMultiplier; for example,
            // scale 2.0 and multiplier 1.0 give 80 pixels. It is set only when the row is first
            // inflated, and recycled rows keep it.
            convertView.getLayoutParams().height = (int) (AppStateHelper.getDensityScale() * 40.0F * AppStateHelper.densityMultiplier);
            AppStateHelper.setViewSize(holder.iconView, 15, 15);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position == selectedIndex) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(selectedTextColor);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so titles line up whether or not
            // a row is selected.
            holder.iconView.setVisibility(View.INVISIBLE);
            holder.titleView.setTextColor(textColor);
        }
        if (items != null && items.length > 0)
            holder.titleView.setText(items[position]);

        return convertView;
    }

    class ViewHolder {
        private TransTextView titleView;
        private ImageView iconView;
    }
}
