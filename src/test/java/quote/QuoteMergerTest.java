package quote;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** An order-book level built from partial updates: a later update changes only what it carries. */
public class QuoteMergerTest {

    @Test
    public void partialUpdateKeepsTheOtherValues() {
        QuoteMerger book = new QuoteMerger();
        IpoStock first = new IpoStock();
        first.price = 10.5;
        first.bidVolume = "2000";
        first.askVolume = "1500";
        book.merge(0, first);

        IpoStock update = new IpoStock();
        update.bidVolume = "2500";
        book.merge(0, update);

        IpoStock level = (IpoStock) book.entries.get(0);
        assertEquals(10.5, level.price, 1e-9);
        assertEquals("2500", level.bidVolume);
        assertEquals("1500", level.askVolume);
    }
}
