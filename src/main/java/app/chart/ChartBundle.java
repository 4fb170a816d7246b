package app.chart;

import java.util.List;

import app.model2.ProcessorConfig;
import market.Market;

/**
 * A chart request for several instruments at once: its kind, the two code lists (crypto and fiat
 * pairs) and the session market, with the session's config.
 */
public final class ChartBundle {
    public final int kind;
    public final List cryptoCodes;
    public final List fiatCodes;
    public final Market market;
    public ProcessorConfig config;

    public ChartBundle(int kind, List cryptoCodes, List fiatCodes, Market market) {
        this.kind = kind;
        this.cryptoCodes = cryptoCodes;
        this.fiatCodes = fiatCodes;
        this.market = market;
    }
}
