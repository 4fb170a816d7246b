/*
 * Callback that receives a buffer list from a data emitter; the nested no-op implementation
 * discards the data by recycling the buffer.
 */
package app.callback2;

import asyncio.ByteBufferList;
import asyncio.DataEmitter;

public interface ResponseCallback {
    void onResponse(DataEmitter emitter, ByteBufferList bb);

    public static class NoOpResponseCallback implements ResponseCallback {
        @Override
        public void onResponse(DataEmitter emitter, ByteBufferList bb) {
            bb.recycle();
        }
    }
}
