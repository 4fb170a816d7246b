/*
 * Loads alarm data for a screen and fills a shared name cache for the codes it shows. sendRequest
 * passes requestType and the listener to AlertManager.fetchAlertData. When alerts arrive, the
 * listener stores the watched codes and hands the result to the subclass's onDataLoaded. _refresh
 * copies incoming items into a RefreshTask run on AppStateHelper.singleWorker, which writes
 * localized names for watched codes into AlertManager.quoteCache and posts onExtraLoaded through
 * mHandler. Subclasses call initMarketNames and initFormats to build the type labels and Hong Kong
 * time formats that they pass to their views.
 */
package app.alarm.ui;

import model2.ItemContainer;
import model2.NamedStore;
import app.res.StringRes;

import android.text.TextUtils;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.external.RefreshContentFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public abstract class AlarmBaseFragment extends RefreshContentFragment{


    /**
     * Maps alert type codes, held as strings, to localized labels. It is filled by initMarketNames
     * and shared by reference with adapters built from it.
     */
    HashMap marketNames = new HashMap();

    SimpleDateFormat timeFormat;
    SimpleDateFormat dateFormat;

    /**
     * Passed to AlertManager.fetchAlertData on every sendRequest, so subclasses set it before the
     * first request.
     */
    public int requestType;

    protected boolean dataLoaded = false;

    /**
     * Only onAlertsLoaded acts; the delete, modify and loading callbacks do nothing here.
     */
    AlarmCallback listener = new AlarmCallback() {
        @Override
        public void onAlertDeleted(int errorCode) {


        }

        @Override
        public void onAlertsLoaded(Map obResult, List codes) {
            // Codes are stored before onDataLoaded so RefreshTask filters names against the alerts
            // just loaded. dataLoaded becomes true only after the subclass has handled the result.
            AlarmBaseFragment.this.codes = codes;
            onDataLoaded(obResult);
            dataLoaded = true;
        }

        @Override
        public void onAlertModified() {

        }

        @Override
        public void setLoading(boolean loading) {

        }

    };
    protected abstract void onDataLoaded(Map result);

    protected abstract void onExtraLoaded(Map extraInfo);

    protected void initMarketNames() {

        // Clearing first lets this run again without leaving old labels. The keys are matched
        // against OrderInfo.getAlertType in the adapter.
        marketNames.clear();
        marketNames.put("36",AppStateHelper.getString(StringRes.alarm_type_36));
        marketNames.put("38",AppStateHelper.getString(StringRes.alarm_type_38));
        marketNames.put("40",AppStateHelper.getString(StringRes.alarm_type_40));
        marketNames.put("52",AppStateHelper.getString(StringRes.alarm_type_52));
        marketNames.put("53",AppStateHelper.getString(StringRes.alarm_type_53));
        marketNames.put("202",AppStateHelper.getString(StringRes.alarm_type_202));

    }


    protected void initFormats() {
        // Both formats print in the Hongkong zone whatever the device zone is. For example, 01:30
        // UTC prints as 09:30.
        TimeZone timeZone = TimeZone.getTimeZone("Hongkong");
        timeFormat = new SimpleDateFormat("HH:mm");
        timeFormat.setTimeZone(timeZone);
        dateFormat =new SimpleDateFormat("dd/MM");
        dateFormat.setTimeZone(timeZone);
    }

    @Override
    public void _refresh(List codes){
        RefreshTask refreshTask = new RefreshTask();
        refreshTask.setItems(codes);
        AppStateHelper.singleWorker.execute(refreshTask);
    }


    /**
     * Shared between runs of RefreshTask. It is set when any watched code gets a name and reset
     * after the post.
     */
    boolean hasNewNames = false;


    class RefreshTask implements Runnable {

        private List items;

        private void setItems(List newItems){
            // Copies the list so the task iterates its own snapshot even if the caller later
            // changes the original.
            items = new ArrayList(newItems);
        }


        public void run() {



            for(Object data : items){
                if(data instanceof ItemContainer){
                    ItemContainer sb = (ItemContainer)data;
                    if(sb.getCount()>0){
                        List namedStores = sb.getItems();
                        for(NamedStore ns : (List<NamedStore>) namedStores){
                            String code = ns.getName();
                            Map dd = ns.getAttributes();
                            // Skips items that are not ItemContainer, containers with a count of
                            // zero, empty codes and codes outside the loaded alerts. The
                            // attributes under keys "2", "3" and "4" are passed to
                            // getLocalizedText.
                            if(!TextUtils.isEmpty(code) && codes.contains(code)){
                                hasNewNames = true;
                                AlertManager.quoteCache.put(code, AppStateHelper.getLocalizedText(dd.get("2"), dd.get("3"), dd.get("4")));
                            }
                        }
                    }
                }
            }
            // Notify the UI thread only when a watched code got a name
            if (hasNewNames) {
                mHandler.post(new Runnable() {
                    public void run() {
                        onExtraLoaded(AlertManager.quoteCache);
                    }
                });
                hasNewNames = false;
            }
        }
    }

    @Override
    public void sendRequest() {
        AlertManager.fetchAlertData(requestType, listener);
    }

}
