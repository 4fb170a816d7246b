package app.stockdetail;

/**
 * The same tab as QuoteEntryFragment, as the A-share menu (92) gives it to member accounts.
 */
public class OrderEntryFragment extends QuoteEntryFragment {
}
