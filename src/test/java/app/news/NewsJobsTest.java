package app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.adapters.PinnedIpoAdapter;
import app.login.LoggedInStart;
import app.res.IdRes;

/** P5 news (menu 70). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class NewsJobsTest {

    /** J64: in menu 70 the rumours tab lists the server's rumour headlines, newest first (no real-time news among them). */
    @Test
    public void rumourTabListsRumoursNewestFirst() throws Exception {
        MainActivity main = AppStart.toMain();
        ModuleManager.changeMainMenu(ModuleManager.NEWS);
        assertTrue(LoggedInStart.waitFor(() -> {
            NewsPagerFragment f = LoggedInStart.find(main.getSupportFragmentManager(), NewsPagerFragment.class);
            return f != null && f.getView() != null;
        }));
        NewsPagerFragment pager = LoggedInStart.find(main.getSupportFragmentManager(), NewsPagerFragment.class);
        ViewPager tabs = pager.getView().findViewById(IdRes.news_view_pager);
        tabs.setCurrentItem(1);
        List<String> headlines = new ArrayList<>();
        assertTrue("no rumours", LoggedInStart.waitFor(() -> {
            RumourListFragment r = LoggedInStart.find(pager.getChildFragmentManager(), RumourListFragment.class);
            if (r == null || r.getView() == null) return false;
            android.widget.ListView list = r.getView().findViewById(IdRes.pinned_list_view);
            if (!(list.getAdapter() instanceof PinnedIpoAdapter)) return false;
            headlines.clear();
            for (Object o : ((PinnedIpoAdapter) list.getAdapter()).itemList) {
                Map item = (Map) o;
                if (item.get("newsId") != null) headlines.add(String.valueOf(item.get("headline")));
            }
            return !headlines.isEmpty();
        }));
        assertEquals(3, headlines.size());
        assertEquals("市場傳聞：科網股將獲納入指數", headlines.get(0));
        assertEquals("傳地產商洽購商場", headlines.get(2));
    }
}
