package app.news;

/**
 * The "all" news tab: the latest news, page by page, as {@link NewsListFragment} loads them.
 */
public class NewsAllFragment extends NewsListFragment {
}
