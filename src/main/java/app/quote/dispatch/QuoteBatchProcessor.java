/*
 * Turns incoming messages into quote batches for the active fragment's message handler.
 * handleMessage reads the header and parses field ids from element 1. Rows for 108 or 458 go
 * straight to quoteSender; every other row becomes a NamedStore through buildQuote, is formatted,
 * and is added to the batch. Batches collect in the static pendingBatches list under
 * AppStateHelper.syncLock. When the dispatch condition holds, the list is copied, cleared and sent
 * as one message with code -1; otherwise it waits for flushPending.
 */
package app.quote.dispatch;

import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.RefreshContentFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.alarm.ui.TabbedChartFragment;
import app.formatter.FormatterRegistry;
import app.quote.util.QuoteDataLoader;
import app.quote2.IpoStock;
import app.quote2.OrderSupportConfig;
import model2.ItemContainer;
import model2.NamedStore;
import processor.HeartbeatBase;

public class QuoteBatchProcessor extends HeartbeatBase {
    /**
     * Shared by every instance and only touched under AppStateHelper.syncLock in the methods
     * shown; holds ItemContainer batches that have not yet been sent.
     */
    public static List pendingBatches = new ArrayList();
    /**
     * Null until setQuoteSender runs; a 108 or 458 row arriving first throws NullPointerException,
     * which that row's catch prints before moving on.
     */
    QuoteDataLoader quoteSender;
    boolean paused = false;
    boolean sendImmediately = true;
    double lastPrice = 0.0;
    int lastCount = 0;
    int sentCount = 0;
    double batchIntervalMs = 600;
    DecimalFormat priceFormat = new DecimalFormat("####0.0##");

    /**
     * Drops queued batches without sending them. It also sets isWideLayout to false, which removes
     * one of the conditions that hold dispatch back in queue mode.
     */
    public static void clearPending() {
        synchronized(AppStateHelper.syncLock) {
            pendingBatches.clear();
            AppStateHelper.isWideLayout = false;
        }
    }

    /**
     * Sends batches that handleMessage queued while dispatch was held back, under the same
     * condition, so calling it while still held back does nothing.
     */
    public static void flushPending() {
        synchronized(AppStateHelper.syncLock) {
            // Dispatch unless updates are being held back
            if (!AccountState.isQueueMode() || AppStateHelper.isLogin && !AppStateHelper.isPagerTouched && !AppStateHelper.isScrolling && !AppStateHelper.isWideLayout || AppStateHelper.activeFragment instanceof TabbedChartFragment) {
                // With no batches or no active fragment, the method returns before clearing, so
                // the queue is kept for a later call.
                if (pendingBatches.size() == 0 || AppStateHelper.activeFragment == null) {
                    return;
                }

                // Copying before clearing gives the handler its own list, so batches added
                // afterwards cannot change what was sent.
                ArrayList batches = new ArrayList(pendingBatches);
                pendingBatches.clear();
                AppStateHelper.activeFragment
                        .messageHandler
                        .sendMessage(AppStateHelper.activeFragment
                                .messageHandler
                                .obtainMessage(-1, batches));
            }
        }
    }

    /**
     * Element 0 goes to readHeader, element 1 holds the field ids, and each element from index 2
     * on is one data row; a message with one element or fewer produces no batch.
     */
    @Override
    public void handleMessage(Vector message) {
        readHeader(message);

        if (message.size() > 1) {
            Vector topics = parseFieldIds((String)message.get(1));
            // One container per message, queued even when every row went to quoteSender or failed,
            // so an empty batch can still be dispatched.
            ItemContainer batch = new ItemContainer();

            for(int i = 2; i < message.size(); ++i) {
                String row = (String)message.get(i);

                // A failing row is printed and skipped, for example when the split is too short
                // for codeIndex or the formatter throws; the other rows still reach the batch.
                try {
                    String[] parts = StringUtil.splitFields(row);
                    String code = parts[this.codeIndex];

                    // Topic 108: the row goes straight to the quote sender
                    if (topics.size() > 1 && ((String)topics.get(1)).equals("108") && parts.length > 1) {
                        // The parts.length > 1 check guards parts[1]; a single-field 108 row falls
                        // through to buildQuote instead.
                        this.quoteSender.processData(code, parts[1], true);
                    }
                    // Topic 458: same, with the code suffixed by _US
                    else if (topics.size() > 1 && ((String)topics.get(1)).equals("458") && parts.length > 1) {
                        // For example, code "ABC" is sent as "ABC_US".
                        String streamCode = code + "_US";
                        this.quoteSender.processData(streamCode, parts[1], true);
                    }
                    // Standard quote processing path
                    else {
                        // A non-empty delayTopic marks every field as delayed; null or "" means no
                        // field is marked.
                        NamedStore quote = this.buildQuote(code, topics, parts, !(this.delayTopic == null || this.delayTopic.equals("")));
                        // The formatter receives each quote before it joins the batch.
                        FormatterRegistry.getInstance().format(code,quote);

                        batch.addItem(quote);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            synchronized (AppStateHelper.syncLock) {
                pendingBatches.add(batch);
                // Because && binds tighter than ||, sending proceeds when queue mode is off, or
                // when logged in with no pager touch, scrolling or wide layout, or when a
                // TabbedChartFragment is active. For example, queue mode on while scrolling keeps
                // batches queued unless the chart fragment is showing.
                if (!AccountState.isQueueMode() || AppStateHelper.isLogin && !AppStateHelper.isPagerTouched && !AppStateHelper.isScrolling && !AppStateHelper.isWideLayout || AppStateHelper.activeFragment instanceof TabbedChartFragment) {
                    ArrayList dataCopy = new ArrayList(pendingBatches);
                    pendingBatches.clear();
                    // The queue is cleared before this check, so with no active fragment the
                    // copied batches are not handed to any handler.
                    if (null != AppStateHelper.activeFragment) {
                        AppStateHelper.activeFragment
                                .messageHandler
                                .sendMessage(AppStateHelper.activeFragment
                                        .messageHandler
                                        .obtainMessage(-1, dataCopy));
                    }
                }
            }
        }

    }


    /**
     * Synchronized on this instance. It fills the new store's attribute map so that field id i
     * maps to its own config holding an IpoStock with data[i]. codeFieldMapping can list extra
     * keys for that field under this code; the same IpoStock is then appended to the config under
     * each of those keys. data needs at least as many entries as itemName, or data[i] throws.
     */
    public synchronized NamedStore buildQuote(String itemIndex, Vector itemName, String[] data,
                              boolean delayed) {
        Map mConfigMap ;
        NamedStore qi ;
        qi = new NamedStore(itemIndex);

        mConfigMap = qi.getAttributes();

        // Null when the code has no mapping, in which case only the direct entries are made.
        Map<String, List<String>> localMap = RefreshContentFragment.codeFieldMapping.get(itemIndex);

        OrderSupportConfig mConfig;
        List fIds;

        for(int i = 0; i < itemName.size(); ++i) {

            IpoStock f = new IpoStock((String)itemName.get(i));
            f.setValue(data[i]);
            f.setDelayed(delayed);

            if(localMap != null && localMap.containsKey(itemName.get(i))){
                fIds = localMap.get(itemName.get(i));
                if(fIds != null && fIds.size() != 0){

                    for(int j = 0; j < fIds.size(); j++){
                        // Reuses an existing config for a mapped key so fields accumulate there;
                        // for example, if fields "A" and "B" both map to "X", config "X" ends up
                        // holding both IpoStocks.
                        mConfig = (OrderSupportConfig) mConfigMap.get(fIds.get(j));

                        if(mConfig == null){
                            mConfig = new OrderSupportConfig();
                        }

                        mConfig.addField(f);
                        try {
                            mConfigMap.put((String)fIds.get(j), mConfig);
                        }catch (Exception e) {
                            e.printStackTrace();
                            System.err.println("QuoteProcessor exception");
                        }
                    }
                }
            }

            // The direct entry replaces whatever is stored under the field's own id at that
            // moment, including a config built by a mapping earlier in this pass.
            OrderSupportConfig mConfig2 = new OrderSupportConfig();
            mConfig2.addField(f);

            mConfigMap.put((String)itemName.get(i), mConfig2);

        }

        return qi;
    }

    /**
     * Must be called before any 108 or 458 row arrives.
     */
    public void setQuoteSender(QuoteDataLoader quoteSender) {
        this.quoteSender = quoteSender;
    }
}
