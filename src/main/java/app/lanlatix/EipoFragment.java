/*
 * Shows the eIPO screen, with a spinner that switches between a subscription list of IPO stocks
 * and a list of the user's applications. Picking a tab runs showTab, which hides both frames and
 * records selectedTab, then sendRequest, which calls TradeApi for that tab. Each callback parses
 * the JSON into subList or appList and posts message 0 or 1 to the handler. The handler fills the
 * matching adapter only if that tab is still selected. The subscription list mixes section-name
 * strings with IpoStock items, and onDestroy drops the adapters and empties TradeUtils caches.
 */
package app.lanlatix;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.volley.Response;
import com.ettrade.ssplus.android.ffgwm.R;

import app.login.SessionStore;
import network.ResponseError;
import app.trade.TradeApi;
import app.quote2.OrderSupportConfig;
import app.trade.TradeUtils;
import app.ui.AppBridge;
import app.ui.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 首打页面 fragment
 */
public class EipoFragment extends RefreshContentFragment {
	/**
	 * Read from SessionStore in initViews and passed to both TradeApi calls, so it is null until
	 * initViews has run.
	 */
	String sessionId = null;
	ArrayList appList = null;
	/**
	 * Holds the section keys "currentIPO", "futureIPO" and "closeIPO" as Strings, each followed by
	 * its IpoStock entries, as built by parseIpoSections. It is null after a non-success return
	 * code.
	 */
	List subList = null;
	EipoAppListAdapter appAdapter = null;
	SubscriptionListAdapter subAdapter = null;
	CustomSpinner typeSpinner;
	ListView appListView;
	ListView subListView;
	FrameLayout subTabFrame;
	FrameLayout appTabFrame;
	TextView noAppDataText;
	TextView noSubDataText;
	View rootView;

	/** 0:sub,1:app */
	private int selectedTab=0;

	/**
	 * Bound to the Looper of the thread that creates the fragment. Message what 0 refreshes the
	 * subscription tab and 1 refreshes the applications tab.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A reply that arrives after the user switched tabs is ignored, so the frame that
				// showTab hid stays hidden.
				if(selectedTab!=0){
					return;
				}
				subTabFrame.setVisibility(View.VISIBLE);
				// Null marks a failed return code. An empty parsed list is not null, so it shows
				// an empty list view rather than the no-data text.
				if (subList == null) {
					noSubDataText.setVisibility(View.VISIBLE);
					subListView.setVisibility(View.GONE);
				} else {
					noSubDataText.setVisibility(View.GONE);
					subListView.setVisibility(View.VISIBLE);
					// The first message creates the adapter and binds it to the list view. Later
					// messages only swap the items.
					if (subAdapter == null) {
						subAdapter = new SubscriptionListAdapter(EipoFragment.this, subList, subListView);
						subListView.setAdapter(subAdapter);
					} else {
						subAdapter.setItems(subList);
					}
				}
				break;
			case 1:
				if(selectedTab!=1){
					return;
				}
				appTabFrame.setVisibility(View.VISIBLE);
				if (appList == null) {
					noAppDataText.setVisibility(View.VISIBLE);
					appListView.setVisibility(View.GONE);
				} else {
					noAppDataText.setVisibility(View.GONE);
					appListView.setVisibility(View.VISIBLE);
					if (appAdapter == null) {
						appAdapter = new EipoAppListAdapter(EipoFragment.this, appList);
						appListView.setAdapter(appAdapter);
					} else {
						appAdapter.setItems(appList);
					}
				}
				break;
			
			}

		}
	};

	/**
	 * Reads the JSON array stored under key in response. Absent keys
	 * leave the IpoStock defaults. Numeric fields that are missing or unparsable become 0, e.g. ""
	 * or "abc" gives 0.0.
	 */
	private List parseIpoStocks(String response, String key) {
		List ipoList = new ArrayList<>();

		// Each array element is a HashMap from field name to value. Non-numeric fields are cast to
		// String outside any try, so a non-string value there throws ClassCastException and aborts
		// the whole list.
		ArrayList arrayList = TradeUtils.parseJsonArrayToMaps(response, key);
		int arraySize = arrayList.size();
		if (arraySize > 0) {
			IpoStock ipoStock;
			for (int i = 0; i < arraySize; i++) {
				HashMap stockMap = (HashMap) arrayList.get(i);
				
				AppLog.log("getIPOStockListByKey", "key:" + key + "||" + stockMap.toString());
				ipoStock = new IpoStock();

				if (stockMap.containsKey("allowSubscribe")) {
					ipoStock.setAllowSubscribe((String) stockMap.get("allowSubscribe"));
				}
				
				if (stockMap.containsKey("announceDate")) {
					ipoStock.setAnnounceDate((String) stockMap.get("announceDate"));
				}
				if (stockMap.containsKey("closeTime")) {
					ipoStock.setCloseTime((String) stockMap.get("closeTime"));
				}
				// Only denomination, handlingFee, publicShare and totalShare are parsed to
				// numbers, each inside its own try. A null value throws inside the try and falls
				// back to 0. Offer prices and dates stay as the server's strings.
				if (stockMap.containsKey("denomination")) {
					try {
						ipoStock.setDenomination(Double.valueOf((String) stockMap.get("denomination")));
					} catch (Exception e) {
						ipoStock.setDenomination(0D);
					}
				}
				if (stockMap.containsKey("estRefundDate")) {
					ipoStock.setEstRefundDate((String) stockMap.get("estRefundDate"));
				}
				if (stockMap.containsKey("handlingFee")) {
					try {
						ipoStock.setHandlingFee(Double.valueOf((String) stockMap.get("handlingFee")));
					} catch (Exception e) {
						ipoStock.setHandlingFee(0D);
					}
				}
				if (stockMap.containsKey("handlingFeeCcy")) {
					ipoStock.setHandlingFeeCcy((String) stockMap.get("handlingFeeCcy"));
				}
				if (stockMap.containsKey("ipoId")) {
					ipoStock.setIpoId((String) stockMap.get("ipoId"));
				}
				if (stockMap.containsKey("isMarginUse")) {
					ipoStock.setIsMarginUse((String) stockMap.get("isMarginUse"));
				}
				if (stockMap.containsKey("isPostponed")) {
					ipoStock.setIsPostponed((String) stockMap.get("isPostponed"));
				}
				if (stockMap.containsKey("listingDate")) {
					ipoStock.setListingDate((String) stockMap.get("listingDate"));
				}
				if (stockMap.containsKey("offerPriceHigher")) {
					ipoStock.setOfferPriceHigher((String) stockMap.get("offerPriceHigher"));
				}
				if (stockMap.containsKey("offerPriceLower")) {
					ipoStock.setOfferPriceLower((String) stockMap.get("offerPriceLower"));
				}
				if (stockMap.containsKey("priceFixDate")) {
					ipoStock.setPriceFixDate((String) stockMap.get("priceFixDate"));
				}
				if (stockMap.containsKey("publicShare")) {
					try {
						ipoStock.setPublicShare(Double.valueOf((String) stockMap.get("publicShare")));
					} catch (Exception e) {
						ipoStock.setPublicShare(0D);
					}
				}
				if (stockMap.containsKey("startTime")) {
					ipoStock.setStartTime((String) stockMap.get("startTime"));
				}
				if (stockMap.containsKey("stockCcy")) {
					ipoStock.setStockCcy((String) stockMap.get("stockCcy"));
				}
				if (stockMap.containsKey("stockCode")) {
					ipoStock.setStockCode((String) stockMap.get("stockCode"));
				}
				if (stockMap.containsKey("stockNameCn")) {
					ipoStock.setStockNameCn((String) stockMap.get("stockNameCn"));
				}
				if (stockMap.containsKey("stockNameEn")) {
					ipoStock.setStockNameEn((String) stockMap.get("stockNameEn"));
				}
				if (stockMap.containsKey("stockNameTw")) {
					ipoStock.setStockNameTw((String) stockMap.get("stockNameTw"));
				}
				if (stockMap.containsKey("totalShare")) {
					try {
						ipoStock.setTotalShare(Double.valueOf((String) stockMap.get("totalShare")));
					} catch (Exception e) {
						ipoStock.setTotalShare(0D);
					}
				}
				if (stockMap.containsKey("url")) {
					ipoStock.setUrl((String) stockMap.get("url"));
				}
				ipoList.add(ipoStock);
			}
		}
		return ipoList;
	}

	/**
	 * Builds one AppListItem per element of the "appList" array and copies every key present as a
	 * String, without parsing. Numeric conversion happens later in EipoAppListAdapter.getView, so
	 * bad numeric text fails there rather than here.
	 */
	private ArrayList parseAppList(String response) {
		ArrayList appListItem = new ArrayList();
		ArrayList arrayList = TradeUtils.parseJsonArrayToMaps(response, "appList");
		int arraySize = arrayList.size();
		for (int i = 0; i < arraySize; i++) {
			HashMap hashMap = (HashMap) arrayList.get(i);
			AppListItem app = new AppListItem();
			if (hashMap.containsKey("allottedShare")) {
				app.setAllottedShare((String) hashMap.get("allottedShare"));
			}
			if (hashMap.containsKey("appAmt")) {
				app.setAppAmt((String) hashMap.get("appAmt"));
			}
			if (hashMap.containsKey("clientIntDay")) {
				app.setClientIntDay((String) hashMap.get("clientIntDay"));
			}
			if (hashMap.containsKey("clientRebateRate")) {
				app.setClientRebateRate((String) hashMap.get("clientRebateRate"));
			}
			if (hashMap.containsKey("creationDate")) {
				app.setCreationDate((String) hashMap.get("creationDate"));
			}
			if (hashMap.containsKey("depositAmt")) {
				app.setDepositAmt((String) hashMap.get("depositAmt"));
			}
			if (hashMap.containsKey("estIntAmt")) {
				app.setEstIntAmt((String) hashMap.get("estIntAmt"));
			}
			if (hashMap.containsKey("handlingFee")) {
				app.setHandlingFee((String) hashMap.get("handlingFee"));
			}
			if (hashMap.containsKey("handlingFeeCcy")) {
				app.setHandlingFeeCcy((String) hashMap.get("handlingFeeCcy"));
			}
			if (hashMap.containsKey("intRate")) {
				app.setIntRate((String) hashMap.get("intRate"));
			}
			if (hashMap.containsKey("ipoId")) {
				app.setIpoId((String) hashMap.get("ipoId"));
			}
			if (hashMap.containsKey("isMargin")) {
				app.setIsMargin((String) hashMap.get("isMargin"));
			}
			if (hashMap.containsKey("loanAmt")) {
				app.setLoanAmt((String) hashMap.get("loanAmt"));
			}
			if (hashMap.containsKey("marginRatio")) {
				app.setMarginRatio((String) hashMap.get("marginRatio"));
			}
			if (hashMap.containsKey("quantity")) {
				app.setQuantity((String) hashMap.get("quantity"));
			}
			if (hashMap.containsKey("refundAmt")) {
				app.setRefundAmt((String) hashMap.get("refundAmt"));
			}
			if (hashMap.containsKey("remarkCn")) {
				app.setRemarkCn((String) hashMap.get("remarkCn"));
			}
			if (hashMap.containsKey("remarkEn")) {
				app.setRemarkEn((String) hashMap.get("remarkEn"));
			}
			if (hashMap.containsKey("remarkTw")) {
				app.setRemarkTw((String) hashMap.get("remarkTw"));
			}
			if (hashMap.containsKey("reqId")) {
				app.setReqId((String) hashMap.get("reqId"));
			}
			if (hashMap.containsKey("status")) {
				app.setStatus((String) hashMap.get("status"));
			}
			if (hashMap.containsKey("stockCcy")) {
				app.setStockCcy((String) hashMap.get("stockCcy"));
			}
			if (hashMap.containsKey("stockNameCn")) {
				app.setStockNameCn((String) hashMap.get("stockNameCn"));
			}
			if (hashMap.containsKey("stockNameEn")) {
				app.setStockNameEn((String) hashMap.get("stockNameEn"));
			}
			if (hashMap.containsKey("stockNameTw")) {
				app.setStockNameTw((String) hashMap.get("stockNameTw"));
			}
			if (hashMap.containsKey("totalAmountPayment")) {
				app.setTotalAmountPayment((String) hashMap.get("totalAmountPayment"));
			}
			if (hashMap.containsKey("stockCode")) {
				app.setStockCode((String) hashMap.get("stockCode"));
			}
			appListItem.add(app);
		}
		return appListItem;
	}

	/**
	 * Flattens three sections in the fixed order current, future, closed. Each non-empty section
	 * adds its key as a header string followed by its stocks, and an empty section is left out
	 * entirely. For example, 2 current, 0 future and 1 closed give ["currentIPO", s1, s2,
	 * "closeIPO", s3], of size 5.
	 */
	private List parseIpoSections(String response) {
		List ipoList = new ArrayList();
		List sectionList = parseIpoStocks(response, "currentIPO");

		AppLog.log("EIPOActivity", "currentIPO :" + sectionList.size());
		if (sectionList.size() > 0) {
			ipoList.add("currentIPO");
			ipoList.addAll(sectionList);
		}
		sectionList = parseIpoStocks(response, "futureIPO");

		AppLog.log("EIPOActivity", "futureIPO :" + sectionList.size());
		if (sectionList.size() > 0) {
			ipoList.add("futureIPO");
			ipoList.addAll(sectionList);
		}

		sectionList = parseIpoStocks(response, "closeIPO");

		AppLog.log("EIPOActivity", "closeIPO :" + sectionList.size());
		if (sectionList.size() > 0) {
			ipoList.add("closeIPO");
			ipoList.addAll(sectionList);
		}

		return ipoList;
	}

    /**
     * Must run before showTab or any handler message, since both use the frames and list views
     * found here.
     */
    private void initViews() {
    	String[] types = {AppBridge.getFormattedString(R.string.eipo_tab_sub), AppBridge.getFormattedString(R.string.eipo_tab_app)};
        typeSpinner = (CustomSpinner) rootView.findViewById(R.id.eipo_type_spinner);
       
        // Spinner position 0 is the subscription tab and 1 is the applications tab, matching the
        // order of types and the values of selectedTab.
        typeSpinner.setAdapter(new CustomSpinnerTwoAdapter(AppBridge.getMainActivity(), types));
        typeSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                showTab(position);
                sendRequest();
                
            }
        });
        typeSpinner.setSpinnerIcon(R.drawable.com_talrotia_classic_future_arrow_down);
        typeSpinner.setSpinnerTextSize(16.0F);
        // The spinner's width is known only after layout, so it is read in a posted runnable to
        // make the popup as wide as the spinner.
        typeSpinner.post(new Runnable() {
            @Override
            public void run() {
                typeSpinner.setPopupWidth(typeSpinner.getWidth());
            }
        });
        
        sessionId = (String)SessionStore.values.get("sessionId");
        subTabFrame = (FrameLayout)rootView.findViewById(R.id.frame_eipo_tab_sub);
        appTabFrame = (FrameLayout)rootView.findViewById(R.id.frame_eipo_tab_app);
        appListView = (ListView)rootView.findViewById(R.id.app_list_view);
        subListView = (ListView)rootView.findViewById(R.id.sub_list_view);
        noAppDataText = (TextView)rootView.findViewById(R.id.no_data_eipo_tab_app);
        noSubDataText = (TextView)rootView.findViewById(R.id.no_data_eipo_tab_sub);
    }

    /**
     * Both frames are hidden first, and the handler shows the selected one only when its data
     * arrives. Positions other than 0 and 1 leave selectedTab unchanged.
     */
    private void showTab(int position) {
		subTabFrame.setVisibility(View.GONE);
		appTabFrame.setVisibility(View.GONE);
    	switch (position) {
		case 0:
			selectedTab = 0;
			break;
		case 1:
			selectedTab = 1;
			break;
		}
	}

    /**
     * A null or empty result leaves appList as it was but still posts message 1, so the previous
     * list is shown again. The error listener only hides the loading indicator and posts nothing,
     * so the frame that showTab hid stays hidden.
     */
    private void loadAppList() {
		TradeApi.sendIpoApplications(new TradeApi.ResponseCallback() {
			@Override
			public void onResult(String result) {
				if (result != null && !result.equals("")) {
					Map responseMap = TradeUtils.parseJsonToMap(result);
					// Only the return code "RTN00000" counts as success. Any other code clears
					// appList, so the handler shows the no-data text.
					if ("RTN00000".equals((String) responseMap.get("returnCode"))) {
						appList = parseAppList(result);
					} else {
						appList = null;
					}
				}
				setLoadingVisibility(false);
				handler.sendEmptyMessage(1);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(ResponseError error) {
				setLoadingVisibility(false);
			}
		}, sessionId, "");
	}

	/**
	 * Follows the same flow as loadAppList for the subscription tab: it stores the sectioned list
	 * in subList and posts message 0.
	 */
	private void loadSubList() {
		TradeApi.sendIpoEnquiry(new TradeApi.ResponseCallback() {
			@Override
			public void onResult(String result) {
				if (result != null && !result.equals("")) {
					Map responseMap = TradeUtils.parseJsonToMap(result);
					if ("RTN00000".equals((String) responseMap.get("returnCode"))) {
						subList = parseIpoSections(result);
					} else {
						subList = null;
					}
				}
				setLoadingVisibility(false);
				handler.sendEmptyMessage(0);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(ResponseError error) {
				setLoadingVisibility(false);
			}
		}, sessionId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflaterparam, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflaterparam.inflate(R.layout.eipo_main, null);

		initViews();
		// selectedTab keeps its value while the same fragment instance rebuilds its view, so a
		// rebuilt view reopens the last tab. It is 0 on first creation.
		showTab(selectedTab);//默认tab是首打

		return createView(rootView);
	}


	/** Loads the eIPO list again (a push or a link opened the eIPO page). */
	public void refreshEipo() {
		sendRequest();
	}

	/**
	 * Shows the loading indicator and sends only the request for the current tab. Both the result
	 * callback and the error callback hide the indicator again.
	 */
	@Override
	public void sendRequest() {
		setLoadingVisibility(true);
		switch (selectedTab) {
		case 0:
			loadSubList();
			break;
		case 1:
			loadAppList();
			break;
		}
	}

	@Override
	public void _refreshUI(Message msg) {

	}

	/**
	 * Besides dropping the adapters and subList, this closes every OrderSupportConfig in
	 * TradeUtils.stringCache, then clears that cache and the two other static TradeUtils caches,
	 * which affects every user of them. Every value in stringCache must be an OrderSupportConfig,
	 * or the cast throws.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		subAdapter = null;
		appAdapter = null;
		subList = null;
		Set<String> keys = TradeUtils.stringCache.keySet();
		for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			OrderSupportConfig config = (OrderSupportConfig) TradeUtils.stringCache.get(key);
			config.close();
		}
		TradeUtils.stringCache.clear();
		TradeUtils.cacheList.clear();
		TradeUtils.cache.clear();
	}
}
