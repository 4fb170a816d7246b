package app.stock2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** News lists grouped by topic in the order the server sends them, and the authors cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RelatedNewsParserTest {

    @Test
    public void itemsAreGroupedBySectionInOrderFirstSeen() {
        List keys = new ArrayList();
        Map bySection = new HashMap();
        List all = new ArrayList();
        RelatedNewsParser.parse("{\"news\":[{\"topic\":\"B\",\"headline\":\"b1\"},"
                + "{\"topic\":\"A\",\"headline\":\"a1\"},{\"topic\":\"B\",\"headline\":\"b2\"}]}", keys, bySection, all);
        assertEquals(2, keys.size());
        assertEquals("B", keys.get(0));
        assertEquals(2, ((List) bySection.get("B")).size());
        assertEquals("a1", ((Map) all.get(1)).get("headline"));
    }

    @Test
    public void badJsonGivesNoItems() {
        assertTrue(RelatedNewsParser.parse("<html>").isEmpty());
        assertTrue(RelatedNewsParser.parse((String) null).isEmpty());
    }

    @Test
    public void authorsAreCachedPerLanguageByIdAndType() {
        Map cache = new HashMap();
        RelatedNewsParser.parse(cache, "{\"tc\":[{\"id\":\"1\",\"type\":\"x\"},{\"id\":\"2\",\"type\":\"x\"}]}");
        Map reader = (Map) cache.get("tc");
        assertEquals(2, ((Map) reader.get("all")).size());
        assertEquals(2, ((List) ((Map) reader.get("type")).get("x")).size());
        assertEquals(1, ((List) reader.get("key")).size());
    }
}
