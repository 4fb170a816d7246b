/*
 * Holds static, process-wide lists of pending events and requests plus a pause flag, shared by
 * every caller.
 */
package app.quote4;

import java.util.ArrayList;

public abstract class PendingQueues {
    public static final ArrayList pendingEvents = new ArrayList();
    public static final ArrayList pendingRequests = new ArrayList();
    public static boolean paused = false;
}
