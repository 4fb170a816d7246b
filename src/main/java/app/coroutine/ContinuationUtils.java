package app.coroutine;

import app.contract.l_2;
import app.contract.p_2;

import kotlinx.coroutines.internal.f_2;

import u7.m_2;
import u7.n_2;
import u7.t_2;

import x7.d_2;

public abstract class ContinuationUtils {

    public static final void startCoroutineWithReceiver(p_2 block, Object receiver, d_2 continuation, l_2 completionHandler) {
        // Failures while creating or starting the coroutine are not thrown; the continuation
        // receives them as a failure result.
        try {
            d_2 intercepted = y7.b_2.b(y7.b_2.a(block, receiver, continuation));
            m_2.a_2 companion = m_2.g;
            f_2.b(intercepted, m_2.b(t_2.a), completionHandler);
        } catch (Throwable error) {
            m_2.a_2 companion = m_2.g;
            continuation.resumeWith(m_2.b(n_2.a(error)));
        }
    }

    public static void startCoroutineWithReceiver$default(p_2 block, Object receiver, d_2 continuation, l_2 completionHandler, int mask, Object unused) {
        // Only bit 4 of mask is read, and it drops the completion handler. The last argument is
        // ignored.
        if ((mask & 4) != 0) {
            completionHandler = null;
        }
        startCoroutineWithReceiver(block, receiver, continuation, completionHandler);
    }

    public static final void startCoroutineNow(d_2 continuation, d_2 completion) {
        // Same pattern, but a start failure is reported to completion rather than to continuation.
        try {
            d_2 intercepted = y7.b_2.b(continuation);
            m_2.a_2 companion = m_2.g;
            f_2.c(intercepted, m_2.b(t_2.a), null, 2, null);
        } catch (Throwable error) {
            m_2.a_2 companion = m_2.g;
            completion.resumeWith(m_2.b(n_2.a(error)));
        }
    }
}
