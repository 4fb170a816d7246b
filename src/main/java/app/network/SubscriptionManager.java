package app.network;

import app.callback.ResultCallback;
import app.chart2.ItemDividerDecoration;
import app.cache.ChartCache;
import app.model2.FlaggedValue;
import app.model2.MemoHolder;
import app.model2.ProcessorConfig;
import app.model2.ResultHolder;
import java.util.HashMap;
import java.util.List;

public final class SubscriptionManager extends ResultCallback {
    public ProcessorConfig context;
    public final HashMap subscriptions = new HashMap<>();

    public final SnapshotCache registry = new SnapshotCache();

    @Override
    public final void onResult(ProcessorConfig context){
        this.context = context;
    }

    public final void addSubscription(String ticker, String exchange, ItemDividerDecoration indexItem) {
        // onResult must run first; until then context is null and this line throws.
        ChartCache store = context.getMonitor();

        // Builds the ticker -> exchange -> MemoHolder map lazily, so the first call for a pair
        // creates both levels.
        if (!store.entriesByCode.containsKey(ticker)) {
            store.entriesByCode.put(ticker, new HashMap<>());
        }

        if (!store.entriesByCode.get(ticker).containsKey(exchange)) {
            MemoHolder memoHolder = new MemoHolder(null, new ResultHolder(null));
            store.entriesByCode.get(ticker).put(exchange, memoHolder);
        }

        int foundFlagsCount = 0;
        for (FlaggedValue item : (List<FlaggedValue>) store.entriesByCode.get(ticker).get(exchange).getItems()) {
            // Matches by identity, not equals, so an equal but distinct item object counts as new.
            if (item.getValue() == indexItem) {
                foundFlagsCount++;
            }
        }

        // Adds the item only if it is not registered for this pair yet.
        if (foundFlagsCount <= 0) {
            // New registrations always start with the flag set to false.
            FlaggedValue newMergeFlag = new FlaggedValue(false, indexItem);
            store.entriesByCode.get(ticker).get(exchange).getItems().add(newMergeFlag);
        }
    }
}
