// Stand-in for AndroidAsync's DataEmitter (the app carries AndroidAsync under other names); called members only.
package asyncio;

/**
 * A source of binary data, handed with each buffer to its data callback.
 */
public interface DataEmitter {

    /** Receives each buffer of binary data. */
    interface DataCallback {
        void onDataAvailable(DataEmitter emitter, ByteBufferList bb);
    }

    void setDataCallback(DataCallback callback);
}
