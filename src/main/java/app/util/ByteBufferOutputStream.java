/*
 * Writes bytes into a ByteBuffer at its current position and advances that position; the buffer's
 * capacity stays fixed.
 */
package app.util;

import java.io.OutputStream;
import java.nio.ByteBuffer;

/** OutputStream that writes into a ByteBuffer. */
public class ByteBufferOutputStream extends OutputStream {

    public ByteBufferOutputStream(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public void write(int value) {
        // Only the low 8 bits of value are kept, and a write past the buffer's limit throws
        // BufferOverflowException.
        this.buffer.put((byte) value);
    }

    @Override
    public void write(byte[] bytes, int offset, int length) {
        this.buffer.put(bytes, offset, length);
    }

    protected final ByteBuffer buffer;
}
