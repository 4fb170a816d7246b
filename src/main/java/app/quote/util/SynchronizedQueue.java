package app.quote.util;

import java.util.List;
import java.util.Vector;

public class SynchronizedQueue implements Cloneable {

    List items = new Vector();
    @SuppressWarnings("unused")
    boolean open = true;

    /**
     * remove and return the first object, waiting once if the queue is empty;
     * returns null when closed or still empty
     */
    public synchronized Object take() throws InterruptedException {
        // A closed queue returns null at once. Otherwise take waits at most once, so a wake-up
        // with nothing queued also returns null.
        if (!open) return null;
        Object o = null;
        int len = items.size();
        if (len == 0) {
            this.wait();
        }
        if (items != null && items.size() > 0) {
            o = items.remove(0);
        }
        return o;
    }

    ;

    public synchronized void put(Object x) {
        if (open) {
            items.add(x);
        } else if (items != null) {
            items.add(null);
        }
        // All waiters wake, but only the first to run gets the item; the others return null.
        this.notifyAll();
    }

    @Override
    public synchronized Object clone() {
        try {
            // The clone gets its own copy of the items list.
            SynchronizedQueue q = (SynchronizedQueue) super.clone();
            q.items = new Vector(items);
            return q;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }

    }

}
