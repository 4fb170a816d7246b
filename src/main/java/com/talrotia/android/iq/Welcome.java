/*
 * Startup screen that prepares menus and settings, then waits for MainHelper's loading steps
 * before it hands over to MainActivity. On Android 13 and later, onCreate first settles the
 * notification permission. It may show a rationale dialog, capped by a counter stored in
 * preferences, or request the permission directly. initMainUi runs once that is settled, either at
 * once or from onRequestPermissionsResult. initMainUi registers this activity as MainHelper's
 * status and theme callback and builds the menu entries. It then calls checkAppAndLaunch, after
 * which progress arrives through onProgressUpdate as a bitmask. When all three steps are done,
 * MainActivity starts and this activity finishes. The retry layout methods post their changes to
 * the view, so they can be called from any thread.
 */
package com.talrotia.android.iq;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.NotificationUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.utilities.MenuStruct;
import com.talrotia.library.volley.Response;
import com.ettrade.ssplus.android.ffgwm.R;

import app.account.AppConfig;

import app.account.PermissionHelper;

import app.login.NewsTopicMigrationPrefs;

import app.login.SysSettings;

import app.login.VersionChecker;

import app.tfa.TfaRequests;

import app.trade.TradeMainFragment;

import app.trade.TradeUtils;

import app.ui.AppBridge;

import app.ui.AppLog;

import app.ui.LocaleContextWrapper;

import portfolio.IntegratedPortfolioFragment;

import org.json.JSONException;
import org.json.JSONObject;

import bridge.StartupView;
import bridge.StartupListener;

public class Welcome extends FragmentActivity implements StartupListener, StartupView {

    /**
     * Set to true just before MainActivity is started; because it is static, it keeps that value
     * for the rest of the process.
     */
    public static boolean isMainLaunched = false;
    private ProgressBar progressBar;
    private LinearLayout retryLayout;

    /**
     * Preference key for the number of rationale dialogs shown so far; onCreate stops showing the
     * dialog once the count reaches 4.
     */
    private String permissionCountKey = "RequestPermissionCount";

    private void setupPlaceholder() {
    }

    private void loadCsHotline() {
        // Asynchronous request for the service hotline; no error listener is passed. A JSON
        // response without "cs_hotline", or one that does not parse, leaves AppConfig.hotline
        // unchanged.
        TfaRequests.requestPhoneNumber(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppLog.info("Welcome", "CSPhone Response = " + response);

                String csPhone;
                try {
                    csPhone = new JSONObject(response).getString("cs_hotline");
                    AppConfig.hotline = csPhone;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null, AppConfig.domain);
    }

    private void showVersion() {
        // Shows the localized "version" label followed by two spaces and the package's
        // versionName; the text is left unchanged if the package lookup fails.
        TransTextView version = (TransTextView) findViewById(R.id.version);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            version.setText(AppBridge.getFormattedString(R.string.version) + "  " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // The bar advances in whole steps from 0 to 3, one for each loading step counted in
        // onProgressUpdate.
        progressBar.setProgress(0);
        retryLayout = (LinearLayout) findViewById(R.id.retry_Layout);
        TransTextView transTextView = (TransTextView) findViewById(R.id.retry);
        // The retry button starts MainHelper's services again; the progress and retry callbacks
        // then follow as for the first attempt.
        transTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainHelper.startServices(Welcome.this);
            }
        });
    }

    private static WindowInsetsCompat applySystemBarInsets(View view, WindowInsetsCompat windowInsets) {
        // Pads the root view by the navigation bar insets only, so content stays clear of the
        // navigation bar. The insets are returned unconsumed, so child views still receive them.
        Insets actionSetBar = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
        view.setPadding(actionSetBar.left, actionSetBar.top, actionSetBar.right, actionSetBar.bottom);
        return windowInsets;
    }

    private void runNewsTopicMigrationOnce() {
        // The completion flag is written only after the migration call returns, so if that call
        // throws, the migration runs again on the next launch.
        if (!NewsTopicMigrationPrefs.isNewsTopicMigrationCompleted(this)) {
            AppLog.debug("Welcome", "ready to run News Topic Migration from 105 -> 205");
            NotificationUtils.runNewsTopicMigration();
            NewsTopicMigrationPrefs.setNewsTopicMigrationCompleted(this, true);
        } else {
            AppLog.debug("Welcome", "no need to run News Topic Migration");
        }
    }

    private void initMainUi() {
        // The language is initialized before the layout is inflated, so the layout's strings are
        // resolved in the chosen language.
        SettingHelper.initLan(getApplicationContext());
        setContentView(R.layout.welcome);

        View rootView = this.findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {

            return applySystemBarInsets(v, insets);
        });

        // Must follow setContentView because the view lookups need the inflated welcome layout.
        initViews();
        showVersion();
        loadCsHotline();
        setupPlaceholder();

        SysSettings.loadCachedSettings();

        MainHelper.setStatus("UA-00000000-0");
        MainHelper.logWelcomeScreen();

        // This activity is registered as the status and theme callback before checkAppAndLaunch
        // runs below, so startup progress and retry events reach it.
        MainHelper.setStatusCallback(this);
        MainHelper.setThemeCallback(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // String ids for the sub-items of the trade menu: place order, order book, trade portfolio
        // and trade history.
        int[] iArray = {R.string.trade_place_order, R.string.trade_order_book, R.string.trade_trade_portfolio, R.string.trade_trade_history};

        TradeMainFragment tradeMainFragment = new TradeMainFragment();
        // With the B flag set and the E flag clear, the trade menu has no sub-items; in every
        // other case it gets the four sub-items above and the extra true argument.
        if (MainHelper.getBFlag() && !MainHelper.getEFlag()) {
            SettingHelper.addMenuId40(tradeMainFragment, new MenuStruct(R.drawable.com_talrotia_trade_icon, R.string.com_talrotia_trade));
        } else {
            SettingHelper.addMenuId40(tradeMainFragment, new MenuStruct(R.drawable.com_talrotia_trade_icon, R.string.com_talrotia_trade, iArray, true));
        }

        MainHelper.getBFlag();

        SettingHelper.addHomeMenu(new MenuStruct(R.drawable.com_talrotia_dashboard_icon, R.string.home_name));

        // The portfolio and navigation menu entries are added only when the B flag is set.
        if (MainHelper.getBFlag()) {
            IntegratedPortfolioFragment newPtfFM = new IntegratedPortfolioFragment();
            SettingHelper.addMenuId130(newPtfFM, new MenuStruct(R.drawable.home_portfolio, R.string.home_menu_portfolio));

            NavigationFM navigationFM = new NavigationFM();
            SettingHelper.addMenuId160(navigationFM, new MenuStruct(R.drawable.com_talrotia_menu_icon, R.string.com_talrotia_menu));
        }
        // The same TradeMainFragment instance is registered again, under menu id 35, with the
        // login icon and the "my" label.
        SettingHelper.addMenuId35(tradeMainFragment, new MenuStruct(R.drawable.menu_login, R.string.menu_my));

        TradeUtils.initCamsUatFlag();
        TradeUtils.requestSpreadTables();
        // Starts the startup sequence; the progress it reports arrives through onProgressUpdate.
        MainHelper.checkAppAndLaunch(this, BlankActivity.class);

        scheduleMigration();
    }

    private void scheduleMigration() {
        // Posts the one-time migration to the main thread 300 ms after initMainUi returns, instead
        // of running it during setup.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(() -> {
            runNewsTopicMigrationOnce();
        }, 300);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale from SettingHelper, so this activity's resources
        // use the app's language from the start.
        super.attachBaseContext(LocaleContextWrapper.wrapWithLocale(newBase, SettingHelper.getLocale()));
    }

    @Override
    public void onProgressUpdate(final int progress) {

        // Callers may report progress from any thread, so the UI update and the hand-over are
        // posted to the main thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // each of the lowest three bits marks one finished loading step
                int val = 0;
                int max = 3;
                // Worked example: progress 5 (binary 101) gives val 2 and the bar shows 2;
                // progress 7 gives val 3 and the hand-over starts; progress 8 gives val 0 because
                // higher bits are ignored.
                for (int i = 0, bit = 1; i < max; i++, bit <<= 1) {
                    if ((progress & bit) > 0) {
                        val++;
                    }
                }

                // This passes whenever val lies between 0 and max, which the counting loop above
                // ensures.
                if (!(!(val >= 0) || !(val <= max))) {
                    progressBar.setProgress(val);
                    if (val == max) {
                        // Hand-over order: mark main as launched, apply settings, start
                        // MainActivity, set VersionChecker.busy, finish this screen, then run the
                        // version check, reconnect the socket and turn notify off.
                        isMainLaunched = true;

                        MainHelper.initSettings(Welcome.this);
                        Intent intent = new Intent(Welcome.this, MainActivity.class);
                        startActivity(intent);
                        VersionChecker.busy = true;
                        finish();
                        VersionChecker.checkVersion();
                        MainHelper.reconnectSocket();
                        MainHelper.setNotify(false);
                    }
                }
            }
        });

    }

    @Override
    public void showRetryLayout() {

        // Posting to the view runs the change on the UI thread, whatever thread the caller is on.
        retryLayout.post(new Runnable() {

            @Override
            public void run() {
                retryLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideRetryLayout() {

        retryLayout.post(new Runnable() {

            @Override
            public void run() {
                retryLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void setRetryBottomMargin(final int margin) {
        retryLayout.post(new Runnable() {

            @Override
            public void run() {
                // The cast requires the retry layout's parent to be a RelativeLayout; with any
                // other parent it throws ClassCastException.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) retryLayout.getLayoutParams();
                params.bottomMargin = margin;
                retryLayout.setLayoutParams(params);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back on this screen ends the whole process through exitApp, instead of only finishing
        // the activity.
        MyApplication myApp = (MyApplication) getApplication();
        myApp.exitApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent pushIntent = getIntent();
        // Push extras go to MainHelper before any permission handling; getExtras may return null
        // when the intent carries no extras.
        if (pushIntent != null) {
            MainHelper.handlePushBundle(pushIntent.getExtras());
        }

        int requestCount = AppStateHelper.getPrefAll().getInt(permissionCountKey, 0);
        // Before Android 13 there is no runtime notification permission, so the UI starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!PermissionHelper.isPermissionGranted(this, PermissionHelper.notificationPermission)) {
                // Worked example: a stored count of 3 shows the dialog and saves 4; on the next
                // launch, a count of 4 skips the dialog and starts the UI. Accepting the dialog
                // requests the permission, and declining it starts the UI.
                if (shouldShowRequestPermissionRationale(PermissionHelper.notificationPermission)) {
                    if (requestCount < 4) {
                        AppStateHelper.getPrefAll().edit().putInt(permissionCountKey, requestCount + 1).apply();
                        PermissionHelper.showPermissionDialog(this, AppBridge.getFormattedString(R.string.permission_notification_msg), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[]{PermissionHelper.notificationPermission}, 1);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                initMainUi();
                            }
                        });
                    } else {
                        initMainUi();
                    }
                } else {
                    // No rationale is due, so the permission is requested directly; the answer
                    // reaches onRequestPermissionsResult with request code 1.
                    requestPermissions(new String[]{PermissionHelper.notificationPermission}, 1);
                }
            } else {
                initMainUi();
            }
        } else {
            initMainUi();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 99999, the app check is launched again whatever the grant results are.
        if (requestCode == 99999) {
            for (int res : grantResults) {
                if (res != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
            }
            MainHelper.checkAppAndLaunch(this, BlankActivity.class);
        }
        // Code 1 is the notification request made from onCreate; the UI starts whether or not the
        // permission was granted.
        if (requestCode == 1) {
            initMainUi();
        }
    }
}
