package app.futures.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.library.components.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The two-column futures list: row 0 holds the two side panels (bindSideViews), then one row per
 * contract pair, the left code's quote beside the right code's. A tap on a row selects it; a tap on
 * one cell also tells the listener which side was picked. A row's sort flag of 0 hides its right
 * cell.
 */
public abstract class QuoteListController extends BaseAdapter {

    public interface QuoteListListener {
        void onSideSelected(FuturesQuote futuresquote);

        void onPositionSelected(int position, FuturesQuote left, FuturesQuote right);
    }

    protected final Map itemMap;
    protected final List leftCodes = new ArrayList();
    protected final List rightCodes = new ArrayList();
    protected final QuoteListListener listener;
    protected final PullToRefreshLayout swipe;
    private SparseIntArray sortFlags = new SparseIntArray();
    private int selectedPosition = -1;
    private boolean loaded;
    private View leftSide;
    private View rightSide;
    private LinearLayout sideRow;

    protected QuoteListController(Map itemMap, List left, List right, QuoteListListener listener,
                                  PullToRefreshLayout swipe) {
        this.itemMap = itemMap;
        this.listener = listener;
        this.swipe = swipe;
        updateLists(left, right);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void selectPosition(int position) {
        selectedPosition = position;
    }

    public void bindSideViews(View left, View right) {
        leftSide = left;
        rightSide = right;
        sideRow = null;
        notifyDataSetChanged();
    }

    /** Copies the codes, so the lists passed in can change afterwards. */
    public void updateLists(List left, List right) {
        leftCodes.clear();
        rightCodes.clear();
        if (left != null) leftCodes.addAll(left);
        if (right != null) rightCodes.addAll(right);
        notifyDataSetChanged();
    }

    public void setSortFlags(SparseIntArray flags) {
        sortFlags = flags;
    }

    /** Until loaded, only the side panels are shown. */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
        notifyDataSetChanged();
    }

    private boolean hasSideRow() {
        return leftSide != null && rightSide != null;
    }

    private int firstDataRow() {
        return hasSideRow() ? 1 : 0;
    }

    @Override
    public int getCount() {
        return firstDataRow() + (loaded ? leftCodes.size() : 0);
    }

    @Override
    public Object getItem(int row) {
        int i = row - firstDataRow();
        return i < 0 ? null : itemMap.get(leftCodes.get(i));
    }

    @Override
    public long getItemId(int row) {
        return row;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int row) {
        return row < firstDataRow() ? 0 : 1;
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        if (row < firstDataRow()) {
            return sideRow(parent.getContext());
        }
        final int position = row - firstDataRow();
        LinearLayout view = convertView instanceof LinearLayout && convertView.getTag() == ROW_TAG
                ? (LinearLayout) convertView : newRow(parent.getContext());
        final FuturesQuote left = (FuturesQuote) itemMap.get(leftCodes.get(position));
        final FuturesQuote right = rightCodes.size() > position
                ? (FuturesQuote) itemMap.get(rightCodes.get(position)) : null;
        bindCell((TextView) view.getChildAt(0), left);
        TextView rightCell = (TextView) view.getChildAt(1);
        bindCell(rightCell, right);
        rightCell.setVisibility(sortFlags.get(position, 1) == 0 ? View.INVISIBLE : View.VISIBLE);
        boolean selected = position == selectedPosition;
        ((TextView) view.getChildAt(0)).setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        rightCell.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        view.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPositionSelected(position, left, right);
                if (left != null) listener.onSideSelected(left);
            }
        });
        rightCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPositionSelected(position, left, right);
                if (right != null) listener.onSideSelected(right);
            }
        });
        return view;
    }

    /** The text of one cell: symbol, last price and change. */
    protected abstract CharSequence cellText(FuturesQuote quote);

    private void bindCell(TextView cell, FuturesQuote quote) {
        cell.setText(quote == null ? "" : cellText(quote));
    }

    private static final Object ROW_TAG = new Object();

    private LinearLayout newRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setTag(ROW_TAG);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < 2; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER_VERTICAL);
            cell.setPadding(pad, pad, pad, pad);
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        return row;
    }

    private View sideRow(Context context) {
        if (sideRow == null) {
            sideRow = new LinearLayout(context);
            sideRow.setOrientation(LinearLayout.HORIZONTAL);
            detach(leftSide);
            detach(rightSide);
            sideRow.addView(leftSide, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            sideRow.addView(rightSide, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        return sideRow;
    }

    private static void detach(View v) {
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }
}
