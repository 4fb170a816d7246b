package com.talrotia.library.android.util;

/**
 * Loading of the startup snapshot lists (quote.core.SnapshotDataHandler).
 */
public final class SnapshotLoader {
    private SnapshotLoader() {
    }

    /** Told once a snapshot reply has been stored. */
    public interface Callback {
        void onLoaded();
    }
}
