/*
 * A request that can run at once, run in the background with a Callback, or be cancelled.
 */
package net.jalvovia;

public interface Call extends Cloneable {
    void enqueue(Callback callback);

    void cancel();

    HttpResponse execute();
}
