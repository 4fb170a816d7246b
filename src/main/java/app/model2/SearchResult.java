/*
 * Holds one lookup's query, matching names, title, kind and source, and computes valid once at
 * construction.
 */
package app.model2;

import java.util.List;

public class SearchResult {

    String query;
    List matches;
    String title;
    DataProvider source;
    boolean valid;
    String kind;

    public SearchResult(String query, List matches, String title, String kind, DataProvider source) {
        this.query = query;
        if (matches != null) {
            this.matches = matches;
        }
        this.title = title;
        this.source = source;
        this.kind = kind;
        // The second alternative is false whenever matches is empty. So valid is true exactly when
        // query is non-null and matches is non-null and non-empty: query "AB" with [] gives false,
        // and with ["AB"] gives true.
        valid = (matches != null && this.query != null &&
                (!matches.isEmpty() || (!this.matches.isEmpty() && !this.query.equals(this.matches.get(0)))));
    }

    public String getTitle() {
        return title;
    }

    public List getMatches() {
        return matches;
    }

    public String getKind() {
        return kind;
    }


    public DataProvider getSource() {
        return source;
    }

    public boolean isValid() {
        return valid;
    }

}
