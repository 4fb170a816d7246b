package app.chartdata;

import java.util.ArrayList;
import java.util.List;

/**
 * One stock's chart data set: parallel lists per point (time, price, change, high, low, volume,
 * turnover, average, label) and the trading sessions the time axis spans (morning start and end,
 * afternoon start and end, as HHMM text). clone copies the lists.
 */
public class CompInfoData implements Cloneable {
    private List timeList = new ArrayList();
    private List priceList = new ArrayList();
    private List changeList = new ArrayList();
    private List highList = new ArrayList();
    private List lowList = new ArrayList();
    private List volumeList = new ArrayList();
    private List turnoverList = new ArrayList();
    private List averageList = new ArrayList();
    private List labelList = new ArrayList();
    private String startA = "";
    private String endA = "";
    private String startB = "";
    private String endB = "";

    public List getTimeList() { return timeList; }
    public void setTimeList(List list) { timeList = list; }
    public List getTimes() { return timeList; }
    public void setTimes(List list) { timeList = list; }

    /** The prices (the chart's values). */
    public List getPriceList() { return priceList; }
    public void setPriceList(List list) { priceList = list; }
    public List getValueList() { return priceList; }
    public List getValues() { return priceList; }
    public List getList() { return priceList; }

    public List getChangeList() { return changeList; }
    public void setChangeList(List list) { changeList = list; }
    public List getHighList() { return highList; }
    public void setHighList(List list) { highList = list; }
    public List getLowList() { return lowList; }
    public void setLowList(List list) { lowList = list; }
    public List getVolumeList() { return volumeList; }
    public void setVolumeList(List list) { volumeList = list; }
    public List getTurnoverList() { return turnoverList; }
    public void setTurnoverList(List list) { turnoverList = list; }
    public List getAverageList() { return averageList; }
    public void setAverageList(List list) { averageList = list; }
    public List getLabelList() { return labelList; }
    public void setLabelList(List list) { labelList = list; }

    public String getStartA() { return startA; }
    public void setStartA(String v) { startA = v; }
    public String getEndA() { return endA; }
    public void setEndA(String v) { endA = v; }
    public String getStartB() { return startB; }
    public void setStartB(String v) { startB = v; }
    public String getEndB() { return endB; }
    public void setEndB(String v) { endB = v; }

    /** The number of points. */
    public int size() {
        return priceList == null ? 0 : priceList.size();
    }

    public int getCount() {
        return size();
    }

    /** The latest price, or null when there is none. */
    public Object getLastPoint() {
        return priceList == null || priceList.isEmpty() ? null : priceList.get(priceList.size() - 1);
    }

    /** Drops the point at the index from every list that has it. */
    public void removeAt(int index) {
        for (List l : new List[]{timeList, priceList, changeList, highList, lowList, volumeList, turnoverList, averageList, labelList}) {
            if (l != null && index >= 0 && index < l.size()) l.remove(index);
        }
    }

    @Override
    public CompInfoData clone() throws CloneNotSupportedException {
        CompInfoData c = (CompInfoData) super.clone();
        c.timeList = copy(timeList);
        c.priceList = copy(priceList);
        c.changeList = copy(changeList);
        c.highList = copy(highList);
        c.lowList = copy(lowList);
        c.volumeList = copy(volumeList);
        c.turnoverList = copy(turnoverList);
        c.averageList = copy(averageList);
        c.labelList = copy(labelList);
        return c;
    }

    private static List copy(List l) {
        return l == null ? null : new ArrayList(l);
    }
}
