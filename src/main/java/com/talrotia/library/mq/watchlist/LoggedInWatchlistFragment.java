package com.talrotia.library.mq.watchlist;

/**
 * The watchlist page of menu 30 once logged in (ModuleManager keeps it apart from the guest page,
 * so a login builds the list again and requests its quotes with the account's rights).
 */
public class LoggedInWatchlistFragment extends PortfolioFragment {
}
