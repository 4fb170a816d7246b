// Stand-in for AndroidAsync's PushParser under its obfuscated name x5.a0_2 (outside code): reads fixed-length and delimited parts off an emitter.
package x5;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

import app.callback2.c_2;

public class a0_2 implements c_2 {
    /** ParseCallback: receives one part. */
    public interface j_2 {
        void a(Object result);
    }

    private final s_2 emitter;
    private final ArrayDeque<Object[]> waiting = new ArrayDeque<>();
    private final q_2 pending = new q_2();

    public a0_2(s_2 emitter) {
        this.emitter = emitter;
        emitter.f(this);
    }

    /** readByteArray(length, callback). */
    public a0_2 b(int length, j_2 callback) {
        waiting.add(new Object[] {length, callback});
        return this;
    }

    /** until(b, callback): hands callback the data up to and with the byte b. */
    public a0_2 c(byte b, c_2 callback) {
        waiting.add(new Object[] {b, callback});
        return this;
    }

    /** Takes from bb only what the waiting reads need, so the rest stays for the next callback. */
    @Override
    public void l(s_2 source, q_2 bb) {
        while (!waiting.isEmpty() && bb.A() > 0) {
            Object[] next = waiting.peekFirst();
            if (next[0] instanceof Integer) {
                int length = (Integer) next[0];
                bb.g(pending, Math.min(length - pending.A(), bb.A()));
                if (pending.A() < length) {
                    return;
                }
                waiting.removeFirst();
                ((j_2) next[1]).a(pending.take(length));
            } else {
                byte delimiter = (Byte) next[0];
                q_2 part = new q_2();
                boolean found = false;
                while (bb.A() > 0 && !found) {
                    ByteBuffer b = bb.B();
                    int at = -1;
                    for (int i = b.position(); i < b.limit(); i++) {
                        if (b.get(i) == delimiter) {
                            at = i;
                            break;
                        }
                    }
                    if (at >= 0) {
                        ByteBuffer rest = b.duplicate();
                        rest.position(at + 1);
                        b.limit(at + 1);
                        bb.addFirst(rest.slice());
                        found = true;
                    }
                    part.a(b);
                }
                if (found) {
                    waiting.removeFirst();
                }
                ((c_2) next[1]).l(emitter, part);
            }
        }
    }
}
