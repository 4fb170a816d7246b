// Stand-in for Google Play services' Task (play-services-tasks; the Firebase stand-ins complete their work at once); called members only.
package com.google.android.gms.tasks;

/**
 * A finished piece of work: its result, or the exception it failed with.
 */
public class Task<T> {

    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public boolean isComplete() {
        return true;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    /** The task is complete, so the listener runs at once. */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
