/*
 * Parses a message into queue rows: '#' separates records, and each record's three '|' fields are
 * a combined price text, a side letter and an index. Each usable record fills the bid or ask side
 * of a QueueEntry keyed by its index, inside a ChangeCalculator kept per code in the QuoteStore.
 * After all records, refresh runs and the calculator's getData result is returned.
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

public class OrderQueueParser extends FieldParser {
    private static OrderQueueParser instance;

    private OrderQueueParser() {
    }

    public static OrderQueueParser getInstance() {
        if (instance == null)
            instance = new OrderQueueParser();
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
            af = new ChangeCalculator();
            af.setSorter(new QueueSorter());
            QuoteStore.getInstance(storeKey).getDataMap().put(code, af);
        }

        String[] dataEntities = text.split("#");
        Map<Integer, QueueEntry> merged = new HashMap<Integer, QueueEntry>();
        for(int i=0;i<dataEntities.length;i++){
            String data = dataEntities[i];
            String[] items = data.split("\\|");
            // Records without exactly three fields are skipped, and a blank or non-numeric index
            // is either skipped or throws NumberFormatException.
            if(items.length!=3)
                continue;
            String priceQueueIndexField = items[2];
            if(priceQueueIndexField==null||priceQueueIndexField.trim().equals(""))
                continue;
            // Records with the same index in one message share one entry.
            QueueEntry d = merged.get(Integer.parseInt(items[2]));
            if (d == null) {
                d = new QueueEntry();
                merged.put(Integer.parseInt(items[2]), d);
            }
            String p = "";
            String m = "";
            String priceField = items[0];
            if (priceField != null && !priceField.trim().equals("")) {
                // The last three characters go to the suffix and the rest to the price; for
                // example, "12345" gives price "12" and suffix "345". Non-blank text shorter than
                // three characters throws StringIndexOutOfBoundsException.
                p = priceField.substring(0, priceField.length() - 3);
                m = priceField.substring(priceField.length() - 3);
            }
            String queueType = items[1].trim();
            // Blank price text stores empty strings on the chosen side.
            if (queueType.equals("B")) {//bid queue
                d.setBidSuffix(m);
                d.setBidPrice(p);
            } else if (queueType.equals("A")) {
                d.setAskSuffix(m);
                d.setAskPrice(p);
            }
            // A repeated index from an earlier message is replaced.
            Integer priceQueueIndex = Integer.parseInt(items[2]);
            d.setIndex(priceQueueIndex);
            af.getEntries().put(priceQueueIndex, d);
        }
        af.refresh();
        return af.getData();
    }
}
