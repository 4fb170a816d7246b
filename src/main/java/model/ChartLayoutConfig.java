package model;

/**
 * How a chart view divides and labels its area: the main chart's share of the height, and whether the sub
 * chart, its axis, the volume bars and the time axis show. Made with its Builder; a Builder made from a
 * config starts from that config's values.
 */
public final class ChartLayoutConfig {

    private final float mainChartRatio;
    private final boolean showSubChart;
    private final boolean showSubChartAxis;
    private final boolean showVolume;
    private final boolean showTimeAxis;

    private ChartLayoutConfig(Builder builder) {
        this.mainChartRatio = builder.mainChartRatio;
        this.showSubChart = builder.showSubChart;
        this.showSubChartAxis = builder.showSubChartAxis;
        this.showVolume = builder.showVolume;
        this.showTimeAxis = builder.showTimeAxis;
    }

    public float getMainChartRatio() {
        return mainChartRatio;
    }

    public boolean isShowSubChart() {
        return showSubChart;
    }

    public boolean isShowSubChartAxis() {
        return showSubChartAxis;
    }

    public boolean isShowVolume() {
        return showVolume;
    }

    public boolean isShowTimeAxis() {
        return showTimeAxis;
    }

    public static final class Builder {
        private float mainChartRatio = 1f;
        private boolean showSubChart = true;
        private boolean showSubChartAxis = true;
        private boolean showVolume = true;
        private boolean showTimeAxis = true;

        public Builder() {
        }

        public Builder(ChartLayoutConfig config) {
            this.mainChartRatio = config.mainChartRatio;
            this.showSubChart = config.showSubChart;
            this.showSubChartAxis = config.showSubChartAxis;
            this.showVolume = config.showVolume;
            this.showTimeAxis = config.showTimeAxis;
        }

        /** The main chart's share of the view's height (0..1). */
        public Builder setMainChartRatio(float ratio) {
            this.mainChartRatio = ratio;
            return this;
        }

        public Builder setShowSubChart(boolean show) {
            this.showSubChart = show;
            return this;
        }

        public Builder setShowSubChartAxis(boolean show) {
            this.showSubChartAxis = show;
            return this;
        }

        public Builder setShowVolume(boolean show) {
            this.showVolume = show;
            return this;
        }

        public Builder setShowTimeAxis(boolean show) {
            this.showTimeAxis = show;
            return this;
        }

        public ChartLayoutConfig build() {
            return new ChartLayoutConfig(this);
        }
    }
}
