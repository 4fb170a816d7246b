package app.quote2;

import java.util.ArrayList;
import java.util.List;

/**
 * The volatility-control (VCM) state of a stock, quote field 422: the current trigger (header),
 * the triggers of the day (rows) and the label shown for it.
 */
public class DefaultFeedSource {
    private final VcmData header;
    private final List<VcmData> rows;
    private final String label;

    public DefaultFeedSource(VcmData header, List<VcmData> rows, String label) {
        this.header = header;
        this.rows = rows == null ? new ArrayList<VcmData>() : rows;
        this.label = label == null ? "" : label;
    }

    /** The trigger in force, or null. */
    public VcmData getHeader() {
        return header;
    }

    /** The day's triggers. */
    public List<VcmData> getRows() {
        return rows;
    }

    public List<VcmData> getItems() {
        return rows;
    }

    /** The label shown with the quote ("VCM"). */
    public String getLabel() {
        return label;
    }

    /** The text kept in a list row for the field. */
    public String d() {
        return label;
    }
}
