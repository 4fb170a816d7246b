/*
 * Parses a message into order-book rows: '#' separates records and '|' separates each record's
 * fields. Each usable record fills the bid or ask side of a QueueEntry keyed by its index, inside
 * a ChangeCalculator kept per code in the QuoteStore. After all records, refresh runs and the
 * calculator itself is returned.
 */
package app.quote.parser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.parse.FieldParser;
import app.quote2.ChangeCalculator;
import app.quote2.QueueEntry;
import app.quote2.QueueSorter;
import app.model.quote.QuoteStore;

public class OrderBookParser extends FieldParser {
    private static OrderBookParser instance;

    private OrderBookParser(){}

    public static OrderBookParser getInstance(){
        if(instance==null)
            instance=new OrderBookParser();
        return instance;
    }

    @Override
    public Object parseList(List records) {
        return null;
    }

    @Override
    public Object parseValue(String text) {
        ChangeCalculator af = (ChangeCalculator) QuoteStore.getInstance(storeKey).getDataMap().get(code);
        if (af == null) {
            af = new ChangeCalculator(5);
            af.setSorter(new QueueSorter());
            QuoteStore.getInstance(storeKey).getDataMap().put(code, af);
        }
        String[] dataEntities = text.split("#");
        Map<Integer, QueueEntry> merged = new HashMap<Integer, QueueEntry>();
        for(int i=0;i<dataEntities.length;i++){
            String data = dataEntities[i];
            String[] items = data.split("\\|");
            // Records without exactly five fields are skipped. split drops trailing empty fields,
            // so "a|b|B|0|" counts as four.
            if (items.length != 5)
                continue;
            String priceField = items[3];
            if (priceField == null || priceField.trim().equals(""))
                continue;
            // A non-numeric index throws NumberFormatException.
            Integer priceQueueIndex = Integer.parseInt(items[3]);
            QueueEntry d = merged.get(priceQueueIndex);
            if (d == null) {
                d = new QueueEntry();
                merged.put(priceQueueIndex, d);
            }
            // For example, the record "x|12.5|B|0|300" sets entry 0's bid price to "12.5" and its
            // bid count to "300"; items[0] is not read.
            String p = items[1];
            String queueType = items[2].trim();
            String m = items[4];
            // The side letter is trimmed; a letter other than B or A still stores the entry, with
            // only its index set.
            if (queueType.equals("B")) {//bid queue
                d.setBidPrice(p);
                d.setBidCount(m);
            } else if (queueType.equals("A")) {
                d.setAskPrice(p);
                d.setAskCount(m);
            }
            // Records with the same index in one message share one entry, which replaces the
            // entry from an earlier message.
            d.setIndex(priceQueueIndex);
            af.getEntries().put(priceQueueIndex, d);
        }
        af.refresh();
        return af;
    }
}
