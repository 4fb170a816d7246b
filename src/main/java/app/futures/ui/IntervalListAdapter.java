/*
 * Lists two header rows followed by the interval rows, newest first. Position 0 shows
 * previousQuote, position 1 shows currentQuote, and positions from 2 show the string rows in
 * reverse. setData replaces rows and both quotes and redraws. setPrecision only affects each row's
 * difference from the reference price and takes effect on the next redraw. Colors come from theme
 * attributes read once in the constructor, with black as the fallback.
 */
package app.futures.ui;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.res.AttrRes;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.List;

public class IntervalListAdapter extends BaseAdapter {
	private List rows = new ArrayList();
	private TiOptionStore currentQuote;
	private TiOptionStore previousQuote;
	private int precision;

	private final int topRowType = 1;
	private final int bottomRowType = 0;
	private int topRowColor;
	private int bottomRowColor;
	private int headerTextColor;
	private int textColor;

	public IntervalListAdapter() {
		// Reads four themed colors in one call. The TypedArray is recycled after reading, as the
		// platform requires.
		TypedArray array = AppStateHelper.hostActivity.obtainStyledAttributes(new int[]{AttrRes.interval_current_row_bg,
				AttrRes.interval_previous_row_bg, AttrRes.interval_header_text, AttrRes.interval_row_text});
		topRowColor = array.getColor(0, Color.BLACK);
		bottomRowColor = array.getColor(1, Color.BLACK);
		headerTextColor = array.getColor(2, Color.BLACK);
		textColor = array.getColor(3, Color.BLACK);
		array.recycle();
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	/**
	 * Copies the list's elements, so later changes to the caller's list show only after the next
	 * setData.
	 */
	public void setData(List list, TiOptionStore store, TiOptionStore store1) {
		rows.clear();
		rows.addAll(list);
		currentQuote = store;
		previousQuote = store1;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Two extra positions hold the header rows, so an empty table still shows both headers.
		return rows != null ? rows.size() + 2 : 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(AppStateHelper.hostActivity).inflate(ResIds.futures_interval_list_item, parent, false);
			holder = new ItemHolder();
			holder.timeView = convertView.findViewById(IdRes.interval_time);
			holder.lastView = convertView.findViewById(IdRes.interval_last);
			holder.changeView = convertView.findViewById(IdRes.interval_change);
			holder.highView = convertView.findViewById(IdRes.interval_high);
			holder.lowView = convertView.findViewById(IdRes.interval_low);
			holder.volumeView = convertView.findViewById(IdRes.interval_volume);
			holder.percentView = convertView.findViewById(IdRes.interval_percent);
			holder.arrowView = convertView.findViewById(IdRes.arrow_icon);
			holder.backgroundView = convertView.findViewById(IdRes.interval_row_bg);
			AppStateHelper.setViewSize(holder.arrowView, 15, 15);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		if (position != 1 && position != 0) {
			// interval rows are shown newest first
			int index = rows.size() - position + 1;
			String[] data = null;
			if (rows != null && rows.size() > index) {
				data = (String[]) rows.get(index);
			}
			if (data != null) {
				holder.timeView.setText(data[0]);
				holder.backgroundView.setBackgroundColor(0);
				holder.timeView.setTextColor(textColor);
				holder.lastView.setText(data[1]);
				holder.changeView.setText(data[2]);
				holder.highView.setText(data[3]);
				holder.lowView.setText(data[4]);
				holder.volumeView.setText(data[5]);

				String diff = null;
				// An interval row's percent column shows its last value minus currentQuote's
				// reference price. diff stays null when currentQuote or either price is missing.
				if (currentQuote != null && !TextUtils.isEmpty(data[1]) && !TextUtils.isEmpty(currentQuote.getReferencePrice())) {
					diff = StringUtil.parseDouble(data[1]) - StringUtil.parseDouble(currentQuote.getReferencePrice()) + "";
				}
				holder.percentView.setText(StringUtil.formatSigned(diff, precision, true));
				applyColors(holder, diff, data[2]);
			}
		} else {
			TiOptionStore quote = position == topRowType ? currentQuote : previousQuote;
			// A missing quote is replaced by an empty store so the getters below can still be
			// called.
			if (quote == null) {
				quote = new TiOptionStore();
			}

			if (position == topRowType) {
				holder.timeView.setText(AppStateHelper.getString(StringRes.interval_current));
				holder.backgroundView.setBackgroundColor(topRowColor);
			} else {
				holder.timeView.setText(AppStateHelper.getString(StringRes.interval_previous));
				holder.backgroundView.setBackgroundColor(bottomRowColor);
			}

			holder.timeView.setTextColor(headerTextColor);
			holder.lastView.setText(quote.getLastPrice());
			holder.changeView.setText(quote.getChange());
			holder.percentView.setText(quote.getChangePercent());
			holder.highView.setText(quote.getHigh());
			holder.lowView.setText(quote.getLow());
			holder.volumeView.setText(quote.getVolume());
			applyColors(holder, quote.getChangePercent(), quote.getChange());
		}

		return convertView;
	}

	/**
	 * Last and percent take their color from the percent value via buildChangeColors. Its result
	 * holds a text color, an arrow drawable and the arrow's visibility, in that order. The change
	 * column follows the sign of change on its own: up and down colors for positive and negative,
	 * plain text color for empty or zero.
	 */
	private void applyColors(ItemHolder holder, String percent, String change) {
		Object[] colors = AppStateHelper.buildChangeColors(AppStateHelper.appContext, percent);
		holder.lastView.setTextColor((Integer) colors[0]);
		holder.percentView.setTextColor((Integer) colors[0]);
		holder.arrowView.setImageDrawable((Drawable) colors[1]);
		holder.arrowView.setVisibility((Integer) colors[2]);
		if (TextUtils.isEmpty(change)) {
			holder.changeView.setTextColor(textColor);
		} else if (StringUtil.parseDouble(change) > 0) {
			holder.changeView.setTextColor(AppStateHelper.getUpDownColor(true));
		} else if (StringUtil.parseDouble(change) < 0) {
			holder.changeView.setTextColor(AppStateHelper.getUpDownColor(false));
		} else {
			holder.changeView.setTextColor(textColor);
		}
	}

	private class ItemHolder {
		TransTextView changeView;
		TransTextView highView;
		TransTextView lastView;
		TransTextView volumeView;
		TransTextView percentView;
		ImageView arrowView;
		TransTextView timeView;
		TransTextView lowView;
		View backgroundView;
	}
}
