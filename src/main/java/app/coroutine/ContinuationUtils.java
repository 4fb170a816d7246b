/*
 * Starts coroutines on the dispatcher of their continuation. Each start method intercepts a
 * continuation and resumes it with Unit. Any Throwable thrown while creating, intercepting or
 * resuming is not rethrown to the caller; it is delivered to a completion continuation as a
 * failure result.
 */
package app.coroutine;

import app.result.Result;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;
import kotlinx.coroutines.internal.f_2;

public abstract class ContinuationUtils {

    /**
     * Builds a fresh coroutine from block and receiver that completes into continuation, then
     * resumes it cancellably with Unit, passing completionHandler through to
     * resumeCancellableWith.
     */
    public static final void startCoroutineWithReceiver(Function2<Object, Object, Object> block, Object receiver, Continuation<Object> continuation, Function1<Throwable, Unit> completionHandler) {
        try {
            Continuation<Unit> intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, continuation));
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Result.wrap(Unit.INSTANCE), completionHandler);
        } catch (Throwable error) {
            continuation.resumeWith(Result.wrap(ResultKt.createFailure(error)));
        }
    }

    public static void startCoroutineWithReceiver$default(Function2<Object, Object, Object> block, Object receiver, Continuation<Object> continuation, Function1<Throwable, Unit> completionHandler, int mask, Object unused) {
        // When bit 4 of mask is set, completionHandler becomes null before delegating; the last
        // parameter is ignored.
        if ((mask & 4) != 0) {
            completionHandler = null;
        }
        startCoroutineWithReceiver(block, receiver, continuation, completionHandler);
    }

    public static final void startCoroutineNow(Continuation<Object> continuation, Continuation<Object> completion) {
        try {
            Continuation<Object> intercepted = IntrinsicsKt.intercepted(continuation);
            f_2.c(intercepted, Result.wrap(Unit.INSTANCE), null, 2, null);
        } catch (Throwable error) {
            completion.resumeWith(Result.wrap(ResultKt.createFailure(error)));
        }
    }
}
