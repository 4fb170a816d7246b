/*
 * Abstract response listener that carries an int position, set once by its constructor, for
 * subclasses to read.
 */
package app.news;

import com.talrotia.library.volley.Response;

public abstract class IndexedResponseListener implements Response.Listener {
    public int position;

    public IndexedResponseListener(int newPosition) {
        super();
        position = newPosition;
    }
}
