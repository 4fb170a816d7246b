package com.talrotia.library.external;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.login.LoggedInStart;

/** The index bar at the top of the market screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class IndexBarJobsTest {

    /** A guest's news page (menu 70) bar shows HSI, CEI and 000001 from the quote server, with no "connection lost". */
    @Test
    public void guestBarShowsIndexesFromServer() throws Exception {
        LoggedInStart.asGuest();
        MainActivity main = AppStart.toMain();
        ViewGroup bar = (ViewGroup) LoggedInStart.openMenu(ModuleManager.NEWS, GuestIndexBar.class).getView();
        String expected = "恒生指數\n20,118.63 +133.21 (+0.67%)|國企指數\n7,188.02 -16.09 (-0.22%)|上證指數\n3,391.88 +19.74 (+0.59%)";
        assertTrue("bar reads no indexes", LoggedInStart.waitFor(() -> expected.equals(((TextView) bar.getChildAt(0)).getText()
                + "|" + ((TextView) bar.getChildAt(1)).getText() + "|" + ((TextView) bar.getChildAt(2)).getText())));
        assertFalse(ShadowToast.showedToast(main.getString(R.string.connection_lost)));
    }
}
