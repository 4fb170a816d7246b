// Stand-in for AndroidAsync's ByteBufferList (the app carries AndroidAsync under other names); called members only.
package asyncio;

import java.nio.ByteBuffer;

/**
 * Bytes received in one frame, read once.
 */
public class ByteBufferList {

    private ByteBuffer buffer;

    public ByteBufferList(byte[] bytes) {
        this.buffer = ByteBuffer.wrap(bytes);
    }

    public int remaining() {
        return buffer.remaining();
    }

    /** Reads bytes.length bytes. */
    public void get(byte[] bytes) {
        buffer.get(bytes);
    }

    /** Drops what is left. */
    public void recycle() {
        buffer = ByteBuffer.allocate(0);
    }
}
