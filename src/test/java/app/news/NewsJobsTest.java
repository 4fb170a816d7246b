package app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.pinnedheader.SectionedBaseAdapter;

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

/** News (menu 70). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class NewsJobsTest {

    /** Guest start, menu 70, then its rumours tab: the news pager. */
    private static NewsPagerFragment openRumourTab() throws Exception {
        app.login.LoggedInStart.asGuest();
        MainActivity main = AppStart.toMain();
        ModuleManager.changeMainMenu(ModuleManager.NEWS);
        assertTrue(LoggedInStart.waitFor(() -> {
            NewsPagerFragment f = LoggedInStart.find(main.getSupportFragmentManager(), NewsPagerFragment.class);
            return f != null && f.getView() != null;
        }));
        NewsPagerFragment pager = LoggedInStart.find(main.getSupportFragmentManager(), NewsPagerFragment.class);
        ((ViewPager) pager.getView().findViewById(IdRes.news_view_pager)).setCurrentItem(1);
        return pager;
    }

    /** Taps the rumour with this news id once the rumours tab lists it. */
    private static void tapRumour(NewsPagerFragment pager, String newsId) throws Exception {
        android.widget.ListView[] list = new android.widget.ListView[1];
        int[] raw = new int[1];
        assertTrue("no rumours", LoggedInStart.waitFor(() -> {
            RumourListFragment r = LoggedInStart.find(pager.getChildFragmentManager(), RumourListFragment.class);
            if (r == null || r.getView() == null) return false;
            list[0] = r.getView().findViewById(IdRes.pinned_list_view);
            if (!(list[0].getAdapter() instanceof PinnedIpoAdapter)) return false;
            PinnedIpoAdapter a = (PinnedIpoAdapter) list[0].getAdapter();
            for (int p = 0; p < a.getCount(); p++) {
                Object item = a.getItem(p);
                if (item instanceof Map && newsId.equals(((Map) item).get("newsid"))) {
                    raw[0] = p;
                    return true;
                }
            }
            return false;
        }));
        list[0].performItemClick(null, raw[0], list[0].getAdapter().getItemId(raw[0]));
    }

    /** The given field of each news row (an item that has it) a sectioned news list holds, section by section. */
    static List<String> rows(android.widget.ListView list, String key) {
        List<String> out = new ArrayList<>();
        if (list == null || !(list.getAdapter() instanceof SectionedBaseAdapter)) return out;
        SectionedBaseAdapter a = (SectionedBaseAdapter) list.getAdapter();
        for (int s = 0; s < a.getSectionCount(); s++) {
            for (int p = 0; p < a.getCountForSection(s); p++) {
                Object item = a.getItem(s, p);
                if (item instanceof Map && ((Map) item).get(key) != null) out.add(String.valueOf(((Map) item).get(key)));
            }
        }
        return out;
    }

    /**
     * In menu 70 the rumours tab lists the server's rumour headlines, newest first (no real-time news among
     * them), the latest-news tab the latest news and the topics tab the topics, each newest first.
     */
    @Test
    public void newsTabsListRumoursLatestNewsAndTopics() throws Exception {
        NewsPagerFragment pager = openRumourTab();
        List<String> headlines = new ArrayList<>();
        assertTrue("no rumours", LoggedInStart.waitFor(() -> {
            RumourListFragment r = LoggedInStart.find(pager.getChildFragmentManager(), RumourListFragment.class);
            if (r == null || r.getView() == null) return false;
            android.widget.ListView list = r.getView().findViewById(IdRes.pinned_list_view);
            if (!(list.getAdapter() instanceof PinnedIpoAdapter)) return false;
            headlines.clear();
            for (Object o : ((PinnedIpoAdapter) list.getAdapter()).itemList) {
                Map item = (Map) o;
                if (item.get("newsid") != null) headlines.add(String.valueOf(item.get("headline")));
            }
            return !headlines.isEmpty();
        }));
        assertEquals(3, headlines.size());
        assertEquals("市場傳聞：科網股將獲納入指數", headlines.get(0));
        assertEquals("傳地產商洽購商場", headlines.get(2));

        ViewPager tabs = pager.getView().findViewById(IdRes.news_view_pager);
        tabs.setCurrentItem(0);
        List<String> latest = new ArrayList<>();
        assertTrue("no latest news", LoggedInStart.waitFor(() -> {
            NewsAllFragment f = LoggedInStart.find(pager.getChildFragmentManager(), NewsAllFragment.class);
            latest.clear();
            if (f != null && f.getView() != null) latest.addAll(rows(f.getView().findViewById(IdRes.newsListViewId), "headline"));
            return !latest.isEmpty();
        }));
        assertEquals(java.util.Arrays.asList("港股半日成交額增至六百億", "恒指早段升百點", "恒指收市跌五十點"), latest);
        // The list page (news_list_container, which holds the pager) lies inside the window with a height.
        android.view.View box = pager.getView().findViewById(IdRes.news_list_container);
        int[] at = new int[2];
        box.getLocationInWindow(at);
        assertTrue("news list outside the window or without height", box.getHeight() > 0 && at[1] >= 0
                && at[1] + box.getHeight() <= box.getRootView().getHeight() && tabs.getParent() == box);
        tabs.setCurrentItem(2);
        List<String> topics = new ArrayList<>();
        assertTrue("no topics", LoggedInStart.waitFor(() -> {
            NewsTopicFragment f = LoggedInStart.find(pager.getChildFragmentManager(), NewsTopicFragment.class);
            topics.clear();
            if (f != null && f.getView() != null) topics.addAll(rows(f.getView().findViewById(IdRes.listViewId), "hl"));
            return !topics.isEmpty();
        }));
        assertEquals(java.util.Arrays.asList("專題：年終投資展望", "專題：新股市場回顧"), topics);
    }

    public static boolean shows(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The colour a placeholder icon is filled with (a colour or a shape drawable). */
    private static int fill(android.graphics.drawable.Drawable d) {
        assertNotNull("the bookmark icon has no picture", d);
        return d instanceof android.graphics.drawable.ColorDrawable ? ((android.graphics.drawable.ColorDrawable) d).getColor()
                : ((android.graphics.drawable.GradientDrawable) d).getColor().getDefaultColor();
    }

    /**
     * Tapping a rumour opens the article page, which fetches and shows that article's text; a column's
     * rumour (topic 《傳聞共賞》) is shared with the address its column's entry in the authors register gives.
     */
    @Test
    public void tappingARumourShowsItsArticle() throws Exception {
        NewsPagerFragment pager = openRumourTab();
        tapRumour(pager, "N2001");
        assertTrue("article text not shown", LoggedInStart.waitFor(() -> {
            NewsArticleFragment article = pager.articleFragment;
            return article.isVisible() && article.getView() != null
                    && shows(article.getView(), "Market talk says a tech stock will join the index.");
        }));

        pager.getView().findViewById(IdRes.news_back_button).performClick();
        tapRumour(pager, "N2002");
        assertTrue("column article not shown", LoggedInStart.waitFor(() -> pager.articleFragment.isVisible()
                && pager.articleFragment.getView() != null
                && shows(pager.articleFragment.getView(), "A local bank is said to plan a higher dividend.")));
        pager.getView().findViewById(IdRes.news_sort_icon).performClick();
        android.content.Intent chooser = org.robolectric.Shadows.shadowOf(com.talrotia.library.android.util.AppStateHelper.hostActivity)
                .getNextStartedActivity();
        assertTrue("nothing shared", chooser != null);
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("傳本地銀行擬增派息\nhttps://mcontent.example/news/detail?newsId=N2002&lang=tc",
                send.getStringExtra(android.content.Intent.EXTRA_TEXT));
    }
    /** The headlines the bookmark tab lists, once it lists exactly n. */
    private static List<String> bookmarked(NewsPagerFragment pager, int n) throws Exception {
        List<String> headlines = new ArrayList<>();
        assertTrue("bookmark tab does not list " + n, LoggedInStart.waitFor(() -> {
            NewsFragment b = LoggedInStart.find(pager.getChildFragmentManager(), NewsFragment.class);
            if (b == null || b.adapter == null) return false;
            headlines.clear();
            for (int p = 0; p < b.adapter.getCount(); p++) {
                Object item = b.adapter.getItem(p);
                if (item instanceof Map && ((Map) item).get("newsid") != null) headlines.add(String.valueOf(((Map) item).get("headline")));
            }
            return headlines.size() == n;
        }));
        return headlines;
    }

    /**
     * Bookmarking rumours from their article (the article bar's bookmark icon) lists them in the
     * bookmark tab, a plain one fetched by news id and a column's one by refid and language; taking the
     * column article's bookmark off from the bookmark tab leaves the other alone.
     */
    @Test
    public void bookmarkedArticleIsListedInBookmarkTab() throws Exception {
        NewsPagerFragment pager = openRumourTab();
        ViewPager tabs = pager.getView().findViewById(IdRes.news_view_pager);
        android.view.View bookmark = pager.getView().findViewById(IdRes.news_popup_icon);
        for (String id : new String[]{"N2001", "N2002"}) {
            tapRumour(pager, id);
            assertTrue(LoggedInStart.waitFor(() -> pager.articleFragment.isVisible()));
            int unsaved = fill(bookmark.getBackground());
            bookmark.performClick();
            assertNotEquals("the bookmark icon looks the same saved and unsaved", unsaved, fill(bookmark.getBackground()));
            pager.getView().findViewById(IdRes.news_back_button).performClick();
        }
        tabs.setCurrentItem(3);
        assertEquals(java.util.Arrays.asList("傳本地銀行擬增派息", "市場傳聞：科網股將獲納入指數"), bookmarked(pager, 2));

        // Open N2002 (listed first) from the bookmark tab, take its bookmark off, and go back.
        android.widget.ListView list = LoggedInStart.find(pager.getChildFragmentManager(), NewsFragment.class).getView()
                .findViewById(IdRes.newsList);
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        assertTrue(LoggedInStart.waitFor(() -> pager.articleFragment.isVisible()));
        bookmark.performClick();
        pager.getView().findViewById(IdRes.news_back_button).performClick();
        assertEquals(java.util.Arrays.asList("市場傳聞：科網股將獲納入指數"), bookmarked(pager, 1));
    }

    /**
     * A bookmark whose key ends a stored one ("2_TC|" in "12_TC|") is saved beside it, and taking it
     * off again leaves the longer one whole.
     */
    @Test
    public void bookmarkInsideAStoredKeyIsItsOwn() throws Exception {
        NewsPagerFragment pager = openRumourTab();
        android.widget.ImageView icon = new android.widget.ImageView(pager.getContext());
        NewsHelper.toggleBookmark(icon, "12_TC|");
        NewsHelper.toggleBookmark(icon, "2_TC|");
        assertEquals("2_TC|12_TC|", NewsHelper.getBookmarks());
        NewsHelper.toggleBookmark(icon, "2_TC|");
        assertEquals("12_TC|", NewsHelper.getBookmarks());
    }
}
