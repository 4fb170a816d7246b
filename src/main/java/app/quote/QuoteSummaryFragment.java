package app.quote;

/**
 * What QuoteFragment2 shows as the quote tab of a stock for a user without a quote login: the
 * price panel with its intraday chart (QuotePanelFragment).
 */
public class QuoteSummaryFragment extends QuotePanelFragment {
}
