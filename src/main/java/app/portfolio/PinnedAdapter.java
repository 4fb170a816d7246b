package app.portfolio;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter base class used by {@code PinnedHeaderDecoration} to identify pinned positions.
 */
public abstract class PinnedAdapter extends RecyclerView.Adapter {

    /**
     * Returns whether the item at the given adapter position should be treated as a pinned header.
     */
    public abstract boolean isPinned(int position);
}
