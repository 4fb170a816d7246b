package app.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ipo.ChildMenuFragment;
import app.login.LoggedInStart;
import app.res.IdRes;
import app.res.Ids;

/** Message centre (menu 100). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class MessageJobsTest {

    /**
     * Menu 100 lists the server's system, holiday and IPO messages by date (no other types); tapping the IPO
     * message (205) shows its body, and, back in the list, tapping the holiday notice (002) opens the IPO module.
     */
    @Test
    public void messageCentreListsMessagesByDateAndOpensOne() throws Exception {
        app.login.LoggedInStart.asGuest();
        MainActivity main = AppStart.toMain();
        ModuleManager.changeMainMenu(ModuleManager.NOTIFICATION_CENTER);
        NewsListAdapter[] adapter = new NewsListAdapter[1];
        ListView[] list = new ListView[1];
        boolean shown = LoggedInStart.waitFor(() -> {
            MessageFragment f = LoggedInStart.find(main.getSupportFragmentManager(), MessageFragment.class);
            list[0] = f == null || f.getView() == null ? null : f.getView().findViewById(IdRes.list_view);
            adapter[0] = list[0] != null && list[0].getAdapter() instanceof NewsListAdapter ? (NewsListAdapter) list[0].getAdapter() : null;
            return adapter[0] != null && adapter[0].getSectionCount() > 0;
        });
        assertTrue("no messages", shown);
        NotificationCenterFragment center = LoggedInStart.find(main.getSupportFragmentManager(), NotificationCenterFragment.class);
        View pager = center.getView().findViewById(Ids.timeList);
        int[] at = new int[2];
        assertTrue("message lists outside the window", LoggedInStart.waitFor(() -> {
            pager.getLocationInWindow(at);
            return pager.getHeight() > 0 && at[1] >= 0 && at[1] + pager.getHeight() <= main.getWindow().getDecorView().getHeight();
        }));
        NewsListAdapter a = adapter[0];
        assertEquals(2, a.getSectionCount());
        assertEquals(2, a.getCountForSection(0));
        assertEquals(1, a.getCountForSection(1));
        NewsItem holiday = null;
        int raw = -1;
        for (int p = 0; p < a.getCountForSection(0); p++) {
            NewsItem item = (NewsItem) a.getItem(0, p);
            if ("002".equals(item.getMessageType())) {
                holiday = item;
                raw = 1 + p;
            }
        }
        assertTrue(holiday != null && holiday.getHeadline().length() > 0);
        int message = -1;
        for (int p = 0; p < a.getCountForSection(0); p++) {
            if ("205".equals(((NewsItem) a.getItem(0, p)).getMessageType())) message = 1 + p;
        }
        list[0].performItemClick(null, message, 0);
        assertTrue("message body not shown", LoggedInStart.waitFor(() -> center.model != null && center.model.getView() != null
                && app.news.NewsJobsTest.shows(center.model.getView(), "新股 2488 現正接受認購，截止日期為12月18日。")));
        center.backToList();
        list[0].performItemClick(null, raw, 0);
        assertTrue(LoggedInStart.waitFor(() -> {
            ChildMenuFragment ipo = LoggedInStart.find(main.getSupportFragmentManager(), ChildMenuFragment.class);
            return ipo != null && ipo.isVisible();
        }));
    }
}
