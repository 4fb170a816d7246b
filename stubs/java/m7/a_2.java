// Stand-in for the obfuscated Rx-like basic relaying observer (outside code): f = downstream,
// i = done, j = source mode (0 when not fused), g = fail with an error.
package m7;

import f7.c_2;

public abstract class a_2 implements c_2, g7.b_2 {
    protected final c_2 f;
    protected g7.b_2 upstream;
    protected boolean i;
    protected int j;

    public a_2(c_2 downstream) {
        this.f = downstream;
    }

    @Override
    public void b(g7.b_2 d) {
        this.upstream = d;
        f.b(this);
    }

    @Override
    public void c(Throwable e) {
        if (i) {
            return;
        }
        i = true;
        f.c(e);
    }

    @Override
    public void onComplete() {
        if (i) {
            return;
        }
        i = true;
        f.onComplete();
    }

    /** Ends the upstream subscription and passes the error on. */
    protected final void g(Throwable e) {
        a();
        c(e);
    }

    @Override
    public void a() {
        if (upstream != null) {
            upstream.a();
        }
    }

    @Override
    public boolean isDisposed() {
        return upstream != null && upstream.isDisposed();
    }
}
