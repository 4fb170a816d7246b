package chart.core;

/**
 * How the price series is drawn. The key is what the chart preferences store
 * ("whichChartMainTypeSelect").
 */
public enum ChartShape {
    CANDLE_STICK("CANDLE_STICK"),
    LINE("LINE"),
    AREA("AREA"),
    BAR("BAR");

    private final String key;

    ChartShape(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /** The shape stored under the key, or null for an unknown key. */
    public static ChartShape fromKey(String key) {
        for (ChartShape shape : values()) {
            if (shape.key.equals(key)) {
                return shape;
            }
        }
        return null;
    }
}
