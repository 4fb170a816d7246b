/*
 * Shows one of three index lists, local, China or global, picked by the "type" argument that
 * newInstance stores and onCreate reads. structList loads the matching FuturesItem list, filters
 * it and, through buildCodeList, fills the inherited codes list and itemMap with one IndexQuote
 * per code. The same itemMap object is handed to IndexListAdapter. sendRequest then asks for
 * quotes. _refresh posts a DataUpdater to mHandler, which writes the new fields into itemMap and
 * sends message 3, and _refreshUI then hands codes to the adapter. _refreshUI also drives header
 * and sort-bar widgets held in static fields of TabbedQuoteFragment.
 */
package app.index;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.IndexListAdapter;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;
import app.quote2.MarketBreadth;
import model2.ItemContainer;
import model2.NamedStore;
import quote.QuoteItem;
import model.FuturesItem;
import items.IndexQuote;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.IconListFragment;
import com.talrotia.library.mq.basefragments.TabbedQuoteFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexFragment extends IconListFragment {
	/**
	 * Maps each code to its IndexQuote; buildCodeList fills it and DataUpdater edits the entries
	 * in place, and this is the object passed to IndexListAdapter in initViews.
	 */
	private HashMap itemMap = new HashMap();
	private IndexListAdapter adapter;
	/**
	 * Set by DataUpdater when at least one known code received fields, and cleared right after
	 * message 3 is sent.
	 */
	private boolean hasChanges = false;
	/**
	 * Compared against "LocalIndex", "ChinaIndex" and "GlobalIndex" throughout; the initial ""
	 * matches none of those branches.
	 */
	private String type = "";
	/**
	 * Replaced in structList with the list for the current type; refreshCodes reads its entries at
	 * positions 1 to 8.
	 */
	List list = new ArrayList();
	private View contentView;
	private View noPermissionView;
	private View permissionButton;
	/**
	 * Read once in onCreate; it picks the "=rt" or "=dl" group parameter, the request path and the
	 * realtime or delayed header strings.
	 */
	private boolean realtime;

	/** Builds the code list and populates itemMap. */
	private List buildCodeList(List futuresItems) {
		// Null or empty input gives an empty list, and itemMap is left untouched.
		List codesTmp = new ArrayList();
		if (futuresItems == null || futuresItems.size() <= 0) {
			return codesTmp;
		}
		for (FuturesItem item : (List<FuturesItem>) futuresItems) {
			String code = item.getCode();
			// Skips null or blank codes and codes already in the inherited codes list, which
			// structList clears just before calling; example: codes "A", "  " and null give ["A"]
			// and one new map entry for "A".
			if (code != null && code.trim().equals("") == false && !codes.contains(code)) {
				IndexQuote quoteCornerItem = new IndexQuote();
				quoteCornerItem.setCode(code);
				quoteCornerItem.setName(item.getName());
				codesTmp.add(code);
				itemMap.put(code, quoteCornerItem);
			}
		}
		return codesTmp;
	}

	/**
	 * Needs type to be set already, because the adapter is built with it here; onCreate runs
	 * before onCreateView, which calls this.
	 */
	private void initViews(View inflatedView) {
		listView = ((MyListViewItemNoMove) inflatedView.findViewById(IdRes.index_list));
		adapter = new IndexListAdapter(type, iconCache, itemMap);
		listView.setAdapter(adapter);
		swipe = ((PullToRefreshLayout) inflatedView.findViewById(IdRes.pull_refresh_layout));
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Marking the refresh lets case 3 of _refreshUI end the pull animation once new
				// data has been applied.
				isRefreshing = true;
				performRequest();
			}
		});
		listView.setSwipe(swipe);
		listView.setOnScrollListener(this);
		contentView = inflatedView.findViewById(IdRes.content_layout);
		noPermissionView = inflatedView.findViewById(IdRes.no_permission_layout);
		permissionButton = inflatedView.findViewById(IdRes.permission_button);
		permissionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm opens permission_url with an ACTION_VIEW intent; cancel has an empty
				// handler, so the dialog only closes.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
				builder.setMessage(StringRes.permission_message);
				builder.setPositiveButton(StringRes.permission_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent it = new Intent("android.intent.action.VIEW",
								Uri.parse(getString(StringRes.permission_url)));
						startActivity(it);
					}
				});
				builder.setNegativeButton(StringRes.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
			}

		});
	}

	/**
	 * The index string goes under "type", the key onCreate reads; a fragment made without this
	 * factory keeps type as "".
	 */
	public static final IndexFragment newInstance(String index) {
		IndexFragment f = new IndexFragment();
		Bundle bdl = new Bundle();
		bdl.putString("type", index);
		f.setArguments(bdl);
		return f;
	}

	/** Applies supplied quote fields to the item. */
	private void applyQuoteFields(IndexQuote item, Map quoteMap) {
		// Only keys present in quoteMap are written, so a partial update keeps earlier values; a
		// present key with a null value sets that field to "". Each numeric field is formatted
		// with two decimals, with the third formatNumber argument true for 40 and 36 and false for
		// the others.
		if (quoteMap.containsKey("40"))
			item.setField40(quoteMap.get("40") == null ? "" : StringUtil.formatNumber(quoteMap.get("40"), 2, true));
		if (quoteMap.containsKey("36"))
			item.setField36(quoteMap.get("36") == null ? "" : StringUtil.formatNumber(quoteMap.get("36"), 2, true));
		// The value under "92" is stored as it is, after a cast to MarketBreadth.
		if (quoteMap.containsKey("92"))
			item.setMarketBreadth((MarketBreadth) quoteMap.get("92"));
		if (quoteMap.containsKey("34"))
			item.setField34(quoteMap.get("34") == null ? "" : StringUtil.formatNumber(quoteMap.get("34"), 2, false));
		if (quoteMap.containsKey("41"))
			item.setField41(quoteMap.get("41") == null ? "" : StringUtil.formatNumber(quoteMap.get("41"), 2, false));
		if (quoteMap.containsKey("42"))
			item.setField42(quoteMap.get("42") == null ? "" : StringUtil.formatNumber(quoteMap.get("42"), 2, false));
		// Field 37 must be a Long. It is formatted with StringUtil.formatEnglishUnits when
		// SettingHelper.checkLan(2) holds, otherwise with StringUtil.formatChineseUnits.
		if (quoteMap.containsKey("37"))
			item.setField37(SettingHelper.checkLan(2) ? (quoteMap.get("37") == null ? "" : StringUtil.formatEnglishUnits((Long) quoteMap.get("37"), 2)) : (quoteMap.get("37") == null ? "" : StringUtil.formatChineseUnits((Long) quoteMap.get("37"), 2)));
		if (quoteMap.containsKey("49"))
			item.setField49(quoteMap.get("49") == null ? "" : StringUtil.formatNumber(quoteMap.get("49"), 2, false));
	}

	/**
	 * The no-permission layout shows only when isPermission is true outside demo mode, and then
	 * the left sort bar is hidden and pulling is turned off; only GlobalIndex passes true.
	 */
	private void updateVisibility(boolean isPermission) {
		if (isPermission && !AppStateHelper.isDemoMode()) {
			listView.setVisibility(View.GONE);
			contentView.setVisibility(View.GONE);
			noPermissionView.setVisibility(View.VISIBLE);
			TabbedQuoteFragment.sortBarLeft.setVisibility(View.GONE);
			swipe.setPullable(false);
		}else {
			listView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.VISIBLE);
			noPermissionView.setVisibility(View.GONE);
		}
	}

	@Override
	public void refreshCodes(List codes) {
		// Only LocalIndex acts here. The passed list is not read: the eight codes at list
		// positions 1 to 8 are requested, and position 0 is skipped.
		if (!type.equals("LocalIndex"))
			return;

		final List codeLsit = new ArrayList();
		for (int i = 1; i < 9; i++) {
			codeLsit.add(((FuturesItem) list.get(i)).getCode());
		}
		requestCodes(codeLsit);
	}

	@Override
	public void updateQuote(String total, PorDataStruct porData, Map bandMap) {
	}

	@Override
	public void _refresh(List list) {
		// setItems copies the list into a new ArrayList, and posting to mHandler runs the itemMap
		// updates on that handler's thread, not the caller's.
		DataUpdater updater = new DataUpdater();
		updater.setItems(list);
		mHandler.post(updater);
	}

	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
			case UIREADY:
				// The header widgets are static fields shared by every instance, so a fragment
				// that is not visible leaves them alone.
				if (!isVisible)
					return;
				TabbedQuoteFragment.searchIcon.setVisibility(View.GONE);
				if (TabbedQuoteFragment.sortBarMiddle != null) {
					TabbedQuoteFragment.sortBarMiddle.setVisibility(View.GONE);
				}
				if (TabbedQuoteFragment.sortBarRight != null) {
					TabbedQuoteFragment.sortBarRight.setVisibility(View.GONE);
				}
				if (TabbedQuoteFragment.headerTextB != null) {
					TabbedQuoteFragment.headerTextB.setVisibility(View.GONE);
				}
				// LocalIndex hides the filter spinner only in default mode. ChinaIndex shows its
				// note only for realtime accounts. GlobalIndex asks updateVisibility for the
				// no-permission view, which appears only outside demo mode.
				if (type.equals("LocalIndex")) {
					updateVisibility(false);
					TabbedQuoteFragment.filterSpinner.setVisibility(AppStateHelper.isDefaultMode() ? View.GONE : View.VISIBLE);
				}else if (type.equals("ChinaIndex")) {
					updateVisibility(false);
					TabbedQuoteFragment.sortBarLeft.setVisibility(View.GONE);
					if (realtime) {
						TabbedQuoteFragment.headerTextB.setVisibility(View.VISIBLE);
						TabbedQuoteFragment.headerTextB.setText(AppStateHelper.getString(StringRes.china_index_note));
					}
					TabbedQuoteFragment.filterSpinner.setVisibility(View.GONE);
				}else if (type.equals("GlobalIndex")) {
					updateVisibility(true);
					if (AppStateHelper.isDemoMode()) {
						TabbedQuoteFragment.sortBarLeft.setVisibility(View.VISIBLE);
						TabbedQuoteFragment.headerTextA.setText(AppStateHelper.getString(StringRes.global_index_title));
						TabbedQuoteFragment.headerTextB.setVisibility(View.VISIBLE);
						TabbedQuoteFragment.headerTextB.setText(AppStateHelper.getString(StringRes.global_index_note));
					}else {
						TabbedQuoteFragment.headerTextA.setText(AppStateHelper.getString(StringRes.global_index_title_plain));
					}
					TabbedQuoteFragment.filterSpinner.setVisibility(View.GONE);
				}
				BaseFragment frag = (BaseFragment) getParentFragment();
				if (frag != null) {
					ImageView refresh = frag.refresh;
					if (refresh != null)
						refresh.setVisibility(View.VISIBLE);
				}
				adapter.setCodes(codes);
				break;
			// msg.obj must be a String[] market-state list. The header is a realtime or delayed
			// prefix plus the exchange value for "HK" (LocalIndex) or "SH" (ChinaIndex);
			// LocalIndex outside demo mode uses the tag label as prefix instead. GlobalIndex
			// changes no text, but the left sort bar is still shown.
			case 7859631:
				if (!isVisible)
					return;
				String marketStateList[] = (String[]) msg.obj;
				TabbedQuoteFragment.sortBarLeft.setVisibility(View.VISIBLE);
				String localIndex;
				if (realtime) {
					localIndex = AppStateHelper.getString(StringRes.index_header_realtime);
				} else {
					localIndex = AppStateHelper.getString(StringRes.index_header_delayed);
				}
				if (type.equals("LocalIndex")) {
					if (AppStateHelper.isDemoMode()) {
						localIndex = localIndex + MarketDataUtils.getExchangeValue(marketStateList, "HK");;
						TabbedQuoteFragment.headerTextA.setText(localIndex);
					}else {
						localIndex = AppStateHelper.getTagLabel() + MarketDataUtils.getExchangeValue(marketStateList, "HK");
						TabbedQuoteFragment.headerTextA.setText(localIndex);
					}
				} else if (type.equals("ChinaIndex")) {
					localIndex = localIndex + MarketDataUtils.getExchangeValue(marketStateList, "SH");;
					TabbedQuoteFragment.headerTextA.setText(localIndex);
				}
				break;
			case 2:
				adapter.notifyDataSetChanged();
				break;
			// Sent by DataUpdater after quote fields change: hides loading, finishes a pull
			// refresh if one was started, then hands the current codes to the adapter.
			case 3:
				setLoadingVisibility(false);
				if (isRefreshing) {
					isRefreshing = false;
					swipe.refreshFinish(0);
				}
				adapter.setCodes(codes);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		if (arg != null) {
			type = arg.getString("type");
		}
		// Captured here, so a change in account state later is not seen until the fragment is
		// created again.
		realtime = AccountState.isRealtime();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View inflatedView = inflater.inflate(ResIds.index_fragment, null);
		code108 = new String[] { "index_json" };
		initViews(inflatedView);
		return createView(inflatedView);
	}

	@Override
	public void sendRequest() {
		loadIcons = false;
		// Example: a delayed account with type index gives groupIdParam + "=dl&type=index".
		typeParam = RequestCommand.groupIdParam + (realtime ? "=rt" : "=dl") + "&type=" + "index";
		if (DisplayMode.mode == 0) {
			requestType = AppStateHelper.getString(StringRes.index_request_type, realtime ? RequestCommand.contentPath: RequestCommand.contentDlPath);
		} else {
			requestType = AppStateHelper.getString(StringRes.index_request_type_alt, realtime ? RequestCommand.contentPath: RequestCommand.contentDlPath);
		}
		// For LocalIndex outside demo mode, requestType is replaced. Mode 0 uses the label text.
		// Otherwise local_index_source "0" selects the realtime path and "1" the delayed path,
		// whatever realtime is; any other value keeps the default, and the isAlwaysTrue override
		// is applied last. loadIcons turns on in demo mode or outside default mode.
		if (type.equals("LocalIndex")) {
			if (!AppStateHelper.isDemoMode()) {
				if (DisplayMode.mode == 0) {
					requestType = AppStateHelper.getLabelText();
				} else {
					String optionType = AppStateHelper.getString(StringRes.local_index_source);
					if (!TextUtils.isEmpty(optionType)) {
						if (optionType.equals("0")) {
							requestType = AppStateHelper.getString(StringRes.index_request_type_alt, RequestCommand.contentPath);
						} else if (optionType.equals("1")) {
							requestType = AppStateHelper.getString(StringRes.index_request_type_alt, RequestCommand.contentDlPath);
						}
					}
					if (AppStateHelper.isAlwaysTrue())
						requestType = AppStateHelper.getString(StringRes.local_index_request_override);
				}
				if (!AppStateHelper.isDefaultMode())
					loadIcons = true;
			}else {
				loadIcons = true;
			}
		} 
		// With no codes there is nothing to request, so only the loading indicator is hidden.
		if (codes.size() == 0) {
			setLoadingVisibility(false);
		} else {
			// In default mode a market-state request is sent with the codes joined by commas. The
			// callback picks the header text by language: LocalIndex uses entries 2, 3 or 4 for
			// globalLan 0, 1 or other, and other types use 5, 6 or 7; example: globalLan 1 with
			// ChinaIndex reads entry 6.
			if (AppStateHelper.isDefaultMode()) {
				final String params = MarketDataUtils.joinWithComma(codes);
				RequestCommand.requestWithCodesCallback(new RefreshContentFragment.CodeListCallback() {
					@Override
					public void onStart() {
					}
					@Override
					public void onCodes(String[] marketStateList) {
						TabbedQuoteFragment.sortBarLeft.setVisibility(View.VISIBLE);
						if (SettingHelper.globalLan == 0) {
							TabbedQuoteFragment.headerTextA.setText(marketStateList[type.equals("LocalIndex")?2:5]);
						} else if (SettingHelper.globalLan == 1) {
							TabbedQuoteFragment.headerTextA.setText(marketStateList[type.equals("LocalIndex")?3:6]);
						} else {
							TabbedQuoteFragment.headerTextA.setText(marketStateList[type.equals("LocalIndex")?4:7]);
						}
					}
				}, AppStateHelper.getString(StringRes.market_state_request), params, null);
			}else {
				RequestCommand.requestRefreshWithList(requestType, codes, mHandler, "", !AppStateHelper.isLogin);
			}
			// refreshCodes runs only when csiMode and loadIcons both hold, and it returns at once
			// for types other than LocalIndex.
			if (csiMode && loadIcons) {
				refreshCodes(codes);
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// The screen name is tracked on the handler, one name per known type; an unknown type
			// tracks nothing.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if ("LocalIndex".equals(type)) {
						AppStateHelper.trackScreen("HKStock_Index_Local");
					}else if ("ChinaIndex".equals(type)) {
						AppStateHelper.trackScreen("HKStock_Index_China");
					}else if ("GlobalIndex".equals(type)) {
						AppStateHelper.trackScreen("HKStock_Index_Global");
					}
				}
			});
		}
	}

	@Override
	public void structList() {
		super.structList();
		// GlobalIndex takes a list only in demo mode; otherwise list keeps its earlier value.
		if("LocalIndex".equals(type))
			list = DataLoadScreen.getLocalList();
		else if("ChinaIndex".equals(type))
			list = DataLoadScreen.getChinaList();
		else if("GlobalIndex".equals(type)) {
			if (AppStateHelper.isDemoMode()) {
				list = DataLoadScreen.getGlobalList();
			}
		}
		codes.clear();

		// Outside demo mode, every item whose code starts with "SZSE." is removed from list before
		// codes are built.
		if (!AppStateHelper.isDemoMode()) {
			List remove = new ArrayList();
			for (FuturesItem futuresItem : (List<FuturesItem>) list) {
				if (futuresItem.getCode() != null
						&& futuresItem.getCode().startsWith("SZSE.")) {
					remove.add(futuresItem);
				}
			}
			list.removeAll(remove);
		}
		codes.addAll(buildCodeList(list));
		if ("ChinaIndex".equals(type)) {
			AccountState.isRealtime();
		}else if ("GlobalIndex".equals(type) && AppStateHelper.isDemoMode()) {
			// Restricted codes leave codes at permission level 0, but their entries stay in
			// itemMap.
			if (AccountState.getPermissionLevel() == 0) {
				codes.removeAll(Arrays.asList(DisplayMode.restrictedCodes));
			}
		}
	}

	/**
	 * Walks each ItemContainer in the copied list and, for each NamedStore whose name is a code in
	 * itemMap, applies its attribute map to that IndexQuote; names not in itemMap are ignored.
	 */
	class DataUpdater implements Runnable {
		private List items;
		private void setItems(List s) {
			items = new ArrayList(s);
		}
		@Override
		public void run() {
			for (QuoteItem parent : (List<QuoteItem>) items) {
				if (parent instanceof ItemContainer) {
					ItemContainer container = (ItemContainer) parent;
					if (container.getCount() > 0) {
						for (NamedStore item : (List<NamedStore>) container.getItems()) {
							String code = item.getName();
							Map quoteMap = item.getAttributes();
							if (!TextUtils.isEmpty(code) && itemMap.containsKey(code)) {
								hasChanges = true;
								IndexQuote quoteCornerItem = (IndexQuote) itemMap.get(code);
								applyQuoteFields(quoteCornerItem, quoteMap);
							}
						}
					}
				}
			}
			// Message 3 is sent only when some item changed, so an update that has no known codes
			// triggers no redraw.
			if (hasChanges) {
				mHandler.sendEmptyMessage(3);
				hasChanges = false;
			}
		}
	}

}
