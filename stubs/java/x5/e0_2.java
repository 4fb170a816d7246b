// Stand-in for AndroidAsync's Util under its obfuscated name x5.e0_2 (outside code).
package x5;

import app.callback2.c_2;

public final class e0_2 {
    private e0_2() {
    }

    /**
     * emitAllData: hands the list to the emitter's callback until it is empty, the emitter pauses,
     * or a callback takes nothing and stays in place.
     */
    public static void a(x_2 emitter, q_2 list) {
        c_2 callback;
        while (!emitter.p() && (callback = emitter.getDataCallback()) != null && list.A() > 0) {
            int before = list.A();
            callback.l(emitter, list);
            if (list.A() == before && callback == emitter.getDataCallback() && !emitter.p()) {
                break;
            }
        }
    }
}
