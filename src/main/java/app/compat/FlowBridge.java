package app.compat;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

public abstract class FlowBridge {
    /**
     * Static forwarders to the Kotlin coroutine intrinsics: wrap creates an unintercepted
     * coroutine, unwrap intercepts it, and empty is the suspended marker.
     */
    public static Continuation wrap(Function2 function2,
            Object value, Continuation continuation) {
        return IntrinsicsKt.createCoroutineUnintercepted(function2, value, continuation);
    }

    public static Continuation unwrap(Continuation continuation) {
        return IntrinsicsKt.intercepted(continuation);
    }

    public static Object empty() {
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
