/*
 * Provides a full-screen popup for choosing a code, with four tabs that share one mode value:
 * numeric keypad entry, free-text stock search, a fixed index list and a fixed futures list. The
 * caller sets the starting query with setQuery and setQueryType, then shows the popup; onShow
 * picks the mode from that query and resetInput clears the inputs, toggles the soft keyboard and
 * highlights the tab. In text-search mode the TextWatcher passes each edit to a background thread
 * through a one-slot queue, and that thread calls StockSearchHelper and sends the results back
 * through uiHandler. Keypad digits build selectedCode, which the enter key checks and may prefix.
 * Each selection path calls SearchCallback.onSelect and then dismisses, and typed text is reported
 * through onQueryChanged.
 */
package app.chart.fullscreen;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import app.adapters.CodeListAdapter;
import app.quote2.StockStruct;
import app.res.DrawableIds;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;
import app.stock2.StockSearchHelper;

import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.AuthenticationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.components.DetectsSoftKeypadLinearLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import compinfo.CompInfoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import model.FuturesItem;
import model.IndexItem;

/**
 * Extends PopupWindow and is also the click listener for the clear, delete and enter keys; onClick
 * tells these apart by view id.
 */
public class StockSearchPopup  extends PopupWindow implements View.OnClickListener {
    private EditText codeInput, nameInput;
    private CodeListAdapter suggestionAdapter;

    private HorizontalScrollView tabScrollView;

    private ListView resultList;
    private View listContainer;
    private View placeholderView;
    private LinearLayout inputBar;
    private LinearLayout stockTypeBar;
    private TransTextView hintText;
    /**
     * Set by afterTextChanged when the code box becomes empty; uiHandler then skips writing the
     * count or no-result hint, so a search result that arrives late does not show the hint again
     * over an empty box.
     */
    private boolean inputEmpty;
    /**
     * Written by the search callback and read on the UI thread when message 0 hands it to the
     * suggestion adapter; Vector's methods are synchronized per call.
     */
    private final Vector<StockStruct> searchResults = new Vector<>();

    // Tab indices: positions in tabViewIds
    private final int stockTab = 1;
    private final int indexTab = 2;
    private final int futureTab = 3;

    private Context context;
    private View rootView;
    private int tabWidth = -1;

    private SearchCallback callback;
    /**
     * Lists of SearchItem that are rebuilt in place by loadIndexItems and loadFutureItems. The
     * adapter keeps a reference to the same list object, so a refill shows up on its next
     * notifyDataSetChanged.
     */
    List indexItems = new ArrayList<>();
    List futureItems = new ArrayList<>();

    private Drawable selectedTabIcon = AppStateHelper.getDrawable(DrawableIds.tab_selected);
    private Drawable normalTabIcon   = AppStateHelper.getDrawable(DrawableIds.tab_normal);
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the popup, and the search thread posts through it. Message 0 pushes searchResults
     * into the suggestion adapter. Message 1 shows the count, for example 3 results gives prefix +
     * " 3 " + suffix. Message 2 shows the no-result text.
     */
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    suggestionAdapter.setItems(searchResults);
                    suggestionAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    if (!inputEmpty) {
                        int size = searchResults.size();
                        String s = AppStateHelper.getResString(StringRes.search_result_prefix) + " " + size + " " + AppStateHelper.getResString(StringRes.search_result_suffix);
                        hintText.setText(s);
                        hintText.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    if (!inputEmpty) {
                        hintText.setText(AppStateHelper.appResources.getString(StringRes.search_no_result));
                        hintText.setVisibility(View.VISIBLE);
                    }
            }
        }
    };

    /**
     * Written only by searchThread; the result callback compares its query with latestKeywords and
     * drops results for text that has since been replaced.
     */
    private String latestKeywords = "";
    private String previousKeywords = "";
    /**
     * One-slot handoff from the text watcher to searchThread. The watcher clears the queue before
     * adding because add on a full ArrayBlockingQueue throws IllegalStateException, so only the
     * newest text is ever waiting.
     */
    private final BlockingQueue tempQueue = new ArrayBlockingQueue(1);
    /** Waits on tempQueue for the popup's life; the chart interrupts it when its view goes. */
    Thread searchThread;
    /**
     * Set by the caller before the popup is shown. onShow reads it to choose the mode, and
     * refreshPanels reads it to mark the current row in the index or futures list.
     */
    private String query;
    private QuoteRequests.RequestState queryType;

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Queues text only on the stock tab, so the keypad's own setText calls in the other
            // modes never start a search.
            if (searchMode == modeStock) {
                tempQueue.clear();
                tempQueue.add(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (modeStock == searchMode) {
                // Empty text hides the suggestion list and the hint and sets inputEmpty; any other
                // text shows both again. The callback is told about the text only in stock mode.
                if ("".equals(codeInput.getText().toString())) {
                    suggestionList.setVisibility(View.GONE);
                    hintText.setText("");
                    hintText.setVisibility(View.GONE);
                    inputEmpty = true;
                } else {
                    hintText.setVisibility(View.VISIBLE);
                    suggestionList.setVisibility(View.VISIBLE);
                    inputEmpty = false;
                }
                if (callback != null) {
                    callback.onQueryChanged(s.toString());
                }
            }
        }
    };

    private AppCompatTextView[] tabViews;
    private ListView suggestionList;
    /**
     * Digits built on the keypad. It is also set by result-list clicks and by numeric text from
     * the IME action, and resetInput always sets it back to "".
     */
    private String selectedCode = "";
    private SearchAdapter searchAdapter;

    private ImageView clearButton;

    // Tab mode constants
    private final int modeNone = 0;
    private final int modeStock = 1;
    private final int modeIndex = 2;
    private final int modeFuture = 3;

    /**
     * Current tab. Each mode value equals its tab's position in tabViewIds (modeNone is the keypad
     * tab at 0), and onShow and highlightTab use it directly as an index into tabViews, so the
     * constants and tabViewIds must stay in the same order.
     */
    private int searchMode = modeNone;
    private String chartType;
    private InputMethodManager inputMethodManager;

    /**
     * Inflates the popup, adds the landscape or portrait keypad layout, and sizes the tabs before
     * setupViews, because setupViews assigns tabWidth to each tab's layout width. For example, in
     * portrait on a 1080 px wide screen each tab is (int)(1080 / 3.5) = 308 px; in landscape it is
     * screenHeight / 7.
     */
    public StockSearchPopup(Context mContext, SearchCallback callback, String chartType) {
        this.context = mContext;
        this.callback = callback;
        this.chartType = chartType;
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(ResIds.popup_stock_search, null);
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        boolean isLandscape = AppStateHelper.hostActivity != null && AppStateHelper.hostActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        int layoutId = isLandscape ? ResIds.keypad_landscape : ResIds.keypad_portrait;
        LinearLayout keypadContainer = rootView.findViewById(IdRes.keypad_container);
        View viewPop = inflater.inflate(layoutId, null);
        keypadContainer.addView(viewPop);
        tabWidth = isLandscape ? (int) (AppStateHelper.screenHeight / 7f) : (int) (AppStateHelper.screenWidth / 3.5f);
        setupViews();
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // INPUT_METHOD_NEEDED lets the soft keyboard open over the popup, and ADJUST_RESIZE makes
        // the popup's content resize around it instead of being covered.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setBackgroundDrawable(new BitmapDrawable());
           setFocusable(true);
        setContentView(rootView);
    }

    /**
     * Lets refreshPanels run once after each resetInput. The keypad listener clears it after its
     * first refresh, and resetInput sets it again.
     */
    private boolean canRefresh = true;

    /**
     * Called only from the keypad listener. Stock mode hides the list area; index and futures
     * modes show the result list with the matching items and mark the entry equal to query
     * (normalized first for futures); modeNone shows the placeholder panel in place of the list.
     */
    private void refreshPanels(int mode) {
        if (!canRefresh) {
            return;
        }
        switch (mode) {
            case modeStock:
                listContainer.setVisibility(View.GONE);
                placeholderView.setVisibility(View.GONE);
                break;
            case modeIndex:
                listContainer.setVisibility(View.VISIBLE);
                placeholderView.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
                searchAdapter.setSelectedName(query);
                searchAdapter.setItems(indexItems, QuoteRequests.RequestState.Index);
                break;
            case modeFuture:
                listContainer.setVisibility(View.VISIBLE);
                placeholderView.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
                searchAdapter.setSelectedName(normalizeCode(query));
                searchAdapter.setItems(futureItems, QuoteRequests.RequestState.Future);
                break;
            case modeNone:
                listContainer.setVisibility(View.VISIBLE);
                placeholderView.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * index is a mode value. The stock type bar appears only on the stock tab, and only the tab at
     * that position gets the selected background.
     */
    private void highlightTab(int index) {
        if (index == modeStock) {
            stockTypeBar.setVisibility(View.VISIBLE);
        } else {
            stockTypeBar.setVisibility(View.GONE);
        }
        for (int i = 0; i < tabViews.length; i++) {
            if (index == i) {
                AppStateHelper.setViewBackground(tabViews[i], selectedTabIcon);
            } else {
                AppStateHelper.setViewBackground(tabViews[i], normalTabIcon);
            }
        }
    }

    /**
     * With an empty query the previous searchMode is kept. Otherwise queryType wins, and when it
     * is null the type is worked out from the query text.
     */
    private void onShow() {
        if (callback != null) {
            if (!TextUtils.isEmpty(query)) {
                QuoteRequests.RequestState type = queryType != null ? queryType : QuoteRequests.getRequestState(query);
                if (type == QuoteRequests.RequestState.Stock) {
                    // A stock query that is not a text-search code falls back to the numeric
                    // keypad tab.
                    searchMode = CompInfoUtil.isTextSearchCode(query) ? modeStock : modeNone;
                } else if (type == QuoteRequests.RequestState.Index) {
                    searchMode = modeIndex;
                } else {
                    searchMode = modeFuture;
                }
            }
            resetInput(searchMode);
            if (searchMode == modeStock && codeInput != null) {
                // Posted so the keyboard request runs on a later pass of the message loop, after
                // the popup window has been set up.
                codeInput.post(new Runnable() {
                    @Override
                    public void run() {
                        inputMethodManager.showSoftInput(codeInput, InputMethodManager.SHOW_FORCED);
                    }
                });
            }
            callback.onQueryChanged("");
            // Delayed because getWidth and getLeft return 0 until the just-shown window has been
            // laid out, and scrollToTab needs both to centre the tab.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToTab(tabViews[searchMode]);
                }
            }, 300);
        }
    }

    private void loadLists(String chartType) {
        loadIndexItems(chartType);
        loadFutureItems(chartType);
    }

    /**
     * Each label is the display code, " - ", then the name. The codes depend on chartType as the
     * existing comment describes.
     */
    private void loadFutureItems(String chartType) {
        futureItems.clear();
        List<IndexItem> fu = DataLoadScreen.getFutureItems();
        if (fu != null) {
            for (IndexItem item : fu) {
                // "Chart" uses getCode() as the code. "ProsticksChart" uses getProsticksCode() and skips items where it
                // is empty. Any other chart type adds nothing.
                if ("Chart".equals(chartType)) {
                    String code = item.getCode();
                    String label = item.getDisplayCode() + " - " + item.getName();
                    futureItems.add(new SearchItem(code, label));
                } else if ("ProsticksChart".equals(chartType)) {
                    if (!TextUtils.isEmpty(item.getProsticksCode())) {
                        String code = item.getProsticksCode();
                        String label = item.getDisplayCode() + " - " + item.getName();
                        futureItems.add(new SearchItem(code, label));
                    }
                }
            }
        }
    }


    /**
     * For ProsticksChart the header becomes the item code and entries with an empty header are
     * skipped. For Chart the code itself is used, and its label drops the "HSIS." prefix.
     */
    private void loadIndexItems(String chartType) {
        indexItems.clear();
        List<FuturesItem> li = DataLoadScreen.getCategoryList();
        if (li != null) {
            for (int i = 0; i < li.size(); i++) {
                FuturesItem app = li.get(i);
                // Only entries whose getRealtime() is "1" or "2" are listed. The label drops the "HSIS."
                // prefix.
                if (app.getRealtime().equals("1") || app.getRealtime().equals("2")) {
                    if ("ProsticksChart".equals(chartType)) {
                        if (!TextUtils.isEmpty(app.getHeader())) {
                            String code = app.getHeader();
                            String label = app.getCode().replace("HSIS.", "") + " - " + app.getName();
                            indexItems.add(new SearchItem(code, label));
                        }
                    } else if ("Chart".equals(chartType)) {
                        String code = app.getCode();
                        String label = code.replace("HSIS.", "") + " - " + app.getName();
                        indexItems.add(new SearchItem(code, label));
                    }
                }
            }
        }
    }

    /**
     * Connects every view, listener and adapter and starts searchThread; it runs once, from the
     * constructor. The numeric keypad views come from whichever keypad layout the constructor
     * added.
     */
    private void setupViews() {
        if (rootView != null) {
            DetectsSoftKeypadLinearLayout llSoftKeyPad = rootView.findViewById(IdRes.soft_keypad_layout);
            llSoftKeyPad.setListener(new DetectsSoftKeypadLinearLayout.OnKeypadListener() {

                @Override
                public void onKeypadStateChanged(boolean visible) {
                    // Refreshes panels when the keyboard opens on the stock tab, or when it closes
                    // on any other tab, so the list area is not rebuilt while the keyboard is in
                    // an unexpected state.
                    if (visible && searchMode == modeStock || (!visible && searchMode != modeStock)) {
                        refreshPanels(searchMode);
                        canRefresh = false;
                    }
                }
            });
            // A touch on this layout hides the keyboard and dismisses the popup; returning false
            // lets the touch continue to other handlers.
            llSoftKeyPad.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    inputMethodManager.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
                    dismiss();
                    return false;
                }
            });

            tabScrollView = rootView.findViewById(IdRes.tab_scroll);

            codeInput = rootView.findViewById(IdRes.code_input);
            nameInput = rootView.findViewById(IdRes.name_input);
            codeInput.addTextChangedListener(textWatcher);
            AppStateHelper.setupEditText(codeInput);
            AppStateHelper.setupEditText(nameInput);
            codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    String s ;
                    // Only the IME search action is handled here; returning false for any other
                    // action leaves it to the default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (searchMode == modeStock) {
                            // On the stock tab, search picks the first suggestion. If the list is
                            // empty nothing happens, although the action is still reported as
                            // handled.
                            if (suggestionAdapter.getCount() > 0) {
                                s = ((StockStruct) suggestionAdapter.getItems().get(0)).getCode();
                                if (callback != null) {
                                    callback.onSelect(s, QuoteRequests.RequestState.Stock);
                                    dismiss();
                                }
                            }
                        } else {
                            String value = codeInput.getText().toString();
                            // On other tabs, numeric text is only stored in selectedCode for the
                            // keypad enter key, while other text is upper-cased and selected as a
                            // stock code.
                            if (StringUtil.isNumeric(value)) {
                                selectedCode = value;
                            } else {
                                s = value.toUpperCase();
                                callback.onSelect(s, QuoteRequests.RequestState.Stock);
                                dismiss();
                            }
                        }
                        return true;
                    }
                    return false;
                }
            });
            AppStateHelper.setScaledSize(rootView.findViewById(IdRes.top_bar), 0, 35);
            listContainer = rootView.findViewById(IdRes.list_container);
            AppStateHelper.setScaledSize(listContainer, 0, 190);
            placeholderView = rootView.findViewById(IdRes.keypad_panel);
            inputBar = rootView.findViewById(IdRes.input_bar);
            stockTypeBar = rootView.findViewById(IdRes.stock_type_bar);
            hintText = rootView.findViewById(IdRes.hint_text);
            suggestionList = rootView.findViewById(IdRes.suggestion_list);
            suggestionAdapter = new CodeListAdapter();
            suggestionList.setAdapter(suggestionAdapter);
            suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    StockStruct stockStruct = (StockStruct) suggestionAdapter.getItems().get(position);
                    String code = stockStruct.getCode();
                    if (callback != null) {
                        callback.onSelect(code, QuoteRequests.RequestState.Stock, stockStruct);
                        dismiss();
                    }
                }
            });
            // Any scroll state other than idle (0) hides the input bar, and on the stock tab also
            // the keyboard, to make room for the list.
            suggestionList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState != 0) {
                        inputBar.setVisibility(View.GONE);
                        if (searchMode == modeStock) {
                            hideKeyboard();
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
            // Runs a search for each new keyword handed over by the text watcher
            searchThread = new Thread() {
                public void run() {
                    // take() blocks until the watcher queues text. An interrupt during take raises
                    // InterruptedException and ends the loop; an interrupt at any other time is
                    // caught by the isInterrupted check.
                    while (!isInterrupted()) {
                        try {
                            previousKeywords = latestKeywords;
                            latestKeywords = (String) tempQueue.take();
                            // Text identical to the previous keyword only rebinds the existing
                            // results. For example, typing "7" then "70" runs two searches, but
                            // "70" queued twice runs only one.
                            if (previousKeywords.equals(latestKeywords)) {
                                uiHandler.sendEmptyMessage(0);
                            } else {
                                // Empty text starts no search and sends no message, because the
                                // watcher has already hidden the list and the hint.
                                if (!latestKeywords.equals("")) {
                                    StockSearchHelper.search(latestKeywords, 1, new StockSearchHelper.SearchCallback() {
                                        @Override
                                        public void onResult(Vector results, String query) {
                                            // Drops stale answers. If the results for "7" arrive
                                            // after "70" has been taken, their query no longer
                                            // equals latestKeywords and they are ignored.
                                            if (query != null && query.equals(latestKeywords)) {
                                                searchResults.clear();
                                                StockSearchPopup.this.searchResults.clear();
                                                StockSearchPopup.this.searchResults.addAll(results);
                                                // The hint message (2 for none, 1 for a count) is
                                                // sent before message 0, so the handler updates the
                                                // hint and then refreshes the list.
                                                if (searchResults == null || searchResults.size() <= 0) {
                                                    uiHandler.sendEmptyMessage(2);
                                                } else {
                                                    uiHandler.sendEmptyMessage(1);
                                                }
                                                uiHandler.sendEmptyMessage(0);
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            };
            searchThread.start();

            // Each tab gets uniform auto-size text from 10 to 18 dp in 1 dp steps, a click
            // listener holding its position, which becomes the new mode, and the width computed in
            // the constructor.
            tabViews = new AppCompatTextView[tabViewIds.length];

            for (int i = 0; i < tabViewIds.length; i++) {
                AppCompatTextView tab = rootView.findViewById(tabViewIds[i]);
                tabViews[i] = tab;

                TextViewCompat.setAutoSizeTextTypeWithDefaults(tab, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                        tab, 10, 18, 1, TypedValue.COMPLEX_UNIT_DIP
                );

                tab.setOnClickListener(new TabClickListener(i));
                ViewGroup.LayoutParams params = tab.getLayoutParams();
                params.width = tabWidth;
                tab.setLayoutParams(params);
            }

            // The futures tab is shown when the always-shown flag is set, or when futures are
            // enabled and the account has permission and the user is logged in; && binds tighter
            // than ||.
            boolean shouldFutures = AppStateHelper.isFuturesAlwaysShown() || AppStateHelper.futuresEnabled && AccountState.hasFuturesPermission() && AuthenticationUtils.isLoggedIn;
            if (shouldFutures) {
                tabViews[modeFuture].setVisibility(View.VISIBLE);
            } else {
                tabViews[modeFuture].setVisibility(View.GONE);
            }

            placeholderView = rootView.findViewById(IdRes.keypad_panel);

            resultList = rootView.findViewById(IdRes.result_list);
            // Lists are loaded before the adapter is built, so the adapter starts out holding the
            // index list.
            loadLists(chartType);

            searchAdapter = new SearchAdapter(indexItems);
            resultList.setAdapter(searchAdapter);
            resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItem returns the code string, not the SearchItem. selectedType is
                    // whatever type the last setItems call passed, which is index or futures.
                    selectedCode = (String) searchAdapter.getItem(position);
                    searchAdapter.setSelectedName(selectedCode);
                    if (callback != null) {
                        callback.onSelect(selectedCode, searchAdapter.selectedType);
                        dismiss();
                    }
                }
            });

            rootView.findViewById(IdRes.key_delete).setOnClickListener(this);
            rootView.findViewById(IdRes.key_enter).setOnClickListener(this);

            // Eleven keys: 0 to 9 plus key_00. Each key appends the label it had when this loop
            // ran, so key_00 appends two characters.
            Button[] numberButtons = new Button[11];
            numberButtons[0] = rootView.findViewById(IdRes.key_0);
            numberButtons[1] = rootView.findViewById(IdRes.key_1);
            numberButtons[2] = rootView.findViewById(IdRes.key_2);
            numberButtons[3] = rootView.findViewById(IdRes.key_3);
            numberButtons[4] = rootView.findViewById(IdRes.key_4);
            numberButtons[5] = rootView.findViewById(IdRes.key_5);
            numberButtons[6] = rootView.findViewById(IdRes.key_6);
            numberButtons[7] = rootView.findViewById(IdRes.key_7);
            numberButtons[8] = rootView.findViewById(IdRes.key_8);
            numberButtons[9] = rootView.findViewById(IdRes.key_9);
            numberButtons[10] = rootView.findViewById(IdRes.key_00);

            for (Button numberButton : numberButtons) {
                String number = String.valueOf(numberButton.getText());
                numberButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedCode == null) selectedCode = "";
                        int len = selectedCode.length();
                        // The limit is 6 digits, or 5 for ProsticksChart or five-digit-only
                        // accounts. With a limit of 6, "1234" plus the 00 key gives "123400", but
                        // "12345" rejects the 00 key because 5 >= 6 - 1 and accepts only one more
                        // digit.
                        boolean six = !"ProsticksChart".equals(chartType) && !AccountState.isFiveDigitCodeOnly();
                        int maxLength = six ? 6 : 5;
                        if (len >= maxLength) return;
                        if (v.getId() == IdRes.key_00 && len >= maxLength - 1) return;
                        selectedCode = selectedCode + number;
                        // codeInput.setText fires the TextWatcher, but outside stock mode the
                        // watcher does nothing, so only this direct call reports the keypad text.
                        callback.onQueryChanged(selectedCode);
                        codeInput.setText(selectedCode);
                        codeInput.setSelection(codeInput.getText().length());
                    }
                });
            }

            // Tapping the search box reopens the input bar and keyboard on the stock tab; on other
            // tabs it hides the keyboard.
            rootView.findViewById(IdRes.search_box).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchMode == modeStock) {
                        inputBar.setVisibility(View.VISIBLE);
                        inputMethodManager.showSoftInput(codeInput, InputMethodManager.SHOW_FORCED);
                    } else {
                        inputMethodManager.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
                    }
                }
            });

            clearButton = rootView.findViewById(IdRes.clear_button);
            clearButton.setOnClickListener(this);

            // Returning true consumes every touch on this view, so it is never handed on to other
            // touch handlers.
            rootView.findViewById(IdRes.line_pop_buttons).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // ProsticksChart always hides the index tab and, in portrait, the title bar; any other
            // chart type follows the account's index-tab setting.
            if ("ProsticksChart".equals(chartType)) {
                tabViews[indexTab].setVisibility(View.GONE);
                if (AppStateHelper.hostActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                    rootView.findViewById(IdRes.title_bar).setVisibility(View.GONE);
                }
            } else {
                if (AccountState.isIndexTabHidden()) {
                    tabViews[indexTab].setVisibility(View.GONE);
                } else {
                    tabViews[indexTab].setVisibility(View.VISIBLE);
                }
            }

            AppStateHelper.setScaledTextSize(codeInput, 13f);
            AppStateHelper.setScaledSize(rootView.findViewById(IdRes.search_icon), 25, 25);
            AppStateHelper.setScaledSize(clearButton, 25, 25);
            AppStateHelper.setScaledSize(rootView.findViewById(IdRes.cancel_button), 55, 0);
            if (AppStateHelper.hostActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                View linePopButtons = rootView.findViewById(IdRes.line_pop_buttons);
                AppStateHelper.setScaledSize(linePopButtons, 0, 43);
                AppStateHelper.setScaledTextSize((TextView) rootView.findViewById(IdRes.label_text), 13f);
            } else {
                View linePopButtons = rootView.findViewById(IdRes.line_pop_buttons);
                AppStateHelper.setScaledSize(linePopButtons, 0, 43);
            }

        }
    }

    /**
     * Clears both inputs, which fires the TextWatcher, and reports an empty query. The stock tab
     * then focuses codeInput, shows the keyboard and hides the list area; other tabs hide the
     * keyboard. canRefresh is re-armed, so the next matching keyboard change rebuilds the panels.
     */
    private void resetInput(int mode) {
        selectedCode = "";
        if (codeInput != null) {
            nameInput.setText("");
            codeInput.setText("");
        }
        callback.onQueryChanged(selectedCode);
        inputBar.setVisibility(View.VISIBLE);
        if (mode == modeStock) {
            codeInput.requestFocus();
            inputMethodManager.showSoftInput(codeInput, InputMethodManager.SHOW_FORCED);
            listContainer.setVisibility(View.GONE);
            placeholderView.setVisibility(View.GONE);
        } else {
            inputMethodManager.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        }
        highlightTab(mode);
        canRefresh = true;
    }

    /**
     * Centres the tab in the scroll view: offset = left - (viewWidth / 2 - tabWidth / 2). For
     * example, a 200 px tab at left 900 in a 1000 px view gives 900 - (500 - 100) = 500.
     */
    private void scrollToTab(View tab) {
        int tabWidth = tab.getWidth();
        int scrollViewWidth = tabScrollView.getWidth();
        int tabScrollX = tab.getLeft();
        int offset = tabScrollX - (scrollViewWidth / 2 - tabWidth / 2);
        tabScrollView.smoothScrollTo(offset, 0);
    }

    /**
     * Order is keypad, stock, index, futures, matching modeNone through modeFuture.
     */
    private int[] tabViewIds = {
            IdRes.tab_code,
            IdRes.tab_stock,
            IdRes.tab_index,
            IdRes.tab_future
    };


    /**
     * Switches mode by clicked position, centres the tab and resets the input. The panels change
     * later, when the keypad listener sees the keyboard open or close.
     */
    class TabClickListener implements View.OnClickListener {
        private int index;

        public TabClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {

            searchMode = index;
            scrollToTab(v);
            resetInput(searchMode);
        }
    }


    // Returns the code to mark in the futures list; codes without a "." that need converting give null
    private String normalizeCode(String input) {
        String code = null;
        if (!TextUtils.isEmpty(input) && !input.startsWith("HSIS.") && !StringUtil.isNumeric(input)) {
            if (input.contains(".")) {
                code = QuoteRequests.convertCode(input);
            }
        } else {
            code = input;
        }
        return code;
    }

    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
    }

    /**
     * Must be set before showing, because onShow reads it when the popup opens.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    public void setQueryType(QuoteRequests.RequestState type) {
        this.queryType = type;
    }

    /**
     * Reloads only when the list is empty, for example when the static data was not ready the
     * first time, and updates the adapter at once if the futures tab is open.
     */
    public void ensureFutureItems(String chartType) {
        if (!futureItems.isEmpty()) {
            return;
        }
        loadFutureItems(chartType);
        if (searchMode == modeFuture) {
            searchAdapter.setItems(futureItems, QuoteRequests.RequestState.Future);
        }
    }
    /**
     * Same lazy reload as ensureFutureItems, for the index list and index tab.
     */
    public void ensureIndexItems(String chartType) {
        if (!indexItems.isEmpty()) {
            return;
        }
        loadIndexItems(chartType);
        if (searchMode == modeIndex) {
            searchAdapter.setItems(indexItems, QuoteRequests.RequestState.Index);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.clear_button) {
            selectedCode = "";
            // Clears the text without calling onQueryChanged; the TextWatcher reports the change
            // only in stock mode.
            codeInput.setText("");
        } else if (v.getId() == IdRes.key_delete) {
            // Removes the last keypad digit, for example "1234" becomes "123", then reports it and
            // moves the cursor to the end. With nothing typed it does nothing.
            if (selectedCode.length() > 0) {
                selectedCode = selectedCode.substring(0, selectedCode.length() - 1);
                callback.onQueryChanged(selectedCode);
                codeInput.setText(selectedCode);
                codeInput.setSelection(codeInput.getText().length());
            }
        } else if (v.getId() == IdRes.key_enter) {
            // An empty code shows a toast and keeps the popup open.
            if (TextUtils.isEmpty(selectedCode)) {
                CustomToast.makeText(AppStateHelper.appContext, AppStateHelper.getResString(StringRes.search_empty_code), 0L).show();
                return;
            }
            boolean isValid = false;
            try {
                // Non-numeric text, text too long for a long, or all zeros such as "000" are all
                // rejected here.
                isValid = Long.parseLong(selectedCode) != 0L;
            } catch (Exception e) {
                isValid = false;
            }
            if (isValid && callback != null) {
                // A six-digit code keeps its leading zeros: "000001" parses to 1 and is padded
                // back to "000001". Market type 1 may gain an "SH." prefix and type 2 an "SZ."
                // prefix, each only when not disabled for the account and the data check passes;
                // any other type is rejected.
                if (selectedCode.length() == 6) {
                    selectedCode = String.valueOf(Integer.parseInt(selectedCode));
                    selectedCode = StringUtil.padLeftZero(selectedCode, 6);
                    int type = AppStateHelper.getMarketType(selectedCode);
                    if (type == 1) {
                        if (!AccountState.isShanghaiDisabled() && DataLoadScreen.isShCode(selectedCode)) {
                            selectedCode = "SH." + selectedCode;
                        }
                    } else if (type == 2) {
                        if (!AccountState.isShenzhenDisabled() && DataLoadScreen.isSzCode(selectedCode)) {
                            selectedCode = "SZ." + selectedCode;
                        }
                    } else {
                        isValid = false;
                    }
                } else {
                    // Shorter codes lose leading zeros, so "00700" becomes "700". A market type of
                    // -1 rejects the code only when not all codes are allowed.
                    selectedCode = String.valueOf(Integer.parseInt(selectedCode));
                    if (!DataLoadScreen.isAllCodesAllowed()) {
                        int type = AppStateHelper.getMarketType(selectedCode);
                        if (type == -1) {
                            isValid = false;
                        }
                    }
                }
            }
            // A valid code is selected and the popup closes; anything else shows the invalid-code
            // toast and stays open.
            if (isValid && !TextUtils.isEmpty(selectedCode)) {
                callback.onSelect(selectedCode, QuoteRequests.RequestState.Stock);
                dismiss();
            } else {
                CustomToast.makeText(AppStateHelper.appContext, AppStateHelper.getResString(StringRes.search_invalid_code), 0L).show();
            }
        }
    }

    /**
     * Backs the index and futures result list. items and selectedType are swapped together by
     * setItems, and selectedName marks the row whose code matches.
     */
    class SearchAdapter extends BaseAdapter {
        List items;
        List<SearchItem> initItems = new ArrayList<>();
        String selectedName = null;
        private QuoteRequests.RequestState selectedType;

        public SearchAdapter(List items) {
            this.items = items;
        }

        public void setSelectedName(String selectedName) {
            this.selectedName = selectedName;
        }

        public void setItems(List items, QuoteRequests.RequestState rs) {
            this.items = items;
            this.selectedType = rs;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the item's code string, which the result-list click passes straight to
            // onSelect.
            return items.get(position) == null ? null : ((SearchItem) items.get(position)).getCode();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(AppStateHelper.appContext)
                        .inflate(ResIds.item_search_list, parent, false);
                holder = new ViewHolder();
                holder.nameText = convertView.findViewById(IdRes.item_name);
                holder.checkIcon = convertView.findViewById(IdRes.item_check);
                AppStateHelper.setScaledSize(holder.checkIcon, 15, 15);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (items != null && items.size() > position) {
                SearchItem app = (SearchItem) items.get(position);
                if (app != null && !TextUtils.isEmpty(app.getCode())) {
                    holder.nameText.setText(app.getLabel());
                    if (app.getCode().equals(selectedName)) {
                        holder.checkIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkIcon.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }

        class ViewHolder {
            TransTextView nameText;
            ImageView checkIcon;
        }
    }

    /**
     * Holds a list entry: code is what gets selected, label is what the row shows.
     */
    class SearchItem {
        String code;
        String label;

        public SearchItem(String code, String label) {
            this.code = code;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * onSelect gets the chosen code and its type; only a click in the stock suggestion list passes
     * the StockStruct as well. onQueryChanged gets the current typed or keypad text, with "" after
     * each reset.
     */
    interface SearchCallback {
        void onSelect(String code, QuoteRequests.RequestState rs, StockStruct... stockStruct);

        void onQueryChanged(String query);
    }

    /**
     * onShow runs after the superclass has shown the window, so its posted keyboard and scroll
     * tasks act on a visible popup.
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        onShow();
    }

    /**
     * Same as showAsDropDown: onShow runs once the popup is on screen.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        onShow();
    }
}
