// Stand-in for the obfuscated Rx-like lifecycle observer (outside code): calls onSubscribe with the
// handle when subscribed and onDispose when the handle is disposed.
package m7;

import f7.c_2;

public final class b_2 implements c_2, g7.b_2 {
    private final c_2 downstream;
    private final i7.b_2 onSubscribe;
    private final i7.a_2 onDispose;
    private g7.b_2 upstream;

    public b_2(c_2 downstream, i7.b_2 onSubscribe, i7.a_2 onDispose) {
        this.downstream = downstream;
        this.onSubscribe = onSubscribe;
        this.onDispose = onDispose;
    }

    @Override
    public void b(g7.b_2 d) {
        upstream = d;
        try {
            onSubscribe.accept(this);
        } catch (Throwable e) {
            d.a();
            downstream.b(this);
            downstream.c(e);
            return;
        }
        downstream.b(this);
    }

    @Override
    public void c(Throwable e) {
        downstream.c(e);
    }

    @Override
    public void d(Object value) {
        downstream.d(value);
    }

    @Override
    public void onComplete() {
        downstream.onComplete();
    }

    @Override
    public void a() {
        try {
            onDispose.run();
        } catch (Throwable ignored) {
        }
        if (upstream != null) {
            upstream.a();
        }
    }

    @Override
    public boolean isDisposed() {
        return upstream != null && upstream.isDisposed();
    }
}
