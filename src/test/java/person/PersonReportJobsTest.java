package person;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.external.utils.MainHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.login.LoggedInStart;

/** Personal report (menu 150). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class PersonReportJobsTest {

    @After
    public void logOut() {
        app.login.LoggedInStart.asGuest();
    }

    /** After login, the report entry of menu 150 gets an SSO token from the trade server and opens the report page for this session, which names the client. */
    @Test
    public void reportMenuOpensTheSessionsReport() throws Exception {
        MainActivity main = LoggedInStart.startAndLogin("demo2", "Passw0rd2");
        ModuleManager.changeMainMenuByChild(ModuleManager.PERSON, 1);
        String[] url = new String[1];
        boolean loaded = LoggedInStart.waitFor(() -> {
            PersonReportFragment f = LoggedInStart.find(main.getSupportFragmentManager(), PersonReportFragment.class);
            WebView w = f == null || f.getView() == null ? null : LoggedInStart.view(f.getView(), WebView.class, null);
            url[0] = w == null ? null : shadowOf(w).getLastLoadedUrl();
            return url[0] != null;
        });
        assertTrue("no report page loaded", loaded);
        assertTrue(url[0], url[0].startsWith("https://trade.example/oftp/personReport?lang="));
        assertTrue(url[0], url[0].endsWith("sessionId=" + MainHelper.getSessionId()) && MainHelper.getSessionId().length() > 0);
        assertTrue(LoggedInStart.webPage(url[0]).contains("<h1>Personal report</h1><p>Lee Siu Ming (C1000002)</p>"));
    }
}
