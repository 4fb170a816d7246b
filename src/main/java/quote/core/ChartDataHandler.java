/*
 * Receives chart data events and turns the snapshots for one series into a ChartDataSet, stores it
 * in that series under "default", then tells the ChartFilterListener. Event data is a map from
 * code to a map from interval code to snapshot lists. Only the entry matching series.getCode() and
 * the seriesId derived in the constructor is used. The first arrival builds a fresh set through
 * convertToMap, with optional filtering; later arrivals start from the stored data and add each
 * snapshot. For adjusted intervals, points are grouped by the snapshot's getVolume() value;
 * otherwise they are keyed by getCumVolume().
 */
package quote.core;

import app.chart.data.ChartDataContainer;
import app.chart.data.ChartDataSet;
import app.chart.data.PricePoint;
import app.core.UsCoreHelper;
import app.event.DataEvent;
import app.ui.AppLog;
import chart.ChartPeriod2;
import config.Listener;
import quote.QuoteSnapshot;

import java.text.Format;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChartDataHandler implements Listener{

    private ChartDataContainer series;
    /**
     * Interval code compared with the inner map keys. It stays null when the series is null, and
     * in that case onResult ignores every event.
     */
    private String seriesId;
    private ChartFilterListener listener;
    /**
     * Only convertToMap reads this, so filtering applies when the set is first built, not to later
     * updates.
     */
    private boolean filterEnabled =false;

    public ChartDataHandler(ChartDataContainer series, ChartFilterListener listener, boolean filterEnabled) {
        this.series = series;
        if(series!=null){
            this.seriesId = UsCoreHelper.getIntervalCode(series.getInterval());
        }
        this.listener = listener;
        this.filterEnabled = filterEnabled;
    }

    /**
     * Leaves filterEnabled false, so no snapshot is filtered.
     */
    public ChartDataHandler(ChartDataContainer series, ChartFilterListener listener) {
        this.series = series;
        if(series!=null){
            this.seriesId = UsCoreHelper.getIntervalCode(series.getInterval());
        }
        this.listener = listener;
    }

    @Override
    public void onResult(DataEvent event) {
        AppLog.error("alex","onReceivedData： "+hashCode()+"  "+event.getName()
                +"  onReceivedData "+event.getData());
        if (event.getData() != null && series!=null) {
            AppLog.error("alex","onReceivedData： "+hashCode()+"  "+event.getName()
                    +"  onReceivedData "+event.getData());
            if (event.getCode() == DataEvent.CHART_DATA_RECEIVED) {
                // Unchecked cast: data of another shape throws ClassCastException here or when it
                // is iterated.
                Map<String,Map<String,List<QuoteSnapshot>>> listMapData = (Map<String,Map<String,List<QuoteSnapshot>>>) event.getData();
                for (String code : listMapData.keySet()){
                    if(code.equals(series.getCode())){
                        Map<String,List<QuoteSnapshot>> mapData = listMapData.get(code);
                        // Lists for other intervals of the same code are ignored.
                        if(mapData.containsKey(seriesId)){
                            AppLog.error("alex","chart数据刚回来 "+hashCode()+"  "+series.getDefaultData());
                            List<QuoteSnapshot> listData = mapData.get(seriesId);
                            ChartDataSet dataSet;
                            if (series.getDefaultData()==null) {
                                AppLog.debug("alex","news  "+listData.size());
                                dataSet = new ChartDataSet(convertToMap(listData),new LinkedHashMap());
                            }else{
                                AppLog.debug("alex","update "+listData.size());
                                // Updates build on a copy of the stored default data and put every
                                // new snapshot into its data set.
                                dataSet = series.getDefaultData().copy().getDataSet();
                                for (int i = 0; i < listData.size(); i++) {
                                    QuoteSnapshot snapshot = listData.get(i);
                                    if (series.getInterval().isAdjusted()) {
                                        if (dataSet.size()> 0) {
                                            Long lastTime = dataSet.getTimeKeys().get(dataSet.size()- 1);
                                            // equals compares the Long values numerically.
                                            // When a snapshot starts a new group, the previous
                                            // last point's time is set back to its group key: key
                                            // 1000 with time 1037 becomes time 1000.
                                            if (lastTime != null && !lastTime.equals(snapshot.getVolume())) {
                                                PricePoint currentPoint = dataSet.getDataByTime(lastTime);
                                                if (currentPoint != null) {
                                                    currentPoint.setTime(lastTime);
                                                }
                                            }
                                        }
                                        // Passes getVolume() and getCumVolume() first, the same
                                        // values that convertToMap uses as group key and point
                                        // time.
                                        dataSet.putValue(snapshot.getVolume(), snapshot.getCumVolume(), snapshot.getOpen(), snapshot.getClose(), snapshot.getHigh(), snapshot.getChangeRate(), snapshot.getPrevClose().longValue());
                                    }else{
                                        // Without adjustment, both leading arguments are
                                        // getCumVolume().
                                        dataSet.putValue(snapshot.getCumVolume(), snapshot.getCumVolume(), snapshot.getOpen(), snapshot.getClose(), snapshot.getHigh(), snapshot.getChangeRate(), snapshot.getPrevClose().longValue());
                                    }
                                }
                            }
                            // After every build or update, the selection moves to the newest
                            // point's time.
                            dataSet.setSelectedTime(dataSet.getLatestData().getTime());
                            series.putData("default",dataSet);
                            if(listener!=null)
                            listener.onChartUpdated(series);
                        }

                    }
                }

            }
        }
    }

    /**
     * Returns an insertion-ordered map from key to PricePoint. A null list gives an empty map, and
     * null entries are skipped. A repeated key keeps its first position but takes the later point.
     */
    private LinkedHashMap convertToMap(List<QuoteSnapshot> kObjList) {
        LinkedHashMap<Long, PricePoint> map;
        if (kObjList == null)
            map = new LinkedHashMap<>();
        else {
            map = new LinkedHashMap<>();
            // The formatter is used only for the debug log below.
            Format formatter = series.getInterval().createFormat(ChartPeriod2.fromCode(series.getCode()));
            QuoteSnapshot kObj;
            AppLog.error("aaa","convertToMap："+kObjList.size());
            for (int i = 0; i < kObjList.size(); i++) {
                kObj = kObjList.get(i);
                if (kObj == null) continue;
                if(filterEnabled){
                   // With filtering on, a snapshot is dropped when the listener rejects it; with
                   // no listener, nothing is dropped.
                   if(listener!=null&&!listener.accept(kObj)){
                       continue;
                   }
                }
                AppLog.debug("aaa","timestamp:"+formatter.format(kObj.getCumVolume())
                        +"  "+kObj.getCumVolume()
                        +"  displayTime: "+formatter.format(kObj.getTime())+"  "+kObj.getTime()
                        +"  groupTime: "+formatter.format(kObj.getVolume())+"  "+kObj.getVolume()
                        +"  "+kObj.getChangeRate()
                        +"   transNum: "+kObj.getStatus());
                if (series.getInterval().isAdjusted()) {
                    // the last point keeps its own timestamp, the others use their group time
                    long time = i == kObjList.size() - 1 ? kObj.getCumVolume() : kObj.getVolume();
                    // Example: snapshots (group 1000, time 1037) and (group 2000, time 2015) give
                    // {1000: time 1000, 2000: time 2015}.
                    map.put(kObj.getVolume(), new PricePoint(time, kObj.getOpen(), kObj.getClose(), kObj.getHigh(), kObj.getChangeRate(), kObj.getPrevClose().longValue()));
                } else {
                    map.put(kObj.getCumVolume(), new PricePoint(kObj.getCumVolume(), kObj.getOpen(), kObj.getClose(), kObj.getHigh(), kObj.getChangeRate(), kObj.getPrevClose().longValue()));
                }
            }
        }
        return map;
    }


    /**
     * accept is consulted only by convertToMap with filtering on, and onChartUpdated follows each
     * store into the series.
     */
    public interface ChartFilterListener{
        boolean accept(QuoteSnapshot snapshot);
        void onChartUpdated(ChartDataContainer data);
    }
}
