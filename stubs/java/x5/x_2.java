// Stand-in for AndroidAsync's DataEmitterBase under its obfuscated name x5.x_2 (outside code): holds the data callback and the end.
package x5;

import app.callback2.c_2;

public abstract class x_2 implements s_2 {
    private c_2 dataCallback;
    private boolean ended;
    private Exception endException;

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

    /** report(e): the data ended, with e on failure; only the first report counts. */
    protected void v(Exception e) {
        if (ended) {
            return;
        }
        ended = true;
        endException = e;
    }

    public boolean isEnded() {
        return ended;
    }

    public Exception getEndException() {
        return endException;
    }
}
