// Stand-in for the obfuscated Rx-like Disposable (outside code): a = dispose. The app holds these
// handles as its handle.Subscription, whose cancel is dispose.
package g7;

public interface b_2 extends handle.Subscription {
    void a();

    boolean isDisposed();

    @Override
    default void cancel() {
        a();
    }
}
