package app.quote2;

import java.util.ArrayList;
import java.util.List;

/**
 * The volatility-control (VCM) state of a stock, quote field 422: the current trigger (header),
 * the triggers of the day (rows), the label shown for it and the direction of the trigger ("1"
 * up, "2" down), which lists show as an arrow.
 */
public class DefaultFeedSource {
    private final VcmData header;
    private final List<VcmData> rows;
    private final String label;
    private final String direction;

    public DefaultFeedSource(VcmData header, List<VcmData> rows, String label, String direction) {
        this.header = header;
        this.rows = rows == null ? new ArrayList<VcmData>() : rows;
        this.label = label == null ? "" : label;
        this.direction = direction;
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

    /** The trigger's direction: "1" up, "2" down, null when none is in force. */
    public String getDirection() {
        return direction;
    }
}
