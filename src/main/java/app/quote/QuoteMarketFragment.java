package app.quote;

/**
 * What QuoteFragment2 shows as the quote tab of a US stock when the market page layout (feature
 * 7081) is on: the price panel with its intraday chart (QuotePanelFragment).
 */
public class QuoteMarketFragment extends QuotePanelFragment {
}
