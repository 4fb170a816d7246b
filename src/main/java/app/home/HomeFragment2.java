/*
 * Builds the home screen: a four-column grid of menu shortcuts, a non-interactive carousel
 * WebView, a language switcher and login and trade entries, all inflated through a view binding.
 * Tapping a shortcut either switches the app's main menu through ModuleManager or slides a child
 * fragment into the childFm container over the home chrome. The homeVisible flag records which of
 * these two states is shown, and onBackPressed uses it to return from a child fragment to home.
 * Choosing a language saves the setting and adds a fresh instance of this fragment, so every label
 * and URL is rebuilt in the new language.
 */
package app.home;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.android.iq.hybrid.MyWebView;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.mq.setting.SettingMainFragment;
import com.ettrade.ssplus.android.ffgwm.R;

import app.account.LoginScreen;
import app.account.TradeSelectDialog;
import app.ui.AppBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.trade.binding.HomeNewStyleBinding;

/**
 * Lifecycle order matters: onCreateView sets binding and the inherited view field, and
 * onViewCreated then builds the menu, listeners and WebView, which all read those two fields.
 */
public class HomeFragment2 extends BaseFragment {

    private HomeNewStyleBinding binding;

    /**
     * True while the home chrome is shown and false while a child fragment covers it; showHome and
     * showChildFragment are the only writers.
     */
    private boolean homeVisible;
    private final String baseUrl = "https://www.broker.example/#!/mbCarousel?lang=";
    private TradeSelectDialog dialog;
    private MenuAdapter menuAdapter;
    /**
     * Maps a language topic code to the short label shown on the switcher; filled in setupMenu and
     * cleared in onDestroyView.
     */
    private final Map<String, String> languageLabels = new HashMap<>();
    /**
     * Maps a popup position to a topic code; indices 0, 1 and 2 must match the index that
     * onLanguageSelected passes to switchLanguage.
     */
    private final Map<Integer, String> languageKeys = new HashMap<>();

    /**
     * Created lazily on the first account-opening tap and reused for later taps, so only its
     * arguments change between visits.
     */
    public RefreshContentFragment accountOpeningFragment;

    @Override
    public void _refresh(List ids) {

    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = HomeNewStyleBinding.inflate(inflater, container, false);
        // Assigns the inherited view field, which setupMenu later reads to build the trade dialog.
        view = binding.getRoot();
        initViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both maps are refilled by setupMenu when the view is created again.
        languageLabels.clear();
        languageKeys.clear();

        menuAdapter = null;
        accountOpeningFragment = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupMenu must run first: it creates the dialog that onOpenDialogClick shows and sets
        // the switcher label that showLanguagePopup compares against.
        setupMenu();
        bindListeners();
        setupWebView();
    }

    private void setupMenu() {
        languageLabels.put("tc", "繁");
        languageLabels.put("sc", "简");
        languageLabels.put("eng", "ENG");

        languageKeys.put(0, "tc");
        languageKeys.put(1, "sc");
        languageKeys.put(2, "eng");

        // Shows the label of the saved language; a topic code with no entry in the map yields a
        // null label.
        setLanguageLabel(languageLabels.get(SettingHelper.getLanTopicCode()));

        List<MenuItem> menuItems = new ArrayList<>();
        // Maps the topic code to a locale tag for the formatted title: "sc" gives "zh-cn", "eng"
        // gives "en", and any other code falls back to "zh-tw".
        String accountOpeningTitle = AppBridge.getFormattedString(R.string.home_account_open,
                SettingHelper.getLanTopicCode().equals("sc")
                        ? "zh-cn"
                        : SettingHelper.getLanTopicCode().equals("eng")
                        ? "en"
                        : "zh-tw"
        );

        // The key string of each item selects its action in onItemClick, and the boolean marks
        // items that require login first.
        menuItems.add(new MenuItem(R.drawable.home_news, AppBridge.getFormattedString(R.string.home_menu_news), "NEWS", false));
        // The formatted account-opening title is stored as extra; onItemClick passes it to the
        // child fragment under the "URL" argument.
        menuItems.add(new MenuItem(R.drawable.home_account_opening, AppBridge.getFormattedString(R.string.home_menu_account_opening), "ACCOUNT_OPENING", false, accountOpeningTitle));
        menuItems.add(new MenuItem(R.drawable.home_portfolio2, AppBridge.getFormattedString(R.string.home_menu_portfolio), "PORTFOLIO", true));
        menuItems.add(new MenuItem(R.drawable.home_fund_io, AppBridge.getFormattedString(R.string.home_menu_fund_io), "FUND_IO", true));
        menuItems.add(new MenuItem(R.drawable.home_stock, AppBridge.getFormattedString(R.string.home_menu_stock), "STOCK", false));
        menuItems.add(new MenuItem(R.drawable.home_search_fund, AppBridge.getFormattedString(R.string.home_menu_fund_search), "FUND_SEARCH", true));
        menuItems.add(new MenuItem(R.drawable.home_dashboard, AppBridge.getFormattedString(R.string.home_menu_dashboard), "DASHBOARD", false));
        menuItems.add(new MenuItem(R.drawable.home_about_us, AppBridge.getFormattedString(R.string.home_menu_about_us), "ABOUT_US", false));

        menuAdapter = new MenuAdapter(menuItems);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        binding.gridMenu.setLayoutManager(layoutManager);
        // Spacing of 20 spread across 4 columns; the span count must match the layout manager's 4
        // so the columns line up.
        binding.gridMenu.addItemDecoration(new GridSpacingDecoration(20, 4));
        binding.gridMenu.setAdapter(menuAdapter);

        // Builds the dialog from the view field, so it needs onCreateView to have run.
        dialog = new TradeSelectDialog(view.getContext(), binding.selectTrade);
        // Starts in the home state, which hides the child container and sets homeVisible to true.
        showHome();
    }

    private void bindListeners() {
        binding.homeSetting.setOnClickListener(HomeFragment2::onCarouselClick);
        binding.clientLoginEntry.setOnClickListener(HomeFragment2::onAccountClick);
        binding.homeLang.setOnCheckedChangeListener(this::onLanguageToggled);
        binding.selectTrade.setOnClickListener(this::onOpenDialogClick);
    }

    private void setupWebView() {
        MyWebView webView = MyWebView.newInstance(getContext());
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // The touch listener returns true for every event, so the carousel never scrolls or reacts
        // to taps.
        webView.setOnTouchListener(HomeFragment2::onWebTouch);
        webView.setClickable(false);
        webView.setFocusable(false);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The loading indicator stays visible until progress reaches 80 and is hidden from
                // then on, so it disappears before the page fully finishes.
                if (newProgress < 80) {
                    binding.loading.setVisibility(View.VISIBLE);
                } else {
                    binding.loading.setVisibility(View.GONE);
                }
            }
        });

        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Inserting at index 0 places the WebView beneath any children declared in the layout.
        binding.homeScroll.addView(webView, 0);
        // The carousel expects differently cased tags than the account title: "sc" gives "zh-CN",
        // "eng" gives "en", and anything else gives "zh-TW".
        webView.loadUrl(baseUrl + (SettingHelper.getLanTopicCode().equals("sc") ? "zh-CN" : SettingHelper.getLanTopicCode().equals("eng") ? "en" : "zh-TW"));
    }

    private void initViews() {
        AppBridge.setViewSize(binding.selectTradeIcon, 55, 55);
        AppBridge.setViewSize(binding.homeSetting, 30, 30);
        AppBridge.setViewSize(binding.clientLoginIcon, 20, 20);

        // The login entry is hidden only when a session exists; the trade selector is shown either
        // way, and onOpenDialogClick handles the login check.
        if (MainHelper.isLoggedIn()) {
            binding.clientLoginEntry.setVisibility(View.INVISIBLE);
            binding.selectTrade.setVisibility(View.VISIBLE);
        } else {
            binding.clientLoginEntry.setVisibility(View.VISIBLE);
             binding.selectTrade.setVisibility(View.VISIBLE);
        }
    }

    private static void onCarouselClick(View view) {
        ModuleManager.changeMainMenu(160);
    }

    private static void onAccountClick(View view) {
        if (!MainHelper.isLoggedIn()) {
            LoginScreen.show(AppBridge.getMainActivity());
        } else {
            // A logged-in user is sent to main menu 40 instead of the login screen.
            ModuleManager.changeMainMenu(40);
        }
    }

    private void onLanguageToggled(CompoundButton button, boolean isChecked) {
        // Only the checked transition opens the popup; when toggleLanguage unchecks the button on
        // dismiss, this listener runs again and does nothing.
        if (isChecked) {
            showLanguagePopup(binding.homeLang);
        }
    }

    private void onOpenDialogClick(View view) {
        if (!MainHelper.isLoggedIn()) {
            LoginScreen.show(AppBridge.getMainActivity());
        } else {
            dialog.show();
        }
    }

    // Consumes all touches so the carousel page cannot be interacted with
    private static boolean onWebTouch(View view, MotionEvent event) {
        return true;
    }

    private void toggleLanguage() {
        // Runs as the popup's dismiss listener and returns the checked switcher to unchecked, so
        // the next tap checks it and opens the popup again.
        binding.homeLang.toggle();
    }

    private void onLanguageSelected(String langKey, PopupWindow popupWindow, View clickedView) {
        String label = languageLabels.get(langKey);
        setLanguageLabel(label);

        // Inverts languageKeys: "sc" gives 1, "eng" gives 2, and "tc" or any unknown key gives 0.
        int languageIndex = 0;
        if (langKey.equals("sc")) {
            languageIndex = 1;
        } else if (langKey.equals("eng")) {
            languageIndex = 2;
        }

        switchLanguage(languageIndex);
        // Dismissing triggers toggleLanguage through the dismiss listener, after the switch to the
        // new language has been issued.
        popupWindow.dismiss();
    }

    private void setLanguageLabel(String label) {
        // The same label is used for both toggle states, so checking the button does not change
        // its text, and showLanguagePopup can read the current language from getText.
        binding.homeLang.setTextOn(label);
        binding.homeLang.setTextOff(label);
        binding.homeLang.setText(label);
    }

    /**
     * Spreads spacing evenly across the columns. With spacing 20 and 4 columns, the left and right
     * offsets per column are 20/5, 15/10, 10/15 and 5/20, so adjacent cells always sum to a 20 gap
     * and the outer edges also get 20.
     */
    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spanCount;
        private final int spacing;
        public GridSpacingDecoration(int spacing, int spanCount) {
            this.spacing = spacing;
            this.spanCount = spanCount;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // Only rows after the first get top spacing; with 4 columns, positions 0 to 3 have
            // none.
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }

    private void showChildFragment(Fragment fragment) {
        // Registers this fragment as the current one only when none is set, leaving an existing
        // registration as it is.
        if (AppStateHelper.getCurrentFragment() == null) {
            AppStateHelper.setCurrentFragment(this);
        }
        // Cleared here so that the next back press calls showHome instead of leaving the screen.
        homeVisible = false;
        binding.homeSetting.setVisibility(View.GONE);
        binding.homeLang.setVisibility(View.GONE);
        binding.clientLoginEntry.setVisibility(View.INVISIBLE);
        binding.bottomBar.setVisibility(View.GONE);
        binding.childFm.setVisibility(View.VISIBLE);
        Animation slideIn = AnimationUtils.loadAnimation(AppStateHelper.appContext, R.anim.push_left_in);
        binding.childFm.startAnimation(slideIn);
        // The child fragment replaces the content of the childFM container that was made visible
        // above.
        AppStateHelper.replaceChildFragment(this, R.id.childFM, fragment);
    }

    public void showHome() {
        homeVisible = true;
        binding.homeSetting.setVisibility(View.VISIBLE);
        binding.homeLang.setVisibility(View.VISIBLE);
        // The login entry comes back only for a logged-out user, matching initViews.
        if (!MainHelper.isLoggedIn()) binding.clientLoginEntry.setVisibility(View.VISIBLE);
        binding.bottomBar.setVisibility(View.VISIBLE);

        // The slide-out animation is started before the container is set to GONE. On the first
        // call from setupMenu it also runs on the still-empty container.
        Animation slideIn = AnimationUtils.loadAnimation(AppStateHelper.appContext, R.anim.push_right_out);
        binding.childFm.startAnimation(slideIn);

        binding.childFm.setVisibility(View.GONE);
    }

    public void showLanguagePopup(View anchorView) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View popupView = inflater.inflate(R.layout.home_lang_spinner_item, null);

        // The popup takes the measured width of the language row, so it matches the switcher's
        // width once layout has run.
        PopupWindow popupWindow = new PopupWindow(popupView, binding.homeLangLl.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(-1));

        popupWindow.setElevation(10.0f);
        // Every way of closing the popup goes through toggleLanguage, including outside touches
        // while it is focusable.
        popupWindow.setOnDismissListener(this::toggleLanguage);

        LinearLayout languageFrame = popupView.findViewById(R.id.home_language_frame);

        // Walks positions 0 to 2 in order, so the popup lists the languages as traditional,
        // simplified, then English, minus the current one.
        for(int i = 0; i < languageKeys.size(); ++i) {
            final String langKey = languageKeys.get(i);
            String label = languageLabels.get(langKey);
            // Only list the languages other than the current one
            if (!binding.homeLang.getText().equals(label)) {
                TextView langItem = new TextView(getActivity());
                langItem.setText(label);
                langItem.setTextColor(AppBridge.getColorById(R.color.black));
                langItem.setTextSize(16.0f);
                langItem.setGravity(Gravity.CENTER);
                langItem.setPadding(10, 10, 10, 10);
                // Each item captures its own key and the popup, so a selection can save the
                // language and close this popup.
                langItem.setOnClickListener(v -> onLanguageSelected(langKey,popupWindow, v));

                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemParams.gravity = Gravity.CENTER;
                languageFrame.addView(langItem, itemParams);
            }
        }
        popupWindow.showAsDropDown(anchorView);
    }

    @Override
    public boolean onBackPressed() {
        // From home, back falls through to the base handling; from a child fragment it returns to
        // home and consumes the event.
        if (homeVisible) {
            return super.onBackPressed();
        }
        showHome();
        return true;
    }

    /**
     * Describes one grid shortcut: an icon, a display title, the key that selects its action, a
     * login requirement, and an optional extra string.
     */
    public class MenuItem {
        private final int iconRes;
        private final String title;
        private final String key;
        private final boolean requiresLogin;
        /**
         * Set only by the five-argument constructor and otherwise null; only the ACCOUNT_OPENING
         * case reads it.
         */
        private String extra;

        public MenuItem(int iconRes, String title, String key, boolean requiresLogin) {
            this.iconRes = iconRes;
            this.title = title;
            this.key = key;
            this.requiresLogin = requiresLogin;
        }

        public MenuItem(int iconRes, String title, String key, boolean requiresLogin, String extra) {
            this(iconRes, title, key, requiresLogin);
            this.extra = extra;
        }

        public String getKey() {
            return key;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getTitle() {
            return title;
        }

        public String getExtra() {
            return extra;
        }

        public boolean isRequiresLogin() {
            return requiresLogin;
        }
    }

    private class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
        private final List<HomeFragment2.MenuItem> items;

        MenuAdapter(List<HomeFragment2.MenuItem> items) {
            this.items = items;
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_talrotia_home_item, parent, false);
            return new MenuViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MenuViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Binds only the icon and title; click handling is attached once per holder in its
         * constructor.
         */
        public void bindItem(MenuViewHolder holder, int position) {
            HomeFragment2.MenuItem item = items.get(position);
            holder.getIcon().setImageDrawable(AppBridge.getDrawableById(item.getIconRes()));
            holder.getTitle().setText(item.getTitle());
        }

        class MenuViewHolder extends RecyclerView.ViewHolder {
            private final ImageView icon;
            private final TextView titleView;

            MenuViewHolder(View view) {
                super(view);
                // The click listener is set once per holder and reads the current adapter position
                // on each tap, so it follows the holder when it is recycled.
                view.setOnClickListener(this::onItemClick);
                icon = view.findViewById(R.id.menu_icon);
                titleView = view.findViewById(R.id.menu_title);

                // Fixed icon size and scaled title text give every cell the same dimensions,
                // whatever the item.
                AppBridge.setViewSize(icon, 48, 48);
                AppBridge.setTextSizeScaled(titleView, 12.0f);
            }

            private void onItemClick(View v) {
                HomeFragment2.MenuItem item = items.get(getAdapterPosition());
                // A logged-out tap on a login-only item opens the login screen and stops there.
                // For PORTFOLIO it also stores pending menu 130, the same menu that the PORTFOLIO
                // case opens directly.
                if (item.isRequiresLogin() && !MainHelper.isLoggedIn()) {
                    LoginScreen.show(AppBridge.getMainActivity());
                    if ("PORTFOLIO".equals(item.getKey())) {
                        AppStateHelper.setPendingMenuId(130);
                    }
                    return;
                }

                switch (item.getKey()) {
                    case "ACCOUNT_OPENING":
                        if (accountOpeningFragment == null) {
                            // Created once and cached; later taps reuse the same instance with
                            // fresh arguments.
                            accountOpeningFragment = AppStateHelper.getFragmentFactory().createChildFragment(1);
                        }
                        // Sets "URL" and "FromHome", the same argument keys that WebPageFragment
                        // reads.
                        Bundle bundle = new Bundle();
                        bundle.putString("URL", item.getExtra());
                        bundle.putBoolean("FromHome", true);
                        accountOpeningFragment.setArguments(bundle);
                        showChildFragment(accountOpeningFragment);
                        break;

                    case "ABOUT_US":
                        showChildFragment(new AboutUsFragment());
                        break;

                    case "FUND_IO":
                        // When getEFlag is set, the item goes to main menu 40, child 6, instead of
                        // showing the fund fragment inside home.
                        if (MainHelper.getEFlag()) {
                            MainHelper.setDisplayFlag(Boolean.TRUE);
                            ModuleManager.changeMainMenuByChild(40, 6);
                            break;
                        }
                        showChildFragment(new com.talrotia.android.iq.hybrid.FundIO.FundIOFragment());
                        break;

                    case "NEWS":
                        // Sets the shared edit-mode flag before switching to the news menu.
                        AppStateHelper.isEditMode = true;
                        ModuleManager.changeMainMenuByChild(70, 1);
                        break;

                    case "FUND_SEARCH":
                        ModuleManager.changeMainMenuByChild(140, 1);
                        break;

                    case "PORTFOLIO":
                        ModuleManager.changeMainMenu(130);
                        break;

                    case "STOCK":
                        ModuleManager.changeMainMenu(10);
                        break;

                    case "DASHBOARD":
                        ModuleManager.changeMainMenu(20);
                        break;
                }
            }

            ImageView getIcon() {
                return icon;
            }

            TextView getTitle() {
                return titleView;
            }
        }
    }

    private void switchLanguage(int index) {
        // Marks the settings as changed, saves the language by index, and refreshes session info
        // before the home screen is rebuilt.
        SettingHelper.settingsChanged = true;
        SettingHelper.changeLanFromSetting(index);
        SettingMainFragment.updateSessionInfo();
        // Adds a new home fragment to main_content, so setupMenu and setupWebView run again with
        // the new language.
        AppBridge.addFragment(AppBridge.getMainActivity(), R.id.main_content, new HomeFragment2());
    }
}
