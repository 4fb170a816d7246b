package com.talrotia.library.android.util;

/**
 * Callbacks of the library's data requests.
 */
public class Callbacks {

    /** The rows of a code-data request have reached the data manager. */
    public interface DataCallback {
        void onDataReady();
    }
}
