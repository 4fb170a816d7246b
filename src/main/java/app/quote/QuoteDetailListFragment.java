package app.quote;

/**
 * What QuoteFragment2 shows as the detail tab of a Hong Kong stock with a quote login: the list of
 * the stock's related instruments (QuoteListFragment).
 */
public class QuoteDetailListFragment extends QuoteListFragment {
}
