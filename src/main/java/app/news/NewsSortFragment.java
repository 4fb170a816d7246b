package app.news;

import android.view.View;

/**
 * Article detail opened from the bookmarks tab; shares by news id.
 */
public class NewsSortFragment extends NewsArticleFragment {

    public void share(View view) {
        share(view, 4);
    }
}
