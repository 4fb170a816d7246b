// Stand-in for AndroidAsync's DataEmitter under its obfuscated name x5.s_2 (outside code): f = setDataCallback.
package x5;

import app.callback2.c_2;

public interface s_2 {
    /** setDataCallback(): the callback that gets each buffer of data. */
    void f(c_2 callback);
}
