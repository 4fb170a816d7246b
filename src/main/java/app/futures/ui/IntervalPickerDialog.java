/*
 * Two-column picker dialog. The left list shows group names, and the right list shows the names
 * itemsByGroup holds for groupKeys[selectedGroup]. Tapping a group swaps the right list's items,
 * tapping an item records it, and confirm reports both indices to the listener before dismissing.
 * selectedGroup and selectedItem start at 0 and persist for the dialog's lifetime.
 */
package app.futures.ui;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import app.res.AttrRes;
import app.res.DrawableIds;
import app.res.IdRes;
import app.res.ResIds;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntervalPickerDialog extends Dialog {
    private View contentView;
    private TransTextView confirmButton;
    private ListView groupListView;
    private ListView itemListView;
    private OptionAdapter groupAdapter;
    private OptionAdapter itemAdapter;
    /**
     * Optional. When it is unset, confirm only dismisses.
     */
    OnSelectListener listener;

    /**
     * The caller's own list and map objects. groupKeys[i] keys the item names for the group shown
     * as groupNames[i].
     */
    private List groupKeys = new ArrayList();
    private Map itemsByGroup = new HashMap();
    private String[] groupNames;
    private int selectedGroup = 0;
    private int selectedItem = 0;

    /**
     * Fallback colors used when the theme lacks the picker attributes.
     */
    private int selectedColor = Color.rgb(0, 132, 255);
    private int unselectedColor = Color.rgb(100, 99, 99);

    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == IdRes.picker_confirm) {
                if (listener != null) {
                    listener.onSelected(selectedGroup, selectedItem);
                }
                dismiss();
            }
        }
    };

    public IntervalPickerDialog(Map itemsByGroup, List groupKeys, String[] groupNames) {
        super(AppStateHelper.hostActivity);
        this.itemsByGroup = itemsByGroup;
        this.groupKeys = groupKeys;
        this.groupNames = groupNames;
        // Stores the references without copying them. bindViews needs all three set before it
        // runs.
        initWindow();
        bindViews();
    }

    private void initWindow() {
        contentView = LayoutInflater.from(AppStateHelper.hostActivity).inflate(ResIds.interval_picker_dialog, null);
        // Must come before setContentView, which the platform enforces.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Four fifths of the screen width, dividing first: 1083 / 5 = 216, times 4 = 864.
        params.width = AppStateHelper.screenWidth / 5 * 4;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // An empty BitmapDrawable replaces the window background, so only the layout's own
        // background shows.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(true);
    }

    /**
     * Clamps selectedItem to the selected group's last item; with selectedItem 3 and two names, it
     * becomes 1. The null check on itemAdapter matters because the first call, from bindViews,
     * runs before itemAdapter is assigned.
     */
    private String[] getSelectedItems() {
        String code = (String) groupKeys.get(selectedGroup);
        String[] items = (String[]) itemsByGroup.get(code);
        if (items != null && selectedItem >= items.length) {
            selectedItem = items.length - 1;
            if (itemAdapter != null) {
                itemAdapter.setSelected(selectedItem);
            }
        }
        return items;
    }

    private void loadColors() {
        TypedArray array = AppStateHelper.hostActivity.obtainStyledAttributes(new int[]{AttrRes.picker_selected_text, AttrRes.picker_unselected_text});
        selectedColor = array.getColor(0, selectedColor);
        unselectedColor = array.getColor(1, unselectedColor);
        array.recycle();
    }

    public void bindViews() {
        loadColors();
        confirmButton = (TransTextView) contentView.findViewById(IdRes.picker_confirm);
        confirmButton.setOnClickListener(confirmClickListener);

        groupListView = (ListView) contentView.findViewById(IdRes.picker_group_list);
        itemListView = (ListView) contentView.findViewById(IdRes.picker_item_list);
        groupAdapter = new OptionAdapter(groupNames);
        groupListView.setAdapter(groupAdapter);
        itemAdapter = new OptionAdapter(getSelectedItems());
        itemListView.setAdapter(itemAdapter);

        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The item index carries over to the new group unless getSelectedItems clamps it.
                selectedGroup = position;
                groupAdapter.setSelected(position);
                itemAdapter.setItems(getSelectedItems());
                itemAdapter.notifyDataSetChanged();
                groupAdapter.notifyDataSetChanged();
            }
        });

        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                selectedItem = position;
                itemAdapter.setSelected(position);
                itemAdapter.notifyDataSetChanged();
            }
        });
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
    }

    public interface OnSelectListener {
        void onSelected(int groupIndex, int itemIndex);
    }

    /**
     * Shows names with a radio icon, checking and coloring only selectedIndex. setSelected and
     * setItems do not redraw, so callers follow them with notifyDataSetChanged.
     */
    class OptionAdapter extends BaseAdapter {
        private String[] items;
        private int selectedIndex = 0;

        public OptionAdapter(String[] items) {
            this.items = items;
        }

        public void setSelected(int index) {
            selectedIndex = index;
        }

        public void setItems(String[] items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OptionHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(AppStateHelper.hostActivity).inflate(ResIds.interval_picker_item, parent, false);
                holder = new OptionHolder();
                holder.label = (TransTextView) convertView.findViewById(IdRes.picker_item_label);
                holder.checkIcon = (ImageView) convertView.findViewById(IdRes.picker_item_check);
                convertView.setTag(holder);
            } else {
                holder = (OptionHolder) convertView.getTag();
            }

            holder.label.setText(items[position]);
            if (position == selectedIndex) {
                holder.checkIcon.setImageResource(DrawableIds.radio_checked);
                holder.label.setTextColor(selectedColor);
            } else {
                holder.checkIcon.setImageResource(DrawableIds.radio_unchecked);
                holder.label.setTextColor(unselectedColor);
            }

            return convertView;
        }

        class OptionHolder {
            TransTextView label;
            ImageView checkIcon;
        }
    }
}
