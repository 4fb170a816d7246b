package pager;

/**
 * Told which page a pager settled on.
 */
public interface PageSelectListener {
    void onPageSelected(int position);
}
