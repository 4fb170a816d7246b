// Stand-in for the obfuscated kotlinx.coroutines.internal.DispatchedContinuationKt (b, c = resumeCancellableWith); hands on to the real one.
package kotlinx.coroutines.internal;

import app.contract.l_2;
import kotlin.coroutines.Continuation;
import x7.d_2;

public final class f_2 {
    private f_2() {}

    private static Continuation<Object> unwrap(d_2 continuation) {
        return continuation instanceof d_2.Wrapped ? ((d_2.Wrapped) continuation).delegate : continuation;
    }

    public static void b(d_2 continuation, Object result, l_2 onCancellation) {
        DispatchedContinuationKt.resumeCancellableWith(unwrap(continuation), result, onCancellation);
    }

    /** The default-arguments form: mask bit 2 leaves out onCancellation. */
    public static void c(d_2 continuation, Object result, l_2 onCancellation, int mask, Object unused) {
        b(continuation, result, (mask & 2) != 0 ? null : onCancellation);
    }
}
