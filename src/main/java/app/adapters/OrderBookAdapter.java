/*
 * Renders an order book as a fixed five-row list of price, volumes and horizontal bars. setRows
 * turns the shorter screen side and the caller's maximum value into a per-unit bar width and pads
 * the copied rows to five, and getView formats each row and sizes its bars from that width. Rows
 * stay unfilled until setRows has run, since getView skips binding while the width is zero.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import app.res.IdRes;
import app.res.ResIds;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.List;

public class OrderBookAdapter extends BaseAdapter {

	private boolean showBothSides = true;

	private double bigBarW;

	String[] emptyLine = {};

	List rows = new ArrayList();
    int dataCount;


	/**
	 * Returns the smaller of AppStateHelper.screenWidth and AppStateHelper.screenHeight.
	 */
	private int minScreenSize() {
		return AppStateHelper.screenWidth < AppStateHelper.screenHeight ? AppStateHelper.screenWidth : AppStateHelper.screenHeight;
	}

	// Bars narrower than 1/200 of the shorter screen side are widened to that size.
	private int maxBarSize(double barW) {
		// With a shorter side of 1080 px, a 3 px bar gives 1080 / 3 = 360 > 200, so it becomes
		// 1080 / 200 = 5 px; a zero or negative width skips the check and is only truncated.
		return (int) (barW > 0.0 && minScreenSize() / barW > 200.0 ? minScreenSize() / 200 : barW);
	}


	public void setRows(List rows, double maxValue) {
        // The full span is 0.49375 of the shorter side, divided by maxValue to get pixels per
        // unit; 1080 px and maxValue 1000 give 0.53325, so a volume of 500 draws a 266 px bar.
        bigBarW = minScreenSize() * 0.49375;
		this.bigBarW = bigBarW / maxValue;
        this.rows.clear();
		this.rows.addAll(rows);
        dataCount = this.rows.size();
		// Short lists are padded with the empty array, which getView draws as a blank line; extra
		// rows beyond five are kept but never shown, as getCount is fixed at 5.
		if (dataCount < 5) {
			for (int i = 0; i < 5 - dataCount; i++) {
                this.rows.add(emptyLine);
			}
		}notifyDataSetChanged();
	}

	public void setShowBothSides(boolean showBothSides) {
		this.showBothSides = showBothSides;
	}

	@Override
	public int getCount() {
        return 5;
	}

	@Override
	public Object getItem(int position) {
		return this.rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			Context appContext = AppStateHelper.hostActivity;
			LayoutInflater inflater = LayoutInflater.from(appContext);
			convertView = inflater.inflate(ResIds.orderBookItem, parent, false);

			AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
			layoutParams.height = (int) (AppStateHelper.densityMultiplier * 28F * AppStateHelper.getDensityScale());
			convertView.setLayoutParams(layoutParams);
			convertView.requestLayout();

			holder = new ViewHolder();
			holder.priceText = (TransTextView) convertView.findViewById(IdRes.bookPrice);
			holder.leftBar = (TransTextView) convertView.findViewById(IdRes.bookBar1);
			holder.rightVolumeText = (TransTextView) convertView.findViewById(IdRes.bookVolume1);

			// The second bar and volume views are looked up only in two-sided mode, and getView
			// touches them only in that mode.
			if (showBothSides) {
				holder.rightBar = (TransTextView) convertView.findViewById(IdRes.bookBar2);
				holder.leftVolumeText = (TransTextView) convertView.findViewById(IdRes.bookVolume2);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if(bigBarW == 0) return convertView;

		String[] row = (String[]) rows.get(position);

        // Any row with fewer than four entries, including the padding lines, clears the texts and
        // collapses the bars to zero.
        if (row.length < 4) {
            holder.priceText.setText("");
            holder.rightVolumeText.setText("");
            holder.leftBar.setBar(0, 0);
            if (showBothSides) {
                holder.leftVolumeText.setText("");
                holder.rightBar.setBar(0, 0);
            }
        } else {
            // Index 1 is the price, with three decimals in two-sided mode and two otherwise;
            // indexes 2 and 3 are volumes, each parsed as a long for display and as a double
            // defaulting to 0.0 for the bar width.
            holder.priceText.setText(StringUtil.formatDecimal(row[1], showBothSides ? 3 : 2));

            holder.rightVolumeText.setText(row[2] == null ? "" : StringUtil.formatNumber(Long.parseLong(row[2])));

            double barW = bigBarW * StringUtil.parseDouble(row[2], 0.0);

            holder.leftBar.setBar(maxBarSize(barW), -1);
            AppStateHelper.setViewSize(holder.leftBar, 0, 17);

            if (showBothSides) {
                holder.leftVolumeText.setText(row[3] != null ? StringUtil.formatNumber(Long.parseLong(row[3])) : "");

                barW = bigBarW * StringUtil.parseDouble(row[3], 0.0);

                holder.rightBar.setBar(maxBarSize(barW), -1);
                AppStateHelper.setViewSize(holder.rightBar, 0, 17);
            }
        }
		return convertView;
	}

	class ViewHolder {
		TransTextView priceText;
		TransTextView leftBar;
		TransTextView rightBar;
		TransTextView leftVolumeText;
		TransTextView rightVolumeText;
	}
}
