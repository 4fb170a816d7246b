// Stand-in for the obfuscated Rx-like Disposable (outside code): a = dispose.
package g7;

public interface b_2 {
    void a();

    boolean isDisposed();
}
