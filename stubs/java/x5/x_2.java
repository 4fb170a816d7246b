// Stand-in for AndroidAsync's DataEmitterBase under its obfuscated name x5.x_2 (outside code): holds the data callback and the end.
package x5;

import app.callback2.c_2;

public abstract class x_2 implements s_2 {
    private c_2 dataCallback;
    private boolean ended;

    /** setDataCallback. */
    @Override
    public void f(c_2 callback) {
        this.dataCallback = callback;
    }

    public c_2 getDataCallback() {
        return dataCallback;
    }

    /** isPaused: never paused here. */
    public boolean p() {
        return false;
    }

    /** report(e): the data ended (e on failure); only the first report counts, and nothing here listens for it. */
    protected void v(Exception e) {
        if (ended) {
            return;
        }
        ended = true;
    }
}
