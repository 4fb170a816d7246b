package app.quote;

/**
 * What QuoteFragment2 shows as the quote tab of a Shanghai or Shenzhen stock without that market's
 * rights: the price panel with its intraday chart (QuotePanelFragment).
 */
public class QuoteChartFragment extends QuotePanelFragment {
}
