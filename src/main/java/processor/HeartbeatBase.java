package processor;

import java.util.Vector;

/**
 * Base of the handlers of one kind of quote-server message (heartbeat, quote rows, snapshots): each takes a
 * parsed message, a Vector of its lines. Also holds the status line of a login reply (message type 8).
 */
public abstract class HeartbeatBase {

    /** Login reply status: logged in. */
    public static final String LOGIN_SUCCESS = "0";
    /** Login reply status: the token was refused. */
    public static final String LOGIN_FAILED = "1";
    /** Login reply status: the same login is in use elsewhere. */
    public static final String DUPLICATE_LOGIN = "2";

    /** The last message handled. */
    protected Vector struct;

    public void setStruct(Vector struct) {
        this.struct = struct;
    }

    public abstract void handleMessage(Vector message);
}
