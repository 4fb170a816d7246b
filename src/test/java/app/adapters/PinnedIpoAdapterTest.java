package app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The IPO calendar and news lists open the tapped item by its row id, which must be the item's
 * index in the list of all items, whatever section it sits in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PinnedIpoAdapterTest {

    @Test
    public void rowIdIsTheIndexInAllItems() {
        Map a1 = new HashMap();
        Map b1 = new HashMap();
        Map b2 = new HashMap();
        List all = new ArrayList(Arrays.asList(a1, b1, b2));
        Map bySection = new HashMap();
        bySection.put("A", new ArrayList(Arrays.asList(a1)));
        bySection.put("B", new ArrayList(Arrays.asList(b1, b2)));
        PinnedIpoAdapter adapter = new PinnedIpoAdapter();
        adapter.setData(new ArrayList(Arrays.asList("A", "B")), bySection, all);

        // Two headers and three rows.
        assertEquals(5, adapter.getCount());
        assertTrue(adapter.isSectionHeader(2));
        assertEquals(2L, adapter.getItemId(1, 1));
        assertTrue(adapter.dataList == all && adapter.newsList == all);
    }

    @Test
    public void unsectionedListsShowAllItemsUnderOneHeader() {
        List all = new ArrayList(Arrays.asList(new HashMap(), new HashMap()));
        PinnedIpoAdapter adapter = new PinnedIpoAdapter();
        adapter.setSectioned(false);
        adapter.setData(new ArrayList(), new HashMap(), all);
        assertEquals(1, adapter.getSectionCount());
        assertEquals(2, adapter.getCountForSection(0));
    }
}
