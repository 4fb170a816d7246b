/*
 * Closes a Closeable and does nothing for null. When a cause is already set, a failure from close
 * is added to that cause as suppressed instead of being thrown; with no cause, the failure
 * propagates.
 */
package io;

import java.io.Closeable;
import java.io.IOException;

import kotlin.ExceptionsKt;

public abstract class IoUtils {
    public static final void closeAndSuppress(Closeable closeable, Throwable cause) throws IOException {
        if (closeable != null) {
            if (cause == null) {
                closeable.close();
            } else {
                try {
                    closeable.close();
                } catch (Throwable closeException) {
                    ExceptionsKt.addSuppressed(cause, closeException);
                }
            }
        }
    }
}
