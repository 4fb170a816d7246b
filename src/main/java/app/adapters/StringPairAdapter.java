/*
 * Shows string pairs as label and value rows, and setShowPrimary can blank the labels. Each item
 * is a String[] with the label at element 0 and the value at element 1, so every item needs at
 * least two elements.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.res.IdRes;
import app.res.ResIds;

import com.talrotia.library.android.util.AppStateHelper;

import java.util.ArrayList;
import java.util.List;

public class StringPairAdapter extends BaseAdapter {

	/**
	 * setItems replaces this list with a copy of its argument, so a reference taken earlier no
	 * longer reflects what is shown.
	 */
	public List items = new ArrayList();

	private boolean showPrimary = true;

	@Override
	public String[] getItem(int position) {
		return (String[]) this.items.get(position);
	}

	/**
	 * Takes effect on the next bind, as it does not call notifyDataSetChanged.
	 */
	public void setShowPrimary(boolean showPrimary) {
		this.showPrimary = showPrimary;
	}

	public void setItems(List items) {
		this.items = new ArrayList(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.items.size();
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
			LayoutInflater inflater = LayoutInflater.from(AppStateHelper.hostActivity);
			// Inflated without a parent, so layout attributes on the item's root element are not
			// applied.
			convertView = inflater.inflate(ResIds.stringPairItem, null);
			holder.valueText = (TextView) convertView.findViewById(IdRes.text2);
			holder.labelText = (TextView) convertView.findViewById(IdRes.text1);
			AppStateHelper.setTextSizeScaled(holder.labelText, 14f);
			AppStateHelper.setTextSizeScaled(holder.valueText, 14f);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// When showPrimary is false the label is cleared, so a recycled view does not keep its old
		// label text.
		holder.labelText.setText(showPrimary ? ((String[]) items.get(position))[0] : "");
		holder.valueText.setText(((String[]) items.get(position))[1]);
		return convertView;
	}

	class ViewHolder {
		TextView labelText;
		TextView valueText;
	}

}
