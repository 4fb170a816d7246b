/*
 * Receives the article-detail response for one list position. It hands the string to an
 * ArticleParseThread only while that position is still the fragment's current page.
 */
package app.news;

/**
 * Handles the response from a news article detail request.
 */
class ArticleRequestCallback extends IndexedResponseListener {
    final NewsArticleFragment fragment;
    final int index;
    final String dataType;
    final String id;

    ArticleRequestCallback(NewsArticleFragment fragment, int position,int index, String dataType, String id) {
        super(position);
        this.fragment = fragment;
        this.index = index;
        this.dataType = dataType;
        this.id = id;
    }

    public void onContentLoaded(String response) {
        // A response that arrives after the user has paged away is dropped without parsing, and
        // the loading indicator is left as it is.
        if (fragment.currentIndex != index) {
            return;
        }
        fragment.setLoadingVisibility(false);
        new ArticleParseThread(this, response).start();
    }

    @Override
    public void onResponse(Object data) {
        onContentLoaded((String) data);
    }
}
