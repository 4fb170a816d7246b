/*
 * Shows stock rows with a code, a name and an add button, and passes add requests to a
 * WatchlistPage.OnAddListener given at construction. The button is hidden for codes already in the
 * US watchlist, checked with the raw code and no market prefix.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.quote2.StockStruct;
import app.res.IdRes;
import app.res.ResIds;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.mq.watchlist.WatchlistHelper;
import com.talrotia.library.mq.watchlist.WatchlistPage;

import java.util.List;
import java.util.Vector;

public class SelectableStockAdapter extends BaseAdapter {

	private Vector items = new Vector();

	private WatchlistPage.OnAddListener listener;

	public SelectableStockAdapter(WatchlistPage.OnAddListener listener) {
		this.listener = listener;
	}

	private boolean isInWatchlist(String code) {
		return WatchlistHelper.getUsList().contains(code);
	}

	public List getItems() {
		return items;
	}

	/**
	 * The copy keeps later changes to the caller's vector away from the rows, while getItems
	 * returns the internal vector itself.
	 */
	public void setItems(Vector items) {
		this.items = new Vector();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position past the end instead of throwing.
		return this.items != null && items.size() > position ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			Context appContext = AppStateHelper.hostActivity;
			LayoutInflater inflater = LayoutInflater.from(appContext);
			convertView = inflater.inflate(ResIds.selectableStockItem, parent, false);

			ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
			// Row height is textSizeSp × densityMultiplier × densityScale; 40 × 1 × 1.5 gives 60
			// px.
			layoutParams.height = (int) (AppStateHelper.textSizeSp * AppStateHelper.densityMultiplier * AppStateHelper.getDensityScale());
			convertView.setLayoutParams(layoutParams);
			convertView.requestLayout();

			holder.codeText = (TextView) convertView.findViewById(IdRes.text1);
			holder.nameText = (TextView) convertView.findViewById(IdRes.text2);
			holder.addIcon = (ImageView) convertView.findViewById(IdRes.addButton);
			AppStateHelper.setViewSize(holder.addIcon, 0, 35);

			AppStateHelper.setTextSizeScaled(holder.codeText, 14f);
			AppStateHelper.setTextSizeScaled(holder.nameText, 14f);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Out-of-range positions return the view without rebinding.
		if (items != null && items.size() <= position) return convertView;

		StockStruct stock = items != null ? (StockStruct) items.get(position) : null;


		if (stock != null) {
			// Numeric codes go through formatCode with 5; others use the struct's display code.
			if (StringUtil.isNumeric(stock.getCode())) {
				holder.codeText.setText(StringUtil.formatCode(stock.getCode(), 5));
			} else {
				holder.codeText.setText(stock.getDisplayCode());
			}

			holder.nameText.setText(stock.getLocalizedName());

			holder.addIcon.setVisibility(isInWatchlist(stock.getCode()) ? View.INVISIBLE : View.VISIBLE);

			final StockStruct clicked = stock;
			// The button only forwards the code with true to the listener and does not hide
			// itself, so its visibility changes only when the row is bound again; with no listener
			// a tap does nothing.
			holder.addIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onAdd(clicked.getCode(), true);
					}
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		TextView codeText;
		TextView nameText;
		ImageView addIcon;
	}
}
