// Stand-in for the obfuscated image loader's ImageLoaderConfiguration (Universal-Image-Loader-like); called members only.
package l6;

import android.content.Context;

/**
 * The image loader's settings, made by its Builder.
 */
public class e_2 {

    public final Context context;
    public final int threadPriority;
    public final int threadPoolSize;
    public final boolean denyCacheImageMultipleSizesInMemory;
    public final i6.c_2 diskCacheFileNameGenerator;
    public final m6.g_2 tasksProcessingOrder;
    public final Object diskCache;
    public final boolean writeDebugLogs;

    private e_2(b_2 builder) {
        context = builder.context;
        threadPriority = builder.threadPriority;
        threadPoolSize = builder.threadPoolSize;
        denyCacheImageMultipleSizesInMemory = builder.denyMultipleSizes;
        diskCacheFileNameGenerator = builder.fileNameGenerator;
        tasksProcessingOrder = builder.processingOrder;
        diskCache = builder.diskCache;
        writeDebugLogs = builder.writeLogs;
    }

    /** Builder: z threadPriority, A threadPoolSize, u denyCacheImageMultipleSizesInMemory,
     * w diskCacheFileNameGenerator, y tasksProcessingOrder, v diskCache, B writeDebugLogs, t build. */
    public static class b_2 {
        private final Context context;
        private int threadPriority = Thread.NORM_PRIORITY - 2;
        private int threadPoolSize = 3;
        private boolean denyMultipleSizes;
        private i6.c_2 fileNameGenerator;
        private m6.g_2 processingOrder = m6.g_2.FIFO;
        private Object diskCache;
        private boolean writeLogs;

        public b_2(Context context) {
            this.context = context.getApplicationContext();
        }

        public b_2 z(int priority) {
            threadPriority = priority;
            return this;
        }

        public b_2 A(int poolSize) {
            threadPoolSize = poolSize;
            return this;
        }

        public b_2 u() {
            denyMultipleSizes = true;
            return this;
        }

        public b_2 w(i6.c_2 generator) {
            fileNameGenerator = generator;
            return this;
        }

        public b_2 y(m6.g_2 order) {
            processingOrder = order;
            return this;
        }

        public b_2 v(Object cache) {
            diskCache = cache;
            return this;
        }

        public b_2 B() {
            writeLogs = true;
            return this;
        }

        public e_2 t() {
            return new e_2(this);
        }
    }
}
