package app.callback2;

import app.async.DialogHolder;

/**
 * Error callback that receives the DialogHolder together with the exception.
 */
public interface ResultErrorCallback {
    void onError(Exception exception, DialogHolder holder);
}
