package app.network;

import app.callback.ResultCallback;
import app.chart.QuoteRequest;
import app.model2.ProcessorConfig;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import market.Market;

public final class BundleBuilder extends ResultCallback {
    public ProcessorConfig config;
    public Market mode;

    @Override
    public final void onResult(ProcessorConfig config){
        this.config = config;
        mode = Market.valueOf(config.getSessionKey());
    }

    /**
     * Uses mode and config from the last onResult call; before that call both are still null when
     * passed to the bundle.
     */
    public final QuoteRequest createQuoteRequest(List cryptoPairs, List fiatPairs) {
        // Drops duplicates while keeping the original order.
        List cryptoCodesWithoutDuplicates = new ArrayList<>(new LinkedHashSet(cryptoPairs));
        // Same order-keeping dedup as the crypto list, so [A, B, A] becomes [A, B].
        List fiatCodesWithoutDuplicates = new ArrayList<>(new LinkedHashSet(fiatPairs));

        QuoteRequest bundle = new QuoteRequest(3, cryptoCodesWithoutDuplicates, fiatCodesWithoutDuplicates, mode);
        bundle.config = config;
        return bundle;
    }
}
