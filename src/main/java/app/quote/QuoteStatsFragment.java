package app.quote;

/**
 * What QuoteFragment2 shows as the detail tab of a US stock: the list of the stock's related
 * instruments (QuoteListFragment).
 */
public class QuoteStatsFragment extends QuoteListFragment {
}
