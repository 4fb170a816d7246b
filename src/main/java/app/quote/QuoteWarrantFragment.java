package app.quote;

/**
 * What QuoteFragment2 shows as the detail tab of a Shanghai or Shenzhen stock with that market's
 * rights: the list of the stock's related instruments (QuoteListFragment).
 */
public class QuoteWarrantFragment extends QuoteListFragment {
}
