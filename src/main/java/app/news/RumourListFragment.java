/*
 * Shows a pinned-header list of rumour articles loaded from a URL and opens a tapped item in the
 * pager's shared article fragment. sendRequest builds the URL and parses the reply into an article
 * list, a grouped item map and a recommend list, inserts ads for guests, and gives all three to
 * the adapter. Item clicks go through NewsPagerFragment.instance, so the pager must have created
 * its view first. The _refresh hooks do nothing; data arrives only through sendRequest.
 */
package app.news;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.adapters.PinnedIpoAdapter;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;
import app.stock2.RelatedNewsParser;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RumourListFragment extends RefreshContentFragment {
	private View rootView;
	private PinnedHeaderListView listView;
	private PinnedIpoAdapter adapter;

	/**
	 * Must run after findViews, because it sets the adapter on listView.
	 */
	private void initAdapter() {
		adapter = new PinnedIpoAdapter();
		adapter.setShowHeader(true);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
			@Override
			public void onSectionClick(AdapterView parent, View view, int position, long id) {}

			@Override
			public void onItemClick(AdapterView parent, View view, int section, int position, long id) {
				
				// Restricted means a nonzero restrict level with no login; a logged-in user is
				// never restricted here.
				boolean isRestricted = (AccountState.getRestrictLevel() != 0) && !AppStateHelper.isLogin;
				// Restricted users cannot open items 2 and 5
				if (isRestricted && (id==2||id==5))return;
				NewsArticleFragment articleFragment = NewsPagerFragment.instance.articleFragment;
				// The click id becomes the start index into the adapter's whole itemList, and the
				// restriction flag is passed along with it.
				articleFragment.setNewsList((ArrayList) adapter.itemList, (int)id, isRestricted); 
				NewsPagerFragment.instance.showChildContent();
				AppStateHelper.trackScreen("News_RumorContent");
			}
		});
	}

	private void findViews() {
		listView = (PinnedHeaderListView) rootView.findViewById(IdRes.pinned_list_view);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(ResIds.fragment_rumour_list, null);
		findViews();
		initAdapter();
		
		// The inflated layout goes through createView, and that result is what the fragment
		// returns.
		return createView(rootView);
	}

	
	@Override
	public void sendRequest() {
		// The language is SC when checkLan(1) is true and TC otherwise. For example,
		// "?lang=TC&section=RUMOURS&packagecd=IQ&isrestricted=" followed by the member tier.
		String url = AppStateHelper.appResources.getString(StringRes.rumour_list_url)
				+ "?"
				+ "lang="
				+ (SettingHelper.checkLan(1)?"SC":"TC")
				+ "&section=RUMOURS&packagecd=IQ&isrestricted=" + AppStateHelper.getMemberTier();
		
		RequestCommand.send4StringData(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Loading is hidden before the empty check, so an empty reply still clears the
				// indicator.
				setLoadingVisibility(false);
				// A null or empty reply leaves the current list unchanged.
				if(TextUtils.isEmpty(response)){
					return;
				}
				ArrayList<HashMap<String, Object>> articleList = new ArrayList<HashMap<String, Object>>();
				Map<String, ArrayList<HashMap<String, Object>>> itemMap = new HashMap<String, ArrayList<HashMap<String, Object>>>();
				ArrayList<HashMap<String, Object>> recommondList = new ArrayList<HashMap<String, Object>>();
				
				RelatedNewsParser.parse(response, articleList, itemMap, recommondList);
				// Ads are inserted into the groups only for users who are not logged in.
				if(!AppStateHelper.isLogin){
					NewsHelper.insertAdsInGroups(articleList,itemMap);
				}
				
				// The parsed lists are applied only if initAdapter has already created the
				// adapter.
				if(adapter != null){
					adapter.setData(articleList, itemMap, recommondList);
					adapter.notifyDataSetChanged();
				}
			}
		}
				,new AppStateHelper.RefreshErrorListener(), url, "");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The screen is tracked each time this page becomes visible to the user.
		if (isVisibleToUser)
			AppStateHelper.trackScreen("News_Rumor");
	}
	
	@Override
	public void _refresh(List data) {}

	@Override
	public void _refreshUI(Message msg) {}

	@Override
	public boolean refreshChildAndScrollTop() {
		// Returns true only after moving a scrolled list back to position 0 and reloading; when
		// getScroll is 0 it does nothing and returns false.
		if(listView!=null && listView.getScroll()!=0){
			listView.setSelection(0);
			performRequest();
			return true;
		}
		return false;
	}
}
