package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.TestMyApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A trade job from the start, in a JVM of its own (one login a test class; see TradeTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TradeDisclaimerShownAfterLoginTest {

    @Rule
    public final TestRule trade = TradeLogin.freshServerNoLogin();

    /** After login the disclaimer is downloaded in the user's language and closed by its confirm button. */
    @Test
    public void disclaimerShownAfterLogin() throws Exception {
        TradeLogin.startAndLogin("demo2", "Passw0rd2");
        Dialog[] dialog = new Dialog[1];
        assertTrue(TradeLogin.waitFor(() -> {
            dialog[0] = ShadowDialog.getLatestDialog();
            if (!(dialog[0] instanceof DisclaimerDialog)) {
                return false;
            }
            TextView text = dialog[0].findViewById(R.id.disclaimer_download);
            return text.getText().toString().startsWith("Trading disclaimer, version");
        }));
        TextView confirm = dialog[0].findViewById(R.id.disclaimer1_confirm);
        assertEquals(dialog[0].getContext().getString(R.string.confirm), confirm.getText().toString());
        confirm.performClick();
        assertFalse(dialog[0].isShowing());
    }
}
