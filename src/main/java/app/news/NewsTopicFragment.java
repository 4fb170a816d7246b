/*
 * Shows the latest topic news grouped by section in a pinned-header list. sendRequest builds a
 * query from the language setting and demo mode. RelatedNewsParser turns the response into section
 * keys, a section-to-rows map and a flat list, which replace the adapter's data as a whole. For
 * logged-out users, NewsHelper.insertAdsInGroups is applied to the grouped data first. The private
 * adapter draws rows whose AD value is AD1 or AD2 as ad views, each created once and reused. Other
 * rows get a title, a formatted time and a thumbnail loaded through the shared image loader.
 * Tapping a row opens the pager's sort fragment at that row's place in the flat list.
 */
package app.news;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapters.AsyncImageLoader;
import app.res.DrawableIds;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;
import app.stock2.RelatedNewsParser;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AdHelper;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.components.pinnedheader.SectionedBaseAdapter;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.volley.Response;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsTopicFragment extends RefreshContentFragment{
	private LayoutInflater inflater;
	private PinnedHeaderListView listView;
	private AsyncImageLoader imageCache;
	private NewsTopicAdapter adapter;
	
	private View rootView;
	
	private void initViews(){
        imageCache = AsyncImageLoader.getInstance();
		listView = (PinnedHeaderListView) rootView.findViewById(IdRes.listViewId);
	}
	
	private void setupList(){
		adapter = new NewsTopicAdapter(AppStateHelper.appContext);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
				// Restricted means a non-zero account state while not logged in. Restricted users
				// cannot open rows with id 2 or 5. Other rows open at their place in allItems, which
				// holds no ad rows, so setNewsList is not asked to skip any.
				boolean restricted = AccountState.getState() != 0 && !AppStateHelper.isLogin;
		    	if (restricted && (id == 2 || id == 5) ) {
            		return;
            	}
		    	// Looked up by equals. A row absent from allItems gives -1, and the tap does
		    	// nothing.
		    	int index = adapter.allItems.indexOf(adapter.getItem(section, position));
		    	if (index < 0) {
		    		return;
		    	}
		    	NewsPagerFragment.instance.sortFragment.setNewsList(adapter.allItems,
        				index, 
        				false );
        		NewsPagerFragment.instance.showChildContent();
        		AppStateHelper.trackScreen("News_FeaturesContent");
			}
			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
				
			}
		});
		
	}
	
	/**
	 * Sectioned adapter over the grouped map. Every key in sectionKeys must map to a list, or the
	 * count and item lookups fail.
	 */
	private class NewsTopicAdapter extends SectionedBaseAdapter{
	    public Map itemsBySection;
	    public List sectionKeys;
	    public ArrayList allItems;
	    private AdManagerAdView adView1;
	    private AdManagerAdView adView2;
		private Context context;
		
		public NewsTopicAdapter(Context context) {
			this.itemsBySection = new HashMap();
	        this.sectionKeys = new ArrayList();
	        this.allItems = new ArrayList();
			this.context=context;
		}
		
	    /**
	     * Keeps the passed collections themselves, not copies, so later changes to them show after
	     * the next redraw.
	     */
	    public void setData(List sections, Map data, ArrayList allItems) {
	        this.sectionKeys = sections;
	        this.itemsBySection = data;
	        this.allItems = allItems;
	    }

	    @Override
	    public int getCountForSection(int section) {
	        return ((ArrayList) itemsBySection.get(sectionKeys.get(section))).size();
	    }

	    @Override
	    public Object getItem(int section, int position) {
	        return ((ArrayList) itemsBySection.get(sectionKeys.get(section))).get(position);
	    }

	    /**
	     * Ids count every row in the grouped map, ad rows included. For sections of 3 and 4 rows,
	     * section 1 position 2 gives 3 + 2 = 5.
	     */
	    @Override
	    public long getItemId(int section, int position) {
	        // flat index across all sections
	        long id = 0;
	        for (int i = 0; i < section; i++) {
	            id += ((ArrayList) itemsBySection.get(sectionKeys.get(i))).size();
	        }
	        return (id + position);
	    }

	    @Override
	    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
	    	NewsItemHolder itemHolder;
			String ad_key="";
			try{
				 // A row without an AD key gives the text "null". A failed lookup leaves the empty
				 // string. Either way the row is drawn as news.
				 ad_key = "" + ((HashMap)((ArrayList)itemsBySection.get(sectionKeys.get(section))).get(position)).get("AD");
			}catch (Exception e){
				e.printStackTrace();
			}
			if(ad_key.equals("AD1")){
				final LinearLayout container = (LinearLayout) LayoutInflater.from(AppStateHelper.hostActivity).inflate(ResIds.adLayout, null);
				// One ad view per slot for the adapter's lifetime. A reused one is first detached
				// from its old container, because an Android view can have only one parent.
				if(adView1 == null)
					adView1= AdHelper.createFirstAdView(new AdListener() {
						@Override
						public void onAdFailedToLoad(LoadAdError errorCode) {
							super.onAdFailedToLoad(errorCode);
							// On load failure, the container holding the ad is hidden.
							if(adView1.getParent()!=null)
								((View)adView1.getParent()).setVisibility(View.GONE);
						}
					});
				else if(adView1.getParent()!=null)
					((ViewGroup)adView1.getParent()).removeAllViews();

				container.addView(adView1);
				return container;
			}else if(ad_key.equals("AD2")){
				final LinearLayout container = (LinearLayout) LayoutInflater.from(AppStateHelper.hostActivity).inflate(ResIds.adLayout, null);
				if(adView2 == null)
					adView2= AdHelper.createSecondAdView(new AdListener() {
						@Override
						public void onAdFailedToLoad(LoadAdError errorCode) {
							super.onAdFailedToLoad(errorCode);
							if(adView2.getParent()!=null)
								((View)adView2.getParent()).setVisibility(View.GONE);
						}
					});
				else if(adView2.getParent()!=null)
					((ViewGroup)adView2.getParent()).removeAllViews();
	            container.addView(adView2);
	            return container;
			}else{
				// Ad containers carry no tag, so a recycled ad container is replaced by a freshly
				// inflated news row.
				if(convertView == null||convertView.getTag()==null){
		    		convertView = inflater.inflate(ResIds.newsItemLayout,parent, false);
		    		itemHolder = new NewsItemHolder();
		    		itemHolder.titleText = (TextView) convertView.findViewById(IdRes.titleTextId);
		    		itemHolder.dateText = (TextView) convertView.findViewById(IdRes.dateTextId);
		    		itemHolder.thumbnail = (ImageView) convertView.findViewById(IdRes.thumbnailId);
		    		convertView.setTag(itemHolder);
		    	}else{
		    		itemHolder = (NewsItemHolder) convertView.getTag();
					// Clears the recycled row so stale text and image don't show while it is
					// refilled.
					itemHolder.titleText.setText("");
					itemHolder.dateText.setText("");
					AppStateHelper.setViewBackground(itemHolder.thumbnail,null);
				}

				AppStateHelper.setViewSize(convertView,-1,90);
				AppStateHelper.setViewSize(itemHolder.thumbnail,90,80);
				// Packs section and position into one tag: section 2, position 5 gives 2048 | 5 =
				// 2053. Tags stay distinct while positions are under 1024.
				int tag = section<<10|position;
				itemHolder.thumbnail.setTag(tag);

		    	HashMap map = ((HashMap)((ArrayList)itemsBySection.get(sectionKeys.get(section))).get(position));

				AppStateHelper.setTextSizeScaled(itemHolder.titleText, 18);
				itemHolder.titleText.setText(map.get("hl") + "");

		    	String timestamp = NewsHelper.formatDate(map.get("timestamp") + "");
		    	itemHolder.dateText.setText(timestamp);
				AppStateHelper.setTextSizeScaled(itemHolder.dateText, 14);

		    	// Spaces in the image address are escaped as %20 before the cache lookup and load.
		    	String imageURL = ((String) map.get("images")).replaceAll(" ", "%20");
		    	BitmapDrawable cacheImage = null;
		    	cacheImage = imageCache.getCachedDrawable(imageURL);
		    	if(cacheImage != null){
		    		itemHolder.thumbnail.setImageDrawable(cacheImage);
		    	}else{
		    		// A placeholder shows until the load returns.
		    		itemHolder.thumbnail.setImageResource(DrawableIds.placeholderImage);
		    		imageCache.loadImage(tag, imageURL, new AsyncImageLoader.ImageCallback() {
		    			@Override
		    			public void onImageLoaded(BitmapDrawable imageDrawable, int tagID) {
		    				if(imageDrawable!=null){
		    					// The view is found by tag when the image arrives. If the
		    					// thumbnail was recycled for another row, its tag has changed, and
		    					// the image is not put on the wrong row.
		    					ImageView iconView = (ImageView)listView.findViewWithTag(tagID);
		    					if (iconView != null) {
		    						iconView.setImageDrawable(imageDrawable);
		    					}
		    				}
		    			}
		    		});
		    	}

				return convertView;
			}
	    }

	    @Override
	    public View getSectionHeaderView(int section,View convertView, ViewGroup parent) {
	        HeaderHolder headerHolder;
	        // Headers are reused whenever a convertView is given, since only header views come
	        // back here.
	        if(convertView == null){
	        	convertView = inflater.inflate(ResIds.headerLayout, null);
	        	headerHolder = new HeaderHolder();
	            headerHolder.title = (TransTextView) convertView.findViewById(IdRes.titleId);
	            convertView.setTag(headerHolder);
	        }else{
	        	headerHolder = (HeaderHolder) convertView.getTag();
	        }
	        // The header text is the section key, formatted as a date by NewsHelper.
	        String timestamp = NewsHelper.formatDate((String)sectionKeys.get(section));
	        headerHolder.title.setText(timestamp);

	        return convertView;
	    }

	    @Override
	    public int getSectionCount() {
	        return sectionKeys.size();
	    }
	}
	
	private class HeaderHolder {
		TransTextView title;
	}
	private class NewsItemHolder {
		TextView dateText;
		TextView titleText;
		ImageView thumbnail;
	}
	
	@Override
	public void _refreshUI(Message message){
		
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stored for the adapter, which inflates rows and headers with it, so it must be set
		// before the list draws.
		this.inflater = inflater;
		rootView = inflater.inflate(ResIds.topicFragmentLayout, null,false);
		
		initViews();
		setupList();
		
		View view = createView(rootView);
		
		return view;
	}

	@Override
	public boolean refreshChildAndScrollTop() {
		// Acts only when the list is scrolled away from the top; the new response replaces the
		// data rather than merging.
		if(listView!=null&&listView.getScroll()!=0){
			listView.setSelection(0);
			performRequest();
			return true;
		}
		return false;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Tracks the screen each time the fragment becomes visible.
		if(isVisibleToUser)
			AppStateHelper.trackScreen("News_Features");
	}
	
	@Override
	public void sendRequest() {
        String urlString = AppStateHelper.appResources.getString(StringRes.topicTitle);
		String param="";
		// Language 0, 1 and 2 select tc, sc and eng. If none match, param starts with "&product".
		// With language 1 outside demo mode, the query is
		// type=topic_latest&limit=100&lang=sc&product=trade.
		if(SettingHelper.checkLan(0)){
			param="type=topic_latest&limit=100&lang=tc";
		}else if(SettingHelper.checkLan(1)){
			param="type=topic_latest&limit=100&lang=sc";
		}else if(SettingHelper.checkLan(2)){
			param="type=topic_latest&limit=100&lang=eng";
		}
		
		if(AppStateHelper.isDemoMode())
	        param+="&product=mq";
	    else
	        param+="&product=trade";
		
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
				RelatedNewsParser.parse(response,sectionKeys,itemsBySection,allItems);
            	

            	if(!AppStateHelper.isLogin){
					// Only the keys and the grouped map are passed, so allItems, which the click
					// handler indexes, is not given to it.
					NewsHelper.insertAdsInGroups(sectionKeys,itemsBySection);
            	}
            	
            	if(adapter!=null){
            		// Replaces the whole data set; nothing from an earlier response is kept.
            		adapter.setData(sectionKeys, itemsBySection, allItems);
            		adapter.notifyDataSetChanged();
            	}
            }
        }, new AppStateHelper.RefreshErrorListener(), urlString + "?" + param, "");
	}
}
