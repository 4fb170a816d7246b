// Stand-in for AndroidAsync's DataCallback under its obfuscated name app.callback2.c_2 (outside code): l = onDataAvailable.
package app.callback2;

import x5.q_2;
import x5.s_2;

public interface c_2 {
    /** onDataAvailable(): data arrived from the emitter. */
    void l(s_2 emitter, q_2 bb);

    /** NullDataCallback: takes the data and drops it. */
    class a_2 implements c_2 {
        @Override
        public void l(s_2 emitter, q_2 bb) {
            bb.z();
        }
    }
}
