/*
 * A Runnable that can also be handed a result object through onResult.
 */
package app.quote3;

public interface ResultCallback extends Runnable {
    void onResult(Object result);
}
