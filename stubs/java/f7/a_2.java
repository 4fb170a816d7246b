// Stand-in for the obfuscated Rx-like Observable (outside code): subscribe (a), subscribeActual (m),
// doOnSubscribe (g) and subscribe with two consumers (k).
package f7;

import java.util.concurrent.atomic.AtomicBoolean;

import operators.PairedOperator;

public abstract class a_2 implements b_2 {

    /** Delivers this source's items to the observer. */
    protected abstract void m(c_2 observer);

    @Override
    public final void a(c_2 observer) {
        m(observer);
    }

    /** Calls onSubscribe with each new subscription's handle before passing it downstream. */
    public final a_2 g(functional.b_2 onSubscribe) {
        return new PairedOperator(this, onSubscribe, () -> { });
    }

    /** Subscribes with an item consumer and an error consumer; the handle ends the subscription. */
    public final g7.b_2 k(functional.b_2 onNext, functional.b_2 onError) {
        final AtomicBoolean disposed = new AtomicBoolean();
        final g7.b_2[] upstream = new g7.b_2[1];
        g7.b_2 handle = new g7.b_2() {
            @Override
            public void a() {
                if (!disposed.getAndSet(true) && upstream[0] != null) {
                    upstream[0].a();
                }
            }

            @Override
            public boolean isDisposed() {
                return disposed.get();
            }
        };
        a(new c_2() {
            @Override
            public void b(g7.b_2 d) {
                upstream[0] = d;
                if (disposed.get()) {
                    d.a();
                }
            }

            @Override
            public void c(Throwable e) {
                if (!disposed.get()) {
                    try {
                        onError.accept(e);
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void d(Object value) {
                if (disposed.get()) {
                    return;
                }
                try {
                    onNext.accept(value);
                } catch (Throwable t) {
                    handle.a();
                    c(t);
                }
            }

            @Override
            public void onComplete() {
                disposed.set(true);
            }
        });
        return handle;
    }
}
