/*
 * Callback for reporting an exception, with a nested implementation that ignores it.
 */
package app.callback2;

public interface ExceptionCallback {
    void onError(Exception e);

    public static class NoOpExceptionCallback implements ExceptionCallback {
        @Override
        public void onError(Exception e) {

        }
    }
}
