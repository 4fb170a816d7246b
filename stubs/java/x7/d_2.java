// Stand-in for the obfuscated kotlin.coroutines.Continuation (Kotlin internals); Wrapped carries a real one.
package x7;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public interface d_2 extends Continuation<Object> {

    /** A kotlin Continuation seen as a d_2. */
    final class Wrapped implements d_2 {
        public final Continuation<Object> delegate;

        @SuppressWarnings("unchecked")
        public Wrapped(Continuation<?> delegate) {
            this.delegate = (Continuation<Object>) delegate;
        }

        @Override
        public CoroutineContext getContext() {
            return delegate.getContext();
        }

        @Override
        public void resumeWith(Object result) {
            delegate.resumeWith(result);
        }
    }
}
