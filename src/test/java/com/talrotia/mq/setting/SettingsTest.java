package com.talrotia.mq.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.login.LoggedInStart;
import app.quote.QuoteFragment;
import app.res.IdRes;

/** Settings (menu 99) and the pages its rows open, from the started app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class SettingsTest {

    private MainActivity main;
    private SettingMainFragment settings;

    /** Start, then the settings module as the navigation menu's settings icon opens it. */
    private void openSettings() throws Exception {
        main = AppStart.toMain();
        showSettings();
    }

    /** The settings module as the navigation menu's settings icon opens it. */
    private void showSettings() throws Exception {
        ModuleManager.changeMainMenu(ModuleManager.SETTING);
        AppStart.idleFor(100);
        settings = SettingMainFragment.getInstance();
        assertNotNull(settings);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) == settings);
    }

    private View find(int id) {
        return settings.getView().findViewById(id);
    }

    /** Taps a settings row and returns the page it opened. */
    private Fragment openRow(int rowId) throws Exception {
        find(rowId).performClick();
        AppStart.idleFor(100);
        Fragment page = settings.getChildFragmentManager().findFragmentByTag("CURRENT");
        assertNotNull(page);
        return page;
    }

    /** Start, settings, then the row's page, of the class the row opens. */
    private Fragment openPage(int rowId, Class<? extends Fragment> type) throws Exception {
        openSettings();
        Fragment page = openRow(rowId);
        assertTrue(type.isInstance(page));
        return page;
    }

    /** Taps the choice with this text in a list of text choices. */
    private static void tapChoice(ViewGroup choices, String text) {
        for (int i = 0; i < choices.getChildCount(); i++) {
            TextView choice = (TextView) choices.getChildAt(i);
            if (choice.getText().toString().equals(text)) choice.performClick();
        }
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
    }

    /** Vibration off is saved. */
    @Test
    public void vibrationOffIsSaved() throws Exception {
        openSettings();
        find(R.id.setting_vibration_off).performClick();
        assertFalse(prefs().getBoolean("vibration", true));
        find(R.id.setting_vibration_on).performClick();
        assertTrue(prefs().getBoolean("vibration", false));
    }

    /** English chosen: the language is saved and the settings page is built again. */
    @Test
    public void englishIsSavedAndSettingsRebuilt() throws Exception {
        openSettings();
        SettingMainFragment before = settings;
        find(R.id.setting_lan_en).performClick();
        AppStart.idleFor(200);
        assertTrue(SettingHelper.checkLan(2));
        assertNotEquals(before, SettingMainFragment.getInstance());
        assertEquals(2, prefs().getInt("language", -1));
        assertEquals("en", com.talrotia.library.android.util.AppStateHelper.appContext.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** In English the settings page built again hides the US-language row. */
    @Test
    public void englishHidesUsLanguageRow() throws Exception {
        openSettings();
        find(R.id.setting_lan_en).performClick();
        AppStart.idleFor(200);
        settings = SettingMainFragment.getInstance();
        assertEquals(View.GONE, find(R.id.ly_setting_us_lan).getVisibility());
    }

    /** The access-right page shows the HK quote right. */
    @Test
    public void accessRightsShown() throws Exception {
        Fragment page = openPage(R.id.setting_access_right, SettingAccessRightFM.class);
        TextView hk = page.getView().findViewById(R.id.hk_right);
        assertTrue(hk.getText().length() > 0);
    }

    /** Data usage reset: the counters read zero. */
    @Test
    public void dataUsageResetZeroesCounters() throws Exception {
        Fragment page = openPage(R.id.setting_data_usage_layout, SettingDataUsageFM.class);
        page.getView().findViewById(R.id.reset_usage_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idleFor(300);
        TextView wifiSend = page.getView().findViewById(R.id.wifi_send);
        TextView mobileReceive = page.getView().findViewById(R.id.gprs_receive);
        String zero = app.ui.AppBridge.toDisplayString(0L);
        assertEquals(zero, wifiSend.getText().toString());
        assertEquals(zero, mobileReceive.getText().toString());
    }

    /** One shortcut swapped for another and saved: the bottom menu shows the new one. */
    @Test
    public void shortcutSwapChangesBottomMenu() throws Exception {
        Fragment page = openPage(R.id.setting_shortcut_layout, SettingShortCutFM.class);
        ViewGroup rows = page.getView().findViewById(R.id.setting_shortcut_container);
        List<CheckBox> checked = new ArrayList<>();
        List<CheckBox> unchecked = new ArrayList<>();
        // row 0 (and its divider) is the login shortcut
        for (int i = 2; i < rows.getChildCount(); i += 2) {
            CheckBox cb = (CheckBox) ((ViewGroup) rows.getChildAt(i)).getChildAt(2);
            if (!cb.isClickable()) continue;
            (cb.isChecked() ? checked : unchecked).add(cb);
        }
        ArrayList before = new ArrayList(SettingHelper.getMenuShortcuts());
        checked.get(checked.size() - 1).performClick();
        unchecked.get(0).performClick();
        settings.saveButton.performClick();
        AppStart.idleFor(100);
        ArrayList after = SettingHelper.getMenuShortcuts();
        assertEquals(before.size(), after.size());
        assertNotEquals(before, after);
        assertEquals(after.size(), prefs().getInt("menuIconCount", -1));
        for (Object id : after) {
            assertNotNull("bottom menu button " + id, MenuFragment.mRadiogroup.findViewById((Integer) id));
        }
    }

    /** Saved shortcuts (home first, as the page saves them) are read back at the next start. */
    @Test
    public void savedShortcutsKeptAtNextStart() throws Exception {
        openSettings();
        ArrayList<Integer> saved = new ArrayList<>(SettingHelper.getMenuShortcuts());
        saved.set(saved.size() - 1, 80);
        SettingHelper.changeMenuIcon(saved);
        SettingHelper.init(main);
        assertEquals(saved, SettingHelper.getMenuShortcuts());
    }

    /** Quote update mode "every 3 s" is saved. */
    @Test
    public void updateModeSaved() throws Exception {
        Fragment page = openPage(R.id.setting_update_layout, DataUpdateFragment.class);
        page.getView().findViewById(R.id.auto_update_3s_layout).performClick();
        assertEquals(2, prefs().getInt("updateType", -1));
    }

    /** The quote page's price of 00700, which trades above its previous close on the quote server, once shown. */
    private static TextView risingPrice() throws Exception {
        QuoteFragment quote = LoggedInStart.typeOnQuotePage("700");
        TextView price = quote.quoteFragment.getView().findViewById(IdRes.price);
        LoggedInStart.waitFor(() -> price.getText().length() > 0);
        AppStart.idleFor(300);
        return price;
    }

    /** The other up/down colour is saved, and a rising stock's price takes the other colour (red up with 0). */
    @Test
    public void upDownColourSaved() throws Exception {
        main = AppStart.toMain();
        int before = risingPrice().getCurrentTextColor();
        showSettings();
        Fragment page = openRow(R.id.setting_updown_color_layout);
        assertTrue(page instanceof UpDownColorFragment);
        int other = SettingHelper.upDownColor == 0 ? 1 : 0;
        page.getView().findViewById(other == 1 ? R.id.red_down_layout : R.id.red_up_layout).performClick();
        assertEquals(other, prefs().getInt("upDownColor", -1));
        TypedArray theme = AppStateHelper.hostActivity.obtainStyledAttributes(new int[]{other == 0 ? R.attr.downColor : R.attr.upColor});
        int rise = theme.getColor(0, 0);
        theme.recycle();
        assertNotEquals(before, rise);
        TextView price = risingPrice();
        assertTrue(LoggedInStart.waitFor(() -> price.getCurrentTextColor() == rise, 5000));
    }

    /** Three blocks saved. */
    @Test
    public void blockLayoutSaved() throws Exception {
        Fragment page = openPage(R.id.setting_mygroup_layout, BlockSettingFragment.class);
        int other = SettingHelper.blockType == 3 ? 2 : 3;
        page.getView().findViewById(other == 3 ? R.id.setting_three_layout : R.id.setting_two_layout).performClick();
        assertEquals(other, prefs().getInt("investmentPortfolio", -1));
    }

    /** English voice input saved; the quote page's code keypad's voice key asks for English speech. */
    @Test
    public void voiceInputLanguageSaved() throws Exception {
        Fragment page = openPage(R.id.setting_voice_input_layout, VoiceInputFragment.class);
        page.getView().findViewById(R.id.en_layout).performClick();
        assertEquals(2, prefs().getInt("voiceInput", -1));
        QuoteFragment quote = LoggedInStart.openMenu(10, QuoteFragment.class);
        quote.getView().findViewById(IdRes.search).performClick();
        AppStart.idleFor(200);
        assertTrue(AppStart.press((ViewGroup) quote.keyboard.getContentView(), "\uD83C\uDFA4"));
        Intent speech;
        do {
            speech = shadowOf(AppStateHelper.hostActivity).getNextStartedActivity();
        } while (speech != null && !RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(speech.getAction()));
        assertNotNull("no speech request", speech);
        assertEquals("en-US", speech.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
    }

    /** The market-news push notice turned the other way is saved. */
    @Test
    public void marketNoticeToggleSaved() throws Exception {
        Fragment page = openPage(R.id.setting_notice_layout, NoticeSettingFragment.class);
        boolean before = SettingHelper.mkt_notice;
        page.getView().findViewById(R.id.mkt_layout).performClick();
        AppStart.idleFor(100);
        assertEquals(!before, prefs().getBoolean("mktNotice", before));
        assertEquals(!before, ((CheckBox) page.getView().findViewById(R.id.mkt_btn)).isChecked());
    }

    /** A 10-minute auto-logout timeout is saved. */
    @Test
    public void timeoutSaved() throws Exception {
        Fragment page = openPage(R.id.setting_timeout_layout, SettingTimeoutFM.class);
        ViewGroup choices = (ViewGroup) page.getView();
        int target = SettingHelper.timeout == 10 ? 5 : 10;
        tapChoice(choices, String.valueOf(target));
        assertEquals(target, prefs().getInt("sessionTimeout", -1));
    }

    /** The dark theme chosen is saved, and the main screen comes back in it with the theme page open. */
    @Test
    public void darkThemeSavedAndApplied() throws Exception {
        Fragment page = openPage(R.id.setting_theme_color_layout, SettingThemeColorFM.class);
        ViewGroup choices = (ViewGroup) page.getView();
        tapChoice(choices, "Dark");
        AppStart.idleFor(200);
        assertEquals(SettingHelper.DARK, prefs().getInt("bgColor", -1));
        MainActivity again = (MainActivity) com.talrotia.library.android.util.AppStateHelper.hostActivity;
        assertNotEquals(main, again);
        assertEquals(app.res.MiscResIds.res7f10021d, (int) shadowOf(again).callGetThemeResId());
        Fragment reopened = SettingMainFragment.getInstance().getChildFragmentManager().findFragmentByTag("CURRENT");
        assertTrue(reopened instanceof SettingThemeColorFM);
    }
}
