package app.alarm.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.talrotia.library.components.MyListViewItemNoMove;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.order.OrderInfo;
import app.res.IdRes;
import app.res.ResIds;

/**
 * The expanded view of the monitored alerts that TabbedChartFragment shows in place of its tabs:
 * the same alerts as AlarmMonitorFragment (request type 1) in one list to manage them. Each row
 * deletes its alert (AlarmListAdapter in delete mode, the deleted row leaves the list); tapping a row
 * opens the alert keypad to modify that alert's value. The picked alerts are copied to and from the
 * monitor list on expand and collapse (adapter.getSelectedItems / setSelectedItems).
 */
public class TiOptionStore extends AlarmBaseFragment {

    private View rootView;
    public AlarmListAdapter adapter;
    private MyListViewItemNoMove listView;
    /** A position picked before the list had loaded, applied when it has. */
    private int pendingPosition = -1;
    private OrderKeypadWindow keypad;

    private void initViews() {
        if (rootView == null) return;
        requestType = 1;
        initMarketNames();
        listView = (MyListViewItemNoMove) rootView.findViewById(IdRes.list_view);
        adapter = new AlarmListAdapter(new ArrayList(), marketNames, true, new AlarmCallback() {
            @Override
            public void onAlertsLoaded(Map result, List codes) {
                listener.onAlertsLoaded(result, codes);
            }

            @Override
            public void onAlertModified() {
                listener.onAlertModified();
            }

            @Override
            public void onAlertDeleted(int position) {
                listener.onAlertDeleted(position);
                adapter.removeItem(position);
            }

            @Override
            public void setLoading(boolean loading) {
                listener.setLoading(loading);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectItem(position);
                modifyAlert((OrderInfo) adapter.getItem(position));
            }
        });
    }

    /** Opens the alert keypad on the alert to change its value (AlertManager.modifyAlert on confirm). */
    private void modifyAlert(OrderInfo alert) {
        if (keypad == null) {
            keypad = new OrderKeypadWindow(listener);
            keypad.setTypeNames(marketNames);
        }
        keypad.setOrderInfo(alert);
        keypad.showForModify(listView, OrderKeypadWindow.MODE_MODIFY, alert.getCode());
    }

    /** Picks the alert at the position (the row tapped in the monitor list) and scrolls to it. */
    public void selectItem(int position) {
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            pendingPosition = position;
            return;
        }
        pendingPosition = -1;
        adapter.setSelectedItems(Collections.singletonList(adapter.getItem(position)));
        if (listView != null) listView.setSelection(position);
    }

    /** The expanded view is closing: a pick still waiting for data is dropped. */
    public void onCollapse() {
        pendingPosition = -1;
        setLoadingVisibility(false);
    }

    @Override
    protected void onDataLoaded(Map result) {
        setLoadingVisibility(false);
        if (adapter == null) return;
        adapter.setItems(result != null && result.get("data") != null ? (List) result.get("data") : new ArrayList());
        if (pendingPosition >= 0) selectItem(pendingPosition);
    }

    @Override
    protected void onExtraLoaded(Map extraInfo) {
        if (adapter != null) adapter.setExtraValues(extraInfo);
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResIds.alarm_monitor_fragment, null, false);
        initViews();
        return createView(rootView);
    }
}
