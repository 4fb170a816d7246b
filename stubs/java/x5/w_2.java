// Stand-in for AndroidAsync's FilteredDataEmitter under its obfuscated name x5.w_2 (outside code): takes data from an emitter and hands it on.
package x5;

import app.callback2.c_2;

public class w_2 extends x_2 implements c_2 {
    private s_2 source;

    /** setDataEmitter: this filter becomes the source's data callback. */
    public void w(s_2 emitter) {
        this.source = emitter;
        emitter.f(this);
    }

    /** onDataAvailable: hands the data on to this emitter's own callback. */
    @Override
    public void l(s_2 emitter, q_2 bb) {
        e0_2.a(this, bb);
    }
}
