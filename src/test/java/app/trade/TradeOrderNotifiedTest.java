package app.trade;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.talrotia.android.iq.TestMyApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** From the start: an order's status change pushed over the trade socket becomes a notification. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TradeOrderNotifiedTest {

    @Rule
    public final TestRule trade = TradeLogin.freshServerNoLogin();

    /**
     * The queued order fills when the price reaches its limit: the order's change (TradeStorage) and the
     * server's fill alert (TradeConnection's AlertNotifier) are both posted on the TradeUpdate channel.
     */
    @Test
    public void fillIsNotified() throws Exception {
        TradeLogin.openHub(1);
        TradeLogin.buyAndFill700();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // up to 30 s: under a full suite's load the fill and its alert take longer than the usual 15
        assertTrue(TradeLogin.waitFor(() -> posted(manager, "700") && posted(manager, "[FF]"), 30000));
        assertTrue(posted(manager, "Alert: ") && posted(manager, "100, 700 B HKD380.0 100"));
    }

    private static boolean posted(NotificationManager manager, String text) {
        return shadowOf(manager).getAllNotifications().stream()
                .anyMatch(n -> n.getChannelId().endsWith(".TradeUpdate")
                        && String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text));
    }
}
