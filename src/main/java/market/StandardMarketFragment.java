package market;

/**
 * The market page shown before login (menu 80 of the standard menu set).
 */
public class StandardMarketFragment extends MarketFragment {
}
