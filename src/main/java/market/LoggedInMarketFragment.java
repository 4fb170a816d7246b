package market;

/**
 * The market page shown after login (menu 80 of the logged-in menu set).
 */
public class LoggedInMarketFragment extends MarketFragment {
}
