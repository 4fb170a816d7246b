package app.stockdetail;

/**
 * The A-share menu (92) when logged in: the same page as BaseTabFragment.
 */
public class TabFragment extends BaseTabFragment {
}
