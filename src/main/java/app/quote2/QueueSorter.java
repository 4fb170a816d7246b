package app.quote2;

import java.util.Comparator;

/**
 * Orders queue entries by their index, lowest first.
 */
public class QueueSorter implements Comparator<QueueEntry> {
    @Override
    public int compare(QueueEntry a, QueueEntry b) {
        return Integer.compare(a.getIndex(), b.getIndex());
    }
}
