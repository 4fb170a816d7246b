/*
 * Shows a paged news list grouped under date sections in a pinned-header list. sendRequest fetches
 * one page for the user token and the current page number. parseNews splits the response into
 * section keys, a map from section to rows, and a flat list of all rows. These are then merged
 * into the adapter's existing data, so earlier pages stay and rows already shown are not added
 * twice. Stopping a scroll at the end of the list raises the page number and requests again, and
 * refreshChildAndScrollTop goes back to page 1. Tapping a row hands the flat list and the row id
 * to the pager's article fragment and shows it.
 */
package app.news;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import app.adapters.PinnedIpoAdapter;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.volley.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListFragment extends RefreshContentFragment{
	private PinnedHeaderListView listView;
	private PinnedIpoAdapter adapter;
	private View rootView;
	private int page;
	/**
	 * Index one past the last visible row, kept by onScroll and compared with the adapter count to
	 * detect the end of the list.
	 */
	private int lastVisibleIndex = 0;
	
	private void setupList(){
		adapter = new PinnedIpoAdapter();
		adapter.setSectionsCollapsible(false);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
				// Passes the adapter's whole flat list, with the row id as the position to open.
				NewsPagerFragment.instance.articleFragment.setNewsList((ArrayList) adapter.allItems,
						(int)id, false);
				NewsPagerFragment.instance.showChildContent();
			}
			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once scrolling stops at the end of the list
				if(scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == adapter.getCount() ){
					// Incremented before the request so the URL carries the next page. For
					// example, with 20 rows loaded, firstVisibleItem 12 and visibleItemCount 8
					// give 20, which equals the count, so page 1 becomes 2.
					page = page + 1;
					NewsListFragment.this.performRequest();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastVisibleIndex = firstVisibleItem + visibleItemCount;
			}
		});
	}
	
	/**
	 * Fills the three caller-owned collections from a JSON array of objects. Each object becomes a
	 * map with lowercased keys. Its section is the text before the first space of its newsDatetime
	 * value. The row is added both to that section's list and to allItems.
	 */
	private void parseNews(String response, List sectionKeys, Map itemsBySection, List allItems) {
		try {
			JSONArray arr = new JSONArray(response);
			boolean exists = false;
			String sectionString;
			HashMap newsMap;
		    JSONObject newsJson; 
			for(int i =0 ,j = arr.length() ; i < j ; i++) { 
				newsMap = new HashMap();
	    		newsJson = (JSONObject)arr.get(i);
	    		Iterator<?> itr = newsJson.keys(); 
	    		sectionString = null;
	    		while(itr.hasNext()){ 
	    			String key = (String) itr.next(); 
	    			// Keys are lowercased, so newsDatetime is also stored as newsdatetime beside
	    			// the derived newsdate.
	    			newsMap.put(key.toLowerCase(), newsJson.get(key));
	    			// The match is case-sensitive, on the key as sent.
	    			if("newsDatetime".equals(key)){
	    				Date date;
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						try {
							date = format.parse(newsJson.get(key).toString());
							// The pattern matches the parse pattern. Since parse ignores trailing
							// text, newsdate holds the value cut back to minutes, with any seconds
							// dropped.
							format.applyPattern("yyyy-MM-dd HH:mm");
		    				newsMap.put("newsdate", format.format(date));
						} catch (ParseException e) {
							// On a bad date, newsdate is left out, but the row is still grouped by
							// the raw text.
							e.printStackTrace();
						}
	    				sectionString = newsJson.getString(key);
	    				sectionString = sectionString.substring(0, sectionString.indexOf(" "));
	    				if(!sectionKeys.contains(sectionString)){
	    					sectionKeys.add(sectionString);
	    					exists = false;
	    				}else{
	    					exists = true;
	    				}
	    			}
	    		}
	    		
				ArrayList rowData;
				// A section seen for the first time gets a new list; otherwise the row joins the
				// list already in the map.
				if(!exists){
					rowData = new ArrayList();
				}else{
					rowData = (ArrayList) itemsBySection.get(sectionString);
				}
				
				// Objects without a newsDatetime key have no section and are dropped from every
				// output.
				if(sectionString != null){
					rowData.add(newsMap);
					itemsBySection.put(sectionString,rowData);
					allItems.add(newsMap);
				}
			}
	    	
		} catch (JSONException e) {
			// A JSON error ends the loop; rows parsed before it stay in the output collections.
			e.printStackTrace();
		}
	}
	
	private void initViews(){
		listView = (PinnedHeaderListView) rootView.findViewById(IdRes.newsListViewId);
	}
	
	/**
	 * Inserts into target each item not already present (by equals), keeping the items' order. It
	 * walks items from last to first, and pos is where absent items go. pos starts at the end of
	 * target and moves to the index of each item found. For target [A,B] and items [X,B,Y]: Y goes
	 * in at 2, giving [A,B,Y]; B is found, so pos becomes 1; X goes in at 1, giving [A,X,B,Y].
	 */
	private static void mergeItems(List target, List items) {
		int pos = target.size();
		for (int i = items.size() - 1; i >= 0; i--) {
			int idx = target.indexOf(items.get(i));
			if (idx >= 0) pos = idx;
			else target.add(pos, items.get(i));
		}
	}
	
	@Override
	public void _refreshUI(Message message){
		
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(ResIds.newsListFragmentLayout, null);
		
		initViews();
		setupList();
		// Each new view starts again from the first page.
		page = 1;
		View view = createView(rootView);
		
		return view;
	}

	@Override
	public boolean refreshChildAndScrollTop() {
		// Acts only when the list is scrolled away from the top; otherwise it returns false and
		// sends nothing.
		if(listView!=null&&listView.getScroll()!=0){
			// The first page is merged into the current data, so rows loaded from later pages stay
			// in the list.
			page=1;
			listView.setSelection(0);
			performRequest();
			return true;
		}
		return false;
	}
	
	@Override
	public void sendRequest() {
		String param="?userToken="+MainHelper.getUserToken()+"&page="+page;
		String newsUrl = AppStateHelper.appResources.getString(StringRes.newsUrl);
        RequestCommand.send4StringData(new Response.Listener<String>() {
        	
            @Override
            public void onResponse(String response) {
            	// Hidden before the empty check, so an empty response also clears the loading
            	// state.
            	setLoadingVisibility(false);
            	if(TextUtils.isEmpty(response)){
            		return;
            	}

            	List sectionKeys = new ArrayList();
            	Map itemsBySection = new HashMap();
            	ArrayList allItems = new ArrayList();
            	parseNews(response, sectionKeys, itemsBySection, allItems);
            	if(adapter!=null){
            		// New section keys are appended after the existing ones in page order, and
            		// keys already present are skipped.
            		List temp_sectionKeys = adapter.getSectionKeys();
            		if(temp_sectionKeys.size() > 0){
            			for (int i = 0; i < sectionKeys.size(); i++) {
            				if(!temp_sectionKeys.contains(sectionKeys.get(i))){
                        		temp_sectionKeys.add(temp_sectionKeys.size() , (String) sectionKeys.get(i));
            				}
						}
            		}else{
            			temp_sectionKeys.addAll(sectionKeys);
            		}
            		
            		Map temp_itemsBySection = adapter.getItemsBySection();
            		if(temp_itemsBySection.size() > 0){
            			for (int i = 0; i < sectionKeys.size(); i++) {
            				String key = (String) sectionKeys.get(i);
            				if(temp_itemsBySection.containsKey(key)){
            					ArrayList temp_array = (ArrayList) temp_itemsBySection.get(key);
            					ArrayList array = (ArrayList) itemsBySection.get(key);
            					// Items already present are not appended again, so
            					// re-fetching a page adds no duplicates.
            					mergeItems(temp_array, array);
            				}else{
            					// A section not seen before takes this page's list as is.
            					temp_itemsBySection.put(key, (ArrayList) itemsBySection.get(key));
	            			}
						}
            		}else{
            			temp_itemsBySection.putAll(itemsBySection);
            		}
            		
            		ArrayList temp_allItems = (ArrayList) adapter.getAllItems();
            		// The flat list is merged the same way, so row ids used by the click handler
            		// keep pointing at earlier rows.
            		mergeItems(temp_allItems, allItems);
            		
            		// Hands the merged collections back to the adapter before the redraw.
            		adapter.setData(temp_sectionKeys, temp_itemsBySection, temp_allItems);
            		adapter.notifyDataSetChanged();
            	}
            }
        }, new AppStateHelper.RefreshErrorListener(), newsUrl + param, "");
	}
}
