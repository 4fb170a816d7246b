/*
 * Shows a searchable list of account names in a popup window and reports the picked name, with its
 * position, to a listener. The constructor inflates one content view, finds its widgets and wires
 * their listeners; showPopup then wraps that same view in a new PopupWindow on every call. Each
 * edit of the search box rebuilds filteredAccounts with a case-insensitive substring match and
 * hands it to the adapter, so item clicks read from whichever list the adapter holds at that
 * moment. setSelectedIndex and selectAccount index the full accounts list instead, and they report
 * a negative index with the name "---".
 */
package app.trade;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.ui.AppBridge;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.mq.MenuFragment;
import com.ettrade.ssplus.android.ffgwm.R;

import java.util.ArrayList;
import java.util.Iterator;

public class AccountPopup {

    /** 账号被选中后的回调监听器 */
    public interface OnAccountSelectedListener {
        /**
         * From an item click, position is the row in the list on screen, which may be filtered;
         * from setSelectedIndex or selectAccount it indexes the full list or is negative.
         */
        void onSelected(int position, String accountName);
    }

    /** 未声明任何方法的监听器接口 */
    public interface PopupDismissListener {
    }

    /**
     * Inflated once in the constructor and reused as the content of every PopupWindow that
     * showPopup creates.
     */
    private View contentView;
    /** 账号列表 */
    private ArrayList accounts;
    /**
     * Null until the first showPopup and replaced on each later call, so dismissPopup and
     * isShowing act only on the newest window.
     */
    public PopupWindow popupWindow;
    private EditText searchInput;
    private ImageView closeButton;
    private ListView accountList;
    private ImageView clearButton;
    /**
     * Holds either the full accounts list or filteredAccounts, depending on the last search text.
     */
    private AccountAdapter adapter;
    /**
     * When null, item clicks neither report anything nor close the popup, because the dismiss call
     * sits inside the same check.
     */
    OnAccountSelectedListener selectionListener;
    /** 搜索过滤后的账号列表 */
    private ArrayList filteredAccounts;
    /** 当前选中的索引，默认为 0 */
    private int selectedIndex;

    /**
     * initViews must run before bindListeners, because the listeners attach to the widgets that
     * initViews looks up; both need contentView, so inflation comes first.
     */
    public AccountPopup(ArrayList accounts) {
        this.filteredAccounts = new ArrayList();
        this.selectedIndex = 0;
        this.accounts = accounts;
        this.contentView = LayoutInflater.from(AppBridge.getMainActivity()).inflate(R.layout.com_ettrade_account_popupwindow, null);
        this.initViews(this.contentView);
        this.bindListeners();
    }

    /** 关闭弹出窗口 */
    private void dismissPopup() {
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
    }

    /** 绑定关闭按钮、搜索输入框、清除按钮和列表点击事件 */
    private void bindListeners() {
        // 点击关闭按钮关闭弹窗
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AccountPopup.this.dismissPopup();
            }
        });

        // 搜索框获得焦点时弹出软键盘
        this.searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                // SHOW_FORCED asks the input method to open the keyboard as soon as the search box
                // gains focus.
                if (hasFocus) {
                    ((InputMethodManager) AppBridge.getMainActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE))
                            .showSoftInput(view, InputMethodManager.SHOW_FORCED);
                }
            }
        });

        // 根据搜索文字过滤账号列表
        this.searchInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs after every change, including clears. Example: with accounts [ABC01, xyz02],
            // typing "ab" leaves [ABC01], while blank or whitespace-only text shows the full list
            // again. With a null accounts list only the clear happens, and the adapter keeps its
            // list.
            public void afterTextChanged(Editable editable) {
                // The adapter may still hold this same list object from the previous search, so
                // the list is emptied and refilled in place rather than replaced.
                AccountPopup.this.filteredAccounts.clear();
                String text = AccountPopup.this.searchInput.getText().toString();
                if (AccountPopup.this.accounts != null) {
                    // Only the trimmed text decides blankness, but the matching below uses the
                    // untrimmed text, so a leading space must also appear in the account name.
                    if (text.trim().equals("")) {
                        AccountPopup.this.adapter.setAccounts(AccountPopup.this.accounts);
                        return;
                    }
                    Iterator it = AccountPopup.this.accounts.iterator();
                    while (it.hasNext()) {
                        String account = (String) it.next();
                        if (account.toLowerCase().contains(text.toLowerCase())) {
                            AccountPopup.this.filteredAccounts.add(account);
                        }
                    }
                    // remove(Object) drops only the first entry equal to the acc_all string, which
                    // keeps that entry out of any non-blank search result.
                    AccountPopup.this.filteredAccounts.remove(
                            AppBridge.getFormattedString(R.string.acc_all));
                    AccountPopup.this.adapter.setAccounts(AccountPopup.this.filteredAccounts);
                }
            }
        });

        // 点击清除按钮清空搜索框
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clearing fires afterTextChanged with empty text, and that restores the full list
                // in the adapter.
                AccountPopup.this.searchInput.setText(null);
            }
        });

        // 点击列表项，回调账号名称并关闭弹窗
        this.accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // i counts rows of the list the adapter holds now, possibly the filtered one, so the
            // name is read from the adapter rather than from accounts.
            public void onItemClick(AdapterView adapterView, View view, int i, long j) {
                if (AccountPopup.this.selectionListener != null) {
                    AccountPopup.this.selectionListener.onSelected(i,
                            (String) AccountPopup.this.adapter.getAccounts().get(i));
                    AccountPopup.this.dismissPopup();
                }
            }
        });
    }

    /** 初始化视图：查找控件、创建适配器并设置到 ListView */
    private void initViews(View view) {
        view.setFocusableInTouchMode(true);
        closeButton = (ImageView) view.findViewById(R.id.close);
        searchInput = (EditText) view.findViewById(R.id.search_account);
        clearButton = (ImageView) view.findViewById(R.id.search_clean_btn);
        accountList = (ListView) view.findViewById(R.id.account_list);
        // The adapter starts with the same list object as accounts, not a copy.
        adapter = new AccountAdapter(accounts);
        accountList.setAdapter(adapter);
        // 设置关闭按钮大小为 30x30
        AppBridge.setViewSize(closeButton, 30, 30);
    }

    /** 弹出窗口是否正在显示 */
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /** 设置账号选择监听器 */
    public void setSelectionListener(OnAccountSelectedListener listener) {
        this.selectionListener = listener;
    }

    /** 接收监听器但不执行任何操作 */
    public void setDismissListener(PopupDismissListener listener) {
    }

    /** 设置选中账号索引，同步更新 ListView 选中项并回调 */
    public void setSelectedIndex(int index) {
        // A value of -1 or -2 reports "---" without reading the list. Any other value is read from
        // accounts, so it must be a valid index there, even while a search filter is showing. The
        // index is stored and passed to setSelection in every case.
        this.selectedIndex = index;
        this.accountList.setSelection(index);
        if (this.selectionListener != null) {
            if (this.selectedIndex == -1 || this.selectedIndex == -2) {
                this.selectionListener.onSelected(index, "---");
            } else {
                this.selectionListener.onSelected(index, (String) this.accounts.get(index));
            }
        }
    }

    /** 根据账号名称选中对应索引，找不到时设为 -1 并回调 */
    public void selectAccount(String accountName) {
        int index = -1;
        // Linear, case-sensitive search in which the first exact match wins: for [A, B, B] and "B"
        // the index is 1. No match leaves -1, which is reported as "---"; this method never
        // produces -2.
        for (int i = 0; i < this.accounts.size(); i++) {
            if (((String) this.accounts.get(i)).equals(accountName)) {
                index = i;
                break;
            }
        }
        this.selectedIndex = index;
        this.accountList.setSelection(index);
        if (this.selectionListener != null) {
            if (this.selectedIndex == -1) {
                this.selectionListener.onSelected(index, "---");
            } else {
                this.selectionListener.onSelected(index, (String) this.accounts.get(index));
            }
        }
    }

    /** 显示账号弹出窗口 — inside 为 true 时按菜单高度偏移显示在窗口顶部，false 时显示在锚点下方 */
    public void showPopup(View anchorView, boolean inside) {
        // A new window is built on each call. Its width follows the anchor, and its height is
        // screenHeight / 3 with integer division, so 1920 gives 640.
        this.popupWindow = new PopupWindow(this.contentView, anchorView.getWidth(), AppStateHelper.screenHeight / 3);
        // Making the window focusable lets the search box take keyboard input.
        this.popupWindow.setFocusable(true);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(-1));
        this.popupWindow.setElevation(10.0f);
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            }
        });
        if (inside) {
            // 以窗口顶部为基准，按菜单高度偏移显示
            this.popupWindow.showAtLocation(anchorView, Gravity.TOP, 0,
                    (int) (MenuFragment.MENU_HEIGHT + MenuFragment.MENU_HALF_HEIGHT -
                            MenuFragment.MENU_PADDING - MenuFragment.SHORTCUT_TOP_MARGIN));
        } else {
            // 显示在锚点下方
            this.popupWindow.showAsDropDown(anchorView, 0, 0);
        }
    }

    /** 设置账号列表数据，清空搜索框并刷新适配器 */
    public void setAccounts(ArrayList accounts) {
        // accounts is replaced before the search box is cleared, so the watcher fired by the clear
        // already shows the new list. The direct call below covers the case where the box was
        // already empty and no watcher runs.
        this.accounts = accounts;
        if (this.searchInput != null && this.searchInput.getText().length() > 0) {
            this.searchInput.setText(null);
        }
        this.adapter.setAccounts(this.accounts);
    }

    /** 账号列表适配器 — 使用 ViewHolder 模式优化 ListView 性能 */
    class AccountAdapter extends BaseAdapter {
        /**
         * Either the outer accounts list or filteredAccounts; the outer class swaps it through
         * setAccounts.
         */
        private ArrayList accounts;

        /** ViewHolder — 缓存列表项视图引用 */
        class ViewHolder {
            TextView label;
        }

        public AccountAdapter(ArrayList accounts) {
            this.accounts = accounts;
        }

        /** 获取当前适配器中的账号列表 */
        private ArrayList getAccounts() {
            return this.accounts;
        }

        /** 将视图查找的 TextView 绑定到 Holder，并设置 tag */
        private void bindHolder(ViewHolder viewHolder, View view) {
            viewHolder.label = (TextView) view.findViewById(R.id.account);
            view.setTag(viewHolder);
        }

        /** 设置 Holder 中 TextView 的文本 */
        private void setHolderText(ViewHolder viewHolder, String text) {
            viewHolder.label.setText(text);
        }

        /** 替换账号列表并刷新 ListView */
        private void setAccounts(ArrayList accounts) {
            this.accounts = accounts;
            notifyDataSetChanged();
        }

        public int getCount() {
            return this.accounts.size();
        }

        public Object getItem(int position) {
            return this.accounts.get(position);
        }

        /**
         * The id is the position itself, so an id refers to a different account once filtering
         * changes the rows.
         */
        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * Rows are recycled. A new row is inflated, and its holder is saved as the view tag, only
         * when convertView is null; a reused row returns the holder stored earlier.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // 首次创建视图，填充列表项布局
                convertView = LayoutInflater.from(AppBridge.getMainActivity())
                        .inflate(R.layout.com_ettrade_account_popupwindow_list, parent, false);
                viewHolder = new ViewHolder();
                this.bindHolder(viewHolder, convertView);
            } else {
                // 复用已缓存的 Holder
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Text is set only when the current list has entries, and getCount uses the same size.
            if (viewHolder != null && this.accounts.size() > 0) {
                // 安全地设置账号名称文本
                this.setHolderText(viewHolder, (String) this.accounts.get(position));
            }
            return convertView;
        }
    }
}
