// Stand-in for the obfuscated kotlinx.coroutines.internal.DispatchedContinuationKt (c = resumeCancellableWith$default, synthetic, so javac can't call it); hands on to the real one.
package kotlinx.coroutines.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class f_2 {
    private f_2() {}

    /** The default-arguments form: mask bit 2 leaves out onCancellation. */
    public static void c(Continuation<?> continuation, Object result, Function1<Throwable, Unit> onCancellation, int mask, Object unused) {
        DispatchedContinuationKt.resumeCancellableWith(continuation, result, (mask & 2) != 0 ? null : onCancellation);
    }
}
