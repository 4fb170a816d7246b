// Stand-in for the obfuscated Rx-like CompositeDisposable (outside code): b = add, a = dispose all.
package g7;

import java.util.ArrayList;
import java.util.List;

public final class a_2 implements b_2 {
    private final List<b_2> handles = new ArrayList<>();
    private boolean disposed;

    /** Keeps the handle; once this container is disposed, a new handle is disposed at once. */
    public synchronized boolean b(b_2 d) {
        if (disposed) {
            d.a();
            return false;
        }
        handles.add(d);
        return true;
    }

    @Override
    public void a() {
        List<b_2> all;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            all = new ArrayList<>(handles);
            handles.clear();
        }
        for (b_2 d : all) {
            d.a();
        }
    }

    @Override
    public synchronized boolean isDisposed() {
        return disposed;
    }
}
