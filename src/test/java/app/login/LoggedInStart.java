package app.login;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.tfa.TFARegistration;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import app.account.AppConfig;
import app.account.LoginScreen;

/** Shared steps of the job tests: wait on the main looper, find a shown fragment, log in through the login dialog. */
public final class LoggedInStart {

    private LoggedInStart() {
    }

    /** Runs the main looper (and the server threads' answers) until the condition holds or 15 s pass. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return waitFor(condition, 15000);
    }

    /** Runs the main looper (and the server threads' answers) until the condition holds or the time-out passes. */
    public static boolean waitFor(BooleanSupplier condition, long timeout) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeout;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** The first added fragment of the type, searching child fragment managers too. */
    public static <T> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T c = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (c != null) return c;
        }
        return null;
    }

    /** Taps the menu until a page of the type, with its view, is in the activity on screen; that page. */
    public static <T extends Fragment> T openMenu(int menuId, Class<T> type) throws InterruptedException {
        Fragment[] page = new Fragment[1];
        org.junit.Assert.assertTrue("menu " + menuId + " shows no " + type.getSimpleName(), waitFor(() -> {
            androidx.fragment.app.FragmentActivity shown = app.ui.AppBridge.getCurrentActivity();
            page[0] = shown == null ? null : find(shown.getSupportFragmentManager(), type);
            if (page[0] == null) com.talrotia.library.android.mq.ModuleManager.changeMainMenu(menuId);
            return page[0] != null && page[0].getView() != null;
        }));
        return type.cast(page[0]);
    }

    /** The first view of the type in a view tree showing text (any text where null), or null. */
    public static <T extends android.view.View> T view(android.view.View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((android.widget.TextView) v).getText().toString()))) return type.cast(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T c = view(((android.view.ViewGroup) v).getChildAt(i), type, text);
                if (c != null) return c;
            }
        }
        return null;
    }

    /** Waits for the two-factor registration screen that demo1's login without a registered device starts for a result. */
    public static org.robolectric.shadows.ShadowActivity.IntentForResult awaitRegistration(MainActivity main) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult[] asked = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        org.junit.Assert.assertTrue("no registration screen", waitFor(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
            if (r != null && r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(TFARegistration.class.getName())) asked[0] = r;
            return asked[0] != null;
        }));
        return asked[0];
    }

    /** On the registration screen the intent starts, types the activation code the server sent demo1, taps register; the finished screen. */
    public static TFARegistration register(Intent intent) throws Exception {
        TFARegistration reg = Robolectric.buildActivity(TFARegistration.class, intent).setup().get();
        String[] sms = new String[1];
        org.junit.Assert.assertTrue("no activation code sent", waitFor(() -> {
            for (stubs.server.LoginServer.Session s : stubs.server.LoginServer.sessions.values()) {
                if (s.account.userId.equals("demo1") && s.activationCode != null) sms[0] = s.activationCode;
            }
            return sms[0] != null;
        }));
        android.view.View root = reg.getWindow().getDecorView();
        view(root, EditText.class, null).setText(sms[0]);
        view(root, Button.class, reg.getString(R.string.tfa_auth_dialog_register)).performClick();
        org.junit.Assert.assertTrue("registration did not finish", waitFor(reg::isFinishing));
        return reg;
    }

    /**
     * Menu 10 (the quote page, tapped again while a restarted main activity's first pages may still be opening
     * the home), then search, the code's keys and OK on its code keypad, as a user types a code.
     */
    public static app.quote.QuoteFragment typeOnQuotePage(String code) throws Exception {
        org.junit.Assert.assertTrue("no quote page", waitFor(() -> {
            Fragment shown = com.talrotia.library.android.mq.ModuleManager.getFragment(10);
            if (!(shown instanceof app.quote.QuoteFragment) || shown.getView() == null) com.talrotia.library.android.mq.ModuleManager.changeMainMenu(10);
            return shown instanceof app.quote.QuoteFragment && shown.getView() != null;
        }));
        AppStart.idleFor(1000);
        app.quote.QuoteFragment quote = (app.quote.QuoteFragment) com.talrotia.library.android.mq.ModuleManager.getFragment(10);
        quote.getView().findViewById(app.res.IdRes.search).performClick();
        AppStart.idleFor(200);
        for (String key : (String.join(" ", code.split("")) + " OK").split(" ")) {
            org.junit.Assert.assertTrue(key, AppStart.press((android.view.ViewGroup) quote.keyboard.getContentView(), key));
        }
        return quote;
    }

    /** The home grid's cell showing title: scrolled into view and laid out as the screen would. */
    public static android.view.View gridItem(androidx.recyclerview.widget.RecyclerView grid, String title) {
        for (int pos = 0; pos < grid.getAdapter().getItemCount(); pos++) {
            grid.scrollToPosition(pos);
            grid.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(pos);
            android.widget.TextView t = holder == null ? null : holder.itemView.findViewById(R.id.menu_title);
            if (t != null && title.equals(t.getText().toString())) return holder.itemView;
        }
        return null;
    }

    /**
     * What the server answers to a page the app loads in a web view (a web view loads nothing under Robolectric):
     * the page's text, or "HTTP" and the status where it is refused.
     */
    public static String webPage(String url) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        if (c.getResponseCode() != 200) return "HTTP " + c.getResponseCode();
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /**
     * Forgets a login an earlier test in this JVM made: the login flag is static and AppStart does not
     * clear it. Login tests call it after their test, and tests that begin as a guest before their start.
     */
    public static void asGuest() {
        com.talrotia.library.android.util.AppStateHelper.isLogin = false;
    }

    /**
     * demo2 given the quote module (11093 US streaming, 7093 HK streaming) on the quote server before logging in,
     * then started and logged in.
     */
    public static MainActivity startAndLoginWithQuoteRight(String module) throws Exception {
        stubs.server.QuoteServer.rights.getJSONObject("demo2").put(module, new org.json.JSONArray());
        return startAndLogin("demo2", "Passw0rd2");
    }

    /** Starts the app, fills the login dialog with the user's id and password, taps login and returns the logged-in main activity. */
    public static MainActivity startAndLogin(String user, String password) throws Exception {
        return awaitLoggedIn(startAndTapLogin(user, password));
    }

    /** Starts the app, fills the login dialog with the user's id and password and taps login; returns the (guest) main activity. */
    public static MainActivity startAndTapLogin(String user, String password) throws Exception {
        // The trade socket pins the broker's certificate unless debugMode is on; the local server's is not pinned.
        AppConfig.debugMode = true;
        asGuest();
        return tapLogin(AppStart.toMain(), user, password);
    }

    /** Opens the login dialog on the started main activity, fills the user's id and password and taps login. */
    public static MainActivity tapLogin(MainActivity main, String user, String password) {
        LoginScreen.show(main);
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View root = LoginScreen.loginDialog.findViewById(R.id.login).getRootView();
        ((EditText) root.findViewById(R.id.username)).setText(user);
        ((EditText) root.findViewById(R.id.password)).setText(password);
        ((Button) root.findViewById(R.id.login)).performClick();
        return main;
    }

    /** Waits for a login that went through: it restarts the main activity with loginState=true, as Android would start it. */
    public static MainActivity awaitLoggedIn(MainActivity main) throws Exception {
        return awaitLoggedInController(main).get();
    }

    /** As awaitLoggedIn, with the controller of the restarted main activity (for tests that move it through its lifecycle). */
    public static org.robolectric.android.controller.ActivityController<MainActivity> awaitLoggedInController(MainActivity main) throws Exception {
        Intent[] next = new Intent[1];
        java.util.List<Intent> seen = new java.util.ArrayList<>();
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(main).getNextStartedActivity()) != null) {
                seen.add(i);
                if (i.getBooleanExtra("loginState", false)) next[0] = i;
            }
            return next[0] != null;
        });
        if (next[0] == null) {
            throw new AssertionError("login did not restart the main activity logged in; started: " + seen
                    + " current " + app.ui.AppBridge.getCurrentActivity() + " main " + main);
        }
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
    }
}
