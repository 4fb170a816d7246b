/*
 * Shows the monitored alerts in a list, using request type 1 and the loading path from
 * AlarmBaseFragment. onCreateView inflates the layout and builds the adapter. Loaded data replaces
 * the adapter's items, and cached names update its extra column. Clicking a row makes the active
 * TabbedChartFragment expand and select that position.
 */
package app.alarm.ui;

import app.res.IdRes;
import app.res.ResIds;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.MyListViewItemNoMove;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlarmMonitorFragment extends AlarmBaseFragment {
	
	private View rootView;
	public AlarmListAdapter adapter;
	private MyListViewItemNoMove listView;

	private void initViews(){
		// Without a root view nothing is built, and adapter and listView stay null; the callbacks
		// below check for this.
		if(rootView == null) return;
		
		requestType = 1;
		
		// Labels and formats must exist before the adapter is built because it keeps these
		// references; otherwise the formats would be null when rows draw dates.
		initMarketNames();
		initFormats();
		
		listView = (MyListViewItemNoMove) rootView.findViewById(IdRes.list_view);
		
		adapter = new AlarmListAdapter(new ArrayList(),marketNames,timeFormat,dateFormat);

		listView.setAdapter(adapter);
		
		// The active fragment must be a TabbedChartFragment, or the casts throw
		// ClassCastException.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				((TabbedChartFragment)AppStateHelper.activeFragment).expand();
				((TabbedChartFragment)AppStateHelper.activeFragment).chartFragment.selectItem(position);
			}
		});
		
	}

	@Override
	protected void onDataLoaded(Map result) {
		setLoadingVisibility(false);
		if(adapter == null) return;
		if(result != null){
			// The result's "data" entry is cast to a list of rows, and the adapter casts each row
			// to OrderInfo; a null result clears the list.
			adapter.setItems((List)result.get("data"));
		}
		else {
			adapter.setItems(new ArrayList());
		}
	}

	@Override
	protected void onExtraLoaded(Map extraInfo) {
		if(adapter != null)	adapter.setExtraValues(extraInfo);
	}


	@Override 
	public void _refreshUI(Message msg){
		
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(ResIds.alarm_monitor_fragment, null, false);
		initViews();
		return createView(rootView);
	}
	
	
	@Override
	public boolean refreshChildAndScrollTop() {
		// Returns false and does nothing before the view exists or while a refresh is already
		// running.
		if(listView != null && !listView.isRefreshing()){
			listView.setSelection(0);
			performRequest();
			return true;
		}
		else return false;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only on becoming visible does it track the screen and show the parent's expand button.
		if (isVisibleToUser) {
			AppStateHelper.trackScreen("AF_LimitAlarm_Monitoring");
			((TabbedChartFragment) AppStateHelper.activeFragment).expandButton.setVisibility(View.VISIBLE);
		}
	}
	
	
}
