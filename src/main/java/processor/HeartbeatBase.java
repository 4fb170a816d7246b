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

    /** Column of the code (field "1") in the rows, from the last field-id line read. */
    protected int codeIndex;
    /** Third value of the last header line ("" when absent). */
    protected String delayTopic;

    /** Reads the header line, element 0 of the message: "seq,replyId,fs". */
    protected void readHeader(Vector message) {
        setStruct(message);
        String[] header = message.isEmpty() ? new String[0] : String.valueOf(message.get(0)).split(",");
        delayTopic = header.length > 2 ? header[2] : "";
    }

    /** Splits the field-id line (element 1) and finds the code column. */
    protected Vector parseFieldIds(String line) {
        Vector ids = new Vector();
        String[] parts = line.split(",");
        codeIndex = 0;
        for (int i = 0; i < parts.length; i++) {
            ids.add(parts[i]);
            if ("1".equals(parts[i])) {
                codeIndex = i;
            }
        }
        return ids;
    }
}
