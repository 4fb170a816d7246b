/*
 * Binds StockStruct items to two-text rows showing a code and a localized name. setItems swaps in
 * a copy of the given vector and refreshes, and getView inflates each row once, keeps its
 * TextViews in a ViewHolder tag, then fills them from the item at that position on every call.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.quote2.StockStruct;
import app.res.IdRes;
import app.res.ResIds;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.StringUtil;

import java.util.List;
import java.util.Vector;

public class CodeListAdapter extends BaseAdapter {

	private Vector items = new Vector();

	public List getItems() {
		return items;
	}

	/**
	 * The copy means later edits to the caller's vector do not reach the rows, whereas getItems
	 * hands out the internal vector itself.
	 */
	public void setItems(Vector items) {
		this.items = new Vector();
		this.items.addAll(items);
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			Context appContext = AppStateHelper.hostActivity;
			LayoutInflater inflater = LayoutInflater.from(appContext);
			convertView = inflater.inflate(ResIds.codeListItem, parent, false);

			ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
			// Row height is textSizeSp × densityMultiplier × densityScale, truncated to int; 40 ×
			// 1 × 1.5 gives 60 px.
			layoutParams.height = (int) (AppStateHelper.textSizeSp * AppStateHelper.densityMultiplier * AppStateHelper.getDensityScale());
			convertView.setLayoutParams(layoutParams);
			convertView.requestLayout();

			holder.codeText = (TextView) convertView.findViewById(IdRes.text1);
			holder.nameText = (TextView) convertView.findViewById(IdRes.text2);
			AppStateHelper.setTextSizeScaled(holder.codeText, 14f);
			AppStateHelper.setTextSizeScaled(holder.nameText, 14f);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A position past the end returns the view unbound, so it keeps the text it last showed.
		if (items.size() <= position) return convertView;

		StockStruct stock = (StockStruct) items.get(position);
		if (stock != null) {
			// Purely numeric codes go through StringUtil.formatCode with 5; other codes use the
			// struct's display code.
			if (StringUtil.isNumeric(stock.getCode())) {
				holder.codeText.setText(StringUtil.formatCode(stock.getCode(), 5));
			} else {
				holder.codeText.setText(stock.getDisplayCode());
			}
			holder.nameText.setText(stock.getLocalizedName());
		}
		return convertView;
	}

	class ViewHolder {
		TextView codeText;
		TextView nameText;
	}
}
