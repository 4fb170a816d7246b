package app.callback2;

import app.async.AsyncSocket;

/**
 * Error callback that receives the AsyncSocket together with the exception.
 */
public interface ResultErrorCallback {
    void onError(Exception exception, AsyncSocket socket);
}
