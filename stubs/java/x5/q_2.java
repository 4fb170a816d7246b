// Stand-in for AndroidAsync's ByteBufferList under its obfuscated name x5.q_2 (outside code): a queue of byte buffers.
package x5;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

public class q_2 {
    private final ArrayDeque<ByteBuffer> buffers = new ArrayDeque<>();
    private int remaining;

    public q_2() {
    }

    /** remaining(): the bytes left over all buffers. */
    public int A() {
        return remaining;
    }

    /** remove(): takes the first buffer off the list. */
    public ByteBuffer B() {
        ByteBuffer b = buffers.removeFirst();
        remaining -= b.remaining();
        return b;
    }

    /** size(): the number of buffers. */
    public int C() {
        return buffers.size();
    }

    /** recycle(): drops every buffer. */
    public void z() {
        buffers.clear();
        remaining = 0;
    }

    /** get(into, length): moves the first length bytes into another list. */
    public void g(q_2 into, int length) {
        if (length > remaining) {
            throw new IllegalArgumentException("length " + length + " is over the " + remaining + " bytes left");
        }
        while (length > 0) {
            ByteBuffer b = buffers.peekFirst();
            if (b.remaining() <= length) {
                length -= b.remaining();
                into.a(B());
            } else {
                ByteBuffer part = ByteBuffer.allocate(length);
                part.put(b.array(), b.arrayOffset() + b.position(), length);
                part.flip();
                b.position(b.position() + length);
                remaining -= length;
                into.a(part);
                length = 0;
            }
        }
    }

    /** get(into): moves every byte into another list. */
    public void f(q_2 into) {
        g(into, remaining);
    }

    /** add(b): appends a buffer; an empty one is dropped. */
    public q_2 a(ByteBuffer b) {
        if (b.remaining() > 0) {
            buffers.addLast(b);
            remaining += b.remaining();
        }
        return this;
    }

    /** Puts a buffer back at the front. */
    public void addFirst(ByteBuffer b) {
        if (b.remaining() > 0) {
            buffers.addFirst(b);
            remaining += b.remaining();
        }
    }

    /** Copies the first length bytes out and drops them. */
    public byte[] take(int length) {
        q_2 part = new q_2();
        g(part, length);
        byte[] out = new byte[length];
        int at = 0;
        while (part.C() > 0) {
            ByteBuffer b = part.B();
            int n = b.remaining();
            b.get(out, at, n);
            at += n;
        }
        return out;
    }

    /** obtain(size): a heap buffer of at least size bytes. */
    public static ByteBuffer t(int size) {
        return ByteBuffer.allocate(Math.max(size, 1));
    }

    /** reclaim(b): nothing is pooled here. */
    public static void y(ByteBuffer b) {
    }
}
