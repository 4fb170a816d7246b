package app.quote;

/**
 * What QuoteFragment2 shows as the quote tab of a US stock, beside its statistics tab: the price
 * panel with its intraday chart (QuotePanelFragment).
 */
public class QuoteBookFragment extends QuotePanelFragment {
}
