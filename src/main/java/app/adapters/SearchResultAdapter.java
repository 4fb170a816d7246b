/*
 * Lists search results as rows with a market icon, code, name and an add button, and lets the user
 * add a result to the watchlist for its market. getView binds each StockStruct and checks
 * membership with isInWatchlist; the add button calls addToWatchlist, which picks the list and
 * capacity from AppStateHelper.getCodeKind, shows a toast for the outcome and marks the watchlist
 * changed on success. Both methods prefix kind 1 and kind 2 codes with "SH." and "SZ." the same
 * way, so a code added by one is found by the other.
 */
package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.quote2.StockStruct;
import app.res.DrawableIds;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.ToastPopup;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.watchlist.WatchlistHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SearchResultAdapter extends BaseAdapter {

	/**
	 * Message parts set by addToWatchlist for the chosen market and joined into its toast text.
	 */
	private String titleText;
	private String subtitleText;
	private Vector results = new Vector();

	public List getResults() {
		return results;
	}

	public void setResults(Vector results) {
		this.results = new Vector();
		this.results.addAll(results);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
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
			convertView = inflater.inflate(ResIds.searchResultItem, parent, false);

			holder.typeIcon = (ImageView) convertView.findViewById(IdRes.searchTypeIcon);
			holder.codeText = (TransTextView) convertView.findViewById(IdRes.searchCode);
			holder.nameText = (TextView) convertView.findViewById(IdRes.searchName);
			AppStateHelper.setTextSizeScaled(holder.codeText, 14f);
			AppStateHelper.setTextSizeScaled(holder.nameText, 16f);

			// Maximum name width is densityScale × 200 × densityMultiplier; 1.5 and 1 give 300 px.
			int screenWidth = (int) (AppStateHelper.getDensityScale() * 200f * AppStateHelper.densityMultiplier);
			holder.nameText.setMaxWidth(screenWidth);

			holder.addIcon = (ImageView) convertView.findViewById(IdRes.addButton);
			holder.priceText = (TransTextView) convertView.findViewById(IdRes.searchPrice);
			AppStateHelper.setViewSize(holder.codeText, 80, 0);
			AppStateHelper.setViewSize(holder.addIcon, 0, 35);
			AppStateHelper.setViewSize(holder.typeIcon, 20, 0);

			// The unit stays fractional until each padding is computed. With 1.5 × 1 this gives
			// 15px/7px padding.
			double padding = AppStateHelper.getDensityScale() * AppStateHelper.densityMultiplier;

			convertView.setPadding((int) (padding * 10), (int) (padding * 5), (int) (padding * 10), (int) (padding * 5));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Positions past the end leave the view unbound.
		if (results.size() <= position) return convertView;

		final StockStruct stock = (StockStruct) results.get(position);
		if (stock != null) {

			// Kinds 1 and 2 get their market icons; every other kind hides the icon so a recycled
			// row does not keep one.
			switch (AppStateHelper.getCodeKind(stock.getCode())) {
			case 1:
				holder.typeIcon.setVisibility(View.VISIBLE);
				holder.typeIcon.setImageResource(DrawableIds.shIcon);
				break;
			case 2:
				holder.typeIcon.setVisibility(View.VISIBLE);
				holder.typeIcon.setImageResource(DrawableIds.szIcon);
				break;
			default:
				holder.typeIcon.setVisibility(View.GONE);
				break;
			}

			// Codes starting with "US." use the watchlist helper's display code, and the English
			// name is shown when SettingHelper.checkUSLan("4") holds or the Chinese name is empty;
			// other codes use formatCode with 5 and the localized name.
			if (stock.getCode().startsWith("US.")) {
				holder.codeText.setText(WatchlistHelper.getUsDisplayCode(stock.getCode()));

				String langCode = SettingHelper.checkUSLan("4") || TextUtils.isEmpty(stock.getNameCh())
						? stock.getNameEn()
						: stock.getNameCh();

				holder.nameText.setText(langCode);

			} else {
				holder.codeText.setText(StringUtil.formatCode(stock.getCode(), 5));
				holder.nameText.setText(stock.getLocalizedName());
			}


			// INVISIBLE keeps the button's space, so rows stay aligned whether or not the stock is
			// already listed.
			if (isInWatchlist(stock.getCode())) {
				holder.addIcon.setVisibility(View.INVISIBLE);
			} else {
				holder.addIcon.setVisibility(View.VISIBLE);
			}

			// A new listener is attached on every bind so it captures this row's current stock; on
			// success it hides the button at once instead of waiting for a rebind.
			holder.addIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean completed = addToWatchlist(stock.getCode());
					if (completed) {
						holder.addIcon.setVisibility(View.INVISIBLE);
					}
				}
			});
		}

		return convertView;
	}

	private boolean addToWatchlist(String code) {
		List watchlist = new ArrayList();
		int maxNum = 0;
		boolean complete = false;
		// Kind 0 allows 50 codes and kinds 1, 2 and 3 allow 20; kind -1 only shows an unsupported
		// toast and returns false without touching any list.
		switch (AppStateHelper.getCodeKind(code)) {
			case 0:
				watchlist = WatchlistHelper.getHkList();
				titleText = AppStateHelper.getString(StringRes.hkWatchlist);
				subtitleText = "";
				maxNum = 50;
				break;
			case 1:
				watchlist = WatchlistHelper.getShList();
				titleText = AppStateHelper.getString(StringRes.aShareWatchlist);
				subtitleText = AppStateHelper.getString(StringRes.shMarket);
				if (!code.startsWith("SH."))
					code = "SH." + code;
				maxNum = 20;
				break;
			case 2:
				watchlist = WatchlistHelper.getSzList();
				titleText = AppStateHelper.getString(StringRes.aShareWatchlist);
				subtitleText = AppStateHelper.getString(StringRes.szMarket);
				if (!code.startsWith("SZ."))
					code = "SZ." + code;
				maxNum = 20;

				break;
			case 3:
				watchlist = WatchlistHelper.getUsList();
				titleText = AppStateHelper.getString(StringRes.usWatchlist);
				subtitleText = "";
				maxNum = 20;
				break;
			case -1:
				ToastPopup toastError = new ToastPopup(AppStateHelper.getString(StringRes.watchlistUnsupported),
						AppStateHelper.getDrawableById(DrawableIds.toastFail));
				toastError.show();
				return complete;
		}
		// At capacity nothing is added; for example a kind 1 code with 20 codes already in the SH
		// list gets a toast joining title, subtitle and the full text.
		if (watchlist.size() >= maxNum) {
			ToastPopup toast = new ToastPopup(
					titleText + subtitleText + AppStateHelper.getString(StringRes.watchlistFull),
					AppStateHelper.getDrawableById(DrawableIds.toastFail));
			toast.show();
		} else {
			WatchlistHelper.addCode(code);
			ToastPopup toastAdd = new ToastPopup(
					AppStateHelper.getString(StringRes.addedToWatchlist, titleText + subtitleText),
					AppStateHelper.getDrawableById(DrawableIds.toastDone));
			toastAdd.show();
			complete = true;
		}
		// listChanged is raised only after a successful add.
		if (complete)
			WatchlistHelper.listChanged = true;
		return complete;
	}

	private boolean isInWatchlist(String code) {
		List watchlist = null;
		switch (AppStateHelper.getCodeKind(code)) {
			case 0:
				watchlist = WatchlistHelper.getHkList();
				break;
			case 1:
				if (!code.startsWith("SH.")) code = "SH." + code;
				watchlist = WatchlistHelper.getShList();
				break;
			case 2:
				if (!code.startsWith("SZ.")) code = "SZ." + code;
				watchlist = WatchlistHelper.getSzList();
				break;
			case 3:
				watchlist = WatchlistHelper.getUsList();
				break;
		}
		// Kinds not matched above leave the list null, so the code is reported as absent.
		return watchlist != null && watchlist.contains(code);
	}

	private class ViewHolder {
		ImageView typeIcon;
		TransTextView codeText;
		TextView nameText;
		ImageView addIcon;
		TransTextView priceText;
	}
}
