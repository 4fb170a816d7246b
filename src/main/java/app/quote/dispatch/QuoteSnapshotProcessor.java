/*
 * Converts a message into a container of formatted quotes for its caller, with no shared queue,
 * lock or topic routing. processMessage reads the header and parses field ids from element 1. It
 * then builds one NamedStore per later row through buildQuote, formats it and collects it; rows
 * that throw are printed and skipped. handleMessage does nothing, so output comes only from
 * processMessage.
 */
package app.quote.dispatch;

import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.RefreshContentFragment;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.formatter.FormatterRegistry;
import app.quote2.IpoStock;
import app.quote2.OrderSupportConfig;
import model2.ItemContainer;
import model2.NamedStore;
import processor.HeartbeatBase;

/**
 * Builds quote snapshots from a message and returns them without dispatching.
 */
public class QuoteSnapshotProcessor extends HeartbeatBase {

    /**
     * Left empty, so messages delivered through handleMessage produce no quotes.
     */
    @Override
    public void handleMessage(Vector message) {
    }

    /**
     * Builds a quote from one row; fields missing from the row get an empty value.
     */
    public synchronized NamedStore buildQuote(String itemIndex, Vector itemName, String[] data, boolean delayed) {
        NamedStore qi = new NamedStore(itemIndex);
        Map mConfigMap = qi.getAttributes();
        Map<String, List<String>> localMap = RefreshContentFragment.codeFieldMapping.get(itemIndex);

        OrderSupportConfig mConfig;
        List fIds;

        for (int i = 0; i < itemName.size(); i++) {
            IpoStock f = new IpoStock((String) itemName.get(i));
            // For example, three field ids and a two-field row give the third field an empty
            // value, where QuoteBatchProcessor.buildQuote would throw.
            f.setValue(i < data.length ? data[i] : "");

            f.setDelayed(delayed);

            // Mapped keys accumulate fields in shared configs, and the direct put below then
            // replaces whatever sits under the field's own id, as in QuoteBatchProcessor.
            if (localMap != null && localMap.containsKey(itemName.get(i))) {
                fIds = localMap.get(itemName.get(i));
                if (fIds != null && fIds.size() != 0) {
                    for (int j = 0; j < fIds.size(); j++) {
                        mConfig = (OrderSupportConfig) mConfigMap.get(fIds.get(j));
                        if (mConfig == null) {
                            mConfig = new OrderSupportConfig();
                        }
                        mConfig.addField(f);
                        try {
                            mConfigMap.put((String) fIds.get(j), mConfig);
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.err.println("QuoteProcessor exception");
                        }
                    }
                }
            }
            OrderSupportConfig mConfig2 = new OrderSupportConfig();
            mConfig2.addField(f);
            mConfigMap.put((String) itemName.get(i), mConfig2);
        }

        return qi;
    }

    public ItemContainer processMessage(Vector vector) {
        readHeader(vector);
        ItemContainer snapshotContainer = new ItemContainer();
        // A message with one element or fewer returns an empty container, never null.
        if (vector.size() > 1) {
            String row = "";
            Vector topics = parseFieldIds((String) vector.get(1));
            for (int i = 2; i < vector.size(); i++) {
                row = (String) vector.get(i);
                try {
                    String[] parts = StringUtil.splitFields(row);
                    String code = parts[this.codeIndex];

                    // A non-empty delayTopic marks every field as delayed.
                    NamedStore processedQuote = buildQuote(code, topics, parts, !(this.delayTopic == null || this.delayTopic.equals("")));
                    FormatterRegistry.getInstance().format(code,processedQuote);
                    // Only rows that were built and formatted without throwing are added, in row
                    // order.
                    snapshotContainer.addItem(processedQuote);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return snapshotContainer;
    }
}
