/*
 * Draws a copy of the current section header on top of a RecyclerView whose adapter is a
 * PinnedAdapter, so the nearest header at or before the first visible child stays at the top of
 * the list. Each onDrawOver walks back from the first child's adapter position to find that
 * header, creates and binds a fresh view holder for it, measures it with layoutHeader, and pushes
 * it upward when the next visible header reaches it. The position found and the area drawn are
 * kept in pinnedPosition and pinnedRect, which each such frame overwrites.
 */
package app.portfolio;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView.ItemDecoration that sticks the section header to the top until the next section
 * arrives.
 *
 * Must be used in conjunction with a PinnedAdapter
 */
public class PinnedHeaderDecoration extends RecyclerView.ItemDecoration implements HeaderDecoration {
    private final int gravity;

    /**
     * Adapter position of the header found in the last draw, or -1 when no pinned item precedes
     * the first child.
     */
    private int pinnedPosition;
    /**
     * Area the header covered in the last draw, relative to the parent's top-left corner; null
     * before any header is drawn and after a draw that finds none.
     */
    private Rect pinnedRect;

    public PinnedHeaderDecoration() {
        this.pinnedRect = null;
        this.pinnedPosition = -1;
        
        this.gravity = Gravity.BOTTOM;
    }

    
    /**
     * Measures and lays out only when the view asks for layout, as a freshly created holder's view
     * does. Width is forced to the parent width less the horizontal margins, e.g. 1080 minus 16
     * and 16 gives exactly 1048. Height is exact only for a positive layout height, so
     * MATCH_PARENT and WRAP_CONTENT both let the view pick its own height. The view is placed at
     * (0, 0), and its left margin is applied later by the canvas translation.
     */
    private void layoutHeader(View header, RecyclerView parent) {
        if (header.isLayoutRequested()) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) header.getLayoutParams();
            if (layoutParams == null) {
                throw new NullPointerException("PinnedHeaderItemDecoration");
            }
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth() - (layoutParams.leftMargin + layoutParams.rightMargin), View.MeasureSpec.EXACTLY);
            int heightSpec;
            if (layoutParams.height > 0) {
                heightSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY);
            } else {
                heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }

            header.measure(widthSpec, heightSpec);

            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
    }

    //loop until a previous view is pinnable
    private int findPinnedPosition(int fromPosition, PinnedAdapter adapter) {
        // Walks backward one position at a time: with headers at 0 and 5, starting from 8 returns
        // 5. A start of -1, which getChildAdapterPosition gives for a child with no adapter
        // position, returns -1 at once.
        int pos = fromPosition;
        while(pos >= 0) {
            if (adapter.isPinned(pos)) {
                return pos;
            }
            pos--;
        }
        return -1;
    }

    // No offsets are applied to the items.
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        parent.getChildAdapterPosition(view);
        state.getItemCount();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

        super.onDrawOver(c, parent, state);

        if (parent.getAdapter() instanceof PinnedAdapter && parent.getChildCount() > 0) {

            PinnedAdapter adapter = (PinnedAdapter) parent.getAdapter();

            // find first child.
            int firstChildPos = parent.getChildAdapterPosition(parent.getChildAt(0));
            
            // find pinned pos
            pinnedPosition = findPinnedPosition(firstChildPos, adapter);

            if (pinnedPosition != -1) {

                // A new holder is created and bound on every frame and is never added to the
                // parent, so the header is only drawn, not laid out among the children.
                RecyclerView.ViewHolder pinnedHolder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(pinnedPosition));
                adapter.onBindViewHolder(pinnedHolder, pinnedPosition);
                View headerView = pinnedHolder.itemView;

                layoutHeader(headerView, parent);

                int childTop;
                int heightOffset = 0;

                // push the pinned header up when the next header reaches it
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View view = parent.getChildAt(i);
                    if (adapter.isPinned(parent.getChildAdapterPosition(view))) {
                        childTop = parent.getChildAt(i).getTop();
                        int bottomMargin = headerView.getHeight();

                        if (bottomMargin > childTop && childTop > 0) {
                            heightOffset = childTop - bottomMargin;
                        }
                    }
                }

                // Saving and restoring keeps the translation and the clip from affecting later
                // drawing on the same canvas.
                int saveCount = c.save();
                ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) headerView.getLayoutParams();
                if (lp == null) {
                    throw new NullPointerException("PinnedHeaderItemDecoration");
                }
                c.translate(lp.leftMargin, heightOffset);
                // The clip is in translated coordinates, so only the header's own height is
                // painted.
                c.clipRect(0, 0, parent.getWidth(), headerView.getMeasuredHeight());
                headerView.draw(c);
                c.restoreToCount(saveCount);

                if (pinnedRect == null) {
                    pinnedRect = new Rect();
                }
                // The height is the visible part: 100 + (-60) leaves 40 px.
                pinnedRect.set(0, 0, parent.getWidth(), (headerView.getMeasuredHeight() + heightOffset));

            } else {
                pinnedRect = null;
            }
        }
    }

}
