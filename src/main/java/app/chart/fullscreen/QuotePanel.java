/*
 * Runs a collapsible quote panel on a chart screen. bindViews finds and sizes the views. setSymbol
 * sorts the symbol into a market type and relabels the columns. requestQuote picks a live
 * subscription or a snapshot/delayed request from the account's entitlements. updateStockQuote,
 * updateQuoteFields and the listener write incoming maps, keyed by numeric field id strings, into
 * the views. State is shared through symbolCode, marketType, marketIndex, requestPath, codeList
 * and the cached formatted values. The view-using entry points return early when
 * AppStateHelper.quotePanelEnabled is false. Otherwise bindViews has to run first, and setSymbol
 * has to run before requestQuote.
 */
package app.chart.fullscreen;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.core.UsCoreHelper;
import app.event.DataEvent;
import app.quote3.QuoteDataCore;
import app.res.DrawableIds;
import app.res.IdRes;
import app.res.StringRes;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.AuthenticationUtils;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;

import compinfo.CompInfoUtil;

import config.Listener;

import market.Market;

import quote.core.ApiModelRegistry;
import quote.core.CoreConnectionManager;
import quote.core.QuoteCacheKeys;
import quote.core.UsCacheKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QuotePanel
{

/**
 * Set only by setSymbol, from QuoteRequests.getRequestState. It chooses the number precision in
 * formatValue, the column labels and which cached values fill the columns.
 */
private QuoteRequests.RequestState marketType;
private boolean compact;
/**
 * Static, so every QuotePanel shares one expanded state. A toggle in one panel is applied to
 * another the next time that panel calls setExpanded(expanded) from bindViews or
 * refreshLayoutForType.
 */
private static boolean expanded = true;
private int accentColor;

/**
 * Panel palette that setColorScheme writes. These stay zero until applyColorScheme has run, and
 * the update methods read them when styling rows.
 */
private int headerRowColor, updateTextColor, headerColor, contentColor, valueColor;
private int upArrowIcon, downArrowIcon;

public TransTextView deviationIndexText, deviationRateText, deviationText, futureTimeIndexText, indexTimeIndexText, futureTimeNameText, indexTimeNameText, lastPriceText, preMarketCloseText, markText, lastUpdateText;
public ImageView changeArrow;
public String quoteRequest;
/**
 * Field ids for non-US requests. bindViews copies them into requestFieldIds, and the update
 * methods look up several of the same ids as map keys.
 */
public String[] quoteFieldIds = {"40", "36", "41", "42", "9", "10", "11", "12", "54", "49", "37", "38", "34", "39", "85", "409"};
public String[] usQuoteFieldIds = {"40", "36", "41", "42", "9", "10", "11", "12", "54", "49", "38", "34", "85", "302"};
/**
 * Rebuilt by bindViews, then passed as the field list to RequestCommand.updateCodeListsAsync and
 * updateCodeLists.
 */
public List requestFieldIds = new ArrayList<String>();

/**
 * applyColorScheme paints labelViews with accentColor and valueViews with valueColor. columnTitles
 * and columnValues are three-slot arrays that line up index for index with the label arrays below.
 */
private TransTextView[] labelViews, valueViews, columnTitles, columnValues;
/**
 * Three column titles per market type. refreshLayoutForType copies the set for the current type
 * into columnTitles.
 */
private String[] stockLabels, futureLabels, indexLabels;

private View contentGap;
private View stockGap;
private View contentView;
private View headerRow;
private View header;
private View divider;
private View headerBar;
private ImageView expandButton;
/**
 * Shared by the header row and the expand button, so a tap on either one flips the static expanded
 * flag.
 */
View.OnClickListener expandClickListener = new View.OnClickListener()
{
	@Override
	public void onClick(View v)
	{
		QuotePanel.this.setExpanded(!expanded);
	}
};

/**
 * When compact is false the content and header row get fixed sizes; when it is true, the layout's
 * own sizes are kept.
 */
public void bindViews(View container, boolean compact)
{
	this.compact = compact;
	contentView = container.findViewById(IdRes.content);
	header = container.findViewById(IdRes.stockheader);
	headerBar = container.findViewById(IdRes.stockheaderbar);
	headerRow = container.findViewById(IdRes.stockheader0);
	divider = container.findViewById(IdRes.stockdivider);
	expandButton = (ImageView) container.findViewById(IdRes.expand_option);
	// The four views used by setRowsVisibility are found before the enabled check, so the disabled
	// branch can hide them. Most other view fields stay null in that case, and every other entry
	// point checks the same flag before touching them.
	AppStateHelper.setViewSize(expandButton, 12, 7);
	if (!compact)
	{
		AppStateHelper.setViewSize(contentView, 0, 88);
		AppStateHelper.setViewSize(headerRow, 0, 22);
		// Header row width is a fraction of the screen. For example, a screenWidth of 1080 gives
		// 1080 / 3.4 = 317.6, which the cast truncates to 317.
		headerRow.getLayoutParams().width = (int) (AppStateHelper.screenWidth / 3.4);
	}
	if (!AppStateHelper.quotePanelEnabled)
	{
		setRowsVisibility(View.GONE);
		return;
	}
	headerBar.setVisibility(View.VISIBLE);
	// setExpanded needs expandButton, contentView and divider, which are all looked up above.
	setExpanded(expanded);
	requestFieldIds.clear();
	quoteRequest = AppStateHelper.getString(StringRes.quote_request_format, RequestCommand.contentPath);
	for (String s : quoteFieldIds)
	requestFieldIds.add(s);
	extraFieldIds.clear();
	extraFieldIds.add("292");
	// requestFieldIds ends up as a fresh list holding quoteFieldIds in their original order,
	// replacing the list filled just above.
	requestFieldIds = new ArrayList<String>(Arrays.asList(quoteFieldIds));
	String title0 = AppStateHelper.getString(StringRes.stock_column_0);
	String title1 = AppStateHelper.getString(StringRes.stock_column_1);
	String title2 = AppStateHelper.getString(StringRes.shared_column_2);
	String title3 = AppStateHelper.getString(StringRes.future_column_0);
	String title4 = AppStateHelper.getString(StringRes.index_column_0);
	String title5 = AppStateHelper.getString(StringRes.index_column_1);

	// Stock and future labels share the third title. The index set leaves its third title blank,
	// because index rows only fill two columns.
	stockLabels = new String[]
		{
				title0, title1, title2
		};
	futureLabels = new String[]
		{
				title3, AppStateHelper.getString(StringRes.future_column_1), title2
		};
	indexLabels = new String[]
		{
				title4, title5, ""
		};
	deviationIndexText = (TransTextView) container.findViewById(IdRes.today_deviation_index);
	deviationRateText = (TransTextView) container.findViewById(IdRes.today_deviation_rate_txt);
	deviationText = (TransTextView) container.findViewById(IdRes.today_deviation_txt);
	futureTimeIndexText = (TransTextView) container.findViewById(IdRes.become_future_time_index);
	indexTimeIndexText = (TransTextView) container.findViewById(IdRes.become_index_time_index);
	futureTimeNameText = (TransTextView) container.findViewById(IdRes.become_future_time_name);
	indexTimeNameText = (TransTextView) container.findViewById(IdRes.become_index_time_name);
	lastPriceText = (TransTextView) container.findViewById(IdRes.last_price_txt);
	preMarketCloseText = (TransTextView) container.findViewById(IdRes.pre_market_close_txt);

	columnValues = new TransTextView[]
		{
				(TransTextView) container.findViewById(IdRes.title0),
				(TransTextView) container.findViewById(IdRes.title1),
				(TransTextView) container.findViewById(IdRes.title2)
		};
	columnTitles = new TransTextView[]
		{
				(TransTextView) container.findViewById(IdRes.title_index_or_hsi_title),
				(TransTextView) container.findViewById(IdRes.title_hsi_cn_title),
				(TransTextView) container.findViewById(IdRes.title_last_price)
		};
	contentGap = container.findViewById(IdRes.contentGap);
	stockGap = container.findViewById(IdRes.stockgap);
	// changeArrow is assigned inside the call, so it is found and sized to 13 by 13 in one step.
	AppStateHelper.setViewSize(changeArrow = (ImageView) container.findViewById(IdRes.green_red_img), 13, 13);
	markText = (TransTextView) container.findViewById(IdRes.dmark);
	headerRow = container.findViewById(IdRes.stockheader0);
	lastUpdateText = (TransTextView) container.findViewById(IdRes.last_upd_txt);

	// The three column titles and markText are included here, so they take the accent colour
	// together with the fixed labels.
	labelViews = new TransTextView[]
		{
				(TransTextView) container.findViewById(IdRes.dcolumn0),
				(TransTextView) container.findViewById(IdRes.dcolumn1),
				(TransTextView) container.findViewById(IdRes.dcolumn2),
				(TransTextView) container.findViewById(IdRes.dcolumn3),
				columnTitles[0], columnTitles[1], columnTitles[2], markText
		};
	// The column value views are included, so applyColorScheme gives them the plain value colour
	// before any update restyles column 0.
	valueViews = new TransTextView[]
		{
				deviationRateText, deviationText,
				preMarketCloseText, lastPriceText,
				columnValues[0], columnValues[1], columnValues[2]
		};
	headerRow.setOnClickListener(expandClickListener);
	expandButton.setOnClickListener(expandClickListener);
	// US-only views. requestQuote writes the header text and progress visibility; applyColorScheme
	// colours them.
	usExchangeText = (TransTextView) container.findViewById(IdRes.us_quote_exchange_and_symbol);
	usLastPriceText = (TransTextView) container.findViewById(IdRes.us_quote_last_price);
	usStatusText = (TransTextView) container.findViewById(IdRes.us_quote_status);
	usProgress = container.findViewById(IdRes.us_quote_progress);

}

// True when realtime data may be requested; otherwise picks the fallback request path.
private boolean shouldRequestQuote()
{
	// US symbols are checked before marketType. On every fallback branch, requestPath becomes
	// contentPath when the account has a snapshot entitlement, and contentDlPath when it has none.
	if (CompInfoUtil.isUsSymbol(symbolCode))
	{
		if (AccountState.hasUsRealtime())
			return true;
		if (AccountState.hasUsSnapshot())
			requestPath = RequestCommand.contentPath;
		else
			requestPath = RequestCommand.contentDlPath;
	}
	else
	if (marketType == QuoteRequests.RequestState.Stock)
	{
		// marketIndex comes from AppStateHelper.getCodeKind in refreshLayoutForType. Any value
		// other than 0, 1 or 2, including the initial -1, falls through to return false without
		// touching requestPath, so the previous requestPath is kept.
		if (marketIndex == 0)
			return checkIndexRequest();
		else
		if (marketIndex == 1)
			return checkCsiRequest();
		else
		if (marketIndex == 2)
			return checkSzseRequest();

	}
	else
	if (marketType == QuoteRequests.RequestState.Future)
	{
		// Futures need both the HK realtime entitlement and the feature check before a live
		// request is made.
		if (AccountState.hasHkRealtime() && AuthenticationUtils.isFeature7100())
			return true;
		if (AccountState.hasHkSnapshot())
			requestPath = RequestCommand.contentPath;
		else
			requestPath = RequestCommand.contentDlPath;
	}
	else
	if (symbolCode.startsWith("CSI."))
		return checkCsiRequest();
	else
	if (symbolCode.startsWith("SZSE."))
		return checkSzseRequest();
	else
		return checkIndexRequest();
	// Reached by the US and future branches when realtime is not allowed, and by stocks whose
	// marketIndex matched none of the three cases.
	return false;
}

private String formatValue(Object value, QuoteRequests.RequestState type){
	// A null value gives an empty string. Otherwise the decimal places depend on the market type,
	// and for futures on the symbol prefix.
	if(value == null) return "";
	String resValue = "";
	if(type == QuoteRequests.RequestState.Stock){
		// The value's text is parsed as a number, so non-numeric stock values throw
		// NumberFormatException. For example, 1234.5 is above 999.999 and gets 2 decimals, while
		// 12.3 gets 3.
		if(new Double(value.toString()) > 999.999 ){
			resValue = StringUtil.formatNumber(value, 2);
		}else{
			if(symbolCode.startsWith("SH.") || symbolCode.startsWith("SZ.")){
				resValue = StringUtil.formatNumber(value, 3);
			}else{
				resValue = StringUtil.formatNumber(value, 3);
			}
		}
	}else if(type == QuoteRequests.RequestState.Future){
		// Futures by prefix: "VHS" gets 2 decimals, "CHH" gets 1, "CUS" or "CU1" get 4, and any
		// other future gets 0.
		if(symbolCode.startsWith("VHS")){
			resValue = StringUtil.formatNumber(value, 2);
		}else if(symbolCode.startsWith("CHH")){
			resValue = StringUtil.formatNumber(value, 1);
		}else if(symbolCode.startsWith("CUS") || symbolCode.startsWith("CU1")){
			resValue = StringUtil.formatNumber(value, 4);
		}else{
			resValue = StringUtil.formatNumber(value, 0);
		}
	}else{
		// Indexes, and any market type other than Stock and Future, use 2 decimals.
		resValue = StringUtil.formatNumber(value, 2);
	}
	return resValue;
}

/**
 * Change-indicator palette, loaded lazily by resolveChangeColors whenever the scheme argument
 * differs from lastScheme.
 */
int greenColor, redColor, neutralColor, redArrowIcon, blankIcon, greenArrowIcon, advanceArrowIcon;
private String lastScheme = "";
// Returns text color, arrow drawable and arrow visibility for a change value.
private int[] resolveChangeColors(String value, String scheme)
{
	// The palette is reloaded only when the scheme changes. The update methods pass lastScheme
	// itself, so they reuse whatever palette applyColorScheme last loaded.
	if (!TextUtils.equals(lastScheme, scheme))
	{
		lastScheme = scheme;
		if ("Light".equals(scheme))
		{
			greenColor = Color.rgb(0, 161, 75);
			redColor = Color.rgb(237, 28, 36);
			neutralColor = Color.rgb(0, 0, 0);
			redArrowIcon = DrawableIds.red_no1_arrow;
			blankIcon = DrawableIds.transparent;
			greenArrowIcon = DrawableIds.green_no1_arrow;
			advanceArrowIcon = DrawableIds.red_advance_arrow;
		}
		else
		{
			greenColor = Color.rgb(38, 198, 38);
			redColor = Color.rgb(249, 56, 56);
			neutralColor = Color.rgb(255, 255, 255);
			redArrowIcon = DrawableIds.red_no1_arrow_light;
			blankIcon = DrawableIds.transparent_light;
			greenArrowIcon = DrawableIds.green_no1_arrow_light;
			advanceArrowIcon = DrawableIds.red_advance_arrow_light;
		}

	}
	// The result is a three-slot array: text colour, drawable resource for changeArrow, and a View
	// visibility constant.
	int[] colors = new int[3];
	if (TextUtils.isEmpty(value))
	{
		colors[0] = neutralColor;
		colors[1] = blankIcon;
		colors[2] = View.INVISIBLE;
		return colors;
	}
	// The character class strips parentheses, spaces, plus signs, percent signs and commas. For
	// example, "+1.25%" parses as 1.25 and "-0.50%" as -0.5, while text that still isn't numeric
	// throws.
	Double v = Double.parseDouble(value.toString().replaceAll("[( ) + % ,]", ""));
	// When upDownColor is 0, a rise is red and a fall is green; any other setting reverses this.
	// Falls use advanceArrowIcon under both settings, and zero gives the neutral colour with the
	// arrow hidden.
	if (SettingHelper.upDownColor == 0)
	{
		if (v > 0)
		{
			colors[0] = redColor;
			colors[1] = redArrowIcon;
			colors[2] = View.VISIBLE;
		}
		else
		if (v < 0)
		{
			colors[0] = greenColor;
			colors[1] = advanceArrowIcon;
			colors[2] = View.VISIBLE;
		}
		else
		{
			colors[0] = neutralColor;
			colors[1] = blankIcon;
			colors[2] = View.INVISIBLE;
		}
	}
	else
	{
		if (v > 0)
		{
			colors[0] = greenColor;
			colors[1] = greenArrowIcon;
			colors[2] = View.VISIBLE;
		}
		else
		if (v < 0)
		{
			colors[0] = redColor;
			colors[1] = advanceArrowIcon;
			colors[2] = View.VISIBLE;
		}
		else
		{
			colors[0] = neutralColor;
			colors[1] = blankIcon;
			colors[2] = View.INVISIBLE;
		}
	}
	return colors;
}

private boolean checkIndexRequest()
{
	// HK entitlement check used for index-type stocks and for plain indexes. It has the same
	// realtime, snapshot and delayed tiers as the other checks.
	if (AccountState.hasHkRealtime())
		return true;
	else
	if (AccountState.hasHkSnapshot())
		requestPath = RequestCommand.contentPath;
	else
		requestPath = RequestCommand.contentDlPath;
	return false;
}

private boolean checkCsiRequest()
{
	if (AccountState.hasCsiRealtime())
		return true;
	else
	if (AccountState.hasCsiSnapshot())
		requestPath = RequestCommand.contentPath;
	else
		requestPath = RequestCommand.contentDlPath;
	return false;
}

private boolean checkSzseRequest()
{
	// SZSE has no snapshot tier here: without realtime, the request path is always the delayed
	// one.
	if (AccountState.hasSzseRealtime())
		return true;
	else
		requestPath = RequestCommand.contentDlPath;

	return false;
}

/**
 * -1 until refreshLayoutForType sets it for a non-US stock. Index, future and US symbols leave the
 * previous value in place, and the update methods still read it in the marketIndex == 0 check.
 */
int marketIndex = -1;
private String symbolCode;
/**
 * Formatted values cached by the field id they came from. They persist across updates, so a map
 * carrying only some fields can still restyle rows that combine several. clearValues blanks the
 * views but leaves these caches alone.
 */
private String value42, value41, value12, value11, value10, value9;
private String value38, value37;
private String value34, value39, value36;

/**
 * Holds the codes of the last requestQuote. An extra "US" entry switches subscribeQuote to its
 * unsubscribe branch.
 */
List codeList = new ArrayList();
List extraFieldIds = new ArrayList();

public void setRowsVisibility(int visibility)
{
	contentView.setVisibility(visibility);
	header.setVisibility(visibility);
	headerRow.setVisibility(visibility);
	headerBar.setVisibility(visibility);
}

/**
 * Request type passed to RequestCommand.updateCodeListsAsync.
 */
private String requestType = "2";

/**
 * Written by the fallback branches of shouldRequestQuote, and read by requestQuote to choose the
 * mode label and the refresh path.
 */
private String requestPath = RequestCommand.contentPath;
public void requestQuote()
{
	if (!AppStateHelper.quotePanelEnabled)
		return;
	// Views are blanked and codeList is reset before the entitlement check, so each call starts
	// from an empty list.
	clearValues();
	codeList.clear();
	usProgress.setVisibility(View.GONE);
	if (shouldRequestQuote())
	{
		codeList.add(symbolCode);
		lastUpdateText.setText(AppStateHelper.getString(StringRes.content_mode_label));
		if (CompInfoUtil.isUsSymbol(symbolCode))
		{
			// The extra "US" entry is what subscribeQuote later checks to tell a US
			// subscription apart from a code-list request.
			codeList.add("US");
			// The existing subscription under the same cache key is removed first, so the key has
			// only the new listener afterwards.
			QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();
			core.unsubscribeQuoteSimple(UsCacheKeys.usChartQuoteKey, Market.US_CORE);
			core.subscribeQuoteSimple(UsCacheKeys.usChartQuoteKey, quoteListener, Market.US_CORE, codeList, Arrays.asList(UsCoreHelper.usFieldIds));
		}
		else
		{
			// Non-US live data goes through the async code-list update, using the field ids from
			// bindViews.
			RequestCommand.updateCodeListsAsync(codeList, requestFieldIds, requestType);
		}

	}
	else
	{
		if (RequestCommand.contentPath.equals(requestPath))
		{
			lastUpdateText.setText(AppStateHelper.getString(StringRes.content_mode_label));
			usExchangeText.setText(AppStateHelper.getString(StringRes.us_content_header));
		}
		else
		if (RequestCommand.contentDlPath.equals(requestPath))
		{
			lastUpdateText.setText(AppStateHelper.getString(StringRes.delay_mode_label));
			usExchangeText.setText(AppStateHelper.getString(StringRes.us_delay_header));
		}
		if (CompInfoUtil.isUsSymbol(symbolCode))
		{
			// The US fallback shows the progress view and adds the same two entries to codeList,
			// so a later subscribeQuote also takes the US branch for this subscription.
			usProgress.setVisibility(View.VISIBLE);
			codeList.add(symbolCode);
			codeList.add("US");
			QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();
			core.unsubscribeSimple(UsCacheKeys.usChartQuoteKey);
			core.subscribeQuoteInternal(
					UsCacheKeys.usChartQuoteKey,
					quoteListener,
					Market.US_CORE,
					ApiModelRegistry.getApiModel(AccountState.hasUsSnapshot() ? QuoteCacheKeys.chtQuoteKey : QuoteCacheKeys.chtQuoteDlKey),
					Arrays.asList(symbolCode, "US"),
					new HashMap<>(),
					0
			);
		}

		else
		RequestCommand.requestRefresh(AppStateHelper.getString(StringRes.quote_request_format, requestPath),symbolCode,null,"",false);
}
}

/**
 * For a US list this removes the chart-quote subscription. The unsubscribe call is matched to the
 * current realtime entitlement, in the same way requestQuote chose its subscribe call. Non-US
 * lists go to RequestCommand.updateCodeLists.
 */
public void subscribeQuote()
{
	if (AppStateHelper.quotePanelEnabled)
	{
		// "US" is in codeList only after a US branch of requestQuote; requestQuote
		// clears the list first.
		if (codeList != null && codeList.contains("US"))
		{
			QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();
			if (AccountState.hasUsRealtime())
				core.unsubscribeQuoteSimple(UsCacheKeys.usChartQuoteKey, Market.US_CORE);
			else
				core.unsubscribeSimple(UsCacheKeys.usChartQuoteKey);
		}
		else
			RequestCommand.updateCodeLists(codeList, requestFieldIds);
	}
}

public void setSymbol(String symbol)
{
	symbolCode = symbol;
	// The market type has to be recorded before refreshLayoutForType, because that method branches
	// on it.
	marketType = QuoteRequests.getRequestState(symbol);
	refreshLayoutForType();
}

/**
 * Rows are shown again and the expand state is re-applied before the type-specific gaps and
 * labels. The label copy loop relies on bindViews having built all three label arrays.
 */
private void refreshLayoutForType()
{
	if (!AppStateHelper.quotePanelEnabled)
		return;
	setRowsVisibility(View.VISIBLE);
	setExpanded(expanded);
	String[] labels;
	if (marketType == QuoteRequests.RequestState.Stock)
	{
		labels = stockLabels;

		if (CompInfoUtil.isUsSymbol(symbolCode))
		{
			stockGap.setVisibility(View.GONE);
			contentGap.setVisibility(View.GONE);
		}
		else
		{
			// Only non-US stocks refresh marketIndex. A code kind of 0 also shows contentGap.
			marketIndex = AppStateHelper.getCodeKind(symbolCode);
			stockGap.setVisibility(View.VISIBLE);
			boolean isHshsCode = marketIndex == 0;
			if (isHshsCode)
				contentGap.setVisibility(View.VISIBLE);
			else
				contentGap.setVisibility(View.GONE);
		}
		markText.setVisibility(View.VISIBLE);
	}
	else
	if (marketType == QuoteRequests.RequestState.Index)
	{

		labels = indexLabels;
		contentGap.setVisibility(View.GONE);
		markText.setVisibility(View.GONE);

		stockGap.setVisibility(View.VISIBLE);
	}
	else
	{

		labels = futureLabels;
		contentGap.setVisibility(View.VISIBLE);
		markText.setVisibility(View.GONE);

		stockGap.setVisibility(View.VISIBLE);
	}
	// Copies exactly three titles, the length of columnTitles, so each label array needs at least
	// three entries.
	for (int i = 0; i < columnTitles.length; i++)
		columnTitles[i].setText(labels[i]);
}

/**
 * Only value text is cleared. The label texts, lastUpdateText and the cached value fields are left
 * as they are, and changeArrow stays hidden until a change field arrives.
 */
public void clearValues()
{
	if (!AppStateHelper.quotePanelEnabled)
		return;
	deviationIndexText.setText("");
	deviationRateText.setText("");
	deviationText.setText("");
	futureTimeIndexText.setText("");
	indexTimeIndexText.setText("");
	lastPriceText.setText("");
	preMarketCloseText.setText("");
	markText.setText("");
	for (TransTextView view : columnValues)
	view.setText("");
	changeArrow.setVisibility(View.GONE);
}

public void applyColorScheme(String scheme)
{
	if (!AppStateHelper.quotePanelEnabled)
		return;
	// The palette has to be set first, because every colour written below comes from it.
	setColorScheme(scheme);

	for (TransTextView transTextView : labelViews)
	transTextView.setTextColor(accentColor);
	for (TransTextView transTextView : valueViews)
	transTextView.setTextColor(valueColor);

	usExchangeText.setTextColor(accentColor);
	usLastPriceText.setTextColor(accentColor);
	usStatusText.setTextColor(accentColor);

	header.setBackgroundColor(headerColor);
	headerBar.setBackgroundColor(headerColor);
	headerRow.setBackgroundColor(headerRowColor);

	lastUpdateText.setTextColor(updateTextColor);

	if (divider != null)
		divider.setBackgroundColor(contentColor);
	contentView.setBackgroundColor(contentColor);
	// The first and second value rows are restyled from the cached values, so a scheme change
	// recolours data that is already on screen.
	AppStateHelper.styleFirstValue(futureTimeNameText, StringRes.first_value_label, futureTimeIndexText, value41, value11, value9, accentColor, valueColor);
	AppStateHelper.styleSecondValue(indexTimeNameText, StringRes.second_value_label, indexTimeIndexText, value42, value12, value10, accentColor, valueColor);
	// resolveChangeColors receives the new scheme here, which is what loads the matching change
	// palette that later update calls reuse.
	int[] colors = resolveChangeColors(value36, scheme);
	if (colors != null)
	{
		deviationIndexText.setTextColor(colors[0]);
		changeArrow.setBackgroundResource(colors[1]);
		changeArrow.setVisibility(colors[2]);
	}
	// The icon depends on compact XOR expanded. For example, a non-compact, expanded panel shows
	// downArrowIcon, while a compact, expanded one shows upArrowIcon.
	expandButton.setImageResource((compact ^ expanded) ? downArrowIcon : upArrowIcon);
}

private void setExpanded(boolean sfe)
{
	// Writes the static flag, so all panels share it.
	expanded = sfe;
	expandButton.setImageResource((compact ^ expanded) ? downArrowIcon : upArrowIcon);
	contentView.setVisibility(expanded ? View.VISIBLE : View.GONE);
	// In non-compact mode the divider takes the content colour while collapsed, and colour 0,
	// fully transparent, while expanded.
	if (!compact && divider != null)
		divider.setBackgroundColor(!expanded ? contentColor : 0);
}

private void setColorScheme(String mode)
{
	// Any scheme other than exactly "Light", including null, gets the dark palette.
	if ("Light".equals(mode))
	{
		headerRowColor = Color.rgb(117, 239, 255);
		updateTextColor = Color.rgb(20, 38, 71);
		headerColor = Color.rgb(117, 239, 255);
		contentColor = Color.rgb(242, 242, 242);
		accentColor = Color.rgb(20, 38, 71);
		valueColor = Color.rgb(0, 0, 0);

		upArrowIcon = DrawableIds.uparrow;
		downArrowIcon = DrawableIds.downarrow2;
	}
	else
	{
		headerRowColor = Color.rgb(0, 75, 103);
		updateTextColor = Color.rgb(255, 255, 255);
		headerColor = Color.rgb(0, 75, 103);
		contentColor = Color.rgb(18, 28, 35);
		accentColor = Color.rgb(0, 207, 235);
		valueColor = Color.rgb(255, 255, 255);

		upArrowIcon = DrawableIds.uparrow1;
		downArrowIcon = DrawableIds.downarrow1;
	}
}

public void updateStockQuote(String code, Map data)
{
	if (!AppStateHelper.quotePanelEnabled)
		return;
	// US symbols are handed to updateQuoteFields, together with the current raw-field-mode flag
	// that decides how field ids are translated.
	if (CompInfoUtil.isUsSymbol(code))
	{
		updateQuoteFields(code,data, UsCoreHelper.isRawFieldMode());
		return;
	}
	if (!code.startsWith("SH."))
		code.startsWith("SZ.");
	// Maps for other codes are ignored. Each field below is written only if the map contains it,
	// so partial pushes leave the other views unchanged.
	if (code.equals(symbolCode))
	{
		if (data.containsKey("85"))
			markText.setText(MarketDataUtils.getMapStringNoParens(data, "85"));
		if (data.containsKey("49"))
			preMarketCloseText.setText(formatValue(data.get("49"), marketType));

		// Field 49 is handled before field 34. That way, for stocks or code kind 0, an empty field
		// 34 falls back to the close text, which this same map may just have set.
		if (data.containsKey("34"))
		{
			value34 = formatValue(data.get("34"), marketType);
			if (marketType == QuoteRequests.RequestState.Stock || marketIndex == 0)
				deviationIndexText.setText(MarketDataUtils.defaultIfEmpty(value34, preMarketCloseText.getText()));
			else
				deviationIndexText.setText(value34);
		}
		// The result of updateFutureChange is not used, and it does nothing unless the market type
		// is Future.
		if (data.containsKey("409"))
			updateFutureChange(data.get("409") == null ? null : data.get("409").toString());
		if (data.containsKey("36"))
		{
			// Field 36 sets the percent text, and the colour and arrow of deviationIndexText,
			// using the palette already loaded.
			value36 = StringUtil.formatPercent(data.get("36"), 2, true, false);
			int[] colors = resolveChangeColors(value36, lastScheme);
			if (colors != null)
			{
				deviationIndexText.setTextColor(colors[0]);
				changeArrow.setBackgroundResource(colors[1]);
				changeArrow.setVisibility(colors[2]);
			}
			deviationText.setText(value36);
		}
		if (data.containsKey("37"))
			value37 = StringUtil.formatLongAmount((Long) data.get("37"), 2);
		if (data.containsKey("38"))
		{
			// Futures show field 38 as a whole number. Other types treat it as a Long amount with
			// 2 decimals, with the same cast requirement as field 37.
			if (marketType.equals(QuoteRequests.RequestState.Future))
				value38 = StringUtil.formatNumber(data.get("38"), 0);
			else
				value38 = StringUtil.formatLongAmount((Long) data.get("38"), 2);
		}
		if (data.containsKey("39"))
			value39 = StringUtil.formatNumber(data.get("39"), 0);
		if (data.containsKey("40"))
		{
			String change;
		    // Precision depends on the type: futures use formatValue's prefix rules, indexes use 2
		    // decimals and stocks 3. A positive result gets a "+", so a stock change formatted as
		    // "0.125" is shown as "+0.125".
		    if (marketType == QuoteRequests.RequestState.Future)
			{
				change = formatValue(data.get("40"), marketType);
			}
			else
			if (marketType == QuoteRequests.RequestState.Index)
			{
				change = StringUtil.formatChange(data.get("40"), 2, false);
			}
			else
			{
				change = StringUtil.formatChange(data.get("40"), 3, false);
			}
			if (!TextUtils.isEmpty(change) && Double.parseDouble(change) > 0)
				change = "+" + change;
			deviationRateText.setText(change);
		}
		// Set when any of fields 9, 10, 11, 12, 41 or 42 arrive. The two value rows are then
		// restyled from the caches, which mix values from this map and earlier ones.
		boolean flagBeforeTime = false;
		if (data.containsKey("9"))
		{
			flagBeforeTime = true;
			value9 = formatValue(data.get("9"), marketType);
		}
		if (data.containsKey("10"))
		{
			flagBeforeTime = true;
			value10 = formatValue(data.get("10"), marketType);
		}
		if (data.containsKey("11"))
		{
			flagBeforeTime = true;
			value11 = MarketDataUtils.getMapString(data, "11");
		}
		if (data.containsKey("12"))
		{
			flagBeforeTime = true;
			value12 = MarketDataUtils.getMapString(data, "12");
		}
		if (data.containsKey("41"))
		{
			flagBeforeTime = true;
			value41 = formatValue(data.get("41"), marketType);
			futureTimeIndexText.setText(value41);
		}
		if (data.containsKey("42"))
		{
			flagBeforeTime = true;
			value42 = formatValue(data.get("42"), marketType);
			indexTimeIndexText.setText(value42);
		}
		if (data.containsKey("54"))
			lastPriceText.setText(formatValue(data.get("54"), marketType));
		if (flagBeforeTime)
		{
			// With no cached value41, the row falls back to its plain label and default colours
			// instead of the combined styling.
			if (!TextUtils.isEmpty(value41))
				AppStateHelper.styleFirstValue(futureTimeNameText, StringRes.first_value_label, futureTimeIndexText, value41, value11, value9, accentColor, valueColor);
			else
			{
				futureTimeIndexText.setTextColor(valueColor);
				futureTimeNameText.setTextColor(accentColor);
				futureTimeNameText.setText(AppStateHelper.getString(StringRes.first_value_label));
			}
			if (!TextUtils.isEmpty(value42))
				AppStateHelper.styleSecondValue(indexTimeNameText, StringRes.second_value_label, indexTimeIndexText, value42, value12, value10, accentColor, valueColor);
			else
			{
				indexTimeIndexText.setTextColor(valueColor);
				indexTimeNameText.setTextColor(accentColor);
				indexTimeNameText.setText(AppStateHelper.getString(StringRes.second_value_label));
			}
		}
		// Columns are filled by type: stocks from fields 37, 38 and 39; indexes from fields 9 and
		// 10. Futures fill only columns 1 and 2, because updateFutureChange owns column 0.
		if (marketType == QuoteRequests.RequestState.Stock)
		{
			columnValues[0].setTextColor(valueColor);
			columnTitles[0].setTextColor(accentColor);
			columnValues[0].setText(value37);
			columnValues[1].setText(value38);
			columnValues[2].setText(value39);
		}
		else
		if (marketType == QuoteRequests.RequestState.Index)
		{
			columnValues[0].setTextColor(valueColor);
			columnTitles[0].setTextColor(accentColor);
			columnValues[0].setText(value9);
			columnValues[1].setText(value10);
		}
		else
		{
			columnValues[1].setText(value38);
			columnValues[2].setText(value39);
		}
	}
}

public void updateQuoteFields(String code, Map data, boolean rawMode)
{
	if (!AppStateHelper.quotePanelEnabled)
		return;
	// The status arrives under the code "US", with field 302 looked up through the raw-mode
	// translation. The text is set on the view's UI thread through post.
	if ("US".equals(code) && data.containsKey(UsCoreHelper.toFieldId("302", rawMode)))
	{
		final String statusCode = (String) data.get(UsCoreHelper.toFieldId("302", rawMode));
		if (usStatusText != null)
		usStatusText.post(new Runnable()
		{
			public void run()
			{
				String statusText = AppStateHelper.getString(StringRes.us_status_default);
				if (!TextUtils.isEmpty(statusCode))
				{
					// The letters O, P, N, C and R each pick their own status string; anything
					// else, or an empty code, keeps the default string.
					switch (statusCode)
					{
						case "O":
							statusText = AppStateHelper.getString(StringRes.us_status_o);
							break;
						case "P":
							statusText = AppStateHelper.getString(StringRes.us_status_p);
							break;
						case "N":
							statusText = AppStateHelper.getString(StringRes.us_status_n);
							break;
						case "C" :
							statusText = AppStateHelper.getString(StringRes.us_status_c);
							break;
						case "R" :
							statusText = AppStateHelper.getString(StringRes.us_status_r);
							break;
						default:
							break;
					}
				}
				usStatusText.setText(statusText);
			}
		});
	}
		// Same flow as updateStockQuote, but the values go through trimTrailingZeros instead of
		// formatValue, and every field id is translated by UsCoreHelper.toFieldId.
		if (code.equals(this.symbolCode))
		{
			if (data.containsKey(UsCoreHelper.toFieldId("85", rawMode)))
				markText.setText(MarketDataUtils.getMapStringNoParens(data, UsCoreHelper.toFieldId("85",rawMode)));
			if (data.containsKey(UsCoreHelper.toFieldId("49", rawMode)))
				this.preMarketCloseText.setText(MarketDataUtils.trimTrailingZeros(data.get(UsCoreHelper.toFieldId("49",rawMode))));
			if (data.containsKey(UsCoreHelper.toFieldId("34", rawMode)))
			{
				value34 = MarketDataUtils.trimTrailingZeros(data.get(UsCoreHelper.toFieldId("34",rawMode)));
				if (this.marketType == QuoteRequests.RequestState.Stock || marketIndex == 0)
					this.deviationIndexText.setText(MarketDataUtils.defaultIfEmpty(value34, this.preMarketCloseText.getText()));
				else
					this.deviationIndexText.setText(value34);
			}
			if (data.containsKey(UsCoreHelper.toFieldId("36", rawMode)))
			{
				value36 = StringUtil.formatPercent(data.get(UsCoreHelper.toFieldId("36", rawMode)), 2, true, false);
				int[] colors = resolveChangeColors(value36, lastScheme);
				if (colors != null)
				{
					deviationIndexText.setTextColor(colors[0]);
					changeArrow.setBackgroundResource(colors[1]);
					changeArrow.setVisibility(colors[2]);
				}
				deviationText.setText(value36);
			}
			if (data.containsKey(UsCoreHelper.toFieldId("38", rawMode)))
			{
				value38 = StringUtil.formatDoubleAmount(data.get(UsCoreHelper.toFieldId("38",rawMode)), 2);
			}

			if (data.containsKey(UsCoreHelper.toFieldId("40", rawMode)))
			{
				String change;
				// Indexes get 2-decimal formatting with an explicit "+" for positive values. Every
				// other type uses MarketDataUtils.formatSignedValue.
				if (marketType == QuoteRequests.RequestState.Index)
				{
					change = StringUtil.formatChange(data.get(UsCoreHelper.toFieldId("40", rawMode)), 2, false);
					if (!TextUtils.isEmpty(change) && Double.parseDouble(change) > 0)
					change = "+" + change;
				}
				else
				{
					change = MarketDataUtils.formatSignedValue(data.get(UsCoreHelper.toFieldId("40", rawMode)));
				}
				this.deviationRateText.setText(change);
			}
			boolean flagBeforeTime = false;
			if (data.containsKey(UsCoreHelper.toFieldId("9", rawMode)))
			{
				flagBeforeTime = true;
				value9 = MarketDataUtils.trimTrailingZeros(data.get(UsCoreHelper.toFieldId("9",rawMode)));
			}
			if (data.containsKey(UsCoreHelper.toFieldId("10", rawMode)))
			{
				flagBeforeTime = true;
				value10 = MarketDataUtils.trimTrailingZeros(data.get(UsCoreHelper.toFieldId("10", rawMode)));
			}
			if (data.containsKey(UsCoreHelper.toFieldId("11", rawMode)))
			{
				flagBeforeTime = true;
				value11 = MarketDataUtils.getMapString(data, UsCoreHelper.toFieldId("11", rawMode));
			}
			if (data.containsKey(UsCoreHelper.toFieldId("12", rawMode)))
			{
				flagBeforeTime = true;
				value12 = MarketDataUtils.getMapString(data, UsCoreHelper.toFieldId("12", rawMode));
			}
			if (data.containsKey(UsCoreHelper.toFieldId("41", rawMode)))
			{
				flagBeforeTime = true;
				value41 = MarketDataUtils.trimTrailingZeros(data.get(UsCoreHelper.toFieldId("41", rawMode)));
				futureTimeIndexText.setText(value41);
			}
			if (data.containsKey(UsCoreHelper.toFieldId("42",rawMode)))
			{
				flagBeforeTime = true;
				value42 = MarketDataUtils.trimTrailingZeros(data.get(UsCoreHelper.toFieldId("42", rawMode)));
				indexTimeIndexText.setText(value42);
			}
			if (data.containsKey(UsCoreHelper.toFieldId("54", rawMode)))
				lastPriceText.setText(MarketDataUtils.trimTrailingZeros(data.get(UsCoreHelper.toFieldId("54", rawMode))));
			if (flagBeforeTime)
			{
				if (!TextUtils.isEmpty(value41))
					AppStateHelper.styleFirstValue(this.futureTimeNameText, StringRes.first_value_label, futureTimeIndexText, value41, value11, value9, accentColor, valueColor);
				else
				{
					futureTimeIndexText.setTextColor(valueColor);
					this.futureTimeNameText.setTextColor(accentColor);
					this.futureTimeNameText.setText(AppStateHelper.getString(StringRes.first_value_label));
				}
				if (!TextUtils.isEmpty(value42))
					AppStateHelper.styleSecondValue(indexTimeNameText, StringRes.second_value_label, indexTimeIndexText, value42, value12, value10, accentColor, valueColor);
				else
				{
					indexTimeIndexText.setTextColor(valueColor);
					indexTimeNameText.setTextColor(accentColor);
					indexTimeNameText.setText(AppStateHelper.getString(StringRes.second_value_label));
				}
			}
			// Only value38 is refreshed on this path. value37 and value39 keep whatever earlier
			// updates stored, or stay null. There is no future branch here.
			if (this.marketType == QuoteRequests.RequestState.Stock)
			{
				columnValues[0].setTextColor(valueColor);
				columnTitles[0].setTextColor(accentColor);
				columnValues[0].setText(value37);
				columnValues[1].setText(value38);
				columnValues[2].setText(value39);
			}
			else
			if (this.marketType == QuoteRequests.RequestState.Index)
			{
				columnValues[0].setTextColor(valueColor);
				columnTitles[0].setTextColor(accentColor);
				columnValues[0].setText(value9);
				columnValues[1].setText(value10);
			}
		}
}

// Shows a future's change with a direction label and colour.
private String updateFutureChange(String change)
{
	// Only futures are changed. The input goes through formatValue, so a null change becomes ""
	// and leaves the flat label with the default colours.
	if (marketType == QuoteRequests.RequestState.Future)
	{
		change = formatValue(change, marketType);
		int changeColor = accentColor;
		int changeText = valueColor;
		String changeField = AppStateHelper.getString(StringRes.future_change_flat);
		if (!TextUtils.isEmpty(change))
		{
			// A rise gets a "+" only when the language topic code is "eng". A fall loses its minus
			// sign in other languages, where the up or down label already shows the direction.
			double changeValue = Double.parseDouble(change);
			if (changeValue > 0)
			{
				if ("eng".equals(SettingHelper.getLanTopicCode()))
					change = "+" + change;
				changeField = AppStateHelper.getString(StringRes.future_change_up);
				changeColor = AppStateHelper.getChangeColor(true);
				changeText = AppStateHelper.getChangeColor(true);
			}
			else
			if (changeValue < 0)
			{
				if (!"eng".equals(SettingHelper.getLanTopicCode()))
					change = change.replace("-", "");
				changeField = AppStateHelper.getString(StringRes.future_change_down);
				changeColor = AppStateHelper.getChangeColor(false);
				changeText = AppStateHelper.getChangeColor(false);
			}
		}
		// Column 0 holds the direction label and the amount, both coloured with
		// AppStateHelper.getChangeColor for the direction.
		columnTitles[0].setTextColor(changeColor);
		columnValues[0].setTextColor(changeText);

		columnTitles[0].setText(changeField);
		columnValues[0].setText(change);
	}
	// Returns the displayed text for futures, or the unchanged input for other types.
	return change;
}

private Listener quoteListener = new Listener()
{

	// The raw-field mode is read when the posted task runs, not when the event arrives.
	private void postUpdate(final String code, final Map data)
	{
		updateQuoteFields(code,data, UsCoreHelper.isRawFieldMode());
	}

	@Override
	public void onResult(final DataEvent event)
	{
		// Each entry of the event map pairs a code with its field map. An entry is used only when
		// its data is non-null and symbolCode contains the code as text.
		if (event != null && event.getCode() == DataEvent.QUOTE_DATA_RECEIVED)
		{
			Map map = (Map) event.getData();
			Iterator<String> iterator = map.keySet().iterator();
			while(iterator.hasNext())
			{
				final String code = iterator.next();
				final Map data = (Map) map.get(code);
				// Because this is a containment test rather than equality, an entry keyed "US",
				// carrying the exchange status, passes whenever symbolCode contains that text.
				if(data != null && symbolCode.contains(code)) {
					// Each matching entry is posted separately to contentView, so the view updates
					// run on the UI thread in arrival order.
					contentView.post(new Runnable()
					{
						@Override
						public void run()
						{
							postUpdate(code, data);
						}
					});
				}
			}
		}
	}
};

/**
 * US-only views found at the end of bindViews. applyColorScheme colours the three text views with
 * the accent colour.
 */
private TransTextView usExchangeText, usLastPriceText, usStatusText;
private View usProgress;

}
