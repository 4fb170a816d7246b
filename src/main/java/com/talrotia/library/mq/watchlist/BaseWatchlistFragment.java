/*
 * Abstract watchlist fragment that splits a list of stock codes into two sections, fetches their
 * quotes and passes each update to the subclass before asking the handler to redraw. initCodes
 * creates one PorDataStruct per code in the inherited resultMap. A RefreshThread snapshots the
 * section lists and runs loadQuotes off the calling thread. loadQuotes either subscribes through
 * the quote core with quoteListener, or sends plain requests whose results come back as handler
 * messages through MessageSender. Quote data arriving through quoteListener or _refresh reaches
 * onQuoteUpdated and then sends message 100003, and removeRequestsAndTimer cancels the
 * subscriptions again.
 */
package com.talrotia.library.mq.watchlist;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderRecyclerView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.volley.Response;

import network.ResponseError;
import app.res.DimenRes;
import app.res.IdRes;
import app.res.StringRes;
import app.portfolio.PortfolioAdapter;
import app.core.UsCoreHelper;
import app.quote3.QuoteDataCore;
import market.Market;
import quote.QuoteItem;
import app.event.DataEvent;
import app.ui.AppLog;
import model2.ItemContainer;
import model2.NamedStore;
import config.Listener;
import quote.core.CoreConnectionManager;
import quote.core.QuoteCacheKeys;
import quote.core.ApiModelRegistry;
import quote.core.UsCacheKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Its AbsListView scroll callbacks are empty; scrolling is left to pinnedRecyclerView.
 */
public abstract class BaseWatchlistFragment extends RefreshContentFragment implements AbsListView.OnScrollListener
{
	protected PinnedHeaderRecyclerView pinnedRecyclerView;
	protected PortfolioAdapter adapter;

	/**
	 * Synchronized wrappers, because RefreshThread copies A and B into its own lists when it is
	 * built, so loadQuotes works on a snapshot and not on these lists.
	 */
	public List sectionCodesA = Collections.synchronizedList(new ArrayList());
	public List sectionCodesB = Collections.synchronizedList(new ArrayList());
	public List sectionCodesC = Collections.synchronizedList(new ArrayList());

	public int pageSize=20;
	public int maxPageSize=30;
	/**
	 * loadQuotes rebuilds both strings on every call; codes spanning both sections leave a
	 * trailing comma, e.g. "A2,A3,".
	 */
	protected String requestCodesA="",requestCodesB="";
	protected String urlTemplate = "";
	protected String [] columnNames;

	protected String sortFieldA = "", sortFieldB = "";
	protected String [] sortFieldPair=new String[2];
	protected String [] sortOrderPair=new String[2];
	protected String [] sortTypePair=new String[2];
	protected boolean useSubscription = false;
	
	
	protected Listener quoteListener;
	
    /**
     * Keyed by the stock code given to the image request; it holds a BitmapDrawable after a load
     * and null after a failed one.
     */
    Map drawableCache=new HashMap();
    protected String sortTypeA = "", sortTypeB = "";
    private String defaultLabel=AppStateHelper.getString(StringRes.defaultLabel);

	/**
	 * Set when any quote in a batch is applied and cleared before the redraw message, so each
	 * batch sends at most one 100003.
	 */
	private boolean hasPendingUpdate;

	/**
	 * Static, so the mode set by setSubscriptionMode applies to every watchlist fragment at once.
	 */
	private static boolean subscriptionEnabled;

	/**
	 * Must run before loadQuotes for the subscription path to be taken, and before
	 * removeRequestsAndTimer for the subscriptions to be cancelled.
	 */
	protected void initQuoteListener()
	{
		useSubscription = true;
		quoteListener = new Listener() {
			@Override
			public void onResult(DataEvent result) {
				if(result.getName().contains("quoteDataSubscribeRaw")){
					if(result.getPayload() instanceof List){
						List items = (List)result.getPayload();

					}
				}else {
					try {
						// The payload maps each code to its field map; a code is applied only if
						// it is in the inherited codes list and already has a resultMap entry from
						// initCodes.
						if (DataEvent.QUOTE_DATA_RECEIVED == result.getCode()) {
							Map data = ((Map)result.getPayload());
							Set keyset = data.keySet();
							Iterator<String> keys = keyset.iterator();
							while (keys.hasNext()) {
								String key = keys.next();
								Map quotes = (Map) data.get(key);
								if (codes.contains(key)) {
									PorDataStruct porData = (PorDataStruct) resultMap.get(key);
									if (porData != null) {
										onQuoteUpdated(key, porData, quotes);
										hasPendingUpdate = true;
									}
								}
							}
							if (hasPendingUpdate) {
								hasPendingUpdate = false;
								// One redraw per batch, however many codes changed in it.
								mHandler.sendEmptyMessage(100003);
							}
						}else{
							AppLog.log(UsCacheKeys.otherEventNameKey,BaseWatchlistFragment.this.getClass().getName()+"   onReceivedData: "+result.getName());
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		};
	};

	/**
	 * Leaves the adapter's edit mode if it is active; the adapter may be null before the view is
	 * built.
	 */
	protected void  stopAdapterTask(){
		if(adapter != null){
			if(adapter.isEditing()){
				adapter.exitEditMode();
			}
		}
	}

	public void setAdapterIndex(int start){
		if(adapter != null){
			if(adapter.isEditing()){
				adapter.exitEditMode();
			}
			// The display mode is reset only when it differs, so repeated calls with the same
			// value do not rebind the adapter.
			if(start!=adapter.getDisplayMode())adapter.setDisplayMode(start);
		}
	}

	/**
	 * enquirys is the requested run of codes; sectorA and sectorB are the section snapshots, and f
	 * is passed unchanged to subscribeQuoteInternal. If the first code is in neither section, both
	 * request strings stay empty.
	 */
	private void loadQuotes(List enquirys,List sectorA,List sectorB,int f){
		requestCodesA="";
		requestCodesB="";
		int count=enquirys.size();
		if(count!=0){
			int begin=0;
			int endA=sectorA.size();
			int endB=sectorB.size();
			String firstCode=(String)enquirys.get(0);
			String lastCode=(String)enquirys.get(count-1);
			// The requested range may start in section A and run on into section B
			if(sectorA.contains(firstCode)){
				begin=sectorA.indexOf(firstCode);
				if(sectorA.contains(lastCode)){
					requestCodesA=MarketDataUtils.joinWithComma(enquirys);
				}else if(sectorB.contains(lastCode)){
					// Example: sectorA [A1,A2,A3], sectorB [B1,B2,B3] and enquirys [A2,A3,B1,B2]
					// give begin 1, so requestCodesA is "A2,A3," and the loop below stops at B2,
					// giving "B1,B2,". If the last code is in neither section, both strings stay
					// empty.
					while (begin<endA){

						requestCodesA+=sectorA.get(begin++)+",";
					}

					begin=0;
					while (begin<endB){
						String b=(String)sectorB.get(begin++);
						requestCodesB+=b+",";
						if(b.equals(lastCode)){
							break;
						}
					}
				}
			}else if(sectorB.contains(firstCode)){
				requestCodesB=MarketDataUtils.joinWithComma(enquirys);
			}
			String key;

			if(useSubscription){
				boolean isLogin= AccountState.isLoggedIn();
				QuoteDataCore quoteDataCore = CoreConnectionManager.getInstance().getOrCreateCore();
				// When logged in with updateType 1, any earlier subscription under the up key is
				// dropped, and then the whole inherited codes list is subscribed under that single
				// key. Otherwise A and B get separate up and down subscriptions, each using the
				// collapse model when its sort type equals RequestCommand.contentPath and the
				// other model when it does not.
				if(isLogin&& SettingHelper.updateType == 1){
					key=UsCacheKeys.usWatchlistUpQuoteKey;
					quoteDataCore.unsubscribeQuoteSimple(key,Market.US_CORE);
					quoteDataCore.subscribeQuoteSimple(UsCacheKeys.usWatchlistUpQuoteKey, quoteListener, Market.US_CORE, codes, Arrays.asList(UsCoreHelper.commonFieldIds));
				}else{
					if (!TextUtils.isEmpty(requestCodesA)) {
						quoteDataCore.subscribeQuoteInternal(UsCacheKeys.usWatchlistUpQuoteKey, quoteListener, Market.US_CORE, ApiModelRegistry.getApiModel(RequestCommand.contentPath.equals(sortTypeA) ? QuoteCacheKeys.wlUsStockCollapseKey : QuoteCacheKeys.wlUsStockCollapseDlKey), MarketDataUtils.splitToList(requestCodesA,","), new HashMap(), f);
					}
					if (!TextUtils.isEmpty(requestCodesB)) {
						quoteDataCore.subscribeQuoteInternal(UsCacheKeys.usWatchlistDownQuoteKey, quoteListener, Market.US_CORE, ApiModelRegistry.getApiModel(RequestCommand.contentPath.equals(sortTypeB) ? QuoteCacheKeys.wlUsStockCollapseKey : QuoteCacheKeys.wlUsStockCollapseDlKey), MarketDataUtils.splitToList(requestCodesB,","), new HashMap(), f);
					}
				}
			}else{
				// Both requests are sent even when a request string is empty; their code results
				// arrive as messages 100001 and 100002, and their start events as -1 and -2.
				RequestCommand.requestQuoteNames(new MessageSender(100001,-1), urlTemplate.replace(RequestCommand.undefinedValue, sortTypeA), requestCodesA, "");
				RequestCommand.requestQuoteNames(new MessageSender(100002,-2), urlTemplate.replace(RequestCommand.undefinedValue, sortTypeB), requestCodesB, "");
			}

			// In image mode, each requested code also gets one image request sized from rowHeight
			// and headerHeight, with A codes using sortFieldA and B codes using sortFieldB.
			if(subscriptionEnabled){
				List<String> kk=MarketDataUtils.splitToList(requestCodesA,",");
				for(int q=0;q<kk.size();q++){
					String c=kk.get(q);
					RequestCommand.requestPaged(new BitmapResponseListener(c),new ImageErrorListener(c),defaultLabel,c,sortFieldA,rowHeight,headerHeight);
				}
				kk=MarketDataUtils.splitToList(requestCodesB,",");
				for(int q=0;q<kk.size();q++){
					String c=kk.get(q);
					RequestCommand.requestPaged(new BitmapResponseListener(c),new ImageErrorListener(c),defaultLabel,c,sortFieldB,rowHeight,headerHeight);
				}
			}
		}
	}

	// Image requests are only made in mode 2
	public static void setSubscriptionMode(int subscriptionMode) {
		subscriptionEnabled=subscriptionMode== 2;
	}

	public abstract void initData();
	/**
	 * Passes request callbacks to mHandler: onStart sends the start id and onCodes sends the code
	 * array in msg.obj, so handling happens on the handler's thread.
	 */
	private class MessageSender implements CodeListCallback
	{
		private int messageId;
		private int what;

		public MessageSender(int what,int messageId)
		{
			this.what = what;
			this.messageId = messageId;
		}

		@Override
		public void onStart()
		{
			mHandler.sendEmptyMessage(messageId);
		}

		@Override
		public void onCodes(String[] codes)
		{
			Message msg = Message.obtain();
			msg.what = what;
			msg.obj = codes;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * A null or empty list leaves resultMap and codeFields as they were. Otherwise the first
	 * headerSize codes get section type 0 and the rest type 1, e.g. five codes with headerSize 2
	 * give types 0,0,1,1,1. A repeated code overwrites its earlier entry.
	 */
	public void initCodes(List list,int headerSize) {
		if (list != null && list.size() != 0) {
			if(resultMap != null){
				resultMap.clear();
			}
			if(codeFields != null){
				codeFields.clear();
			}
			for (int i = 0; i < list.size(); i++){

				String item = (String) list.get(i);
				PorDataStruct porData = new PorDataStruct(item);
				if(i<headerSize)porData.setSectionType(0);
				else porData.setSectionType(1);
				codeFields.put(item,fieldList);

				resultMap.put(item,porData);

			}
		}
	}

	@Override
	public void _refresh(List enquires) {
		// Only ItemContainer entries are read; each NamedStore name is matched against the
		// inherited codes list the same way quoteListener matches its keys.
		for(QuoteItem q:(List<QuoteItem>)enquires){
			if(q instanceof ItemContainer){
				ItemContainer mosaic=(ItemContainer)q;
				if(mosaic.getCount()>0){
					List<NamedStore> models=mosaic.getItems();
					for(NamedStore model:models){
						String code=model.getName();
						Map attribute=model.getAttributes();
						if(!TextUtils.isEmpty(code)&&codes.contains(code)){
							PorDataStruct porData = (PorDataStruct) resultMap.get(code);
							if (porData != null){
								onQuoteUpdated(code,porData, attribute);
								hasPendingUpdate = true;
							}
						}
						// The "US" entry carries the market trade status in field "302"; storing
						// it in UsCoreHelper.tradeStatus and sending 11113 is separate from the
						// per-stock updates.
						if("US".equals(code)&&model.getAttributes().containsKey("302")){
							UsCoreHelper.tradeStatus= MarketDataUtils.getMapString(model.getAttributes(),"302");
							mHandler.sendEmptyMessage(11113);
						}
					}
				}
			}
		}
		if (hasPendingUpdate) {

			hasPendingUpdate = false;
			mHandler.sendEmptyMessage(100003);
			// Loading is hidden only when at least one quote was applied; a batch with no matching
			// codes leaves it shown.
			setLoadingVisibility(false);
		}
	}

	public abstract void onQuoteUpdated(String key, PorDataStruct porData, Map quotes);

	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
			// Sent by setUserVisibleHint when the page is hidden: it drops the selections of both
			// sections and redraws.
			case 10087:
				if(adapter!=null){
					adapter.selectedCodes.removeAll(sectionCodesA);
					adapter.selectedCodes.removeAll(sectionCodesB);
					adapter.notifyDataSetChanged();
				}
				break;
		}

	}

	@Override
	protected void compeleteRefresh() {
		// Marks the pull-to-refresh as finished and successful.
		isRefreshing = false;
		swipe.refreshFinish(PullToRefreshLayout.SUCCEED) ;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	class BitmapResponseListener implements Response.Listener {

		private String url;

		public BitmapResponseListener(String url) {
			this.url = url;
		}

		/**
		 * url holds the stock code the request was made for, so the drawable is stored under that
		 * code.
		 */
		public void onBitmapLoaded(Bitmap bitmap) {
			if(!TextUtils.isEmpty(url)) {
				drawableCache.put(url, new BitmapDrawable(bitmap));
				mHandler.sendEmptyMessage(100003);
			}
		}

		@Override
		public void onResponse(Object o) {
			onBitmapLoaded((Bitmap)o);
		}
	}
	
	class ImageErrorListener implements Response.ErrorListener {

		String url;

		public ImageErrorListener(String url) {
			this.url = url;
		}

		@Override
		public void onErrorResponse(ResponseError error) {
			if(!TextUtils.isEmpty(url)) {
				// A null entry still records the code in the cache, so a failed code is told apart
				// from one not loaded yet.
				drawableCache.put(url, null);
				mHandler.sendEmptyMessage(100003);
			}
		}
	}

	/**
	 * These are evaluated when the fragment is built and use integer division. For example,
	 * screenWidth 310 gives rowHeight 103 and headerHeight 103/5*3 = 60.
	 */
	int rowHeight=AppStateHelper.screenWidth/3;
	int headerHeight=rowHeight/5*3;

	/**
	 * Copies its lists when built, so later changes to the fragment's lists do not affect a
	 * running load. The one-argument constructor leaves requestType at 0.
	 */
	class RefreshThread extends Thread
	{
		private int requestType;
		private List codes;
		private List sectionCodesA;
		private List sectionCodesB;

		public RefreshThread(List list,int type)
		{
			codes = new ArrayList(list);
			sectionCodesA = new ArrayList(BaseWatchlistFragment.this.sectionCodesA);
			sectionCodesB = new ArrayList(BaseWatchlistFragment.this.sectionCodesB);
			requestType=type;
		}
		public RefreshThread(List list)
		{
			codes = new ArrayList(list);
			sectionCodesA = new ArrayList(BaseWatchlistFragment.this.sectionCodesA);
			sectionCodesB = new ArrayList(BaseWatchlistFragment.this.sectionCodesB);
		}

		@Override
		public void run()
		{
			super.run();
			// An empty code list skips the request and just hides loading.
			if (codes != null && codes.size() > 0)
				loadQuotes(codes,sectionCodesA,sectionCodesB,requestType);
			else setLoadingVisibility(false);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public boolean refreshChildAndScrollTop(){
		super.refreshChildAndScrollTop();
		// True only when the list was scrolled sideways; it is then reset to position 0.
		if (pinnedRecyclerView!= null && pinnedRecyclerView.getScrollX() != 0) {
			pinnedRecyclerView.scrollToPosition(0);
			return true;
		}
		return false;
	}
@Override
protected void removeRequestsAndTimer() {
	super.removeRequestsAndTimer();
	// The branch is chosen from the login state and updateType at removal time, and it mirrors the
	// keys loadQuotes subscribes under each branch; pre- and post-market keys are dropped too when
	// MainHelper.getBFlag() is set.
	if(useSubscription){
		QuoteDataCore quoteDataCore = CoreConnectionManager.getInstance().getOrCreateCore();
		if( AccountState.isLoggedIn() && SettingHelper.updateType == 1){
			quoteDataCore.clearStatusForStock(UsCacheKeys.usMarketStatusKey);
			Market market = Market.US_CORE;
			quoteDataCore.unsubscribeSortRaw(UsCacheKeys.usWatchlistUpSortKey, market);
			quoteDataCore.unsubscribeQuoteSimple(UsCacheKeys.usWatchlistUpQuoteKey,market);
			if(MainHelper.getBFlag()) {
				quoteDataCore.unsubscribeQuoteSimple(UsCacheKeys.usPreQuoteKey, Market.US_PRE);
				quoteDataCore.unsubscribeQuoteSimple(UsCacheKeys.usPostQuoteKey, Market.US_POST);
			}
		}else{
			quoteDataCore.unsubscribeSimple(UsCacheKeys.usMarketStatusKey);
			quoteDataCore.unsubscribeSortSimple(UsCacheKeys.usWatchlistUpSortKey);
			quoteDataCore.unsubscribeSortSimple(UsCacheKeys.usWatchlistDownSortKey);
			quoteDataCore.unsubscribeSimple(UsCacheKeys.usWatchlistUpQuoteKey);
			quoteDataCore.unsubscribeSimple(UsCacheKeys.usWatchlistDownQuoteKey);
			if(MainHelper.getBFlag()) {
				quoteDataCore.unsubscribeSimple(UsCacheKeys.usPreQuoteKey);
				quoteDataCore.unsubscribeSimple(UsCacheKeys.usPostQuoteKey);
			}
		}
	}
}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// On hide, edit mode is left and message 10087 clears the selections.
		if (!isVisibleToUser) {
			stopAdapterTask();
			mHandler.sendEmptyMessage(10087);
		}
	}

	/**
	 * Gives the six header text views the font size from DimenRes.fontSize; in subscription mode
	 * the price header also gets the latest-price title.
	 */
	protected void adjustTextSizes(View view) {
		Resources res = AppStateHelper.appResources;
		float fontSize = (float) res.getInteger(DimenRes.fontSize);
		TextView codeTxt = (TextView) view.findViewById(IdRes.code);
		TextView nameTxt = (TextView) view.findViewById(IdRes.name);
		TextView latestPxTxt = (TextView) view.findViewById(IdRes.latestPrice);
		if(useSubscription)latestPxTxt.setText(AppStateHelper.getString(StringRes.latestPriceTitle));
		TextView changeTxt = (TextView) view.findViewById(IdRes.change);
		TextView high52Txt = (TextView) view.findViewById(IdRes.high52);
		TextView low52Txt = (TextView) view.findViewById(IdRes.low52);
		
		AppStateHelper.setTextSizeScaled(codeTxt ,fontSize );
		AppStateHelper.setTextSizeScaled(nameTxt ,fontSize );
		AppStateHelper.setTextSizeScaled(latestPxTxt ,fontSize );
		AppStateHelper.setTextSizeScaled(changeTxt ,fontSize );
		AppStateHelper.setTextSizeScaled(high52Txt ,fontSize );
		AppStateHelper.setTextSizeScaled(low52Txt ,fontSize );
		
	}


	/**
	 * The sort starts from the field and order last stored in WatchlistHelper.
	 */
	protected String currentSortField = WatchlistHelper.lastSortField, currentSortOrder = WatchlistHelper.lastSortOrder;
	/** Sort fields the header offers: "myOrder" first, then one per header column in column order. */
	protected String[] sortableFields;
	/** Header column view id to its sort field and to its last order, as PortfolioAdapter.setSortListener reads them. */
	protected SparseArray sortHeaderFields = new SparseArray(), sortHeaderOrders = new SparseArray();
	protected String[] subtitles = new String[2];
	protected String requestInfo;
	/** Below 0 the next request is a full load; prepareSort makes it a sort request of the page data. */
	protected int requestCount = -1;
	protected int offset;

	/** Header columns in sort order: code, name, price, change, change percent (PortfolioAdapter's header ids). */
	private static final int[] sortColumnIds = {IdRes.codeText, IdRes.nameText, IdRes.nominalText, IdRes.changeText, IdRes.lastColumnText};

	/** Gives each header column the field of sortableFields after "myOrder" and the order "D". */
	protected void bindSortHeader(View header) {
		// Binds only as many columns as both arrays allow, e.g. a sortableFields of length 4 binds
		// codeText, nameText and nominalText to entries 1 to 3.
		for (int i = 0; i < sortColumnIds.length && i + 1 < sortableFields.length; i++) {
			sortHeaderFields.put(sortColumnIds[i], sortableFields[i + 1]);
			sortHeaderOrders.put(sortColumnIds[i], "D");
		}
	}

	/** Makes field and order the current sort and shows it in the list header. */
	protected void updateSortHeader(View header, String field, String order) {
		currentSortField = field;
		currentSortOrder = order;
		// Without an adapter only the fields change; the header shows the sort once an adapter
		// exists and is updated again.
		if (adapter != null) adapter.setSortState(field, order);
	}

	/**
	 * Stores the new sort without touching the adapter, unlike updateSortHeader.
	 */
	protected void onSortChanged(String sortType, String sortOrder) {
		currentSortField = sortType;
		currentSortOrder = sortOrder;
	}

	protected void prepareSort() {
		requestCount = 0;
	}

	protected void releaseViews(View view) {
		// Only a ViewGroup loses its children; any other view is left as it is.
		if (view instanceof ViewGroup) ((ViewGroup) view).removeAllViews();
	}
}
