/*
 * Exposes the unread bytes of a ByteBuffer as an InputStream; reads advance the buffer's own
 * position, so the buffer and the stream share one cursor.
 */
package app.util;

import java.io.InputStream;
import java.nio.ByteBuffer;

/** InputStream that reads from a ByteBuffer. */
public class ByteBufferInputStream extends InputStream {

    public ByteBufferInputStream(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public int available() {
        return this.buffer.remaining();
    }

    @Override
    public int read() {
        int value;
        if (this.buffer.hasRemaining()) {
            // Masking with 255 turns a signed byte such as -1 into 255, so data stays within 0 to
            // 255 and only the end of the buffer yields -1.
            value = this.buffer.get() & 255;
        } else {
            value = -1;
        }
        return value;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) {
        int count;
        if (this.buffer.hasRemaining()) {
            // Copies no more than what remains; for example, length 100 with 30 bytes remaining
            // reads 30, and a zero length with data left returns 0.
            count = Math.min(length, this.buffer.remaining());
            this.buffer.get(bytes, offset, count);
        } else {
            count = -1;
        }
        return count;
    }

    protected final ByteBuffer buffer;
}
