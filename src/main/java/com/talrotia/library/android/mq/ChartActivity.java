/*
 * Hosts a full-screen chart. onCreate registers the activity as AppStateHelper's host, picks
 * portrait or sensor landscape from SettingHelper.chartMode, pads content by the system bar
 * insets, wires LiveDataBus observers for a status banner and a refresh tip, and places a
 * FullChartFragment built from the intent extras. Each later orientation change replaces that
 * fragment using the static extras bundle. An OrientationHandler, enabled in onResume and disabled
 * in onPause, finishes or rotates the activity from sensor angles, and the back key goes through
 * exitChart; both read and write static AppStateHelper flags.
 */
package com.talrotia.library.android.mq;

import app.chart.fullscreen.FullChartFragment;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;
import app.ui.AppBridge;
import app.ui.LocaleContextWrapper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.AuthenticationUtils;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;

import keys.HashUtil;

import dialog.DialogHolder;

public class ChartActivity extends FragmentActivity {
    /**
     * This bundle is static, so one bundle is shared by every instance. It is the argument bundle
     * used when the chart fragment is rebuilt after an orientation change.
     */
    public static Bundle extras = new Bundle();
    public LinearLayout tipLayout;
    OrientationHandler orientationListener;
    private View rootView;
    private TransTextView tipText;
    /**
     * Holds the last status value taken from the status key, or -1 before any arrives. The tip
     * observer also reads it to keep the tip hidden while status 2 is in effect.
     */
    private int currentState = -1;

    /**
     * Starts at Integer.MIN_VALUE so the first configuration change always counts as an
     * orientation change.
     */
    private int lastOrientation = Integer.MIN_VALUE;

    /**
     * rootView is looked up before the login check, so it is set even when no observer is added.
     * When logged in, status 2 shows the warning text, 1 shows the notice text and 0 hides the
     * banner; other integers are only recorded in currentState.
     */
    private void observeModeChanges() {
        // Add an observer for the status LiveData
        rootView = findViewById(IdRes.statusLayout);
        if (!AppStateHelper.isLogin)
            return;
        TransTextView statusText = rootView.findViewById(IdRes.messageText);

        LiveDataBus.getInstance().with(HashUtil.statusKey).observe(this, state -> {
            if (state == null || !(state instanceof Integer))
                return;
            int change = (int) state;
            // A repeated value is ignored, so the banner is not reset for the same state.
            if (change == currentState)
                return;
            currentState = change;
            switch (change) {
                case 2:
                    statusText.setText(AppBridge.getFormattedString(StringRes.statusWarning));
                    rootView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    statusText.setText(AppBridge.getFormattedString(StringRes.statusNotice));
                    rootView.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    rootView.setVisibility(View.GONE);
                    break;
            }
        });
        // Writes the status key's current value back to it so that value is dispatched to
        // observers again.
        LiveDataBus.getInstance().with(HashUtil.statusKey).setValue(LiveDataBus.getInstance().with(HashUtil.statusKey).getValue());
    }

    private void setupTipView() {
        observeModeChanges();
        tipLayout = findViewById(IdRes.tipLayout);
        tipText = tipLayout.findViewById(IdRes.messageText);

        // Tapping the tip hides it and, when MainHelper's current fragment is a FullChartFragment,
        // calls performRequest on it.
        tipText.setOnClickListener(view -> {
            tipLayout.setVisibility(View.GONE);
            if (MainHelper.getCurrentFragment() != null && MainHelper.getCurrentFragment() instanceof FullChartFragment) {
                ((FullChartFragment) MainHelper.getCurrentFragment()).performRequest();
            }
        });

        LiveDataBus.getInstance().with(HashUtil.tipKey).observe(this, state -> {
            if (tipLayout == null) {
                return;
            }
            // Only Boolean values act. True shows the refresh tip unless it is already visible or
            // status 2 is in effect, and false hides it; null and other types are ignored.
            if (state != null && state instanceof Boolean) {
                if ((boolean) state) {
                    if (tipLayout.getVisibility() != View.VISIBLE && currentState != 2) {
                        tipText.setText(AppBridge.getFormattedString(StringRes.refreshTip));
                        tipLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (tipLayout.getVisibility() != View.GONE) {
                        tipLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Pads the content view by the system bar insets and returns the insets unchanged.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * In chartMode 1 with landscape requested, back returns to portrait instead of closing; in
     * every other case the host activity finishes. Each path sets isCustomLayout true and
     * isLandscape false, which keeps the OrientationHandler from rotating to landscape until a
     * portrait reading clears isCustomLayout.
     */
    public void exitChart() {
        if (SettingHelper.chartMode == 1) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                AppStateHelper.isLandscape = false;
                AppStateHelper.isCustomLayout = true;
                AppStateHelper.hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                AppStateHelper.hostActivity.finish();
                AppStateHelper.isCustomLayout = true;
                AppStateHelper.isLandscape = false;
            }
        } else {
            AppStateHelper.hostActivity.finish();
            AppStateHelper.isCustomLayout = true;
            AppStateHelper.isLandscape = false;
        }
    }

    public void showChartFragment(Bundle bundle) {
        // Hides the refresh tip before a new chart fragment is placed.
        LiveDataBus.getInstance().with(HashUtil.tipKey).postValue(false);
        Fragment fragment = new FullChartFragment();
        fragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace swaps out whatever chart fragment the container holds. commitAllowingStateLoss
        // lets this run from onConfigurationChanged even after state has been saved.
        ft.replace(IdRes.chartContainer, fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale from SettingHelper so this activity's resources
        // resolve in that locale.
        super.attachBaseContext(LocaleContextWrapper.wrapWithLocale(newBase, SettingHelper.getLocale()));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change of orientation rebuilds the chart; other configuration changes leave it
        // alone. The rebuild uses the static extras, not the intent extras used in onCreate.
        if (lastOrientation != newConfig.orientation) {
            lastOrientation = newConfig.orientation;
            showChartFragment(extras);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity as the shared host that exitChart and other code reach through
        // AppStateHelper.hostActivity.
        AppStateHelper.setHostActivity(this);
        if (SettingHelper.chartMode == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(ResIds.activityChart);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), ChartActivity::applyWindowInsets);

        Intent intent = getIntent();
        // The login flag changes only when the intent carries loginState, and isFirstRun is then
        // set to its opposite; for example, loginState false makes isFirstRun true.
        if (intent != null && intent.hasExtra("loginState")) {
            AppStateHelper.isLogin = intent.getBooleanExtra("loginState", false);
            AppStateHelper.isFirstRun = !AppStateHelper.isLogin;
        }

        // Set up the tipLayout
        setupTipView();

        // The listener is created here but only enabled in onResume, so no sensor callbacks arrive
        // before the activity is resumed.
        orientationListener = new OrientationHandler(this, SensorManager.SENSOR_DELAY_NORMAL);
        if (!orientationListener.canDetectOrientation()) {
            CustomToast.makeText(this, "Can't Detect Orientation!", 1L).show();
        }

        // The first chart fragment takes the intent extras as arguments, which are null when the
        // intent has none.
        showChartFragment(getIntent().getExtras());
    }

    @Override
    protected void onDestroy() {
        // AuthenticationUtils dialogs that are still showing are dismissed before the activity is
        // torn down.
        if (AuthenticationUtils.progressDialog != null && AuthenticationUtils.progressDialog.isShowing()) {
            AuthenticationUtils.progressDialog.dismiss();
        }
        if (AuthenticationUtils.errorDialog != null && AuthenticationUtils.errorDialog.isShowing()) {
            AuthenticationUtils.errorDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here; repeats from a held key go to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            exitChart();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the shared host back at this activity on every resume, so code using
        // AppStateHelper.hostActivity acts on it again after another activity has taken that slot.
        AppStateHelper.hostActivity = this;
        // Enable the orientation listener so that it listens to sensor events
        orientationListener.enable();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Turns sensor angles into exits or rotations. Readings are ignored while the orientation is
     * unknown, the data manager is not ready, or a DialogHolder dialog is showing.
     */
    public class OrientationHandler extends OrientationEventListener {

        public OrientationHandler(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            if (!AppStateHelper.getDataManager().isReady()) {
                return;
            }
            if (DialogHolder.dialog != null && DialogHolder.dialog.isShowing())
                return;

            // Angles near 0 or 180 (below 15, above 345, or between 165 and 195) take the first
            // branch, and angles near 90 or 270 (between 75 and 105, or 255 and 285) take the
            // second; isMirrored swaps which set is which. For example, unmirrored, 10 takes the
            // first branch, 90 the second, and 40 matches neither and does nothing.
            if ((!AppStateHelper.isMirrored() &&
                    (orientation < 15 || orientation > 345 || (orientation > 165 && orientation < 195)))

                    || (AppStateHelper.isMirrored() &&
                    ((orientation > 75 && orientation < 105) || (orientation > 255 && orientation < 285)))) {
                // changed from landscape to portrait -> finish the activity
                if (!AppStateHelper.isPendingLogin) {
                    // Without a pending login the activity closes; with one, a landscape layout is
                    // turned back to portrait instead.
                    finish();
                    AppStateHelper.isLandscape = false;
                } else if (AppStateHelper.isLandscape) {
                    AppStateHelper.isLandscape = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                // isCustomLayout ends false here, which re-enables the landscape branch below
                // after exitChart has set it true.
                AppStateHelper.isCustomLayout = true;
                AppStateHelper.isCustomLayout = false;
            } else if ((AppStateHelper.isMirrored() &&
                    (orientation < 15 || orientation > 345 || (orientation > 165 && orientation < 195)))
                    || (!AppStateHelper.isMirrored() &&
                    ((orientation > 75 && orientation < 105) || (orientation > 255 && orientation < 285)))) {

                // changed from portrait to landscape -> rotate to landscape
                if (!AppStateHelper.isPendingLogin) {
                }
                else if (!AppStateHelper.isLandscape && !AppStateHelper.isCustomLayout) {
                    // Rotation to landscape happens only with a pending login, when not already
                    // landscape and isCustomLayout is false; otherwise the reading does nothing.
                    AppStateHelper.isLandscape = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }

            }
        }
    }
}
