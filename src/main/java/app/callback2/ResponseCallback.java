package app.callback2;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;

public interface ResponseCallback {
    void onResponse(DataEmitter emitter, ByteBufferList bb);

    public static class NoOpResponseCallback implements ResponseCallback {
        @Override
        public void onResponse(DataEmitter emitter, ByteBufferList bb) {
            // A handler that ignores the response must still recycle the buffer it is handed.
            bb.recycle();
        }
    }
}
