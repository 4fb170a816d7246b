/*
 * Runs coroutine bodies straight away on the calling thread instead of dispatching them, using
 * kotlinx.coroutines internals, which is why the visibility checks are suppressed.
 * startUndispatched runs a block under its completion's thread context and hands a direct result
 * or exception to that completion. startInScope runs a block with a scope coroutine as its
 * continuation, then tries to complete that scope, and returns COROUTINE_SUSPENDED while the scope
 * still has work.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

object CoroutineUtils {

    /**
    此函数是即刻在当前线程执行的，但是如果协程挂起了，就会跟随恢复的线程
     */
    @JvmStatic
    fun startUndispatched(
        block: Function2<Any?, Continuation<Any?>, Any?>,
        receiver: Any?,
        completion: Continuation<Any?>,
    ) {
        // The block gets the probe, not the raw completion, so a later resume also passes through
        // the debug probes.
        val probeCompletion = probeCoroutineCreated(completion)
        val result = try {
            val context = completion.context
            // Thread-context elements stay in place only for the synchronous part; the finally
            // block restores them even when the block throws.
            val oldValue = updateThreadContext(context, null)
            try {
                block.invoke(receiver, probeCompletion)
            } finally {
                restoreThreadContext(context, oldValue)
            }
        } catch (e: Throwable) {
            // An exception thrown before the first suspension goes to the completion and is not
            // thrown to the caller.
            probeCompletion.resumeWith(Result.failure(e))
            return
        }
        // On COROUTINE_SUSPENDED the block resumes the probe itself later, so resuming here too
        // would complete it twice.
        if (result !== COROUTINE_SUSPENDED) {
            probeCompletion.resumeWith(Result.success(result))
        }
    }

    // 在父协程作用域内启动一个协程
    @JvmStatic
    fun startInScope(
        scope: ScopeCoroutine<Any?>, receiver: Any?, block: Function2<Any?, Continuation<Any?>, Any?>,
    ): Any? {
        val state = try {
            block.invoke(receiver, scope)
        } catch (t: Throwable) {
            // Wrapping the exception as a state lets makeCompletingOnce handle a failure the same
            // way as a normal value.
            CompletedExceptionally(t)
        }
        return when {
            state === COROUTINE_SUSPENDED -> {
                COROUTINE_SUSPENDED
            }

            else -> {
                val result = scope.makeCompletingOnce(state)
                // The scope still waits for child coroutines, so the caller sees a suspension and
                // is resumed when they finish.
                if (result === COMPLETING_WAITING_CHILDREN) {
                    COROUTINE_SUSPENDED
                } else if (result is CompletedExceptionally) {
                    // A failed final state is thrown synchronously to the caller.
                    throw result.cause
                } else {
                    result.unboxState()
                }
            }
        }
    }
}
