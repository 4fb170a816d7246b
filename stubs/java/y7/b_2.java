// Stand-in for the obfuscated kotlin.coroutines.intrinsics.IntrinsicsKt (a = createCoroutineUnintercepted, b = intercepted); hands on to the real one.
package y7;

import app.contract.p_2;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import x7.d_2;

public final class b_2 {
    private b_2() {}

    public static d_2 a(p_2 block, Object receiver, d_2 completion) {
        return new d_2.Wrapped(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
    }

    public static d_2 b(d_2 continuation) {
        Object real = continuation instanceof d_2.Wrapped ? ((d_2.Wrapped) continuation).delegate : continuation;
        return new d_2.Wrapped(IntrinsicsKt.intercepted((kotlin.coroutines.Continuation<Object>) real));
    }
}
