package com.talrotia.library.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A drop-down: it shows the selected item's text with an arrow; a tap opens a list of the items
 * under it, and picking one selects it and tells the listener.
 */
public class CustomSpinner extends LinearLayout {

    /** Padding in pixels of the popup list. */
    public static int defaultPadding = 10;
    /** Padding in pixels of each item of the popup list. */
    public static int itemPadding = 20;

    /** Told which item the user picked. */
    public interface OnItemClickedListener {
        void onItemClick(int position);
    }

    /** The items of a spinner; selectedIndex is the item now selected. */
    public abstract static class SpinnerAdapter extends BaseAdapter {
        protected int selectedIndex;
        int itemPaddingLeft = itemPadding, itemPaddingTop = itemPadding, itemPaddingRight = itemPadding, itemPaddingBottom = itemPadding;

        public void setSelectedIndex(int index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        /** The text the spinner shows for an item. */
        public String getText(int position) {
            Object item = getItem(position);
            return item == null ? "" : item.toString();
        }
    }

    /** Items as plain text rows. */
    public static class StringListAdapter extends SpinnerAdapter {
        private final List items;

        public StringListAdapter(List items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            tv.setText(getText(position));
            tv.setPadding(itemPaddingLeft, itemPaddingTop, itemPaddingRight, itemPaddingBottom);
            tv.setTypeface(null, position == selectedIndex ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
            return tv;
        }
    }

    /** The same text rows under the name the US stock list uses. */
    public static class TextAdapter extends StringListAdapter {
        public TextAdapter(List items) {
            super(items);
        }
    }

    /** The same text rows under the name the industry list uses. */
    public static class ItemAdapter extends StringListAdapter {
        public ItemAdapter(List items) {
            super(items);
        }
    }

    private final TextView textView;
    private final ImageView iconView;
    private SpinnerAdapter adapter;
    private OnItemClickedListener listener;
    private int popupWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int popupPaddingLeft = defaultPadding, popupPaddingTop = defaultPadding, popupPaddingRight = defaultPadding, popupPaddingBottom = defaultPadding;
    private int selection;
    private PopupWindow popup;

    public CustomSpinner(Context context) {
        this(context, null);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        textView = new TextView(context);
        textView.setSingleLine(true);
        iconView = new ImageView(context);
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
    }

    public void setAdapter(SpinnerAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            adapter.itemPaddingLeft = itemPadding;
            adapter.itemPaddingTop = itemPadding;
            adapter.itemPaddingRight = itemPadding;
            adapter.itemPaddingBottom = itemPadding;
        }
        setSelection(selection);
    }

    public SpinnerAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(OnItemClickedListener listener) {
        this.listener = listener;
    }

    /** Selects an item and shows its text, without telling the listener. */
    public void setSelection(int position) {
        selection = position;
        if (adapter != null && position >= 0 && position < adapter.getCount()) {
            adapter.setSelectedIndex(position);
            textView.setText(adapter.getText(position));
        }
    }

    public int getSelection() {
        return selection;
    }

    public void setItemPadding(int left, int top, int right, int bottom) {
        if (adapter != null) {
            adapter.itemPaddingLeft = left;
            adapter.itemPaddingTop = top;
            adapter.itemPaddingRight = right;
            adapter.itemPaddingBottom = bottom;
            adapter.notifyDataSetChanged();
        }
    }

    public void setPopupPadding(int left, int top, int right, int bottom) {
        popupPaddingLeft = left;
        popupPaddingTop = top;
        popupPaddingRight = right;
        popupPaddingBottom = bottom;
    }

    /** Width in pixels of the popup list. */
    public void setPopupWidth(int width) {
        popupWidth = width;
    }

    /** Shows or hides the selected item's text (an icon-only spinner hides it). */
    public void setTextViewVisibility(boolean visible) {
        textView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSpinnerIcon(int drawableId) {
        iconView.setImageResource(drawableId);
    }

    public void setSpinnerTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setSpinnerTextSize(float sp) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    private void showPopup() {
        if (adapter == null || !isEnabled() || (popup != null && popup.isShowing())) {
            return;
        }
        ListView list = new ListView(getContext());
        list.setAdapter(adapter);
        list.setPadding(popupPaddingLeft, popupPaddingTop, popupPaddingRight, popupPaddingBottom);
        list.setBackgroundColor(Color.WHITE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelection(position);
                if (popup != null) popup.dismiss();
                if (listener != null) listener.onItemClick(position);
            }
        });
        popup = new PopupWindow(list, popupWidth == ViewGroup.LayoutParams.WRAP_CONTENT ? getWidth() : popupWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(this);
    }
}
