/*
 * Hands out executors that run tasks on shared fixed-size thread pools. Each getExecutor call
 * creates a new PooledExecutor with size 3 and name "default". Its pool is looked up in a static
 * cache keyed by size and name, so all such executors submit to one pool. That pool is created
 * lazily on the first execute.
 */
package app.executor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class ExecutorProvider {
    private static Executor mainExecutor = new MainThreadExecutor();

    public static ConfigurableExecutor getExecutor() {
        return new PooledExecutor();
    }

    static class PooledExecutor implements ConfigurableExecutor {
        // One fixed thread pool is shared per (size, name) pair.
        private static Map poolCache = new HashMap();
        private int poolSize;
        private String threadName;

        PooledExecutor() {
            this.poolSize = 3;
            this.threadName = "default";
        }

        @Override
        public void execute(Runnable command) {
            this.getPool().execute(command);
        }

        Executor getPool() {
            PoolKey poolKey = new PoolKey(this.poolSize, this.threadName);
            // The class lock makes the lookup and insert atomic, so two threads executing at once
            // cannot each create a pool for the same key.
            synchronized (PooledExecutor.class) {
                Executor executor = (Executor) poolCache.get(poolKey);
                if (executor == null) {
                    // threadName only forms part of the cache key; it is not applied to the pool's
                    // threads.
                    executor = Executors.newFixedThreadPool(this.poolSize);
                    poolCache.put(poolKey, executor);
                }
                return executor;
            }
        }
    }

    private static class PoolKey {
        private final int poolSize;
        private final String threadName;

        private PoolKey(int poolSize, String threadName) {
            this.poolSize = poolSize;
            this.threadName = threadName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o != null && this.getClass() == o.getClass()) {
                PoolKey poolKey = (PoolKey) o;
                if (this.poolSize != poolKey.poolSize) {
                    return false;
                }
                // threadName must not be null, since equals and hashCode call methods on it.
                return this.threadName.equals(poolKey.threadName);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Matches equals. For example, size 3 and "default" give 93 plus the string's hash.
            return this.poolSize * 31 + this.threadName.hashCode();
        }
    }
}
