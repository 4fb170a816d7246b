package app.lanlatix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list under an anchor view. Picking a row closes it and sends the handler message 0
 * with a Bundle obj holding "itemIndex" and "itemValue" (the row's text).
 */
public class SelectionPopup {

    private final Context context;
    private final View anchor;
    private final Handler handler;
    private final List<String> items = new ArrayList<>();
    private int selectedIndex = -1;
    private PopupWindow popup;

    public SelectionPopup(Context context, View anchor, List items, Handler handler) {
        this.context = context;
        this.anchor = anchor;
        this.handler = handler;
        setItems(items);
    }

    public void setItems(List items) {
        this.items.clear();
        if (items != null) {
            for (Object item : items) {
                this.items.add(String.valueOf(item));
            }
        }
    }

    /** The row shown as chosen. */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void show() {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            TextView row = new TextView(context);
            row.setText(items.get(i));
            row.setPadding(30, 24, 30, 24);
            row.setSelected(i == selectedIndex);
            row.setBackgroundColor(i == selectedIndex ? Color.LTGRAY : Color.WHITE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = index;
                    dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putInt("itemIndex", index);
                    bundle.putString("itemValue", items.get(index));
                    handler.sendMessage(Message.obtain(handler, 0, bundle));
                }
            });
            list.addView(row);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        dismiss();
        popup = new PopupWindow(scroll, anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            popup.dismiss();
        }
    }
}
