/*
 * Feeds a sectioned list with pinned headers that has three sections of stock rows: section 0
 * shows turnover, section 1 buy flow and section 2 sell flow, and each section has its own header
 * titles. Callers fill a section through setData, which replaces that section's rows and its
 * empty-state message and then asks the list to redraw. To draw a row, getItemView takes the
 * section's first row as the scale for a horizontal bar and looks up the stock to get a localized
 * name and a market flag. In the turnover section it also splits a bar by buy and sell shares. An
 * empty section still yields one row, which shows the stored message.
 */
package app.broker;

import app.res.DrawableIds;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppSession;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.SectionedListAdapter;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import entity.StockInfo;

import java.util.ArrayList;
import java.util.Map;

class TurnoverListAdapter extends SectionedListAdapter {
	/**
	 * One raw list of row maps per section, indexed 0 to 2. Only the constructor adds to it, so
	 * getSectionCount is always 3.
	 */
	private ArrayList groups = new ArrayList();
	/**
	 * Text for a section's placeholder row when that section has no rows. setData writes it, so
	 * its position argument must be 0, 1 or 2.
	 */
	private String[] emptyMessages = new String[3];
	/**
	 * Turnover and flow strings of the current section's first row. They are reread on every row
	 * bind and give the bar scale.
	 */
	private String firstTurnover, firstFlow;
	/**
	 * Static, so every instance shares it. Each bind reassigns it from the first row's value
	 * before using it.
	 */
	private static float maxValue;

	public TurnoverListAdapter() {
		super();
		for (int i = 0; i < 3; i++) {
			groups.add(new ArrayList());
		}
	}

	@Override
	public View getSectionHeaderView(int responseType, View convertView, ViewGroup parent) {
		// The header layout is inflated only when no recycled view is passed in. Its three column
		// views are cached in a HeaderHolder tag, so a reused header skips findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(AppSession.hostActivity).inflate(ResIds.turnover_header, null);
			HeaderHolder holder = new HeaderHolder();
			holder.firstColumn = (TransTextView) convertView.findViewById(IdRes.header_name);
			holder.secondColumn = (TransTextView) convertView.findViewById(IdRes.turnover_value);
			holder.thirdColumn = (TransTextView) convertView.findViewById(IdRes.average_value);
			convertView.setTag(holder);
		}

		HeaderHolder holder = (HeaderHolder) convertView.getTag();
		// responseType is the section index. A value other than 0, 1 or 2 leaves the recycled
		// view's earlier titles in place.
		switch (responseType) {
		case 0:
			holder.firstColumn.setText(AppSession.getString(StringRes.turnover_name_title));
			holder.secondColumn.setText(AppSession.getString(StringRes.turnover_value_title));
			holder.thirdColumn.setText(AppSession.getString(StringRes.turnover_average_title));
			break;
		case 1:
			holder.firstColumn.setText(AppSession.getString(StringRes.buy_flow_name_title));
			holder.secondColumn.setText(AppSession.getString(StringRes.buy_flow_value_title));
			holder.thirdColumn.setText(AppSession.getString(StringRes.flow_average_title));
			break;
		case 2:
			holder.firstColumn.setText(AppSession.getString(StringRes.sell_flow_name_title));
			holder.secondColumn.setText(AppSession.getString(StringRes.sell_flow_value_title));
			holder.thirdColumn.setText(AppSession.getString(StringRes.flow_average_title));
			break;
		}

		return convertView;
	}

	class HeaderHolder {
		private TransTextView firstColumn;
		private TransTextView secondColumn;
		private TransTextView thirdColumn;
	}

	@Override
	public int getCountForSection(int section) {
		// An empty section reports one row rather than none, so that getItemView can draw the
		// placeholder with the section's empty message.
		if (((ArrayList) groups.get(section)).size() > 0)
			return ((ArrayList) groups.get(section)).size();
		else
			return 1;
	}

	@Override
	public Object getItemInSection(int section, int position) {
		return ((ArrayList) groups.get(section)).get(position);
	}

	@Override
	public long getItemIdInSection(int section, int position) {
		// The id is the row's position within its section, so the same id repeats across sections.
		return position;
	}

	/**
	 * Binds one row: responseType is the section index and stockPosition is the row within it.
	 * Each row is a String map read through the keys turnover, flow, buyShares, sellShares,
	 * average and code.
	 */
	@Override
	public View getItemView(int responseType, int stockPosition, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(AppSession.hostActivity).inflate(ResIds.turnover_item, null);
			RowHolder holder = new RowHolder();
			holder.emptyText = (TransTextView) convertView.findViewById(IdRes.empty_text);
			holder.flagImage = (ImageView) convertView.findViewById(IdRes.market_flag);
			holder.nameText = (TransTextView) convertView.findViewById(IdRes.stock_name);
			holder.averageText = (TransTextView) convertView.findViewById(IdRes.average_value);
			holder.turnoverText = (TransTextView) convertView.findViewById(IdRes.turnover_value);
			holder.buyPercentText = (TransTextView) convertView.findViewById(IdRes.buy_percent);
			holder.sellPercentText = (TransTextView) convertView.findViewById(IdRes.sell_percent);
			holder.turnoverBuyBar = (LinearLayout) convertView.findViewById(IdRes.value_bar);
			holder.turnoverSellBar = (LinearLayout) convertView.findViewById(IdRes.value_bar_rest);
			holder.buyBarView = convertView.findViewById(IdRes.buy_bar);
			holder.sellBarView = convertView.findViewById(IdRes.sell_bar);
			convertView.setTag(holder);
		}
		RowHolder holder = (RowHolder) convertView.getTag();
		String market = "";
		String turnoverStr;

		// Placeholder branch for a section with no rows. The empty text is made visible with the
		// message stored by setData.
		if (((ArrayList) groups.get(responseType)).size() == 0) {
			holder.emptyText.setVisibility(View.VISIBLE);
			holder.emptyText.setText(emptyMessages[responseType]);
			convertView.setClickable(true);
			convertView.setVisibility(View.VISIBLE);
		} else {
			// The first row's value becomes the full-scale mark for the value bar, so every other
			// row is drawn relative to it.
			Map<String, String> map = (Map<String, String>) ((ArrayList) groups.get(responseType)).get(0);
			firstTurnover = map.get("turnover");
			firstFlow = map.get("flow");
			map = (Map<String, String>) ((ArrayList) groups.get(responseType))
					.get(stockPosition);
			String conturnover = map.get("turnover");
			String conflow = map.get("flow");
			String buyShares = map.get("buyShares");
			String sellShares = map.get("sellShares");
			String turnover = null;

			// Section 0 displays the turnover field, and sections 1 and 2 display the flow field,
			// formatted through StringUtil.formatAmount with a dollar prefix.
			if (responseType == 0) {
				turnover = "$" + StringUtil.formatAmount(Double.valueOf(map.get("turnover")), 3);
			} else {
				turnover = "$" + StringUtil.formatAmount(Double.valueOf(map.get("flow")), 3);
			}

			StockInfo stockInfo = DataLoadScreen.getStockInfo(map.get("code"), true);
			String descriptionString = "";
			// The name follows the language setting: checkLan(2) picks English, checkLan(1) picks
			// Simplified Chinese, and otherwise Traditional Chinese is used. A null or empty
			// localized name falls back to English. Without stock info, both name and market stay
			// empty.
			if (stockInfo != null) {
				if (SettingHelper.checkLan(2)) {
					descriptionString = stockInfo.getEnglishName();
				} else if (SettingHelper.checkLan(1)) {
					descriptionString = stockInfo.getSimplifiedChineseName();
				} else {
					descriptionString = stockInfo.getTraditionalChineseName();
				}
				if(descriptionString == null || descriptionString.equals("")) {
					descriptionString = stockInfo.getEnglishName();
				}
				market = stockInfo.getMarket();
			}
			// The market code picks the flag. An unknown code, or no stock info (market stays ""),
			// clears the image so that a recycled row does not keep an old flag.
			if (market.equals("CN")) {
				holder.flagImage.setImageResource(DrawableIds.flag_cn);
			} else if (market.equals("US")) {
				holder.flagImage.setImageResource(DrawableIds.flag_us);
			} else if (market.equals("TW")) {
				holder.flagImage.setImageResource(DrawableIds.flag_tw);
			} else if (market.equals("EU")) {
				holder.flagImage.setImageResource(DrawableIds.flag_eu);
			} else if (market.equals("OTHERS")) {
				holder.flagImage.setImageResource(DrawableIds.flag_others);
			} else if (market.equals("HK")) {
				holder.flagImage.setImageResource(DrawableIds.flag_hk);
			} else {
				holder.flagImage.setImageDrawable(null);
			}

			holder.nameText.setText(descriptionString);
			holder.turnoverText.setText(turnover);
			holder.averageText.setText("$" + map.get("average"));

			AppSession.setViewSize(holder.flagImage, 15, 15);
			AppSession.setViewSize(holder.turnoverText, 80, ViewGroup.LayoutParams.WRAP_CONTENT);

			LinearLayout.LayoutParams buyParams = (android.widget.LinearLayout.LayoutParams) holder.turnoverBuyBar.getLayoutParams();
			LinearLayout.LayoutParams sellParams = (android.widget.LinearLayout.LayoutParams) holder.turnoverSellBar.getLayoutParams();
			float currentTurover = 0;
			// A parse failure is only printed. currentTurover then stays 0, and maxValue keeps
			// whatever it held before the step that failed.
			try {
				maxValue = Float.valueOf(responseType == 0 ? firstTurnover : firstFlow);
				currentTurover = Float.valueOf(responseType == 0 ? conturnover : conflow);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The first row is fixed at a 9:1 split between the value bar and the remainder. Other
			// rows get 10 × current / max: max 200 and current 50 give a weight of 2.5 and a
			// remainder of 7.5. When maxValue is 0 the division is skipped.
			if (stockPosition == 0) {
				maxValue = currentTurover;
				buyParams.weight = 9;
				sellParams.weight = 1;
			} else {
				if (maxValue != 0) {
					buyParams.weight = 10 * currentTurover / maxValue;
				}
				sellParams.weight = 10 - buyParams.weight;
				if(buyParams.weight < 0.05) // keeps a thin bar visible for very small values
					buyParams.width = 3;
			}

			holder.turnoverBuyBar.setLayoutParams(buyParams);
			holder.turnoverSellBar.setLayoutParams(sellParams);

			LinearLayout.LayoutParams buyBarParams = (android.widget.LinearLayout.LayoutParams) holder.buyBarView.getLayoutParams();
			LinearLayout.LayoutParams sellBarParams = (android.widget.LinearLayout.LayoutParams) holder.sellBarView.getLayoutParams();

			// Both share bars get the same height: 15 scaled by AppSession.getDensityScale() and
			// AppSession.densityMultiplier, then truncated to an int.
			buyBarParams.height = (int) (AppSession.getDensityScale() * 15 * AppSession.densityMultiplier);
			sellBarParams.height = (int) (AppSession.getDensityScale() * 15 * AppSession.densityMultiplier);

			switch (responseType) {
			case 0:
				// Only section 0 shows the buy/sell split. It needs a non-empty buyShares, and
				// sellShares must then parse as well.
				if (buyShares != null && !buyShares.equals("")) {
					double buyPercent = Double.valueOf(buyShares);
					double sellPercent = Double.valueOf(sellShares);
					// Buy share as a rounded percent. Buy 1 and sell 2 give 100 × 1 / 3 = 33.3,
					// and adding 0.5 then truncating gives 33, which leaves 67 for sell. Both zero
					// gives 0 for buy and 100 for sell.
					int turnoverBuyPercentLength = (int) ((buyPercent != 0 || sellPercent != 0 ? 100 * buyPercent / (buyPercent + sellPercent) : 0) + 0.5);
					buyBarParams.weight = turnoverBuyPercentLength;
					holder.buyBarView.setLayoutParams(buyBarParams);
					holder.buyBarView.setVisibility(View.VISIBLE);
					holder.buyPercentText.setText(turnoverBuyPercentLength + "%");
					holder.buyPercentText.setVisibility(View.VISIBLE);

					int turnoverSellPercentLength = 100 - turnoverBuyPercentLength;
					sellBarParams.weight = turnoverSellPercentLength;
					holder.sellBarView.setLayoutParams(sellBarParams);
					holder.sellBarView.setVisibility(View.VISIBLE);
					holder.sellPercentText.setText(turnoverSellPercentLength + "%");
					holder.sellPercentText.setVisibility(View.VISIBLE);
				}
				break;
			// The buy-flow section shows only the buy bar and hides the sell bar and both percent
			// labels. The sell-flow case below does the reverse.
			case 1:
				buyBarParams.weight = 1;
				holder.buyBarView.setLayoutParams(buyBarParams);
				holder.buyBarView.setVisibility(View.VISIBLE);
				holder.sellBarView.setVisibility(View.GONE);
				holder.buyPercentText.setVisibility(View.GONE);
				holder.sellPercentText.setVisibility(View.GONE);
				break;
			case 2:
				sellBarParams.weight = 1;
				holder.sellBarView.setLayoutParams(sellBarParams);
				holder.sellBarView.setVisibility(View.VISIBLE);
				holder.buyBarView.setVisibility(View.GONE);
				holder.buyPercentText.setVisibility(View.GONE);
				holder.sellPercentText.setVisibility(View.GONE);
				break;
			}

			AppSession.setViewSize(holder.buyPercentText, 30, ViewGroup.LayoutParams.WRAP_CONTENT);
			AppSession.setViewSize(holder.sellPercentText, 30, ViewGroup.LayoutParams.WRAP_CONTENT);

			// Undoes the placeholder state, because this view may have been recycled from an empty
			// section's row.
			holder.emptyText.setVisibility(View.GONE);
			convertView.setClickable(false);

			// A row whose formatted amount contains '-' is hidden with GONE, but
			// getCountForSection still counts it.
			if (turnover.contains("-")) {
				convertView.setVisibility(View.GONE);
			} else {
				convertView.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	class RowHolder {
		private TransTextView emptyText;
		private ImageView flagImage;
		private TransTextView nameText;
		private TransTextView averageText;
		private TransTextView turnoverText;
		private TransTextView buyPercentText;
		private TransTextView sellPercentText;
		private LinearLayout turnoverBuyBar;
		private LinearLayout turnoverSellBar;
		private View buyBarView;
		private View sellBarView;
	}

	@Override
	public int getSectionCount() {
		return groups.size();
	}

	/**
	 * Replaces the rows of section position with the elements of list and stores errMsg for that
	 * section's placeholder. position must be 0 to 2. The redraw rereads the first row as the new
	 * bar scale.
	 */
	public void setData(ArrayList list, int position, String errMsg) {
		((ArrayList) groups.get(position)).clear();
		((ArrayList) groups.get(position)).addAll(list);
		emptyMessages[position] = errMsg;
		notifyDataSetChanged();
	}

}
