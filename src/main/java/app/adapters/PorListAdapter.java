/*
 * Shows portfolio rows keyed by stock code: each code from the inherited items list is looked up
 * in a map of PorDataStruct, and getView fills price, change, tag and status views from that
 * struct, or clears them when the code has no entry. All rows share one click listener, which
 * reads the row's ViewHolder tag for the code and asks the app's quote opener to open it. The
 * constructor copies the codes but keeps the caller's map itself, so later changes to that map
 * appear on the next bind.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.ColorRes;
import app.res.IdRes;
import app.res.ResIds;
import app.stockdetail.QuoteFieldMapper;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for displaying the portfolio watchlist inside a ListView.
 */
public class PorListAdapter extends ListDataAdapter {

	/** Map of stock code to portfolio data struct. */
	private Map<String, PorDataStruct> dataMap = new HashMap<>();

	/** Default text color used when no data exists. */
	private int defColor;

	/**
	 * Click listener for a row.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Depends on getView storing the ViewHolder as the row's tag; nothing happens when
			// there is no quote opener or the row has no code.
			ViewHolder holder = (ViewHolder) v.getTag();

			if (AppStateHelper.getQuoteOpener() == null || TextUtils.isEmpty(holder.code)) {
				return;
			}

			// In landscape the opener is collapsed first and then asked to open with false;
			// otherwise it opens with true.
			if (AppStateHelper.isLandscapeMode()) {
				AppStateHelper.getQuoteOpener().setExpanded(false);
				AppStateHelper.getQuoteOpener().openQuote(holder.code, false);
			} else {
				AppStateHelper.getQuoteOpener().openQuote(holder.code, true);
			}
		}
	};

	/**
	 * Constructor.
	 * @param items the codes shown as rows
	 * @param dataMap the portfolio data mapped by code
	 */
	public PorListAdapter(List items, Map dataMap) {
		// items is inherited from ListDataAdapter and cleared first so only the given codes
		// remain.
		this.items.clear();
		this.items.addAll(items);
		this.dataMap = dataMap;
        defColor = AppStateHelper.getColorById(ColorRes.defaultText);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			Context appContext = AppStateHelper.hostActivity;
			convertView = LayoutInflater.from(appContext).inflate(ResIds.porListItem, parent, false);
			holder = new ViewHolder();
			holder.hiddenLabel = (TextView) convertView.findViewById(IdRes.porLabel);
			holder.hiddenLabel.setVisibility(View.GONE);
			holder.divider = convertView.findViewById(IdRes.porDivider);
			holder.codeText = (TransTextView) convertView.findViewById(IdRes.porCode);
			holder.nameText = (TransTextView) convertView.findViewById(IdRes.porName);
			holder.nominalText = (TransTextView) convertView.findViewById(IdRes.porNominal);
            holder.changeTexts = new TransTextView[] {
                    (TransTextView) convertView.findViewById(IdRes.porChange),
                    (TransTextView) convertView.findViewById(IdRes.porChangePercent)
            };
			holder.container = (LinearLayout) convertView.findViewById(IdRes.porTagContainer);
			holder.extraText = (TransTextView) convertView.findViewById(IdRes.porExtra);
			holder.turnoverText = (TransTextView) convertView.findViewById(IdRes.porTurnover);
			holder.capitalText = (TransTextView) convertView.findViewById(IdRes.porCapital);
			holder.ratioText = (TransTextView) convertView.findViewById(IdRes.porRatio);
			holder.statusText = (TransTextView) convertView.findViewById(IdRes.porStatus);
			holder.iconView = (ImageView) convertView.findViewById(IdRes.porIcon);

			convertView.setOnClickListener(onClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String code = (String) items.get(position);
		// A code containing a dot takes the branch that shows the name prefix, the nominal value
		// as is and an up/down image; other codes get a status symbol and pass nominal and
		// previous close through MarketDataUtils.defaultIfEmpty.
		boolean indexName = code.contains(".");
		// The code is stored even when there is no data, so tapping an empty row still opens its
		// quote.
		holder.code = code;

		PorDataStruct data = null;
        if (dataMap.get(code)!=null)
            data = dataMap.get(code);

		if (data != null) {

			AppStateHelper.applyCountText(holder.statusText, data.getStockStatus(), false);

			AppStateHelper.buildRowViewsOption(data, holder.container, false);

			AppStateHelper.applyPromoText(data.getPromoInfo(), holder.capitalText);

			AppStateHelper.applyTagText(data.getTagInfo(), holder.ratioText, true);

            holder.codeText.setText(MarketDataUtils.getSymbolCode(data.getCode()));

			AppStateHelper.setViewSize(holder.iconView, 15, 14);

			// The array is read as colour at index 0, drawable at index 1 and visibility at index
			// 2; when it is null, colours, icon and visibility are left as they were.
			Object[] style = AppStateHelper.buildChangeColors(AppStateHelper.appContext, data.getChg());

			if (style != null) {
				holder.nominalText.setTextColor((Integer) style[0]);
				holder.changeTexts[0].setTextColor((Integer) style[0]);
				holder.changeTexts[1].setTextColor((Integer) style[0]);
				holder.iconView.setImageDrawable((Drawable) style[1]);
				holder.iconView.setVisibility((Integer) style[2]);
			}

			if (indexName) {
				AppStateHelper.applyStatusText(false, data.getNamePrefix(), holder.extraText, true);

				// Prefix and name are joined with a space only when SettingHelper.checkLan(2)
				// holds and the prefix is non-empty; otherwise they are concatenated directly.
				String displayName = SettingHelper.checkLan(2) && !TextUtils.isEmpty(data.getNamePrefix())
						? data.getNamePrefix() + " " + data.getName()
						: data.getNamePrefix() + data.getName();

				holder.nameText.setText(displayName);
				holder.nominalText.setText(data.getNominal());
				QuoteFieldMapper.setUpDownImage(data.getUpDown(), holder.iconView);
			} else {
				AppStateHelper.applyStatusText(true, MarketDataUtils.resolveIpoSymbol(data.getStatusFlag(), data.getStatusDate()), holder.extraText, true);
				holder.nameText.setText(data.getName());
				holder.nominalText.setText(MarketDataUtils.defaultIfEmpty(data.getNominal(), data.getPrevClose()));
			}

			// Runs after the promo, tag and status texts are set, so it sees the final contents of
			// the five views it receives.
			AppStateHelper.hideEmptyViews5(holder.capitalText, holder.container, holder.ratioText, holder.extraText, holder.statusText);

			holder.turnoverText.setText(AppStateHelper.joinNames(data.getDayHigh(), data.getDayLow()));
			holder.changeTexts[0].setText(data.getChg());
			holder.changeTexts[1].setText(data.getChgPercent());
		} else {
			// Clearing values and colours when no data is available for this row.
			holder.codeText.setText("");
			holder.nameText.setText("");
			holder.nominalText.setText("");
			holder.turnoverText.setText("");
			holder.extraText.setText("");
			holder.capitalText.setText("");
			holder.ratioText.setText("");
			holder.statusText.setText("");

			// Child views of the tag container are removed so a recycled row drops those of its
			// previous stock.
			holder.container.removeAllViews();

			holder.nominalText.setTextColor(defColor);

			holder.iconView.setVisibility(View.GONE);

			// Colours are reset as well as text, because a recycled row may still carry the
			// previous stock's change colour.
			for (TransTextView textView : holder.changeTexts) {
				textView.setTextColor(defColor);
				textView.setText("");
			}

		}

		return convertView;
	}

	/**
	 * Holder class for portfolio row views.
	 */
	class ViewHolder {
		TransTextView codeText;
		TransTextView nominalText;
		TransTextView[] changeTexts;
		TransTextView turnoverText;
		TransTextView extraText;
		TransTextView nameText;
		TransTextView statusText;
		TransTextView capitalText;
		TextView hiddenLabel;
		View divider;
		ImageView iconView;
		TransTextView ratioText;
		String code;
		LinearLayout container;
	}
}
