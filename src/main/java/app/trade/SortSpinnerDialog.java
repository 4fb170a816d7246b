/*
 * Shows a centred dialog, without a system title bar, holding a single-choice list of strings,
 * with the chosen entry drawn with an active bullet and the selected colour. Each constructor
 * fills items, then calls initView to size the window and bindViews to set the title, colours and
 * adapter. The items come from given titles, from order-type codes resolved to string resources,
 * or from a supplied list. Tapping a row records selectedIndex, reports the position and text to
 * the OnSortSelectListener, redraws and dismisses. selectIndex and selectValue set the selection
 * in code and report it the same way.
 */
package app.trade;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import com.talrotia.android.iq.trade.struct.OrderTypeStruct;
import com.talrotia.library.components.TransTextView;
import com.ettrade.ssplus.android.ffgwm.R;

import java.util.ArrayList;

import app.ui.AppBridge;

public class SortSpinnerDialog extends Dialog {
    /**
     * Holds either the given titles or the order-type codes; items holds the display texts at
     * matching positions.
     */
    public String[] orderTypes;
    OnSortSelectListener selectListener;
    /**
     * Starts as an empty list that the title and order-type constructors append to; the
     * list-taking constructors replace it outright.
     */
    ArrayList items = new ArrayList();
    private View contentView;
    private ListView listView;
    private SpinnerAdapter adapter;
    private String title;
    private boolean wrapHeight;
    private TransTextView titleView;
    /**
     * Fallbacks kept when the theme does not define the attributes read in loadColors.
     */
    private int selectedColor = Color.rgb(0x00, 0x84, 0xFF);
    private int unselectedColor = Color.BLACK;
    /**
     * Row drawn as selected; it starts at 0, so the first row is marked until something else is
     * chosen, and -1 marks no row.
     */
    private int selectedIndex = 0;

    public SortSpinnerDialog(String[] titles, boolean wrap) {
        super(AppBridge.getMainActivity());
        this.wrapHeight = wrap;
        initView();
        this.orderTypes = titles;
        for (int i = 0; i < orderTypes.length; i++)
            items.add(orderTypes[i]);
        bindViews();
    }

    public SortSpinnerDialog(boolean wrap) {
        super(AppBridge.getMainActivity());
        this.wrapHeight = wrap;
        initView();
        orderTypes = OrderTypeStruct.getOrderTypeList(AppBridge.getMainActivity());
        for (int i = 0; i < orderTypes.length; i++) {
            // Each code is resolved by name as the string resource "order_type_" plus the code in
            // the app's package, so code X looks up order_type_X.
            int id = AppBridge.getAppResources().getIdentifier("order_type_" + orderTypes[i], "string", AppBridge.getAppContext().getPackageName());
            items.add(AppBridge.getFormattedString(id));
        }
        bindViews();
    }


    public SortSpinnerDialog(ArrayList items, String title) {
        super(AppBridge.getMainActivity());
        this.title = title;
        this.items = items;
        // With this constructor, 7 items wrap their height, while 8 or more get the fixed
        // 7/10-screen height set in initView.
        this.wrapHeight =false;
        // short lists fit without a fixed height
        if(items!=null && items.size()<8){
            wrapHeight =true;
        }
        initView();
        bindViews();
    }

    public SortSpinnerDialog(ArrayList items) {
        super(AppBridge.getMainActivity());
        this.items = items;
        this.wrapHeight =true;
        initView();
        bindViews();

    }



    private void initView() {
        contentView = LayoutInflater.from(AppBridge.getMainActivity()).inflate(R.layout.com_talrotia_trade_spinner_popup, null);
        // Android requires the window feature to be requested before setContentView, so this order
        // must be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        win.setGravity(Gravity.CENTER);
        // Width is 3.5/5 (about 70%) of getScreenWidth(); 1080 gives 756.
        params.width = (int) (AppBridge.getScreenWidth() / 5 * 3.5);
        if (wrapHeight) {
            params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // A fixed height is 7/10 of getScreenHeight() using integer division, so 1920 gives 1344.
            params.height = AppBridge.getScreenHeight() / 10 * 7;
        }
        win.setAttributes(params);

        // A ColorDrawable with no colour is transparent, so only the inflated layout's own
        // background is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        setCanceledOnTouchOutside(true);
    }

    private void loadColors() {
        int[] attrs = new int[]{
                R.attr.com_talrotia_sort_selected_color,
                R.attr.com_talrotia_trade_unSelected_color,
        };
        TypedArray ta = AppBridge.getMainActivity().obtainStyledAttributes(attrs);
        // The current field values act as fallbacks, so the defaults survive a theme without these
        // attributes.
        selectedColor = ta.getColor(0, selectedColor);
        unselectedColor = ta.getColor(1, unselectedColor);
        ta.recycle();
    }

    public void bindViews() {
        loadColors();
        titleView = (TransTextView) contentView.findViewById(R.id.spinner_title);
        // A null or empty title hides both the title view and its divider line; otherwise both are
        // shown.
        if (title == null|| "".equals(title)) {
            titleView.setVisibility(View.GONE);
            contentView.findViewById(androidx.media.R.id.line1).setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            contentView.findViewById(androidx.media.R.id.line1).setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        listView = (ListView) contentView.findViewById(R.id.sort_list);
        adapter = new SpinnerAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored before notifyDataSetChanged so the redraw marks the new row,
                // and dismiss runs last.
                selectedIndex = position;
                selectListener.onSelect(position, (String) items.get(position));
                adapter.notifyDataSetChanged();
                dismiss();
            }
        });
    }

    /**
     * Indices -1 and -2 report "---" without reading items; any other index must lie within items.
     * The listener is called only if one is set, and the dialog stays as it is.
     */
    public void selectIndex(int index) {
        selectedIndex = index;
        listView.setSelection(index);
        if (selectListener != null) {
            if (selectedIndex == -1 ||selectedIndex==-2) {
                selectListener.onSelect(index, "---");
            } else {
                selectListener.onSelect(index, (String) items.get(index));

            }
        }
    }

    /**
     * Linear search that stops at the first equal entry, so with duplicates the earliest wins. If
     * nothing matches, i becomes -1 and "---" is reported.
     */
    public void selectValue(String value) {
        int i = 0;
        for (; i < items.size(); i++) {
            String element = (String) items.get(i);
            if (element.equals(value)) {
                break;
            }
        }
        if (i == items.size())
            i = -1;

        selectedIndex = i;
        listView.setSelection(i);
        if (selectListener != null) {
            if (selectedIndex == -1) {
                selectListener.onSelect(i, "---");
            } else {
                selectListener.onSelect(i, (String) items.get(i));
            }
        }
    }

    public void setOnSelectListener(OnSortSelectListener l) {
        this.selectListener = l;
    }

    /**
     * Replaces the list without resetting selectedIndex, so the same position stays highlighted in
     * the new list.
     */
    public void setItems(ArrayList list) {
        this.items = list;
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the outer items on each call, so a list swapped in by setItems shows after the notify.
     */
    class SpinnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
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
            ItemHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(AppBridge.getMainActivity()).inflate(R.layout.com_talrotia_trade_spinner_listitem, parent, false);
                holder = new ItemHolder();
                holder.nameView = (TransTextView) convertView.findViewById(R.id.name);
                holder.radioView = (ImageView) convertView.findViewById(R.id.radioButton);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.nameView.setText((String) items.get(position));
            // Compares the row position with selectedIndex on every bind, so a recycled row never
            // keeps a stale highlight.
            if (position == selectedIndex) {
                holder.radioView.setImageResource(R.drawable.com_talrotia_bullet_active);
                holder.nameView.setTextColor(selectedColor);
            } else {
                holder.radioView.setImageResource(R.drawable.com_talrotia_bullet_inactive);
                holder.nameView.setTextColor(unselectedColor);
            }
            return convertView;

        }

        class ItemHolder {
            TransTextView nameView;
            ImageView radioView;
        }

    }

    /**
     * Receives the chosen position and its text, or "---" for the no-selection indices.
     */
    public interface OnSortSelectListener {
        public void onSelect(int position, String value);
    }


}
