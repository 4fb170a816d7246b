/*
 * Shares one instance of each of three callback types as public constants built when the class
 * loads; abstract, so it cannot be instantiated directly.
 */
package app.util.holder;

/**
 * Holds shared callback instances.
 */
public abstract class NoOpCallbacks {

    public static final NoOpListCallback noOpListCallback = new NoOpListCallback();

    public static final NoOpEventCallback noOpEventCallback = new NoOpEventCallback();

    public static final NoOpResultCallback noOpResultCallback = new NoOpResultCallback();
}
